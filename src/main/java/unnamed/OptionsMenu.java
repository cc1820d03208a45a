/*
 * Runs an options screen as its own blocking loop. Each frame it reads the canvas key mask, moves
 * the selection among three rows, toggles music or changes the volume, then repaints the backdrop,
 * cursor, labels, ON/OFF text and a volume bar, and sleeps. Volume and the two on/off flags are
 * static, so they outlast any one menu and are reached from elsewhere through setSoundEnabled,
 * setVolume and getVolume. The constructor must run first: it takes the VolumeControl of
 * MapLoader.musicPlayer when a player exists, waits for keys to be released, and loads the sprites
 * used by runMenu and by the two scrolling list viewers, which loop until TitleScreen.lastKey
 * equals -7.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class OptionsMenu {

    /**
     * Shared volume on a 0 to 100 scale, starting at 80. runMenu, setVolume and getVolume all read
     * and write this one value.
     */
    private static int volumeLevel = 80;

    /**
     * setSoundEnabled gives musicOn and soundOn the same value. The first row flips musicOn, while
     * the ON/OFF text shows soundOn.
     */
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    /**
     * Used only by the DOWN wrap, so index 2 plus one becomes 0.
     */
    private int optionCount = 3;

    /**
     * Row under the cursor. The DOWN and UP handlers keep it within 0 to 2.
     */
    private int selectedIndex = 0;
    private Sprite markerSprite;
    private Sprite titleSprite;
    private Sprite cursorSprite;
    private Sprite arrowSprite;

    /**
     * Arrow positions before TitleScreen.offsetX and offsetY are added: the up arrow near the top
     * of the 320-high view, the down arrow near its bottom.
     */
    private int upArrowX = 183, upArrowY = 27;
    private int downArrowX = 183, downArrowY = 293;

    private boolean running = true;
    private Graphics graphics;
    private TitleScreen canvas;
    private int cursorY;

    private LayerManager layers = new LayerManager();

    private VolumeControl volumeControl;
    /**
     * Number of frames LEFT has been held on the volume row. It grows by one each frame and that
     * amount is subtracted, which gives the speed-up. Case 0 or a RIGHT press sets it back to 0.
     */
    private int leftHoldCount = 0;
    private int rightHoldCount = 0;

    private String toggleLabel = Messages.getToggleLabel();
    private String volumeLabel = Messages.getVolumeLabel();
    private String fifthLabel = Messages.getFifthLabel();
    private String fourthLabel = Messages.getFourthLabel();
    private String thirdLabel = Messages.getThirdLabel();
    private String sixthLabel = Messages.getSixthLabel();
    /**
     * Packed RGB value passed to Graphics.setColor for label text, and restored after the volume
     * bar colors.
     */
    private int textColor = 3972;

    /**
     * Keeps the caller's canvas and Graphics, and all drawing goes through them until
     * flushGraphics shows it.
     */
    OptionsMenu(Sprite markerSprite, TitleScreen canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.markerSprite = markerSprite;
        // With no music player, volumeControl stays null, and volume changes then only move the
        // stored number and the bar.
        if (MapLoader.musicPlayer != null) {
            this.volumeControl = (VolumeControl) ((Controllable) MapLoader.musicPlayer).getControl("VolumeControl");
        }
        // Waiting for release keeps the key that opened the menu from being read as a menu action
        // on the first frame.
        TitleScreen.waitKeysReleased(this.canvas);
        this.loadSprites();
    }

    /**
     * On IOException only the trace is printed, and any sprite not yet created stays null.
     */
    private void loadSprites() {
        try {
            Image titleImg = Image.createImage("/images/title/saveupdata.png");
            this.titleSprite = new Sprite(titleImg);

            Image cursorImg = Image.createImage("/images/title/systemcursor.png");
            this.cursorSprite = new Sprite(cursorImg);

            Image arrowImg = Image.createImage("/images/transaction/arrow.png");
            // The arrow image is cut into 11 by 7 frames. The list viewers use frame 0 for the up
            // arrow and frame 1 for the down arrow.
            this.arrowSprite = new Sprite(arrowImg, 11, 7);

            layers.setViewWindow(0, 0, 240, 320);
            // LayerManager draws lower indices on top, so appending marker, cursor, then title
            // puts the marker over the cursor over the backdrop. The arrow is not added here and
            // is painted by hand.
            layers.append(markerSprite);
            layers.append(cursorSprite);
            layers.append(titleSprite);

            // cursorY is still 0 here, and runMenu sets the real row on its first frame.
            this.cursorSprite.setPosition(0, this.cursorY);
            this.markerSprite.setPosition(20, this.cursorY + 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller until FIRE on row 2 sets running to false.
     */
    public final void runMenu() {
        while (this.running) {
            // getKeyStates returns a bit mask, and the switch matches whole values. Two keys held
            // together therefore match no case, and that frame only redraws.
            switch (this.canvas.getKeyStates()) {
                // With no key held, both hold counters go back to 0, so the next press starts
                // again at a step of 1.
                case 0:
                    this.leftHoldCount = 0;
                    this.rightHoldCount = 0;
                break;
                case GameCanvas.DOWN_PRESSED:
                    // For example, from row 2, (2 + 1) % 3 is 0, wrapping to the top row.
                    this.selectedIndex = (this.selectedIndex + 1) % this.optionCount;
                break;
                case GameCanvas.UP_PRESSED:
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        // Wraps from the top row to row 2, the last of the three rows.
                        this.selectedIndex = 2;
                    }
                break;
                case GameCanvas.LEFT_PRESSED:
                    // Volume changes only while row 1 is selected. On other rows LEFT and RIGHT do
                    // nothing.
                    if (this.selectedIndex == 1) {
                        // A held direction speeds up. Each step adds one more than the last, for
                        // example 1, 2, 3 gives 80 → 79 → 77 → 74. Releasing the keys or pressing
                        // the other direction resets that direction's count.
                        this.rightHoldCount = 0;
                        leftHoldCount++;
                        volumeLevel -= leftHoldCount;
                        // With a control, the level is handed to VolumeControl and read back, so
                        // the stored value follows what the player reports. The standard control
                        // keeps setLevel within 0 to 100. Without a control, the clamp below does
                        // that alone.
                        if (volumeControl != null) {
                            volumeControl.setLevel(volumeLevel);
                            volumeLevel = volumeControl.getLevel();
                        }
                        if (volumeLevel < 0) {
                            volumeLevel = 0;
                        }
                    }
                break;
                case GameCanvas.RIGHT_PRESSED:
                    if (this.selectedIndex == 1) {
                        this.leftHoldCount = 0;
                        rightHoldCount++;
                        volumeLevel += rightHoldCount;
                        if (volumeControl != null) {
                            volumeControl.setLevel(volumeLevel);
                            volumeLevel = volumeControl.getLevel();
                        }
                        // For example, at 97 with rightHoldCount 4 the sum is 101, which is cut
                        // back to 100.
                        if (volumeLevel > 100) {
                            volumeLevel = 100;
                        }
                    }
                break;
                case GameCanvas.FIRE_PRESSED:
                    switch (this.selectedIndex) {
                        case 0:
                            musicOn = !musicOn;
                            // setSoundEnabled copies the new value to soundOn and starts or stops
                            // the music at once.
                            setSoundEnabled(musicOn);
                        break;
                        case 2:
                            running = false;
                        break;
                        case 3:
                            showPlainList();
                        break;
                        case 4:
                            running = false;
                        break;
                        case 5:
                            running = false;
                        break;
                    }
                    // Busy-waits until every key is up, so one FIRE press acts once instead of
                    // toggling on every frame.
                    while (this.canvas.getKeyStates() != 0) {
                    }
                break;
            }

            this.titleSprite.setPosition(0, 0);
            // Row y positions step by 18 from 69 and match the y of each label below. For example,
            // row 2 is 69 + 2 × 18 = 105.
            switch (this.selectedIndex) {
                case 0: this.cursorY = 69; break;
                case 1: this.cursorY = 87; break;
                case 2: this.cursorY = 105; break;
                case 3: this.cursorY = 123; break;
                case 4: this.cursorY = 141; break;
                case 5: this.cursorY = 159; break;
            }

            // Clears the whole canvas each frame so nothing from the previous frame, such as the
            // old cursor position, remains.
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, TitleScreen.canvasWidth, TitleScreen.canvasHeight);
            this.cursorSprite.setPosition(0, this.cursorY);
            this.markerSprite.setPosition(20, this.cursorY + 2);

            // Layers and every string are drawn at TitleScreen.offsetX and offsetY, so the whole
            // 240 by 320 layout shifts as one block on the canvas.
            this.layers.paint(this.graphics, TitleScreen.offsetX, TitleScreen.offsetY);
            this.graphics.setColor(this.textColor);

            this.graphics.drawString(this.toggleLabel, 41 + TitleScreen.offsetX, 69 + TitleScreen.offsetY, 0);
            if (soundOn) {
                this.graphics.drawString("ON", 115 + TitleScreen.offsetX, 69 + TitleScreen.offsetY, 0);
            } else {
                this.graphics.drawString("OFF", 115 + TitleScreen.offsetX, 69 + TitleScreen.offsetY, 0);
            }

            this.graphics.drawString(this.volumeLabel, 41 + TitleScreen.offsetX, 87 + TitleScreen.offsetY, 0);
            // The bar is an outline, then a full-width background, then a fill whose width scales
            // the 0 to 100 level to 50 pixels.
            this.graphics.setColor(4733454);
            this.graphics.drawRect(115 + TitleScreen.offsetX, 92 + TitleScreen.offsetY, 50, 7);
            this.graphics.setColor(5639951);
            this.graphics.fillRect(115 + TitleScreen.offsetX, 92 + TitleScreen.offsetY, 50, 7);
            this.graphics.setColor(15256174);
            // For example, volume 80 gives 80 × 50 / 100 = 40 pixels. Integer division rounds
            // down, so a level of 1 gives 0.
            this.graphics.fillRect(115 + TitleScreen.offsetX, 92 + TitleScreen.offsetY, (volumeLevel * 50) / 100, 7);
            this.graphics.setColor(this.textColor);

            this.graphics.drawString(this.thirdLabel, 41 + TitleScreen.offsetX, 105 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.fourthLabel, 41 + TitleScreen.offsetX, 123 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.fifthLabel, 41 + TitleScreen.offsetX, 141 + TitleScreen.offsetY, 0);
            this.graphics.drawString(this.sixthLabel, 41 + TitleScreen.offsetX, 159 + TitleScreen.offsetY, 0);

            // fillScreen runs after all menu drawing and before the flush.
            TitleScreen.fillScreen(this.graphics);
            this.canvas.flushGraphics();

            // One frame per 100 ms plus drawing time. Each frame spent holding LEFT or RIGHT is
            // one volume step.
            TitleScreen.sleep(100);
        }
    }

    /**
     * Scrolls a list of strings, each in its own color, until TitleScreen.lastKey equals -7. UP
     * and DOWN shift the first visible line by one per frame, and arrows show when more lines lie
     * above or below.
     */
    public final void showColoredList() {
        String[] items = Messages.getColoredItems();
        // colors must be at least as long as items, because colors[itemIndex] is indexed in step
        // with items.
        int[] colors = Messages.getItemColors();
        
        int firstVisible = 0;
        int lineHeight = TitleScreen.lineHeight;
        boolean active = true;

        while (this.canvas.getKeyStates() != 0);

        // Lines must fit in 285 pixels. For example, a lineHeight of 15 gives 19 lines, or fewer
        // if the list is shorter. A list no longer than that never scrolls, because each DOWN is
        // undone at once.
        int visibleCount = Math.min(285 / lineHeight, items.length);
        // The backdrop is painted directly each frame rather than through the layer manager.
        this.titleSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);

        while (active) {
            int keys = this.canvas.getKeyStates();
            this.titleSprite.paint(this.graphics);

            // The exit test comes before key handling, so the frame in which lastKey equals -7 is
            // still drawn before the loop ends.
            if (TitleScreen.lastKey == -7) {
                active = false;
            }

            switch (keys) {
                case GameCanvas.DOWN_PRESSED:
                    firstVisible++;
                    // Keeps the window from running past the end. firstVisible never goes above
                    // items.length - visibleCount.
                    if (firstVisible + visibleCount > items.length) {
                        firstVisible--;
                    }
                break;
                case GameCanvas.UP_PRESSED:
                    firstVisible--;
                    if (firstVisible < 0) {
                        firstVisible = 0;
                    }
                break;
            }

            this.graphics.setColor(this.textColor);
            // Text starts 35 pixels below the top, and visible line i is drawn at 35 + i ×
            // lineHeight.
            int listTop = 35, i = 0, itemIndex = firstVisible;
            while (i < visibleCount) {
                this.graphics.setColor(colors[itemIndex]);
                // The text is centered on x = 120.
                this.graphics.drawString(items[itemIndex], 120 + TitleScreen.offsetX, (i * lineHeight) + TitleScreen.offsetY + listTop, Graphics.TOP | Graphics.HCENTER);
                i++;
                itemIndex++;
            }

            // Shows the down arrow while items remain below the window. For example, with 25
            // items, 19 visible and firstVisible 6, none is shown, since 6 + 19 is not less than
            // 25.
            if (firstVisible + visibleCount < items.length) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.downArrowX, TitleScreen.offsetY + this.downArrowY);
                this.arrowSprite.setFrame(1);
                this.arrowSprite.paint(this.graphics);
            }

            // Shows the up arrow whenever the window has scrolled past the first item.
            if (firstVisible > 0) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.upArrowX, TitleScreen.offsetY + this.upArrowY);
                this.arrowSprite.setFrame(0);
                this.arrowSprite.paint(this.graphics);
            }

            this.canvas.flushGraphics();
            TitleScreen.sleep(100);
        }
    }

    /**
     * Works like showColoredList but draws every item in textColor. It also calls
     * TitleScreen.fillScreen before flushing and waits 200 ms per frame, so a held key scrolls at
     * half the rate.
     */
    public final void showPlainList() {
        String[] items = Messages.getPlainItems();

        int firstVisible = 0;
        int lineHeight = TitleScreen.lineHeight;
        boolean active = true;

        while (this.canvas.getKeyStates() != 0);

        int visibleCount = Math.min(285 / lineHeight, items.length);
        this.titleSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);

        while (active) {
            int keys = this.canvas.getKeyStates();
            this.titleSprite.paint(this.graphics);

            if (TitleScreen.lastKey == -7) {
                active = false;
            }

            switch (keys) {
                case GameCanvas.DOWN_PRESSED:
                    firstVisible++;
                    if (firstVisible + visibleCount > items.length) {
                        firstVisible--;
                    }
                break;
                case GameCanvas.UP_PRESSED:
                    firstVisible--;
                    if (firstVisible < 0) {
                        firstVisible = 0;
                    }
                break;
            }

            this.graphics.setColor(this.textColor);
            int listTop = 35, i = 0, itemIndex = firstVisible;
            while (i < visibleCount) {
                this.graphics.drawString(items[itemIndex], 120 + TitleScreen.offsetX, (i * lineHeight) + TitleScreen.offsetY + listTop, Graphics.TOP | Graphics.HCENTER);
                i++;
                itemIndex++;
            }

            if (firstVisible + visibleCount < items.length) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.downArrowX, TitleScreen.offsetY + this.downArrowY);
                this.arrowSprite.setFrame(1);
                this.arrowSprite.paint(this.graphics);
            }

            if (firstVisible > 0) {
                this.arrowSprite.setPosition(TitleScreen.offsetX + this.upArrowX, TitleScreen.offsetY + this.upArrowY);
                this.arrowSprite.setFrame(0);
                this.arrowSprite.paint(this.graphics);
            }

            TitleScreen.fillScreen(this.graphics);
            this.canvas.flushGraphics();

            // An interrupted sleep is ignored and the loop continues.
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets both flags and acts at once: true restarts MapLoader.currentMusicPath, false stops the
     * music. It is static, so code outside the menu can call it.
     */
    public static void setSoundEnabled(boolean enabled) {
        musicOn = soundOn = enabled;
        if (musicOn) {
            MapLoader.playMusic(MapLoader.currentMusicPath, -1);
        } else {
            MapLoader.stopMusic();
        }
    }

    /**
     * With a player, the level goes through its VolumeControl, and the stored value becomes what
     * the control reports back. Without one, the value is clamped here: setVolume(null, 130)
     * stores 100 and setVolume(null, -5) stores 0.
     */
    public static void setVolume(Player player, int level) {
        volumeLevel = level;
        if (player != null) {
            VolumeControl control = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            control.setLevel(volumeLevel);
            volumeLevel = control.getLevel();
        } else {
            if (level > 100) {
                volumeLevel = 100;
            }
            if (level < 0) {
                volumeLevel = 0;
            }
        }
    }

    /**
     * Returns the last stored level, whether the menu or setVolume set it.
     */
    public static int getVolume() {
        return volumeLevel;
    }
}
