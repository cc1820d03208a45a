/*
 * Moves a block on the map grid one cell per push, optionally paired with a second block,
 * linkedBlock.actor, in the cell above, below, left or right as one of the linked flags says. Each
 * tryMove method checks bounds and canMoveTo only for cells the pair will newly occupy, reserves
 * them with markCell, clears flagGrid where the pair leaves, and arms a 16-unit move. The matching
 * updateMove method, called each frame, starts a move if none is running and shifts both sprites
 * by step. When the move completes, it updates row or col, resyncs the partner's grid position and
 * counts the move. checkEncounter compares that count with a randomized threshold and runs a
 * Battle once it is exceeded.
 */
package unnamed;

import current.RPGMIDlet;

import javax.microedition.lcdui.game.Layer;

// "Push" block
public final class PushBlock extends Actor {

    boolean enabled = false;
    /**
     * Partner of a two-cell block, of which only its actor is used. The tryMove and sync methods
     * dereference it only when a linked flag is set, and updateMove checks it for null before
     * moving it.
     */
    Entry linkedBlock;

    /**
     * Where the partner sits relative to this block. The move and sync methods test these flags in
     * the order above, below, left, right and act on the first one set.
     */
    public boolean linkedAbove;
    public boolean linkedBelow;
    public boolean linkedLeft;
    public boolean linkedRight;
    /**
     * Random value within encounterStepRange of encounterSteps. Java's % keeps the sign of the
     * dividend, so a negative nextInt can bring it below encounterSteps.
     */
    private int encounterThreshold;  // Number of moves before trigger check
    /**
     * Completed moves since the last reset. checkEncounter compares this count with
     * encounterThreshold.
     */
    private int moveCount;

    public PushBlock(MapLoader map, String spritePath) {
        super(map, spritePath);
        this.reset();
    }

    /**
     * Zeroes the move count and draws a new threshold. It runs at construction and after each
     * encounter, so the next battle needs a fresh run of moves. The range test avoids taking % of
     * zero.
     */
    final void reset() {
        this.moveCount = 0;
        if (super.map.encounterStepRange != 0) {
            // Example: encounterSteps 10, encounterStepRange 5 gives 6..14.
            this.encounterThreshold = super.map.encounterSteps + Rng.random.nextInt() % super.map.encounterStepRange;
        } else {
            this.encounterThreshold = super.map.encounterSteps;
        }
    }

    /**
     * Always sets step and targetRow. If the move is allowed, it raises movingUp with moveTimer 16
     * and returns true; otherwise it returns false without setting movingUp. When ignoreCollision
     * is true, this block's own target is not tested and its old cell is not cleared.
     */
    public final boolean tryMoveUp(boolean ignoreCollision) {
        super.step = super.baseStep;
        super.targetRow = (byte) (super.row - 1);
        boolean canMove = false;

        // A partner above leads, so this block's target is the partner's current cell. Only the
        // partner's new cell at row - 2 is tested and reserved, and only this block's old cell is
        // freed. For example, at row 5 the partner moves from 4 to 3, cell 3 is checked and row 5
        // is cleared.
        if (this.linkedAbove) {
            int partnerTargetRow = super.targetRow - 1;
            if (partnerTargetRow >= 0 && (this.linkedBlock.actor.checkOnly || this.canMoveTo(super.col, partnerTargetRow))) {
                this.markCell(super.col, partnerTargetRow);
                if (!ignoreCollision) {
                    super.map.flagGrid[super.row][super.col] = 0;
                }
                super.movingUp = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (this.linkedBelow) {
            int partnerRow = super.row + 1;
            if (super.targetRow >= 0 && (ignoreCollision || this.canMoveTo(super.col, super.targetRow))) {
                this.markCell(super.col, super.targetRow);
                if (!this.linkedBlock.actor.checkOnly) {
                    super.map.flagGrid[partnerRow][super.col] = 0;
                }
                super.movingUp = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (this.linkedLeft) {
            int partnerCol = super.col - 1;
            if (super.targetRow >= 0 && (ignoreCollision || this.canMoveTo(super.col, super.targetRow)) &&
                (this.linkedBlock.actor.checkOnly || this.canMoveTo(partnerCol, super.targetRow))) {
                this.markCell(super.col, super.targetRow);
                this.markCell(partnerCol, super.targetRow);
                if (!ignoreCollision) {
                    super.map.flagGrid[super.row][super.col] = 0;
                }
                if (!this.linkedBlock.actor.checkOnly) {
                    super.map.flagGrid[super.row][partnerCol] = 0;
                }
                super.movingUp = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (this.linkedRight) {
            int partnerCol = super.col + 1;
            if (super.targetRow >= 0 && (ignoreCollision || this.canMoveTo(super.col, super.targetRow)) &&
                (this.linkedBlock.actor.checkOnly || this.canMoveTo(partnerCol, super.targetRow))) {
                this.markCell(super.col, super.targetRow);
                this.markCell(partnerCol, super.targetRow);
                if (!ignoreCollision) {
                    super.map.flagGrid[super.row][super.col] = 0;
                }
                if (!this.linkedBlock.actor.checkOnly) {
                    super.map.flagGrid[super.row][partnerCol] = 0;
                }
                super.movingUp = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (super.targetRow >= 0 && (ignoreCollision || this.canMoveTo(super.col, super.targetRow))) {
            if (!ignoreCollision) {
                this.markCell(super.col, super.targetRow);
            }
            super.movingUp = true;
            super.moveTimer = 16;
            return true;
        }
        return canMove;
    }

    /**
     * Same as tryMoveUp with rows increasing and super.map.height as the bound.
     */
    public final boolean tryMoveDown(boolean ignoreCollision) {
        super.step = super.baseStep;
        super.targetRow = (byte) (super.row + 1);
        boolean canMove = false;

        // A partner above now trails: row + 1 is tested and marked, and the partner's old cell at
        // row - 1 is freed.
        if (this.linkedAbove) {
            int partnerRow = super.row - 1;
            if (super.targetRow < super.map.height && (ignoreCollision || this.canMoveTo(super.col, super.targetRow))) {
                this.markCell(super.col, super.targetRow);
                if (!this.linkedBlock.actor.checkOnly) {
                    super.map.flagGrid[partnerRow][super.col] = 0;
                }
                super.movingDown = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (this.linkedBelow) {
            int partnerTargetRow = super.targetRow + 1;
            if (partnerTargetRow < super.map.height && (this.linkedBlock.actor.checkOnly || this.canMoveTo(super.col, partnerTargetRow))) {
                this.markCell(super.col, partnerTargetRow);
                if (!ignoreCollision) {
                    super.map.flagGrid[super.row][super.col] = 0;
                }
                super.movingDown = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (this.linkedLeft) {
            if (super.targetRow < super.map.height) {
                int partnerCol = super.col - 1;
                if ((ignoreCollision || this.canMoveTo(super.col, super.targetRow)) &&
                    (this.linkedBlock.actor.checkOnly || this.canMoveTo(partnerCol, super.targetRow))) {
                    this.markCell(super.col, super.targetRow);
                    this.markCell(partnerCol, super.targetRow);
                    if (!ignoreCollision) {
                        super.map.flagGrid[super.row][super.col] = 0;
                    }
                    if (!this.linkedBlock.actor.checkOnly) {
                        super.map.flagGrid[super.row][partnerCol] = 0;
                    }
                    super.movingDown = true;
                    super.moveTimer = 16;
                    return true;
                }
            }
        } else if (this.linkedRight) {
            if (super.targetRow < super.map.height) {
                int partnerCol = super.col + 1;
                if ((ignoreCollision || this.canMoveTo(super.col, super.targetRow)) &&
                    (this.linkedBlock.actor.checkOnly || this.canMoveTo(partnerCol, super.targetRow))) {
                    this.markCell(super.col, super.targetRow);
                    this.markCell(partnerCol, super.targetRow);
                    if (!ignoreCollision) {
                        super.map.flagGrid[super.row][super.col] = 0;
                    }
                    if (!this.linkedBlock.actor.checkOnly) {
                        super.map.flagGrid[super.row][partnerCol] = 0;
                    }
                    super.movingDown = true;
                    super.moveTimer = 16;
                    return true;
                }
            }
        } else if (super.targetRow < super.map.height && (ignoreCollision || this.canMoveTo(super.col, super.targetRow))) {
            if (!ignoreCollision) {
                this.markCell(super.col, super.targetRow);
            }
            super.movingDown = true;
            super.moveTimer = 16;
            return true;
        }
        return canMove;
    }

    /**
     * Same as tryMoveUp along columns. A partner above or below moves alongside, so both new cells
     * in targetCol are tested. A partner on the left leads and one on the right trails.
     */
    public final boolean tryMoveLeft(boolean ignoreCollision) {
        super.step = super.baseStep;
        super.targetCol = (byte) (super.col - 1);
        boolean canMove = false;

        if (this.linkedAbove) {
            if (super.targetCol >= 0) {
                int partnerRow = super.row - 1;
                if ((ignoreCollision || this.canMoveTo(super.targetCol, super.row)) &&
                    (this.linkedBlock.actor.checkOnly || this.canMoveTo(super.targetCol, partnerRow))) {
                    this.markCell(super.targetCol, super.row);
                    this.markCell(super.targetCol, partnerRow);
                    if (!ignoreCollision) {
                        super.map.flagGrid[super.row][super.col] = 0;
                    }
                    if (!this.linkedBlock.actor.checkOnly) {
                        super.map.flagGrid[partnerRow][super.col] = 0;
                    }
                    super.movingLeft = true;
                    super.moveTimer = 16;
                    return true;
                }
            }
        } else if (this.linkedBelow) {
            if (super.targetCol >= 0) {
                int partnerRow = super.row + 1;
                if ((ignoreCollision || this.canMoveTo(super.targetCol, super.row)) &&
                    (this.linkedBlock.actor.checkOnly || this.canMoveTo(super.targetCol, partnerRow))) {
                    this.markCell(super.targetCol, super.row);
                    this.markCell(super.targetCol, partnerRow);
                    if (!ignoreCollision) {
                        super.map.flagGrid[super.row][super.col] = 0;
                    }
                    if (!this.linkedBlock.actor.checkOnly) {
                        super.map.flagGrid[partnerRow][super.col] = 0;
                    }
                    super.movingLeft = true;
                    super.moveTimer = 16;
                    return true;
                }
            }
        } else if (this.linkedLeft) {
            // A partner on the left leads, so only col - 2 is tested. For example, at col 1 the
            // partner's target of -1 fails the bound.
            int partnerTargetCol = super.targetCol - 1;
            if (partnerTargetCol >= 0 && (this.linkedBlock.actor.checkOnly || this.canMoveTo(partnerTargetCol, super.row))) {
                this.markCell(partnerTargetCol, super.row);
                if (!ignoreCollision) {
                    super.map.flagGrid[super.row][super.col] = 0;
                }
                super.movingLeft = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (this.linkedRight) {
            // A partner on the right trails, and its old cell at col + 1 is freed once this block
            // takes col - 1.
            int partnerCol = super.col + 1;
            if (super.targetCol >= 0 && (ignoreCollision || this.canMoveTo(super.targetCol, super.row))) {
                this.markCell(super.targetCol, super.row);
                if (!this.linkedBlock.actor.checkOnly) {
                    super.map.flagGrid[super.row][partnerCol] = 0;
                }
                super.movingLeft = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (super.targetCol >= 0 && (ignoreCollision || this.canMoveTo(super.targetCol, super.row))) {
            if (!ignoreCollision) {
                this.markCell(super.targetCol, super.row);
            }
            super.movingLeft = true;
            super.moveTimer = 16;
            return true;
        }
        return canMove;
    }

    /**
     * Mirror of tryMoveLeft with super.map.width as the bound. Here a partner on the right leads
     * and one on the left trails.
     */
    public final boolean tryMoveRight(boolean ignoreCollision) {
        super.step = super.baseStep;
        super.targetCol = (byte) (super.col + 1);
        boolean canMove = false;

        if (this.linkedAbove) {
            if (super.targetCol < super.map.width) {
                int partnerRow = super.row - 1;
                if ((ignoreCollision || this.canMoveTo(super.targetCol, super.row)) &&
                    (this.linkedBlock.actor.checkOnly || this.canMoveTo(super.targetCol, partnerRow))) {
                    this.markCell(super.targetCol, super.row);
                    this.markCell(super.targetCol, partnerRow);
                    if (!ignoreCollision) {
                        super.map.flagGrid[super.row][super.col] = 0;
                    }
                    if (!this.linkedBlock.actor.checkOnly) {
                        super.map.flagGrid[partnerRow][super.col] = 0;
                    }
                    super.movingRight = true;
                    super.moveTimer = 16;
                    return true;
                }
            }
        } else if (this.linkedBelow) {
            if (super.targetCol < super.map.width) {
                int partnerRow = super.row + 1;
                if ((ignoreCollision || this.canMoveTo(super.targetCol, super.row)) &&
                    (this.linkedBlock.actor.checkOnly || this.canMoveTo(super.targetCol, partnerRow))) {
                    this.markCell(super.targetCol, super.row);
                    this.markCell(super.targetCol, partnerRow);
                    if (!ignoreCollision) {
                        super.map.flagGrid[super.row][super.col] = 0;
                    }
                    if (!this.linkedBlock.actor.checkOnly) {
                        super.map.flagGrid[partnerRow][super.col] = 0;
                    }
                    super.movingRight = true;
                    super.moveTimer = 16;
                    return true;
                }
            }
        } else if (this.linkedLeft) {
            int partnerCol = super.col - 1;
            if (super.targetCol < super.map.width && (ignoreCollision || this.canMoveTo(super.targetCol, super.row))) {
                this.markCell(super.targetCol, super.row);
                if (!this.linkedBlock.actor.checkOnly) {
                    super.map.flagGrid[super.row][partnerCol] = 0;
                }
                super.movingRight = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (this.linkedRight) {
            // For example, with width 10 at col 7, the partner's target 9 passes. At col 8 it
            // would be 10 and fails.
            int partnerTargetCol = super.targetCol + 1;
            if (partnerTargetCol < super.map.width && (this.linkedBlock.actor.checkOnly || this.canMoveTo(partnerTargetCol, super.row))) {
                this.markCell(partnerTargetCol, super.row);
                if (!ignoreCollision) {
                    super.map.flagGrid[super.row][super.col] = 0;
                }
                super.movingRight = true;
                super.moveTimer = 16;
                return true;
            }
        } else if (super.targetCol < super.map.width && (ignoreCollision || this.canMoveTo(super.targetCol, super.row))) {
            if (!ignoreCollision) {
                this.markCell(super.targetCol, super.row);
            }
            super.movingRight = true;
            super.moveTimer = 16;
            return true;
        }
        return canMove;
    }

    /**
     * Advances an upward move by one frame and returns false only when no move is running and
     * tryMoveUp refuses. The collision check runs once at the start, so later frames just continue
     * the slide. checkOnly is passed as ignoreCollision.
     */
    public final boolean updateMoveUp() {
        this.beginMoveUp();
        if (!super.movingUp && !this.tryMoveUp(super.checkOnly)) {
            return false;
        }

        // The partner's sprite moves by the same pixels so the pair stays joined during the slide.
        this.move(0, -super.step);
        if (this.linkedBlock != null) {
            this.linkedBlock.actor.move(0, -super.step);
        }

        // moveTimer starts at 16, so when step divides 8, animateStep runs at 16 and 8. For
        // example, step 4 takes four frames (16, 12, 8, 4) and animates on the first and third.
        if (super.moveTimer % 8 == 0 && super.animating) {
            this.animateStep();
        }
        super.moveTimer -= super.step;

        // Order matters here. The old cell is cleared using the current row before row takes
        // targetRow, whether or not tryMoveUp already cleared it.
        if (super.moveTimer <= 0) {
            this.moveCount++;
            super.map.flagGrid[super.row][super.col] = 0;
            super.row = super.targetRow;
            if (this.linkedBlock != null) {
                // The partner's grid position is recomputed from this block's new cell rather than
                // tracked separately.
                this.syncLinkedPosition();
            }
            if (super.stopAfterMove) {
                super.stopAfterMove = false;
                super.stopped = false;
            }
            super.movingUp = false;
        }

        // The camera clamp runs on every frame of the move, including the last.
        GameEngine.instance.clampCameraY();
        return true;
    }

    /**
     * Same sequence as updateMoveUp with the sign of step reversed.
     */
    public final boolean updateMoveDown() {
        this.beginMoveDown();
        if (!super.movingDown && !this.tryMoveDown(super.checkOnly)) {
            return false;
        }

        this.move(0, super.step);
        if (this.linkedBlock != null) {
            this.linkedBlock.actor.move(0, super.step);
        }

        if (super.moveTimer % 8 == 0 && super.animating) {
            this.animateStep();
        }
        super.moveTimer -= super.step;

        if (super.moveTimer <= 0) {
            this.moveCount++;
            super.map.flagGrid[super.row][super.col] = 0;
            super.row = super.targetRow;
            if (this.linkedBlock != null) {
                this.syncLinkedPosition();
            }
            if (super.stopAfterMove) {
                super.stopAfterMove = false;
                super.stopped = false;
            }
            super.movingDown = false;
        }

        GameEngine.instance.clampCameraY();
        return true;
    }

    /**
     * Horizontal form of updateMoveUp. It finishes by updating col and clamping the camera on the
     * x axis.
     */
    public final boolean updateMoveLeft() {
        this.beginMoveLeft();
        if (!super.movingLeft && !this.tryMoveLeft(super.checkOnly)) {
            return false;
        }

        this.move(-super.step, 0);
        if (this.linkedBlock != null) {
            this.linkedBlock.actor.move(-super.step, 0);
        }

        if (super.moveTimer % 8 == 0 && super.animating) {
            this.animateStep();
        }
        super.moveTimer -= super.step;

        if (super.moveTimer <= 0) {
            this.moveCount++;
            super.map.flagGrid[super.row][super.col] = 0;
            super.col = super.targetCol;
            if (this.linkedBlock != null) {
                this.syncLinkedPosition();
            }
            if (super.stopAfterMove) {
                super.stopAfterMove = false;
                super.stopped = false;
            }
            super.movingLeft = false;
        }

        GameEngine.instance.clampCameraX();
        return true;
    }

    /**
     * Same sequence as updateMoveLeft with step added instead of subtracted.
     */
    public final boolean updateMoveRight() {
        this.beginMoveRight();
        if (!super.movingRight && !this.tryMoveRight(super.checkOnly)) {
            return false;
        }

        this.move(super.step, 0);
        if (this.linkedBlock != null) {
            this.linkedBlock.actor.move(super.step, 0);
        }

        if (super.moveTimer % 8 == 0 && super.animating) {
            this.animateStep();
        }
        super.moveTimer -= super.step;

        if (super.moveTimer <= 0) {
            this.moveCount++;
            super.map.flagGrid[super.row][super.col] = 0;
            super.col = super.targetCol;
            if (this.linkedBlock != null) {
                this.syncLinkedPosition();
            }
            if (super.stopAfterMove) {
                super.stopAfterMove = false;
                super.stopped = false;
            }
            super.movingRight = false;
        }

        GameEngine.instance.clampCameraX();
        return true;
    }

    /**
     * Puts the partner one cell from this block on the linked side. For example, linkedLeft at col
     * 4, row 2 puts it at col 3, row 2.
     */
    private void syncLinkedPosition() {
        if (this.linkedAbove) {
            this.linkedBlock.actor.col = super.col;
            this.linkedBlock.actor.row = (byte) (super.row - 1);
        } else if (this.linkedBelow) {
            this.linkedBlock.actor.col = super.col;
            this.linkedBlock.actor.row = (byte) (super.row + 1);
        } else if (this.linkedLeft) {
            this.linkedBlock.actor.col = (byte) (super.col - 1);
            this.linkedBlock.actor.row = super.row;
        } else if (this.linkedRight) {
            this.linkedBlock.actor.col = (byte) (super.col + 1);
            this.linkedBlock.actor.row = super.row;
        }
    }

    /**
     * Does nothing unless AnimationTable.enabled is set, no move is in progress, and the map lists
     * at least one enemy id.
     */
    public final void checkEncounter() {
        if (!AnimationTable.enabled || super.moveTimer > 0) {
            return;
        }
        if (super.map.encounterEnemyIds != null && super.map.encounterEnemyIds.length > 0) {
            boolean encounterAvailable = false;
            // One entry that is -1 or has its switch flag set is enough.
            for (int i = 0; i < super.map.encounterSwitches.length; i++) {
                if (super.map.encounterSwitches[i] == -1 || GameEngine.instance.gameData.switches[super.map.encounterSwitches[i]]) {
                    encounterAvailable = true;
                    break;
                }
            }
            // The test is strictly greater, so with a threshold of 10 the battle starts on the
            // 11th completed move. reset() runs first so counting restarts.
            if (encounterAvailable && this.moveCount > this.encounterThreshold) {
                this.reset();
                MapLoader.stopMusic();
                // run blocks until the battle ends, and its won and fled flags decide what
                // follows.
                Battle battle = new Battle(GameEngine.instance.canvas, GameEngine.instance.graphics,
                    super.map.encounterEnemyIds, super.map.encounterCounts, super.map.encounterSwitches);
                battle.run();
                boolean victory = battle.won;
                // Battle.current is cleared and a garbage collection is requested before play
                // returns to the map.
                Battle.current = null;
                System.gc();
                // A battle neither won nor fled sends the game to the title screen. Otherwise the
                // map music restarts.
                if (!victory && !battle.fled) {
                    GameEngine.instance.runTitleScreen();
                } else {
                    MapLoader.playMusic(MapLoader.currentMusicPath, -1);
                }
                // The inventory cache is cleared after every battle, whatever the result.
                RPGMIDlet.instance.inventory.cache.clear();
            }
        }
    }
}
