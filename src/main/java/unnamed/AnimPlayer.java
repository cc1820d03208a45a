package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 AnimPlayer — singleton that loads sprite animation scripts from a binary
 resource and interprets them.

 Each script is an integer array of opcodes followed by their arguments.
 The mode stored in the resource decides which actors and sprites the
 opcodes act on: modes 0–7 are played by drawFrame, modes 16–23 by drawGroup.

 Resource format /text/<no>:
  n = input.readShort()    // script count
  mode = input.readShort()
  for (int i = n; i > 0; i--) {   // stored from the last script down to the first
  length = input.readShort();
  if (length > 0) {
  script[i] = new int[length];
  for (int j = 0;j < length;j++)
  script[i][j] = input.readShort();
  }
  }
 */
public final class AnimPlayer {

    /**
     Loaded scripts; scripts[i] holds the opcodes of animation i.
     */
    public static int[][] scripts = null;
    private boolean builtIn; // true: play the built-in sequence instead of a loaded script
    private static AnimPlayer instance = null; // singleton

    /**
     Position computed by the last positioning opcode.
     */
    private static int posX;
    private static int posY;
    private static int[] offsetX = new int[6]; // per-actor X position computed by computeOffsets
    private static int[] offsetY = new int[6]; // per-actor Y position computed by computeOffsets
    private static int mode; // playback mode read from the resource

    /**
     * Returns the singleton instance.
     */
    public static AnimPlayer getInstance() {
        if (instance == null) {
            instance = new AnimPlayer();
        }

        return instance;
    }

    /**
     * Loads the animation script file with the given resource number.
     */
    public final void loadScript(int resourceNo, boolean useBuiltIn) {
        // The flag has to be set before the early return below. Otherwise drawFrame would keep
        // interpreting the script data from the previous load.
        builtIn = useBuiltIn;
        scripts = null;

        if (useBuiltIn) {
            // Mode 0 is the only mode that has a built-in sequence, so a built-in load always
            // forces it. With scripts null, drawGroup draws nothing until the next real load.
            mode = 0;

            return;
        }

        InputStream is;

        // A missing resource leaves scripts null while builtIn stays false. In that state
        // drawFrame fails on its first scripts lookup, but drawGroup returns early.
        if ((is = getClass().getResourceAsStream(new StringBuffer("/text/").append(resourceNo).toString())) == null) {
            return;
        }

        DataInputStream input = new DataInputStream(is);

        try {
            int count;
            // Index 0 is never filled by the loop, so scripts[0] stays null; valid script indexes
            // run from 1 to count. A negative count from the resource makes the array size invalid
            // and throws before anything is read.
            scripts = new int[(count = input.readShort()) + 1][];
            mode = input.readShort();

            // scripts are stored from the last index down to 1
            for (; count > 0; count--) {
                short length;

                // A length of zero or less leaves scripts[count] null. drawFrame and drawGroup
                // then skip that step, but only for indexes above 0.
                if ((length = input.readShort()) > 0) {
                    scripts[count] = new int[length];

                    for (int j = 0; j < length; j++) {
                        scripts[count][j] = input.readShort();
                    }
                }
            }

            // The stream is closed only on success. If a read fails, scripts keeps the partly
            // filled array and mode may still hold the value from the previous load.
            input.close();
        } catch (IOException ex) {
            System.err.println(new StringBuffer("err no = ").append(resourceNo).toString());
            ex.printStackTrace();
        }
    }

    /**
     Plays step scriptIndex of the current animation for playback modes 0–7.

     @param g             graphics to draw on
     @param scriptIndex   index into the scripts array (step of the built-in sequence when that is played)
     @param ownIdx        index of the own actor within ownActors
     @param targetIdx     index of the target actor within targetActors (within ownActors in mode 2)
     @param ownActors     actors the own actor is taken from
     @param targetActors  target actors
     @param flyingSprite  animation sprite
     @param hitSprite     second animation sprite
     @param pixelLists    per-actor pixel arrays drawn behind moved sprites
     @param enabled       per-actor flags enabling the moves
     */
    public final void drawFrame(Graphics g, int scriptIndex, int ownIdx, int targetIdx,
                                Actor2[] ownActors, Actor2[] targetActors, Sprite flyingSprite, Sprite hitSprite, int[][] pixelLists, boolean[] enabled) {

        // Index 0 and null scripts are passed through here. In the built-in sequence, scripts is
        // null and is never read. In script mode, index 0 reaches the loop below with scripts[0]
        // still null.
        if (!builtIn && scripts[scriptIndex] == null && scriptIndex > 0) {
            return;
        }

        switch (mode) {
            case 0:
                Sprite ownSprite0 = ownActors[ownIdx].sprite;
                Actor2 ownActor0 = ownActors[ownIdx];

                Sprite targetSprite0 = targetActors[targetIdx].sprite;
                Actor2 targetActor0 = targetActors[targetIdx];

                int[] targetPixels0 = pixelLists[targetIdx];
                // The enable flag is always taken from slot 0, not from targetIdx, so a single
                // flag gates the moves for every target.
                boolean enabled0 = enabled[0];

                if (builtIn) {
                    // built-in sequence: the script index is the step number
                    switch (scriptIndex) {
                        case 1:
                            ownSprite0.setVisible(true);
                            break;
                        case 2:
                            if (enabled0) {
                                // Steps 2 through 7 each push the target one pixel right while the
                                // icon is in flight. Steps 8 and 10 then move it 4 and 2 pixels
                                // left, which puts the target back where it started.
                                targetSprite0.move(1, 0);
                            }

                            // ratio 0.9
                            lerpPosition(0.9, targetSprite0, ownSprite0, 3);
                            flyingSprite.setPosition(posX, posY);
                            flyingSprite.paint(g);
                            break;
                        case 3:
                            if (enabled0) {
                                targetSprite0.move(1, 0);
                            }

                            // ratio 0.7
                            lerpPosition(0.7, targetSprite0, ownSprite0, 3);
                            flyingSprite.setPosition(posX, posY);
                            flyingSprite.paint(g);
                            break;
                        case 4:
                            if (enabled0) {
                                targetSprite0.move(1, 0);
                            }

                            // ratio 0.5
                            lerpPosition(0.5, targetSprite0, ownSprite0, 3);
                            flyingSprite.setPosition(posX, posY);
                            flyingSprite.paint(g);
                            break;
                        case 5:
                            if (enabled0) {
                                targetSprite0.move(1, 0);
                            }

                            // ratio 0.3
                            lerpPosition(0.3, targetSprite0, ownSprite0, 3);
                            flyingSprite.setPosition(posX, posY);
                            flyingSprite.paint(g);
                            break;
                        case 6:
                            if (enabled0) {
                                targetSprite0.move(1, 0);
                            }

                            // ratio 0.1
                            lerpPosition(0.1, targetSprite0, ownSprite0, 3);
                            flyingSprite.setPosition(posX, posY);
                            flyingSprite.paint(g);
                            break;
                        case 7:
                            if (enabled0) {
                                targetSprite0.move(1, 0);
                            }

                            flyingSprite.paint(g);
                            break;
                        case 8:
                            if (enabled0) {
                                // The pixel array is drawn at the target's current place before
                                // the move. Its scan length equals the sprite width, so it must
                                // hold at least width*height entries.
                                g.drawRGB(targetPixels0, 0, targetSprite0.getWidth(),
                                        targetSprite0.getX(), targetSprite0.getY(),
                                        targetSprite0.getWidth(), targetSprite0.getHeight(), true);

                                targetSprite0.move(-4, 0);
                            }

                            flyingSprite.nextFrame();
                            hitSprite.paint(g);
                            hitSprite.nextFrame();
                            flyingSprite.paint(g);
                            break;
                        case 9:
                            hitSprite.paint(g);
                            hitSprite.nextFrame();
                            flyingSprite.paint(g);
                            break;
                        case 10:
                            if (enabled0) {
                                g.drawRGB(targetPixels0, 0, targetSprite0.getWidth(),
                                        targetSprite0.getX(), targetSprite0.getY(),
                                        targetSprite0.getWidth(), targetSprite0.getHeight(), true);

                                targetSprite0.move(-2, 0);
                            }

                            flyingSprite.nextFrame();
                            hitSprite.paint(g);
                            hitSprite.nextFrame();
                            flyingSprite.paint(g);
                            break;
                        case 11:
                            hitSprite.paint(g);
                            hitSprite.nextFrame();
                            flyingSprite.paint(g);
                            break;
                        case 12:
                            if (enabled0) {
                                g.drawRGB(targetPixels0, 0, targetSprite0.getWidth(),
                                        targetSprite0.getX(), targetSprite0.getY(),
                                        targetSprite0.getWidth(), targetSprite0.getHeight(), true);
                            }

                            flyingSprite.nextFrame();
                            hitSprite.paint(g);
                            hitSprite.nextFrame();
                            flyingSprite.paint(g);
                            break;
                        case 13:
                            if (enabled0) {
                                g.drawRGB(targetPixels0, 0, targetSprite0.getWidth(),
                                        targetSprite0.getX(), targetSprite0.getY(),
                                        targetSprite0.getWidth(), targetSprite0.getHeight(), true);
                            }

                            hitSprite.paint(g);
                            hitSprite.nextFrame();
                            flyingSprite.paint(g);
                            break;
                        case 14:
                            flyingSprite.nextFrame();
                            hitSprite.paint(g);
                            hitSprite.nextFrame();
                            flyingSprite.paint(g);
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            // ratio grows from 0.0 to 0.9 over steps 15..24
                            lerpPosition((scriptIndex - 15) / 10.0, targetSprite0, ownSprite0, 1);
                            flyingSprite.setPosition(posX, posY);
                            flyingSprite.paint(g);
                            break;
                        case 25:
                            ownSprite0.setVisible(false);

                            // The unset entries stay 0, so the sequence is {0,0,0,1,1,2,3}. It
                            // holds frame 0 for three ticks, then frame 1 for two ticks.
                            int[] hitSequence = new int[7];
                            hitSequence[3] = 1;
                            hitSequence[4] = 1;
                            hitSequence[5] = 2;
                            hitSequence[6] = 3;

                            hitSprite.setFrameSequence(hitSequence);

                            // This fills posX and posY, which are used in the next line. The call
                            // has to come before setPosition.
                            setPositionFrom(ownActor0, targetActor0);

                            hitSprite.setPosition(posX, posY);
                            // The sequence becomes {0,1,2,3,4}. Step 25 resets both sprites so
                            // that a later run starting from step 1 begins at frame 0.
                            int[] flySequence = new int[5];
                            flySequence[1] = 1;
                            flySequence[2] = 2;
                            flySequence[3] = 3;
                            flySequence[4] = 4;
                            flyingSprite.setFrameSequence(flySequence);
                            flyingSprite.setPosition(ownSprite0.getX(), ownSprite0.getY());
                            break;
                        default:
                            break;
                    }

                    return;
                }

                // Each opcode that takes arguments advances pc past them by itself. If a
                // script ends in the middle of an opcode's arguments, the read past the end throws
                // ArrayIndexOutOfBoundsException.
                for (int pc = 0; pc < scripts[scriptIndex].length; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            // position relative to the target actor
                            setPositionFrom(ownActor0, targetActor0);

                            if (flyingSprite != null) {
                                flyingSprite.setPosition(ownSprite0.getX(), ownSprite0.getY());
                            }

                            break;
                        case 2:
                            // show (argument != 0) or hide the own sprite
                            ownSprite0.setVisible(scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            ownSprite0.paint(g);
                            break;
                        case 3:
                            flyingSprite.setFrame(scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 4:
                            // paint
                            flyingSprite.paint(g);
                            break;
                        case 5:
                            // draw at (posX, posY)
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 7:
                            // Arguments are dx and dy. The pixel array is drawn only when the flag
                            // at slot 0 is set, and it is drawn after the move.
                            moveAndDraw(g, enabled0, targetPixels0, targetSprite0,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 8:
                            // Opcode 8 is the same as 7, except that no pixel array is drawn.
                            moveAndDraw(g, enabled0, null, targetSprite0,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 1:
                // the own actor against all target actors
                Sprite ownSprite1 = ownActors[ownIdx].sprite;
                Actor2 ownActor1 = ownActors[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            // This fills offsetX and offsetY, which opcode 6 then uses to draw.
                            // There are only six slots, so a targetActors array longer than 6 throws
                            // here.
                            computeOffsets(ownActor1, targetActors);

                            if (flyingSprite != null) {
                                flyingSprite.setPosition(ownSprite1.getX(), ownSprite1.getY());
                            }

                            break;
                        case 2:
                            ownSprite1.setVisible(scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            ownSprite1.paint(g);
                            break;
                        case 3:
                            flyingSprite.setFrame(scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 4:
                            // paint
                            flyingSprite.paint(g);
                            break;
                        case 6:
                            drawFramesAt(g, targetActors, hitSprite, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 9:
                            moveAndDrawAll(g, targetActors, enabled, pixelLists,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 10:
                            moveAndDrawAll(g, targetActors, enabled, null,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 2:
                // own actor and target actor both from ownActors
                Sprite ownSprite2 = ownActors[ownIdx].sprite;

                Actor2 ownActor2 = ownActors[ownIdx];
                Actor2 targetActor2 = ownActors[targetIdx];

                // The null test runs after scripts[scriptIndex] has already been read, so it never
                // stops a lookup into a null array.
                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            setPositionFrom(ownActor2, targetActor2);

                            if (flyingSprite != null) {
                                flyingSprite.setPosition(ownSprite2.getX(), ownSprite2.getY());
                            }

                            break;
                        case 2:
                            ownSprite2.setVisible(scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            ownSprite2.paint(g);
                            break;
                        case 3:
                            flyingSprite.setFrame(scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 4:
                            // paint
                            flyingSprite.paint(g);
                            break;
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 3:
                // the own actor against all actors of ownActors
                Sprite ownSprite3 = ownActors[ownIdx].sprite;

                Actor2 ownActor3 = ownActors[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            computeOffsets(ownActor3, ownActors);

                            if (flyingSprite != null) {
                                flyingSprite.setPosition(ownSprite3.getX(), ownSprite3.getY());
                            }

                            break;
                        case 2:
                            ownSprite3.setVisible(scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            ownSprite3.paint(g);
                            break;
                        case 3:
                            flyingSprite.setFrame(scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 4:
                            // paint
                            flyingSprite.paint(g);
                            break;
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 6:
                            drawFramesAt(g, ownActors, hitSprite, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 4:
                // own sprite and one target sprite, positions given by the script
                Sprite ownSprite4 = ownActors[ownIdx].sprite;

                Sprite targetSprite4 = targetActors[targetIdx].sprite;
                int[] targetPixels4 = pixelLists[targetIdx];
                boolean enabled4 = enabled[0];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            if (flyingSprite != null) {
                                flyingSprite.setPosition(ownSprite4.getX(), ownSprite4.getY());
                            }

                            break;
                        case 2:
                            ownSprite4.setVisible(scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            ownSprite4.paint(g);
                            break;
                        case 3:
                            flyingSprite.setFrame(scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 4:
                            // paint
                            flyingSprite.paint(g);
                            break;
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 7:
                            moveAndDraw(g, enabled4, targetPixels4, targetSprite4,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 8:
                            moveAndDraw(g, enabled4, null, targetSprite4,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 12:
                            // position relative to the origin
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 5:
                // own sprite and all target actors, positions given by the script
                Sprite ownSprite5 = ownActors[ownIdx].sprite;

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            if (flyingSprite != null) {
                                flyingSprite.setPosition(ownSprite5.getX(), ownSprite5.getY());
                            }

                            break;
                        case 2:
                            ownSprite5.setVisible(scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            ownSprite5.paint(g);
                            break;
                        case 3:
                            flyingSprite.setFrame(scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 4:
                            // paint
                            flyingSprite.paint(g);
                            break;
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 9:
                            moveAndDrawAll(g, targetActors, enabled, pixelLists,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 10:
                            moveAndDrawAll(g, targetActors, enabled, null,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 6:
            case 7:
                // own sprite only, positions given by the script
                Sprite ownSprite6 = ownActors[ownIdx].sprite;

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            if (flyingSprite != null) {
                                flyingSprite.setPosition(ownSprite6.getX(), ownSprite6.getY());
                            }

                            break;
                        case 2:
                            ownSprite6.setVisible(scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            ownSprite6.paint(g);
                            break;
                        case 3:
                            flyingSprite.setFrame(scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 4:
                            // paint
                            flyingSprite.paint(g);
                            break;
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     Computes a point between the two sprites for the given progress ratio
     (0 = start beside fromSprite, 1 = toSprite) and stores it in posX/posY.
     The curve rises by an amount divided by arcDivisor.
     */
    private static void lerpPosition(double ratio, Sprite fromSprite, Sprite toSprite, int arcDivisor) {
        // start point: two thirds across fromSprite, bottom-aligned with it
        int startX = fromSprite.getX() + (fromSprite.getWidth() << 1) / 3;
        // The start point is raised by toSprite's height so that the bottoms of the two sprites
        // line up.
        int startY = fromSprite.getY() + fromSprite.getHeight() - toSprite.getHeight();

        // This is one tenth of the sum of both Y values, so the height of the arc depends on where
        // the sprites sit on screen. Example: Y values 100 and 140 give 24.
        int arcHeight = (fromSprite.getY() + toSprite.getY()) / 10;
        // The terms form a quadratic Bezier with its control point at the midpoint of startX and
        // toSprite.x. With ratio 0.5, startX 46 and target 100: 11.5 + 25 + 36.5 = 73.
        posX = (int) ((1.0 - ratio) * (1.0 - ratio) * startX + ratio * ratio * toSprite.getX() + ratio * (1.0 - ratio) * (startX + toSprite.getX()));
        // The mid term is subtracted, so the path bows upward on screen. Example: ratio 0.5, arcHeight
        // 24, arcDivisor 3 gives 0.25*24/3 = 2 pixels of lift. The cast truncates toward zero.
        posY = (int) ((1.0 - ratio) * (1.0 - ratio) * startY + ratio * ratio * toSprite.getY() - ratio * (1.0 - ratio) * arcHeight / arcDivisor);
    }

    /**
     x = b.getPosX() + b.getAttachPoint(a.getAttachIndex() * 2) - a.getPivot(0);
     y = b.getPosY() + b.getAttachPoint(a.getAttachIndex() * 2 + 1) - a.getPivot(1);
     */
    private static void setPositionFrom(Actor2 a, Actor2 b) {
        // The attach index selects an (x,y) pair, stored at indexes 2n and 2n+1, from b's attach
        // points. a's pivot is subtracted so that a's pivot lands on that point.
        posX = b.getPosX() + b.getAttachPoint(a.getAttachIndex() << 1) - a.getPivot(0);

        posY = b.getPosY() + b.getAttachPoint((a.getAttachIndex() << 1) + 1) - a.getPivot(1);
    }

    /**
     Computes the position of the base actor relative to each of the given actors.
     */
    private static void computeOffsets(Actor2 base, Actor2[] actors) {
        // Slot i corresponds to actors[i]. drawFramesAt reads the slots by the same index, so the
        // two calls must be given the same array.
        for (int i = 0; i < actors.length; i++) {
            offsetX[i] = actors[i].getPosX() + actors[i].getAttachPoint(base.getAttachIndex() << 1) - base.getPivot(0);

            offsetY[i] = actors[i].getPosY() + actors[i].getAttachPoint((base.getAttachIndex() << 1) + 1) - base.getPivot(1);
        }
    }

    /**
     Moves the sprite if enabled is set and draws pixels at its new place, if given.
     */
    private static void moveAndDraw(Graphics g, boolean enabled, int[] pixels, Sprite sprite, int dx, int dy) {
        if (enabled) {
            // When the flag is false, the sprite stays in place and nothing is drawn.
            sprite.move(dx, dy);

            if (pixels != null) {
                g.drawRGB(pixels, 0, sprite.getWidth(),
                        sprite.getX(), sprite.getY(),
                        sprite.getWidth(), sprite.getHeight(), true);
            }
        }
    }

    /**
     Moves and draws the sprites of all visible actors.
     */
    private void moveAndDrawAll(Graphics g, Actor2[] actors,
                                boolean[] enabled, int[][] pixelLists, int dx, int dy) {
        // A null list means no pixel arrays are drawn. Otherwise pixelLists needs at least as
        // many entries as actors.
        if (pixelLists == null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i].sprite.isVisible()) {
                    moveAndDraw(g, enabled[i], null, actors[i].sprite, dx, dy);
                }
            }

            return;
        }

        for (int i = 0; i < actors.length; i++) {
            if (actors[i].sprite.isVisible()) {
                moveAndDraw(g, enabled[i], pixelLists[i], actors[i].sprite, dx, dy);
            }
        }
    }

    /**
     Draws the given frame of sprite s at (x, y).
     */
    private static void drawFrameAt(Graphics g, Sprite s, int frame, int x, int y) {
        s.setFrame(frame);

        s.setPosition(x, y);

        s.paint(g);
    }

    /**
     Draws sprite s at each actor's computed offset position.
     */
    private void drawFramesAt(Graphics g, Actor2[] actors, Sprite s, int frame) {
        for (int i = 0; i < actors.length; i++) {
            // Actors of kind 0 are drawn even when their sprite is hidden. All other kinds are
            // drawn only while visible.
            if (actors[i].getKind() != 0) {
                // only visible actors of other kinds
                if (!actors[i].sprite.isVisible()) {
                    continue;
                }
            }

            // This uses the offsets from the last computeOffsets call. If that call was made for a
            // different array, the positions are stale or belong to other actors.
            drawFrameAt(g, s, frame, offsetX[i], offsetY[i]);
        }
    }

    /**
     Plays step scriptIndex of the current animation for playback modes 16–23.

     @param g             graphics to draw on
     @param scriptIndex   index into the scripts array
     @param ownIdx        index of the own actor within ownActors
     @param targetIdx     index of the target actor within targetActors (within ownActors in mode 18)
     @param targetActors  target actors
     @param ownActors     actors the own actor is taken from
     @param overlaySprites per-actor animation sprites
     @param hitSprite     animation sprite
     @param pixelLists    per-actor pixel arrays drawn behind the moved own sprite
     @param enabled       per-actor flags enabling visibility changes and frames
     */
    public final void drawGroup(Graphics g, int scriptIndex, int ownIdx, int targetIdx,
                                Actor2[] targetActors, Actor2[] ownActors, Sprite[] overlaySprites, Sprite hitSprite, int[][] pixelLists, boolean[] enabled) {
        if (scripts == null) {
            return;
        }

        // Unlike drawFrame, this method first checks for a null scripts array, because it has no
        // built-in sequence. Index 0 still reaches the loop, where scripts[0] is null.
        if (scripts[scriptIndex] == null && scriptIndex > 0) {
            return;
        }

        switch (mode) {
            case 16:
                // own actor against one target actor
                Sprite ownSprite16 = ownActors[ownIdx].sprite;
                Actor2 ownActor16 = ownActors[ownIdx];
                Sprite targetSprite16 = targetActors[targetIdx].sprite;
                Actor2 targetActor16 = targetActors[targetIdx];
                // Only the first buffered sprite and the flag at slot 0 are used in the
                // single-target modes. The per-actor entries are read only in modes 17 and 21.
                Sprite overlay16 = overlaySprites[0];
                boolean enabled16 = enabled[0];
                int[] ownPixels16 = pixelLists[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            setPositionFrom(ownActor16, targetActor16);
                            break;
                        case 5:
                            // draw at (posX, posY)
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 12:
                            // position relative to the origin
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        case 15:
                            ownSprite16.move(scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 16:
                            // The enable flag is forced to true, so the own sprite always moves.
                            // The pixel array here belongs to ownIdx, not to the target.
                            moveAndDraw(g, true, ownPixels16, ownSprite16,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 17:
                            // show (argument != 0) or hide the target sprite
                            setVisibleAndDraw(g, targetSprite16, enabled16,
                                    scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            break;
                        case 19:
                            overlay16.setPosition(targetSprite16.getX(), targetSprite16.getY());
                            break;
                        case 21:
                            drawFrameIf(g, overlay16, enabled16, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 17:
                // own actor against all target actors
                Sprite ownSprite17 = ownActors[ownIdx].sprite;
                Actor2 ownActor17 = ownActors[ownIdx];
                int[] ownPixels17 = pixelLists[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            computeOffsets(ownActor17, targetActors);
                            break;
                        case 6:
                            drawFramesAt(g, targetActors, hitSprite, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        case 15:
                            ownSprite17.move(scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 16:
                            moveAndDraw(g, true, ownPixels17, ownSprite17,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 18:
                            // Actors in state 2 are skipped here and in opcode 22, so their
                            // sprites keep their current visibility.
                            setVisibleAll(g, targetActors, enabled, scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            break;
                        case 20:
                            // overlaySprites must have at least as many entries as targetActors. Each
                            // buffered sprite is placed on its actor's sprite.
                            for (int k = 0; k < targetActors.length; k++) {
                                overlaySprites[k].setPosition(targetActors[k].sprite.getX(), targetActors[k].sprite.getY());
                            }

                            break;
                        case 22:
                            drawFramesEach(g, targetActors, overlaySprites, enabled, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 18:
                // own actor and target actor both from ownActors
                Sprite ownSprite18 = ownActors[ownIdx].sprite;
                Actor2 ownActor18 = ownActors[ownIdx];
                Actor2 targetActor18 = ownActors[targetIdx];
                int[] ownPixels18 = pixelLists[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            setPositionFrom(ownActor18, targetActor18);
                            break;
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        case 15:
                            ownSprite18.move(scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 16:
                            moveAndDraw(g, true, ownPixels18, ownSprite18,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 19:
                // own actor against all actors of ownActors
                Sprite ownSprite19 = ownActors[ownIdx].sprite;
                Actor2 ownActor19 = ownActors[ownIdx];
                int[] ownPixels19 = pixelLists[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 1:
                            computeOffsets(ownActor19, ownActors);
                            break;
                        case 6:
                            drawFramesAt(g, ownActors, hitSprite, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        case 15:
                            ownSprite19.move(scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 16:
                            moveAndDraw(g, true, ownPixels19, ownSprite19,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 20:
                // own sprite and one target sprite, positions given by the script
                Sprite ownSprite20 = ownActors[ownIdx].sprite;
                Sprite targetSprite20 = targetActors[targetIdx].sprite;
                Sprite overlay20 = overlaySprites[0];
                boolean enabled20 = enabled[0];
                int[] ownPixels20 = pixelLists[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        case 15:
                            ownSprite20.move(scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 16:
                            moveAndDraw(g, true, ownPixels20, ownSprite20,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 17:
                            setVisibleAndDraw(g, targetSprite20, enabled20,
                                    scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            break;
                        case 19:
                            overlay20.setPosition(targetSprite20.getX(), targetSprite20.getY());
                            break;
                        case 21:
                            drawFrameIf(g, overlay20, enabled20, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 21:
                // own sprite and all target actors, positions given by the script
                Sprite ownSprite21 = ownActors[ownIdx].sprite;
                int[] ownPixels21 = pixelLists[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        case 15:
                            ownSprite21.move(scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 16:
                            moveAndDraw(g, true, ownPixels21, ownSprite21,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 18:
                            setVisibleAll(g, targetActors, enabled, scripts[scriptIndex][pc + 1] != 0);
                            pc++;
                            break;
                        case 20:
                            for (int k = 0; k < targetActors.length; k++) {
                                overlaySprites[k].setPosition(targetActors[k].sprite.getX(), targetActors[k].sprite.getY());
                            }

                            break;
                        case 22:
                            drawFramesEach(g, targetActors, overlaySprites, enabled, scripts[scriptIndex][pc + 1]);
                            pc++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 22:
            case 23:
                // own sprite only, positions given by the script
                Sprite ownSprite22 = ownActors[ownIdx].sprite;
                int[] ownPixels22 = pixelLists[ownIdx];

                for (int pc = 0; pc < scripts[scriptIndex].length && scripts != null; pc++) {
                    switch (scripts[scriptIndex][pc]) {
                        case 5:
                            drawFrameAt(g, hitSprite, scripts[scriptIndex][pc + 1], posX, posY);
                            pc++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][pc + 1] + Rng.originX;
                            posY = scripts[scriptIndex][pc + 2] + Rng.originY;
                            pc += 2;
                            break;
                        case 13:
                            hitSprite.setPosition(posX, posY);
                            break;
                        case 15:
                            ownSprite22.move(scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        case 16:
                            moveAndDraw(g, true, ownPixels22, ownSprite22,
                                    scripts[scriptIndex][pc + 1], scripts[scriptIndex][pc + 2]);
                            pc += 2;
                            break;
                        default:
                            break;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     Shows or hides the sprite if enabled is set, and draws it when shown.
     */
    private static void setVisibleAndDraw(Graphics g, Sprite sprite, boolean enabled, boolean visible) {
        if (enabled) {
            // When enabled is false, both the visibility and the drawing are skipped. A hidden
            // sprite is not repainted.
            sprite.setVisible(visible);

            if (visible) {
                sprite.paint(g);
            }
        }
    }

    /**
     Shows or hides the sprites of all actors whose state is not 2.
     */
    private void setVisibleAll(Graphics g, Actor2[] actors, boolean[] enabled, boolean visible) {
        for (int i = 0; i < actors.length; i++) {
            // State 2 is excluded both from visibility changes and from drawFramesEach.
            if (actors[i].getState() != 2) {
                setVisibleAndDraw(g, actors[i].sprite, enabled[i], visible);
            }
        }
    }

    /**
     Draws the given frame of sprite s if enabled is set.
     */
    private static void drawFrameIf(Graphics g, Sprite s, boolean enabled, int frame) {
        if (enabled) {
            // The frame index goes straight to Sprite.setFrame, so it must be within the sprite's
            // current frame sequence.
            s.setFrame(frame);
            s.paint(g);
        }
    }

    /**
     Draws the given frame of each actor's sprite from sprites for actors whose state is not 2.
     */
    private void drawFramesEach(Graphics g, Actor2[] actors, Sprite[] sprites, boolean[] enabled, int frame) {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].getState() != 2) {
                drawFrameIf(g, sprites[i], enabled[i], frame);
            }
        }
    }
}
