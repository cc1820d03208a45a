/*
 * Decodes one scripted event from a DataInputStream into the generic fields text, flag, value,
 * size, height, x, y and delay, choosing what to read by the event type byte. The instance actions
 * then read those same fields under their own meanings, so the read order for a type must line up
 * with what its action expects. The actions draw through the shared GameEngine.instance graphics,
 * buffers and canvas, shifted by TitleScreen.offsetX/offsetY. They block the calling thread with
 * TitleScreen.sleep loops until the effect ends. The static helpers run title, opening and dialog
 * screens that wait on key state.
 */
package unnamed;

import current.PartyMember;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class ScenarioEvent extends BaseEvent {
    int size;
    int x;
    int y;
    private int delay;
    String text;
    boolean flag;
    int value;
    int height;

    /**
     * Any read failure, including end of stream, is printed and swallowed. A truncated stream
     * therefore leaves a partly filled event, and the stream stays wherever reading stopped.
     */
    ScenarioEvent(DataInputStream in, byte eventType) {
        // Recorded before any read, so the type is kept even if decoding fails.
        type = eventType;

        try {
            // Types without a case, and type 36, read nothing and keep the field defaults. Pairs
            // 21/22, 39/41 and 44/45 share one layout.
            switch (eventType) {
                case 4:
                    text = in.readUTF();
                    break;

                case 5:
                    flag = in.readBoolean();
                    value = in.readInt();
                    break;

                case 6:
                    value = in.readInt();
                    flag = in.readBoolean();
                    break;

                case 7:
                    value = in.readInt();
                    size = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    break;

                case 8:
                    value = in.readInt();
                    flag = in.readBoolean();
                    break;

                case 12:
                    value = in.readInt();
                    text = in.readUTF();
                    break;

                case 14:
                    value = in.readInt();
                    text = in.readUTF();
                    size = in.readInt();
                    break;

                case 15:
                    value = in.readInt();
                    flag = in.readBoolean();
                    size = in.readInt();
                    height = in.readInt();
                    break;

                case 16:
                    flag = in.readBoolean();
                    value = in.readInt();
                    size = in.readInt();
                    break;

                case 17:
                    text = in.readUTF();
                    value = in.readInt();
                    size = in.readInt();
                    break;

                case 18:
                    value = in.readInt();
                    break;

                case 20:
                    flag = in.readBoolean();
                    break;

                case 21:
                case 22:
                    value = in.readInt();
                    break;

                case 23:
                    value = in.readInt();
                    size = in.readInt();
                    height = in.readInt();
                    break;

                case 24:
                    value = in.readInt();
                    size = in.readInt();
                    height = in.readInt();
                    break;

                case 25:
                    value = in.readInt();
                    size = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    break;

                case 26:
                    value = in.readInt();
                    size = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    break;

                // Only this layout reads delay, the per-step pause used by showImage; its field
                // order matches the fields showImage reads.
                case 27:
                    text = in.readUTF();
                    value = in.readInt();
                    size = in.readInt();
                    height = in.readInt();
                    x = in.readInt();
                    y = in.readInt();
                    delay = in.readInt();
                    break;

                case 30:
                    value = in.readInt();
                    break;

                case 34:
                    flag = in.readBoolean();
                    value = in.readInt();
                    break;

                case 35:
                    value = in.readInt();
                    flag = in.readBoolean();
                    break;

                case 36:
                    break;

                case 39:
                case 41:
                    flag = in.readBoolean();
                    break;

                case 42:
                    value = in.readInt();
                    size = in.readInt();
                    break;

                case 44:
                case 45:
                    value = in.readInt();
                    break;

                case 46:
                    text = in.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works on RPGMIDlet's squad rather than on this event's fields; each member's HP and MP are
     * set to their maxima.
     */
    static void restoreParty() {
        for (int i = 0; i < RPGMIDlet.instance.squad.members.size(); ++i) {
            PartyMember member = (PartyMember) RPGMIDlet.instance.squad.members.elementAt(i);
            member.setHp(member.getMaxHp());
            member.setMp(member.getMaxMp());
        }
    }

    /**
     * Here text names a resource under /images/showimage/ and value is the scroll direction. size
     * and height give the viewport width and height, x/y the offset from TitleScreen's origin, and
     * delay the milliseconds per 1-pixel step.
     */
    final void showImage() {
        String fileName = text;
        int direction = value;
        int width = size;
        int viewHeight = height;
        int left = x + TitleScreen.offsetX;
        int top = y + TitleScreen.offsetY;
        int stepDelay = delay;
        Graphics graphics = GameEngine.instance.graphics;
        GameCanvas canvas = GameEngine.instance.canvas;
        GameEngine.instance.layerManager = new LayerManager();
        GameEngine.instance.layerX = top;
        GameEngine.instance.layerY = left;

        int scrollRange;
        try {
            // If the image cannot be loaded, the IOException is raised here, before any border is
            // drawn.
            Layer layer = new Sprite(Image.createImage("/images/showimage/" + fileName));
            GameEngine.instance.layerManager.append(layer);
            // How much taller the image is than the viewport. A 400-pixel image in a 100-pixel
            // view gives 300, so 300 one-pixel frames are drawn, each followed by a delay-ms
            // pause.
            scrollRange = layer.getHeight() - viewHeight;
            // Two outlines: an outer border, and an inner one inset by one pixel on every side.
            graphics.setColor(87, 31, 15);
            graphics.drawRect(left, top, width, viewHeight);
            graphics.setColor(226, 217, 186);
            graphics.drawRect(left + 1, top + 1, width - 2, viewHeight - 2);
            // 0 scrolls the image upwards, 1 scrolls it downwards
            switch (direction) {
                case 0:
                    GameEngine.instance.layerManager.setViewWindow(0, 0, width, viewHeight);

                    // The layer starts at Y 0. If the image is no taller than the view,
                    // scrollRange is 0 or less, the condition is false at once and only the border
                    // shows.
                    while (layer.getY() > -scrollRange) {
                        GameEngine.instance.layerManager.paint(GameEngine.instance.graphics, left, top);
                        layer.move(0, -1);
                        TitleScreen.sleep(stepDelay);
                        canvas.flushGraphics();
                    }
                    break;

                case 1:
                    // The view window starts scrollRange down, and the layer moves from 0 to
                    // scrollRange one pixel per frame.
                    GameEngine.instance.layerManager.setViewWindow(0, scrollRange, width, viewHeight);

                    while (layer.getY() < scrollRange) {
                        GameEngine.instance.layerManager.paint(GameEngine.instance.graphics, left, top);
                        layer.move(0, 1);
                        TitleScreen.sleep(stepDelay);
                        canvas.flushGraphics();
                    }
            }
        } catch (IOException ex) {
            System.out.println("");
        }

    }

    /**
     * size, height and x are the red, green and blue components, and y is the frame count, which
     * must be nonzero since it divides 255. Components are not masked, so each must stay in
     * 0..255. For example, steps 5 gives alpha 51, so screenBuffer is filled with alpha 51 over
     * the RGB, and then the world is redrawn and flushed once per step with 30 ms pauses.
     */
    final void flashPalette() {
        int red = size;
        int green = height;
        int blue = x;
        int steps = y;
        int alpha = 255 / steps;
        int color = alpha << 24 | red << 16 | green << 8 | blue;
        fillInt(GameEngine.instance.screenBuffer, color);

        for (int i = 0; i < steps; ++i) {
            GameEngine.instance.drawWorld();
            GameEngine.instance.flush();
            TitleScreen.sleep(30);
        }

    }

    /**
     * value is the final alpha, size/height/x the RGB and y the step count, which must be nonzero.
     * screenBuffer gets only one step's alpha: a target of 200 over 4 steps gives 50. The buffer
     * is then flushed once per step at 100 ms.
     */
    final void crossFadePalette() {
        int targetAlpha = value;
        int red = size;
        int green = height;
        int blue = x;
        int steps = y;
        int stepAlpha = targetAlpha / steps;
        // A fresh array the size of screenBuffer, filled with the full target alpha. It replaces
        // tileIndexes after the flush loop, so the previous array is no longer referenced there.
        int[] target = new int[GameEngine.instance.screenBuffer.length];
        int targetColor = targetAlpha << 24 | red << 16 | green << 8 | blue;
        int stepColor = stepAlpha << 24 | red << 16 | green << 8 | blue;
        fillInt(GameEngine.instance.screenBuffer, stepColor);
        fillInt(target, targetColor);

        for (int i = 0; i < steps; ++i) {
            GameEngine.instance.flush();
            TitleScreen.sleep(100);
        }

        GameEngine.instance.tileIndexes = target;
    }

    /**
     * value is the particle count, size the reset velocity and height the mode. Mode 0 clears the
     * particle arrays, 1 loads snow.png, 2 loads rain.png, and 3 fills screenBuffer and then loads
     * rain.png. Any other mode only records sceneMode.
     */
    final void setWeather() {
        int count = value;
        int resetVel = size;
        int mode = height;
        // Assigned before the try, so the mode is kept even when the image load fails.
        GameEngine.instance.sceneMode = mode;

        try {
            if (mode == 0) {
                // particleCount and particleResetVelValue are left unchanged here; only the
                // sprites and arrays are dropped.
                GameEngine.instance.leafSprite = null;
                GameEngine.instance.rainSprite = null;
                GameEngine.instance.particleFrames = null;
                GameEngine.instance.particleVelY = null;
                GameEngine.instance.particleSpeeds = null;
                GameEngine.instance.particleX = null;
                GameEngine.instance.particleY = null;
            } else if (mode == 1) {
                Image image = Image.createImage("/images/effect/snow.png");
                GameEngine.instance.leafSprite = new Sprite(image, 16, 16);
                GameEngine.instance.particleCount = count;
                GameEngine.instance.particleResetVelValue = resetVel;
                GameEngine.instance.particleFrames = new int[count];
                GameEngine.instance.particleSpeeds = new float[count];
                GameEngine.instance.particleVelY = new int[count];
                GameEngine.instance.particleX = new int[count];
                GameEngine.instance.particleY = new int[count];

                for (int i = 0; i < count; ++i) {
                    // nextInt() % 3 lies in -2..2; abs gives 0..2, so the vertical speed is 1..3.
                    GameEngine.instance.particleVelY[i] = Math.abs(Rng.random.nextInt() % 3) + 1;
                    // The remainder keeps the sign of nextInt, so speeds lie in -19..19.
                    GameEngine.instance.particleSpeeds[i] = (float)(Rng.random.nextInt() % 20);
                    // X is not passed through abs, so it ranges from offsetX-(width-1) to
                    // offsetX+width-1. The map width must be nonzero.
                    GameEngine.instance.particleX[i] = Rng.random.nextInt() % GameEngine.instance.tileMap.width + TitleScreen.offsetX;
                    // abs keeps Y in 0..height-1.
                    GameEngine.instance.particleY[i] = Math.abs(Rng.random.nextInt() % GameEngine.instance.tileMap.height);
                    GameEngine.instance.particleFrames[i] = Math.abs(Rng.random.nextInt() % 3);
                }
            } else {
                int i;
                if (mode == 2) {
                    // Unlike mode 1, particleSpeeds is not reassigned and frames are not
                    // randomized, so every frame stays 0. A rain sprite is created, but a snow
                    // sprite set earlier is not cleared.
                    Image image = Image.createImage("/images/effect/rain.png");
                    GameEngine.instance.rainSprite = new Sprite(image, 16, 16);
                    GameEngine.instance.particleCount = count;
                    GameEngine.instance.particleResetVelValue = resetVel;
                    GameEngine.instance.particleFrames = new int[count];
                    GameEngine.instance.particleVelY = new int[count];
                    GameEngine.instance.particleX = new int[count];
                    GameEngine.instance.particleY = new int[count];

                    for (i = 0; i < count; ++i) {
                        GameEngine.instance.particleX[i] = Rng.random.nextInt() % GameEngine.instance.tileMap.width + TitleScreen.offsetX;
                        // Without abs, Y lies in -(height-1)..height-1, so some particles start
                        // above the map.
                        GameEngine.instance.particleY[i] = Rng.random.nextInt() % GameEngine.instance.tileMap.height;
                        GameEngine.instance.particleVelY[i] = resetVel;
                    }
                } else if (mode == 3) {
                    // Every screenBuffer entry gets one fixed ARGB constant before the sprite
                    // loads.
                    for (int p = 0; p < GameEngine.instance.screenBuffer.length; ++p) {
                        GameEngine.instance.screenBuffer[p] = -1996488705;
                    }

                    Image image = Image.createImage("/images/effect/rain.png");
                    GameEngine.instance.rainSprite = new Sprite(image, 16, 16);
                    GameEngine.instance.particleCount = count;
                    GameEngine.instance.particleResetVelValue = resetVel;
                    GameEngine.instance.particleFrames = new int[count];
                    // A single-element array holding resetVel/2 by integer division, so 7 gives
                    // 3.0.
                    GameEngine.instance.particleSpeeds = new float[]{resetVel / 2};
                    GameEngine.instance.particleVelY = new int[count];
                    GameEngine.instance.particleX = new int[count];
                    GameEngine.instance.particleY = new int[count];

                    for (i = 0; i < count; ++i) {
                        GameEngine.instance.particleX[i] = Rng.random.nextInt() % GameEngine.instance.tileMap.width + TitleScreen.offsetX;
                        GameEngine.instance.particleY[i] = Rng.random.nextInt() % GameEngine.instance.tileMap.height;
                        GameEngine.instance.particleVelY[i] = resetVel;
                    }
                }
            }
        } catch (IOException ex) {
            System.out.println("");
        }

    }

    /**
     * value is the horizontal amplitude, size the interval in ms (it must be positive for the loop
     * to advance) and height the duration. The frame count is duration/interval rounded up: 500
     * over 100 gives 5 frames at offsets -a, +a, -a, +a, -a.
     */
    final void shake() {
        int amplitude = value;
        int interval = size;
        int duration = height;
        int savedCameraX = GameEngine.instance.cameraX;
        boolean moveLeft = true;

        for (int elapsed = 0; elapsed < duration; elapsed += interval) {
            if (moveLeft) {
                GameEngine.instance.cameraX -= amplitude;
                moveLeft = false;
            } else {
                GameEngine.instance.cameraX += amplitude;
                moveLeft = true;
            }

            TitleScreen.fillScreen(GameEngine.instance.graphics, 0);
            GameEngine.instance.drawWorld();
            GameEngine.instance.flush();
            TitleScreen.sleep(interval);
            // Restored after every frame, so each offset is measured from the saved position
            // rather than added up, and the camera ends where it began.
            GameEngine.instance.cameraX = savedCameraX;
        }

    }

    /**
     * value picks the target, size is the frame to show and text the sheet name. Only the first
     * entry whose id matches is changed, and the screen is rendered once afterwards.
     */
    final void setSheet() {
        int id = value;
        int frame = size;
        String sheetName = text;

        // The hero case is tested inside the loop, so it takes effect only when the map has at
        // least one entry.
        for (int i = 0; i < GameEngine.instance.tileMap.entries.size(); ++i) {
            Entry entry = (Entry) GameEngine.instance.tileMap.entries.elementAt(i);
            // id -1 addresses the hero instead of a map entry
            if (id == -1) {
                // A null name becomes an empty string for the hero, and the hero's current frame
                // is left as it is.
                if (sheetName == null) {
                    GameEngine.instance.hero.sheetName = "";
                    GameEngine.instance.hero.changeSheet(GameEngine.instance.hero.sheetName, 3, 4);
                } else {
                    GameEngine.instance.hero.sheetName = sheetName;
                    GameEngine.instance.hero.changeSheet(GameEngine.instance.hero.sheetName, 3, 4);
                    GameEngine.instance.hero.setFrame(frame);
                    GameEngine.instance.hero.setAnimFrame(frame);
                }

                GameEngine.instance.render();
                break;
            }

            if (entry.id == id) {
                // For a map entry, a null name is passed on to changeSheet as null, and the frame
                // is not set.
                if (sheetName == null) {
                    entry.actor.sheetName = sheetName;
                    entry.actor.changeSheet(entry.actor.sheetName, 3, 4);
                } else {
                    entry.actor.sheetName = sheetName;
                    entry.actor.changeSheet(entry.actor.sheetName, 3, 4);
                    entry.actor.setFrame(frame);
                    entry.actor.setAnimFrame(frame);
                }

                GameEngine.instance.render();
                break;
            }
        }

    }

    /**
     * value picks one of the four Actor frame tables (0, 3, 6, 9); any other value leaves the
     * sprite untouched. Each frame is set, rendered and held 50 ms, so a 4-entry table takes about
     * 200 ms plus render time, and the sprite ends on the table's last frame.
     */
    final void playAnimation(Sprite sprite) {
        int animation = value;
        int frameCount;
        switch (animation) {
            case 0:
                frameCount = Actor.frames0.length;
                break;
            case 3:
                frameCount = Actor.frames3.length;
                break;
            case 6:
                frameCount = Actor.frames6.length;
                break;
            case 9:
                frameCount = Actor.frames9.length;
                break;
            default:
                frameCount = -1;
        }

        if (frameCount != -1) {
            for (int i = 0; i < frameCount; ++i) {
                if (animation == 0) {
                    sprite.setFrame(Actor.frames0[i]);
                }
                else if (animation == 3) {
                    sprite.setFrame(Actor.frames3[i]);
                }
                else if (animation == 6) {
                    sprite.setFrame(Actor.frames6[i]);
                }
                else if (animation == 9) {
                    sprite.setFrame(Actor.frames9[i]);
                }

                GameEngine.instance.render();
                TitleScreen.sleep(50);
            }

        }
    }

    /**
     * Two copies of the cloud image sit side by side at top+42. Five frames play at 100 ms, then
     * one more frame is drawn and the method blocks until fire is pressed. After that screenBuffer
     * takes a second fill color and is flushed five times at 33 ms.
     */
    final void showTitle() {
        int top = TitleScreen.offsetY;

        try {
            Image cloud = Image.createImage("/images/title/cloud.png");
            Image frame = Image.createImage("/images/title/frame.png");
            Image logo = Image.createImage("/images/title/logo.png");
            Sprite firstCloud = new Sprite(cloud);
            firstCloud.setPosition(TitleScreen.offsetX, top + 42);
            Sprite secondCloud = new Sprite(cloud);
            // Placed flush against the right edge of the first, so the pair covers twice the cloud
            // width.
            secondCloud.setPosition(firstCloud.getX() + firstCloud.getWidth(), top + 42);
            fillInt(GameEngine.instance.screenBuffer, 352321536);
            GameEngine.instance.flushScreen();

            for (int i = 0; i < 5; ++i) {
                TitleScreen.fillScreen(GameEngine.instance.graphics, 16777215);
                scrollClouds(firstCloud, secondCloud, frame, logo, top + 42);
                GameEngine.instance.flush();
                TitleScreen.sleep(100);
            }

            TitleScreen.fillScreen(GameEngine.instance.graphics, 16777215);
            scrollClouds(firstCloud, secondCloud, frame, logo, top + 42);
            GameEngine.instance.flush();
            TitleScreen.waitForKey(GameEngine.instance.canvas, GameCanvas.FIRE_PRESSED);
            fillInt(GameEngine.instance.screenBuffer, 1426063360);

            for (int i = 0; i < 5; ++i) {
                GameEngine.instance.flush();
                TitleScreen.sleep(33);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Requests collection once the three title images are held only by locals that are now out
        // of scope.
        System.gc();
        GameEngine.instance.flushScreen();
    }

    /**
     * When a cloud's X passes offsetX+240, it is moved to sit just left of the other, so the pair
     * wraps without a gap. Then both move 1 px right, and the frame and logo are drawn over them.
     */
    private static void scrollClouds(Sprite first, Sprite second, Image frame, Image logo, int cloudY) {
        if (first.getX() > 240 + TitleScreen.offsetX) {
            first.setPosition(second.getX() - first.getWidth(), cloudY);
        }

        if (second.getX() > 240 + TitleScreen.offsetX) {
            second.setPosition(first.getX() - second.getWidth(), cloudY);
        }

        first.move(1, 0);
        second.move(1, 0);
        first.paint(GameEngine.instance.graphics);
        second.paint(GameEngine.instance.graphics);
        GameEngine.instance.graphics.drawImage(frame, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.drawImage(logo, TitleScreen.offsetX + 3, cloudY + 18, 0);
        TitleScreen.fillScreen(GameEngine.instance.graphics);
    }

    /**
     * The text starts fully off the left edge and moves right 1 px per 50 ms, while the background
     * starts at x 240 and moves left. The loop stops once the text reaches x 240 or fire is
     * pressed. textSprite is appended first, and LayerManager paints index 0 on top, so the text
     * covers the frame and background.
     */
    static void showOpening() {
        try {
            Image backImage = Image.createImage("/images/title/openimage.png");
            Sprite backSprite = new Sprite(backImage, backImage.getWidth(), backImage.getHeight());
            Image textImage = Image.createImage("/images/title/opentext.png");
            Sprite textSprite = new Sprite(textImage, textImage.getWidth(), textImage.getHeight());
            Image frameImage = Image.createImage("/images/title/openframe.png");
            Sprite frameSprite = new Sprite(frameImage, frameImage.getWidth(), frameImage.getHeight());
            textSprite.setPosition(-textSprite.getWidth(), 50);
            backSprite.setPosition(240, 0);
            LayerManager manager = new LayerManager();
            manager.setViewWindow(0, 0, 240, 320);
            manager.append(textSprite);
            manager.append(frameSprite);
            manager.append(backSprite);
            GameEngine.instance.graphics.setColor(0, 0, 0);

            while (textSprite.getX() < 240) {
                TitleScreen.fillScreen(GameEngine.instance.graphics, 16777215);
                manager.paint(GameEngine.instance.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
                TitleScreen.fillScreen(GameEngine.instance.graphics);
                GameEngine.instance.flush();
                // The key state must equal FIRE_PRESSED exactly; fire held together with another
                // key does not skip.
                if (GameEngine.instance.getKeys() == GameCanvas.FIRE_PRESSED) {
                    break;
                }

                TitleScreen.sleep(50);
                backSprite.move(-1, 0);
                textSprite.move(1, 0);
            }
        } catch (IOException ex) {
            System.out.println("");
        }

        GameEngine.instance.flushScreen();
    }

    /**
     * x and y are used as given, without the TitleScreen offsets. The message is redrawn in white
     * every 500 ms until getKeys reports any key.
     */
    static void showTextUntilKey(String message, int x, int y) {
        GameEngine.instance.flushScreen();

        while (GameEngine.instance.getKeys() == 0) {
            GameEngine.instance.graphics.setColor(255, 255, 255);
            GameEngine.instance.graphics.drawString(message, x, y, 0);
            GameEngine.instance.flush();
            TitleScreen.sleep(500);
        }

    }

    /**
     * Lines start at offsetY+30 and are spaced lineHeight apart, and the wait icon is drawn at a
     * fixed offset.
     */
    static void showDialog(Image background, String[] lines) {
        GameEngine.instance.flushScreen();
        GameEngine.instance.graphics.drawImage(background, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.setColor(255, 255, 255);

        for (int i = 0; i < lines.length; ++i) {
            GameEngine.instance.graphics.drawString(lines[i], TitleScreen.offsetX + 4, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
        }

        GameEngine.instance.graphics.drawImage(GameEngine.instance.speakWaitImage, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);
        GameEngine.instance.flush();

        // Spins without sleeping, reading the canvas key states directly rather than through
        // getKeys, until any key is down.
        while (GameEngine.instance.canvas.getKeyStates() == 0) {
        }

        GameEngine.instance.flushScreen();
    }

    /**
     * First shows the lines and waits for any key. It then loops, drawing the two labels with a
     * cursor sprite beside the selected one. UP selects the first label, DOWN the second, and FIRE
     * returns true only if the first is selected.
     */
    static boolean showChoiceDialog(Image background, String[] lines) {
        GameEngine.instance.flushScreen();
        // Starts on the second label, so an immediate FIRE returns false.
        boolean firstSelected = false;
        int top = TitleScreen.offsetY;
        int choiceX = 30 + TitleScreen.offsetX;
        int firstChoiceY = 172 + top;
        int secondChoiceY = 189 + top;
        GameEngine.instance.graphics.setColor(255, 255, 255);
        GameEngine.instance.graphics.drawImage(background, TitleScreen.offsetX, TitleScreen.offsetY, 0);
        GameEngine.instance.graphics.drawImage(GameEngine.instance.speakWaitImage, TitleScreen.offsetX + 162, TitleScreen.offsetY + 150, 0);

        for (int i = 0; i < lines.length; ++i) {
            GameEngine.instance.graphics.drawString(lines[i], TitleScreen.offsetX + 4, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
        }

        GameEngine.instance.flush();

        while (GameEngine.instance.getKeys() == 0) {
        }

        GameEngine.instance.flushScreen();
        String firstChoice = Strings.yesLabel();
        String secondChoice = Strings.noLabel();

        while(true) {
            GameEngine.instance.graphics.setColor(255, 255, 255);
            GameEngine.instance.graphics.drawImage(background, TitleScreen.offsetX, TitleScreen.offsetY, 0);
            DialogLine.drawFrameStrip(TitleScreen.offsetX, TitleScreen.offsetY + 158);

            for (int i = 0; i < lines.length; ++i) {
                GameEngine.instance.graphics.drawString(lines[i], 4 + TitleScreen.offsetX, TitleScreen.offsetY + 30 + TitleScreen.lineHeight * i, 0);
            }

            GameEngine.instance.graphics.setColor(58, 60, 39);
            GameEngine.instance.graphics.drawString(firstChoice, choiceX, firstChoiceY, 0);
            GameEngine.instance.graphics.drawString(secondChoice, choiceX, secondChoiceY, 0);
            GameEngine.instance.graphics.setColor(255, 255, 0);
            if (firstSelected) {
                GameEngine.instance.introSprite.setPosition(8 + TitleScreen.offsetX, firstChoiceY);
                GameEngine.instance.introSprite.paint(GameEngine.instance.graphics);
            } else {
                GameEngine.instance.introSprite.setPosition(8 + TitleScreen.offsetX, secondChoiceY);
                GameEngine.instance.introSprite.paint(GameEngine.instance.graphics);
            }

            GameEngine.instance.flush();
            // Other key states, including combinations, leave the selection unchanged; the loop
            // polls every 200 ms.
            switch (GameEngine.instance.getKeys()) {
                case GameCanvas.UP_PRESSED:
                    firstSelected = true;
                    break;
                case GameCanvas.DOWN_PRESSED:
                    firstSelected = false;
                    break;
                case GameCanvas.FIRE_PRESSED:
                    // Waiting for release keeps the same fire press from being read by whatever
                    // screen comes next.
                    TitleScreen.waitKeysReleased(GameEngine.instance.canvas);
                    return firstSelected;
            }

            TitleScreen.sleep(200);
        }
    }
}
