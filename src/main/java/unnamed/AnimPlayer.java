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
    private boolean reversed; // true: play the built-in sequence instead of a loaded script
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
    public final void loadScript(int err_no, boolean loadMode) {
        // The flag has to be set before the early return below. Otherwise drawFrame would keep
        // interpreting the script data from the previous load.
        reversed = loadMode;
        scripts = null;

        if (loadMode) {
            // Mode 0 is the only mode that has a built-in sequence, so a reversed load always
            // forces it. With scripts null, drawGroup draws nothing until the next real load.
            mode = 0;

            return;
        }

        InputStream is;

        // A missing resource leaves scripts null while reversed stays false. In that state
        // drawFrame fails on its first scripts lookup, but drawGroup returns early.
        if ((is = getClass().getResourceAsStream(new StringBuffer("/text/").append(err_no).toString())) == null) {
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
            System.err.println(new StringBuffer("err no = ").append(err_no).toString());
            ex.printStackTrace();
        }
    }

    /**
     Plays step scriptIndex of the current animation for playback modes 0–7.

     @param layer         graphics to draw on
     @param scriptIndex   index into the scripts array (step of the built-in sequence when reversed)
     @param destIdx       index of the own actor within stepActors
     @param sourceIdx     index of the target actor within rankActor (within stepActors in mode 2)
     @param stepActors    actors the own actor is taken from
     @param rankActor     target actors
     @param chessIcon     animation sprite
     @param fragSprite    second animation sprite
     @param pixelLists    per-actor pixel arrays drawn behind moved sprites
     @param hasChessBoard per-actor flags enabling the moves
     */
    public final void drawFrame(Graphics layer, int scriptIndex, int destIdx, int sourceIdx,
                                Actor2[] stepActors, Actor2[] rankActor, Sprite chessIcon, Sprite fragSprite, int[][] pixelLists, boolean[] hasChessBoard) {

        // Index 0 and null scripts are passed through here. In the built-in sequence, scripts is
        // null and is never read. In script mode, index 0 reaches the loop below with scripts[0]
        // still null.
        if (!reversed && scripts[scriptIndex] == null && scriptIndex > 0) {
            return;
        }

        switch (mode) {
            case 0:
                Sprite formSprite0 = stepActors[destIdx].sprite;
                Actor2 actor0 = stepActors[destIdx];

                Sprite toSprite0 = rankActor[sourceIdx].sprite;
                Actor2 frontActor0 = rankActor[sourceIdx];

                int[] fragPixels0 = pixelLists[sourceIdx];
                // The enable flag is always taken from slot 0, not from sourceIdx, so a single
                // flag gates the moves for every target.
                boolean pixelAct0 = hasChessBoard[0];

                if (reversed) {
                    // built-in sequence: the script index is the step number
                    switch (scriptIndex) {
                        case 1:
                            formSprite0.setVisible(true);
                            break;
                        case 2:
                            if (pixelAct0) {
                                // Steps 2 through 7 each push the target one pixel right while the
                                // icon is in flight. Steps 8 and 10 then move it 4 and 2 pixels
                                // left, which puts the target back where it started.
                                toSprite0.move(1, 0);
                            }

                            // ratio 0.9
                            lerpPosition(0.9, toSprite0, formSprite0, 3);
                            chessIcon.setPosition(posX, posY);
                            chessIcon.paint(layer);
                            break;
                        case 3:
                            if (pixelAct0) {
                                toSprite0.move(1, 0);
                            }

                            // ratio 0.7
                            lerpPosition(0.7, toSprite0, formSprite0, 3);
                            chessIcon.setPosition(posX, posY);
                            chessIcon.paint(layer);
                            break;
                        case 4:
                            if (pixelAct0) {
                                toSprite0.move(1, 0);
                            }

                            // ratio 0.5
                            lerpPosition(0.5, toSprite0, formSprite0, 3);
                            chessIcon.setPosition(posX, posY);
                            chessIcon.paint(layer);
                            break;
                        case 5:
                            if (pixelAct0) {
                                toSprite0.move(1, 0);
                            }

                            // ratio 0.3
                            lerpPosition(0.3, toSprite0, formSprite0, 3);
                            chessIcon.setPosition(posX, posY);
                            chessIcon.paint(layer);
                            break;
                        case 6:
                            if (pixelAct0) {
                                toSprite0.move(1, 0);
                            }

                            // ratio 0.1
                            lerpPosition(0.1, toSprite0, formSprite0, 3);
                            chessIcon.setPosition(posX, posY);
                            chessIcon.paint(layer);
                            break;
                        case 7:
                            if (pixelAct0) {
                                toSprite0.move(1, 0);
                            }

                            chessIcon.paint(layer);
                            break;
                        case 8:
                            if (pixelAct0) {
                                // The pixel array is drawn at the target's current place before
                                // the move. Its scan length equals the sprite width, so it must
                                // hold at least width*height entries.
                                layer.drawRGB(fragPixels0, 0, toSprite0.getWidth(),
                                        toSprite0.getX(), toSprite0.getY(),
                                        toSprite0.getWidth(), toSprite0.getHeight(), true);

                                toSprite0.move(-4, 0);
                            }

                            chessIcon.nextFrame();
                            fragSprite.paint(layer);
                            fragSprite.nextFrame();
                            chessIcon.paint(layer);
                            break;
                        case 9:
                            fragSprite.paint(layer);
                            fragSprite.nextFrame();
                            chessIcon.paint(layer);
                            break;
                        case 10:
                            if (pixelAct0) {
                                layer.drawRGB(fragPixels0, 0, toSprite0.getWidth(),
                                        toSprite0.getX(), toSprite0.getY(),
                                        toSprite0.getWidth(), toSprite0.getHeight(), true);

                                toSprite0.move(-2, 0);
                            }

                            chessIcon.nextFrame();
                            fragSprite.paint(layer);
                            fragSprite.nextFrame();
                            chessIcon.paint(layer);
                            break;
                        case 11:
                            fragSprite.paint(layer);
                            fragSprite.nextFrame();
                            chessIcon.paint(layer);
                            break;
                        case 12:
                            if (pixelAct0) {
                                layer.drawRGB(fragPixels0, 0, toSprite0.getWidth(),
                                        toSprite0.getX(), toSprite0.getY(),
                                        toSprite0.getWidth(), toSprite0.getHeight(), true);
                            }

                            chessIcon.nextFrame();
                            fragSprite.paint(layer);
                            fragSprite.nextFrame();
                            chessIcon.paint(layer);
                            break;
                        case 13:
                            if (pixelAct0) {
                                layer.drawRGB(fragPixels0, 0, toSprite0.getWidth(),
                                        toSprite0.getX(), toSprite0.getY(),
                                        toSprite0.getWidth(), toSprite0.getHeight(), true);
                            }

                            fragSprite.paint(layer);
                            fragSprite.nextFrame();
                            chessIcon.paint(layer);
                            break;
                        case 14:
                            chessIcon.nextFrame();
                            fragSprite.paint(layer);
                            fragSprite.nextFrame();
                            chessIcon.paint(layer);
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
                            lerpPosition((scriptIndex - 15) / 10.0, toSprite0, formSprite0, 1);
                            chessIcon.setPosition(posX, posY);
                            chessIcon.paint(layer);
                            break;
                        case 25:
                            formSprite0.setVisible(false);

                            // The unset entries stay 0, so the sequence is {0,0,0,1,1,2,3}. It
                            // holds frame 0 for three ticks, then frame 1 for two ticks.
                            int[] FRAMES = new int[7];
                            FRAMES[3] = 1;
                            FRAMES[4] = 1;
                            FRAMES[5] = 2;
                            FRAMES[6] = 3;

                            fragSprite.setFrameSequence(FRAMES);

                            // This fills posX and posY, which are used in the next line. The call
                            // has to come before setPosition.
                            setPositionFrom(actor0, frontActor0);

                            fragSprite.setPosition(posX, posY);
                            // The sequence becomes {0,1,2,3,4}. Step 25 resets both sprites so
                            // that a later run starting from step 1 begins at frame 0.
                            int[] FRAMES2 = new int[5];
                            FRAMES2[1] = 1;
                            FRAMES2[2] = 2;
                            FRAMES2[3] = 3;
                            FRAMES2[4] = 4;
                            chessIcon.setFrameSequence(FRAMES2);
                            chessIcon.setPosition(formSprite0.getX(), formSprite0.getY());
                            break;
                        default:
                            break;
                    }

                    return;
                }

                // Each opcode that takes arguments advances optNext past them by itself. If a
                // script ends in the middle of an opcode's arguments, the read past the end throws
                // ArrayIndexOutOfBoundsException.
                for (int optNext = 0; optNext < scripts[scriptIndex].length; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            // position relative to the target actor
                            setPositionFrom(actor0, frontActor0);

                            if (chessIcon != null) {
                                chessIcon.setPosition(formSprite0.getX(), formSprite0.getY());
                            }

                            break;
                        case 2:
                            // show (argument != 0) or hide the own sprite
                            formSprite0.setVisible(scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            formSprite0.paint(layer);
                            break;
                        case 3:
                            chessIcon.setFrame(scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 4:
                            // paint
                            chessIcon.paint(layer);
                            break;
                        case 5:
                            // draw at (posX, posY)
                            drawFrameAt(layer, fragSprite, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 7:
                            // Arguments are dx and dy. The pixel array is drawn only when the flag
                            // at slot 0 is set, and it is drawn after the move.
                            moveAndDraw(layer, pixelAct0, fragPixels0, toSprite0,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 8:
                            // Opcode 8 is the same as 7, except that no pixel array is drawn.
                            moveAndDraw(layer, pixelAct0, null, toSprite0,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 13:
                            fragSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 1:
                // the own actor against all target actors
                Sprite formSprite = stepActors[destIdx].sprite;
                Actor2 actor = stepActors[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            // This fills offsetX and offsetY, which opcode 6 then uses to draw.
                            // There are only six slots, so a rankActor array longer than 6 throws
                            // here.
                            computeOffsets(actor, rankActor);

                            if (chessIcon != null) {
                                chessIcon.setPosition(formSprite.getX(), formSprite.getY());
                            }

                            break;
                        case 2:
                            formSprite.setVisible(scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            formSprite.paint(layer);
                            break;
                        case 3:
                            chessIcon.setFrame(scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 4:
                            // paint
                            chessIcon.paint(layer);
                            break;
                        case 6:
                            drawFramesAt(layer, rankActor, fragSprite, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 9:
                            moveAndDrawAll(layer, rankActor, hasChessBoard, pixelLists,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 10:
                            moveAndDrawAll(layer, rankActor, hasChessBoard, null,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 13:
                            fragSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 2:
                // own actor and target actor both from stepActors
                Sprite formSprite2 = stepActors[destIdx].sprite;

                Actor2 actor2 = stepActors[destIdx];
                Actor2 frontActor2 = stepActors[sourceIdx];

                // The null test runs after scripts[scriptIndex] has already been read, so it never
                // stops a lookup into a null array.
                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            setPositionFrom(actor2, frontActor2);

                            if (chessIcon != null) {
                                chessIcon.setPosition(formSprite2.getX(), formSprite2.getY());
                            }

                            break;
                        case 2:
                            formSprite2.setVisible(scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            formSprite2.paint(layer);
                            break;
                        case 3:
                            chessIcon.setFrame(scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 4:
                            // paint
                            chessIcon.paint(layer);
                            break;
                        case 5:
                            drawFrameAt(layer, fragSprite, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 13:
                            fragSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 3:
                // the own actor against all actors of stepActors
                Sprite formSprite3 = stepActors[destIdx].sprite;

                Actor2 actor3 = stepActors[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            computeOffsets(actor3, stepActors);

                            if (chessIcon != null) {
                                chessIcon.setPosition(formSprite3.getX(), formSprite3.getY());
                            }

                            break;
                        case 2:
                            formSprite3.setVisible(scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            formSprite3.paint(layer);
                            break;
                        case 3:
                            chessIcon.setFrame(scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 4:
                            // paint
                            chessIcon.paint(layer);
                            break;
                        case 5:
                            drawFrameAt(layer, fragSprite, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 6:
                            drawFramesAt(layer, stepActors, fragSprite, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 13:
                            fragSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 4:
                // own sprite and one target sprite, positions given by the script
                Sprite formSprite4 = stepActors[destIdx].sprite;

                Sprite toSprite4 = rankActor[sourceIdx].sprite;
                int[] fragPixels4 = pixelLists[sourceIdx];
                boolean pixelAct4 = hasChessBoard[0];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            if (chessIcon != null) {
                                chessIcon.setPosition(formSprite4.getX(), formSprite4.getY());
                            }

                            break;
                        case 2:
                            formSprite4.setVisible(scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            formSprite4.paint(layer);
                            break;
                        case 3:
                            chessIcon.setFrame(scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 4:
                            // paint
                            chessIcon.paint(layer);
                            break;
                        case 5:
                            drawFrameAt(layer, fragSprite, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 7:
                            moveAndDraw(layer, pixelAct4, fragPixels4, toSprite4,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 8:
                            moveAndDraw(layer, pixelAct4, null, toSprite4,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 12:
                            // position relative to the origin
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            fragSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 5:
                // own sprite and all target actors, positions given by the script
                Sprite formSprite5 = stepActors[destIdx].sprite;

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            if (chessIcon != null) {
                                chessIcon.setPosition(formSprite5.getX(), formSprite5.getY());
                            }

                            break;
                        case 2:
                            formSprite5.setVisible(scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            formSprite5.paint(layer);
                            break;
                        case 3:
                            chessIcon.setFrame(scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 4:
                            // paint
                            chessIcon.paint(layer);
                            break;
                        case 5:
                            drawFrameAt(layer, fragSprite, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 9:
                            moveAndDrawAll(layer, rankActor, hasChessBoard, pixelLists,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 10:
                            moveAndDrawAll(layer, rankActor, hasChessBoard, null,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            fragSprite.setPosition(posX, posY);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 6:
            case 7:
                // own sprite only, positions given by the script
                Sprite formSprite6 = stepActors[destIdx].sprite;

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            if (chessIcon != null) {
                                chessIcon.setPosition(formSprite6.getX(), formSprite6.getY());
                            }

                            break;
                        case 2:
                            formSprite6.setVisible(scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            formSprite6.paint(layer);
                            break;
                        case 3:
                            chessIcon.setFrame(scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 4:
                            // paint
                            chessIcon.paint(layer);
                            break;
                        case 5:
                            drawFrameAt(layer, fragSprite, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            fragSprite.setPosition(posX, posY);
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
     (0 = start beside fromFrame, 1 = toFrame) and stores it in posX/posY.
     The curve rises by an amount divided by offset.
     */
    private static void lerpPosition(double ratio, Sprite fromFrame, Sprite toFrame, int offset) {
        // start point: two thirds across fromFrame, bottom-aligned with it
        int X = fromFrame.getX() + (fromFrame.getWidth() << 1) / 3;
        // The start point is raised by toFrame's height so that the bottoms of the two sprites
        // line up.
        int Y = fromFrame.getY() + fromFrame.getHeight() - toFrame.getHeight();

        // This is one tenth of the sum of both Y values, so the height of the arc depends on where
        // the sprites sit on screen. Example: Y values 100 and 140 give 24.
        int MEFY = (fromFrame.getY() + toFrame.getY()) / 10;
        // The terms form a quadratic Bezier with its control point at the midpoint of X and
        // toFrame.x. With ratio 0.5, X 46 and target 100: 11.5 + 25 + 36.5 = 73.
        posX = (int) ((1.0 - ratio) * (1.0 - ratio) * X + ratio * ratio * toFrame.getX() + ratio * (1.0 - ratio) * (X + toFrame.getX()));
        // The mid term is subtracted, so the path bows upward on screen. Example: ratio 0.5, MEFY
        // 24, offset 3 gives 0.25*24/3 = 2 pixels of lift. The cast truncates toward zero.
        posY = (int) ((1.0 - ratio) * (1.0 - ratio) * Y + ratio * ratio * toFrame.getY() - ratio * (1.0 - ratio) * MEFY / offset);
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
     Moves the sprite if pixelAct is set and draws fragPixels at its new place, if given.
     */
    private static void moveAndDraw(Graphics layer, boolean pixelAct, int[] fragPixels, Sprite sprite, int x, int y) {
        if (pixelAct) {
            // When the flag is false, the sprite stays in place and nothing is drawn.
            sprite.move(x, y);

            if (fragPixels != null) {
                layer.drawRGB(fragPixels, 0, sprite.getWidth(),
                        sprite.getX(), sprite.getY(),
                        sprite.getWidth(), sprite.getHeight(), true);
            }
        }
    }

    /**
     Moves and draws the sprites of all visible actors.
     */
    private void moveAndDrawAll(Graphics layer, Actor2[] prevActors,
                                boolean[] hasChessBoard, int[][] fragPixelLists, int x, int y) {
        // A null list means no pixel arrays are drawn. Otherwise fragPixelLists needs at least as
        // many entries as prevActors.
        if (fragPixelLists == null) {
            for (int i = 0; i < prevActors.length; i++) {
                if (prevActors[i].sprite.isVisible()) {
                    moveAndDraw(layer, hasChessBoard[i], null, prevActors[i].sprite, x, y);
                }
            }

            return;
        }

        for (int i = 0; i < prevActors.length; i++) {
            if (prevActors[i].sprite.isVisible()) {
                moveAndDraw(layer, hasChessBoard[i], fragPixelLists[i], prevActors[i].sprite, x, y);
            }
        }
    }

    /**
     Draws frame padNext of sprite s at (x, y).
     */
    private static void drawFrameAt(Graphics layer, Sprite s, int padNext, int x, int y) {
        s.setFrame(padNext);

        s.setPosition(x, y);

        s.paint(layer);
    }

    /**
     Draws sprite s at each actor's computed offset position.
     */
    private void drawFramesAt(Graphics layer, Actor2[] actors, Sprite s, int padNext) {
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
            drawFrameAt(layer, s, padNext, offsetX[i], offsetY[i]);
        }
    }

    /**
     Plays step scriptIndex of the current animation for playback modes 16–23.

     @param layer         graphics to draw on
     @param scriptIndex   index into the scripts array
     @param destIdx       index of the own actor within destActors
     @param sourceIdx     index of the target actor within sourceActors (within destActors in mode 18)
     @param sourceActors  target actors
     @param destActors    actors the own actor is taken from
     @param buf2          per-actor animation sprites
     @param travelIcon    animation sprite
     @param pixelLists    per-actor pixel arrays drawn behind the moved own sprite
     @param hasChessBoard per-actor flags enabling visibility changes and frames
     */
    public final void drawGroup(Graphics layer, int scriptIndex, int destIdx, int sourceIdx,
                                Actor2[] sourceActors, Actor2[] destActors, Sprite[] buf2, Sprite travelIcon, int[][] pixelLists, boolean[] hasChessBoard) {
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
                Sprite travelIcon16 = destActors[destIdx].sprite;
                Actor2 formActor16 = destActors[destIdx];
                Sprite picIcon16 = sourceActors[sourceIdx].sprite;
                Actor2 actorSource16 = sourceActors[sourceIdx];
                // Only the first buffered sprite and the flag at slot 0 are used in the
                // single-target modes. The per-actor entries are read only in modes 17 and 21.
                Sprite fragSprite16 = buf2[0];
                boolean hasBoard16 = hasChessBoard[0];
                int[] fragPixels16 = pixelLists[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            setPositionFrom(formActor16, actorSource16);
                            break;
                        case 5:
                            // draw at (posX, posY)
                            drawFrameAt(layer, travelIcon, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 12:
                            // position relative to the origin
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            travelIcon.setPosition(posX, posY);
                            break;
                        case 15:
                            travelIcon16.move(scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 16:
                            // The enable flag is forced to true, so the own sprite always moves.
                            // The pixel array here belongs to destIdx, not to the target.
                            moveAndDraw(layer, true, fragPixels16, travelIcon16,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 17:
                            // show (argument != 0) or hide the target sprite
                            setVisibleAndDraw(layer, picIcon16, hasBoard16,
                                    scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            break;
                        case 19:
                            fragSprite16.setPosition(picIcon16.getX(), picIcon16.getY());
                            break;
                        case 21:
                            drawFrameIf(layer, fragSprite16, hasBoard16, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 17:
                // own actor against all target actors
                Sprite travelIcon17 = destActors[destIdx].sprite;
                Actor2 formActor17 = destActors[destIdx];
                int[] fragPixels17 = pixelLists[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            computeOffsets(formActor17, sourceActors);
                            break;
                        case 6:
                            drawFramesAt(layer, sourceActors, travelIcon, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            travelIcon.setPosition(posX, posY);
                            break;
                        case 15:
                            travelIcon17.move(scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 16:
                            moveAndDraw(layer, true, fragPixels17, travelIcon17,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 18:
                            // Actors in state 2 are skipped here and in opcode 22, so their
                            // sprites keep their current visibility.
                            setVisibleAll(layer, sourceActors, hasChessBoard, scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            break;
                        case 20:
                            // buf2 must have at least as many entries as sourceActors. Each
                            // buffered sprite is placed on its actor's sprite.
                            for (int k = 0; k < sourceActors.length; k++) {
                                buf2[k].setPosition(sourceActors[k].sprite.getX(), sourceActors[k].sprite.getY());
                            }

                            break;
                        case 22:
                            drawFramesEach(layer, sourceActors, buf2, hasChessBoard, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 18:
                // own actor and target actor both from destActors
                Sprite travelIcon18 = destActors[destIdx].sprite;
                Actor2 formActor18 = destActors[destIdx];
                Actor2 actorSource18 = destActors[sourceIdx];
                int[] fragPixels18 = pixelLists[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            setPositionFrom(formActor18, actorSource18);
                            break;
                        case 5:
                            drawFrameAt(layer, travelIcon, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            travelIcon.setPosition(posX, posY);
                            break;
                        case 15:
                            travelIcon18.move(scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 16:
                            moveAndDraw(layer, true, fragPixels18, travelIcon18,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 19:
                // own actor against all actors of destActors
                Sprite travelIcon19 = destActors[destIdx].sprite;
                Actor2 formActor19 = destActors[destIdx];
                int[] fragPixels19 = pixelLists[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 1:
                            computeOffsets(formActor19, destActors);
                            break;
                        case 6:
                            drawFramesAt(layer, destActors, travelIcon, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            travelIcon.setPosition(posX, posY);
                            break;
                        case 15:
                            travelIcon19.move(scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 16:
                            moveAndDraw(layer, true, fragPixels19, travelIcon19,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 20:
                // own sprite and one target sprite, positions given by the script
                Sprite travelIcon20 = destActors[destIdx].sprite;
                Sprite picIcon20 = sourceActors[sourceIdx].sprite;
                Sprite fragSprite20 = buf2[0];
                boolean hasBoard20 = hasChessBoard[0];
                int[] fragPixels20 = pixelLists[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 5:
                            drawFrameAt(layer, travelIcon, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            travelIcon.setPosition(posX, posY);
                            break;
                        case 15:
                            travelIcon20.move(scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 16:
                            moveAndDraw(layer, true, fragPixels20, travelIcon20,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 17:
                            setVisibleAndDraw(layer, picIcon20, hasBoard20,
                                    scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            break;
                        case 19:
                            fragSprite20.setPosition(picIcon20.getX(), picIcon20.getY());
                            break;
                        case 21:
                            drawFrameIf(layer, fragSprite20, hasBoard20, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 21:
                // own sprite and all target actors, positions given by the script
                Sprite travelIcon21 = destActors[destIdx].sprite;
                int[] fragPixels21 = pixelLists[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 5:
                            drawFrameAt(layer, travelIcon, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            travelIcon.setPosition(posX, posY);
                            break;
                        case 15:
                            travelIcon21.move(scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 16:
                            moveAndDraw(layer, true, fragPixels21, travelIcon21,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 18:
                            setVisibleAll(layer, sourceActors, hasChessBoard, scripts[scriptIndex][optNext + 1] != 0);
                            optNext++;
                            break;
                        case 20:
                            for (int k = 0; k < sourceActors.length; k++) {
                                buf2[k].setPosition(sourceActors[k].sprite.getX(), sourceActors[k].sprite.getY());
                            }

                            break;
                        case 22:
                            drawFramesEach(layer, sourceActors, buf2, hasChessBoard, scripts[scriptIndex][optNext + 1]);
                            optNext++;
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 22:
            case 23:
                // own sprite only, positions given by the script
                Sprite travelIcon22 = destActors[destIdx].sprite;
                int[] fragPixels22 = pixelLists[destIdx];

                for (int optNext = 0; optNext < scripts[scriptIndex].length && scripts != null; optNext++) {
                    switch (scripts[scriptIndex][optNext]) {
                        case 5:
                            drawFrameAt(layer, travelIcon, scripts[scriptIndex][optNext + 1], posX, posY);
                            optNext++;
                            break;
                        case 12:
                            posX = scripts[scriptIndex][optNext + 1] + Rng.originX;
                            posY = scripts[scriptIndex][optNext + 2] + Rng.originY;
                            optNext += 2;
                            break;
                        case 13:
                            travelIcon.setPosition(posX, posY);
                            break;
                        case 15:
                            travelIcon22.move(scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
                            break;
                        case 16:
                            moveAndDraw(layer, true, fragPixels22, travelIcon22,
                                    scripts[scriptIndex][optNext + 1], scripts[scriptIndex][optNext + 2]);
                            optNext += 2;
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
     Shows or hides the sprite if isOrgFrame is set, and draws it when shown.
     */
    private static void setVisibleAndDraw(Graphics layer, Sprite sprite, boolean isOrgFrame, boolean isOrgRead) {
        if (isOrgFrame) {
            // When isOrgFrame is false, both the visibility and the drawing are skipped. A hidden
            // sprite is not repainted.
            sprite.setVisible(isOrgRead);

            if (isOrgRead) {
                sprite.paint(layer);
            }
        }
    }

    /**
     Shows or hides the sprites of all actors whose state is not 2.
     */
    private void setVisibleAll(Graphics layer, Actor2[] nextActors, boolean[] hasBoard, boolean isOrg) {
        for (int i = 0; i < nextActors.length; i++) {
            // State 2 is excluded both from visibility changes and from drawFramesEach.
            if (nextActors[i].getState() != 2) {
                setVisibleAndDraw(layer, nextActors[i].sprite, hasBoard[i], isOrg);
            }
        }
    }

    /**
     Draws frame isOrgFrame of sprite s if hasBoard is set.
     */
    private static void drawFrameIf(Graphics layer, Sprite s, boolean hasBoard, int isOrgFrame) {
        if (hasBoard) {
            // The frame index goes straight to Sprite.setFrame, so it must be within the sprite's
            // current frame sequence.
            s.setFrame(isOrgFrame);
            s.paint(layer);
        }
    }

    /**
     Draws frame nextFrame of each actor's sprite from frameBuf for actors whose state is not 2.
     */
    private void drawFramesEach(Graphics layer, Actor2[] nextActors, Sprite[] frameBuf, boolean[] hasBoard, int nextFrame) {
        for (int i = 0; i < nextActors.length; i++) {
            if (nextActors[i].getState() != 2) {
                drawFrameIf(layer, frameBuf[i], hasBoard[i], nextFrame);
            }
        }
    }
}
