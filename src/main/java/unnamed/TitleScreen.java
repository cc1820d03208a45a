/*
 * Shows the game's title screen and main menu on a full-screen GameCanvas. The constructor makes
 * the canvas current and setupScreen builds the sprites, particles and LayerManager. run() then
 * plays a short intro and blinks a press-any-key prompt until a key is pressed, and runMainMenu
 * loops painting the layers, particles and menu text while it acts on UP, DOWN and FIRE. Starting
 * or loading a game rebuilds the shared squad, inventory and playerData, fills them from the
 * record store, and hands control to GameEngine.runGameLoop. When that returns, setupScreen and
 * animateTitle rebuild the title. Public static fields such as the screen size, offsets, lastKey
 * and ready are shared with the lifecycle callbacks and with other classes.
 */
package unnamed;

import current.Inventory;
import current.PartyMember;
import current.RPGMIDlet;
import current.Squad;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Runs on its own thread through run(). Key input arrives two ways: getKeyStates polling drives
 * the menus, and keyPressed stores the raw key code in lastKey, which confirmExit reads.
 */
public final class TitleScreen extends GameCanvas
        implements Runnable {
    /**
     * True only until the first setupScreen call. That call centres the logo, and every later call
     * places it at y = 5.
     */
    private static boolean firstTitleLayout;
    private static Font normalFont;
    private static Font selectedFont;
    /**
     * Raw code of the most recently pressed key, set back to 0 on release. confirmExit polls it
     * for the codes -6 and -7.
     */
    public static int lastKey;
    private static boolean shownBefore;
    /**
     * Set by showNotify when the canvas returns while ready is true. drawMenu clears it and
     * restarts musicPlayer on the next frame that has a key down.
     */
    private static boolean musicPending;
    public static boolean resumeFlag;
    /**
     * loadGame clears this before reading the saves. While it is false, showNotify sets the
     * GameEngine reload flags instead of queuing the music restart.
     */
    public static boolean ready;
    /**
     * menuWidth, fontHeight and menuTop fix the menu layout. Row i is drawn at y = menuTop + i ×
     * selected font height + fontHeight, so with a 20 px font row 0 sits at 55 and row 2 at 95.
     */
    private static int menuWidth;
    private static int fontHeight;
    private static int menuTop;
    private static boolean hiddenBefore;
    private static String[] menuItems;
    /**
     * Index into menuItems. UP and DOWN wrap it, so it stays within 0..menuItems.length - 1.
     */
    private int selectedIndex;
    /**
     * Created on first use and shared by menu items 4 and 5, so it survives returns to the menu.
     * Item 3 builds a fresh OptionsMenu each time instead.
     */
    private static OptionsMenu optionsScreen;
    private Sprite backgroundSprite;
    private Sprite titleSprite;
    private Sprite titleLogoSprite;
    private Sprite selectSprite;
    private Sprite textSprite;
    private Sprite cursorSprite;
    private Sprite systemCursorSprite;
    private Sprite pressAnyKeySprite;
    private Sprite particleSprite;
    private boolean running;
    private int particleCount;
    /**
     * Logical screen size, set to 240×320 in the static block. canvasWidth and canvasHeight hold
     * the real canvas size, and offsetX and offsetY centre the 240×320 area inside the logical
     * size, which with the static values gives 0.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int canvasWidth;
    public static int canvasHeight;
    private LayerManager layers;
    public static int offsetX;
    public static int offsetY;
    private Graphics graphics;
    /**
     * Per-particle state kept in parallel arrays, where index i is one particle. Each array has
     * particleCount entries, and updateParticles reads and updates them every frame.
     */
    private int[] particleFrames;
    private float[] particleSpeedY;
    private int[] particleSpeedX;
    private int[] particleX;
    private int[] particleY;
    private int[] particleTransforms;
    static int fontCharWidth;
    static int lineHeight;
    /**
     * One int per logical screen row. animateTitle clears it and GameEngine receives it.
     */
    private int[] screenBuffer;
    /**
     * Replaced by initGameData before each new or loaded game. The load methods then fill it from
     * the record store.
     */
    private AnimationTable playerData;
    /**
     * Made in setupScreen. In the shown code it is only used by loadUnlocks to open the record
     * store.
     */
    private BattleScreen saveManager;
    static int textRows;

    /**
     * super(true) suppresses key events for game-action keys, so keyPressed, and with it lastKey,
     * only sees keys that have no game action.
     */
    public TitleScreen() {
        super(true);
        this.running = true;
        // Full-screen mode is set before setupScreen reads getWidth and getHeight, so canvasWidth
        // and canvasHeight hold the full-screen size.
        super.setFullScreenMode(true);
        this.graphics = super.getGraphics();
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        setupScreen();
    }

    protected final void keyPressed(int keyCode) {
        lastKey = keyCode;
    }

    protected final void keyReleased(int keyCode) {
        lastKey = 0;
    }

    /**
     * Rebuilds every sprite, particle and layer. The constructor calls it, and so does the code
     * after each game session, because releaseResources nulls these fields while cursorSprite,
     * graphics and screenBuffer are kept.
     */
    private void setupScreen() {
        canvasWidth = super.getWidth();
        canvasHeight = super.getHeight();
        textRows = 3;
        this.graphics.setClip(0, 0, canvasWidth, canvasHeight);
        // The text line height is fixed at 17 instead of being taken from this font.
        Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.graphics.setFont(smallFont);
        lineHeight = 17;
        fontCharWidth = smallFont.charWidth(Strings.sampleChar);
        // Centres a 240×320 play area. For example, a logical width of 360 would give offsetX =
        // 60.
        offsetX = (screenWidth - 240) / 2;
        offsetY = (screenHeight - 320) / 2;
        System.out.println("   nnd  4444444444444444 ！！！！！");
        this.screenBuffer = new int[screenHeight];
        this.particleCount = 15;
        this.saveManager = new BattleScreen(this, this.graphics);
        this.titleSprite = createSprite("/images/title/title.png", 1, 1);
        this.titleSprite.setPosition(
                (screenWidth - this.titleSprite.getWidth()) / 2,
                (screenHeight - this.titleSprite.getHeight()) / 2);

        this.titleLogoSprite = createSprite("/images/title/titles.png", 1, 1);
        // The logo is centred only on the very first build. After that it sits near the top, where
        // runMainMenu also moves it.
        if (firstTitleLayout) {
            this.titleLogoSprite.setPosition(
                    (screenWidth - this.titleLogoSprite.getWidth()) / 2,
                    (screenHeight - this.titleLogoSprite.getHeight()) / 2);
            firstTitleLayout = false;
        } else {
            this.titleLogoSprite.setPosition(
                    (screenWidth - this.titleLogoSprite.getWidth()) / 2, 5);
        }
        this.backgroundSprite = createSprite("/last.png", 1, 1);
        this.backgroundSprite.setPosition(
                (screenWidth - this.titleSprite.getWidth()) / 2,
                (screenHeight - this.titleSprite.getHeight()) / 2);

        this.selectSprite = createSprite("/images/title/select.png", 1, 1);
        this.selectSprite.setPosition(
                (screenWidth - this.selectSprite.getWidth()) / 2,
                (screenHeight - this.selectSprite.getHeight()) / 2 + 58);

        // createSprite divides the width by the frame count, so text.png becomes 5 frames, each
        // one fifth of the image wide.
        this.textSprite = createSprite("/images/title/text.png", 5, 1);
        this.selectSprite.setVisible(false);
        this.textSprite.setVisible(false);
        this.cursorSprite = createSprite("/images/title/state.png", 1, 1);
        // These start positions only last until drawMenu moves both cursors next to the selected
        // row.
        this.cursorSprite.setPosition(83, 63);
        this.systemCursorSprite = createSprite("/images/title/systemcursor1.png", 1, 1);
        this.systemCursorSprite.setPosition(65, 58);
        this.pressAnyKeySprite = createSprite("/images/title/pushanykey.png", 1, 1);
        this.pressAnyKeySprite.setPosition(
                (screenWidth - this.pressAnyKeySprite.getWidth()) / 2,
                screenHeight - this.pressAnyKeySprite.getHeight());
        this.pressAnyKeySprite.setVisible(false);
        this.particleSprite = createSprite("/images/title/gold.png", 5, 1);
        int count = this.particleCount;
        this.particleSpeedY = new float[count];
        this.particleSpeedX = new int[count];
        this.particleX = new int[count];
        this.particleY = new int[count];
        this.particleFrames = new int[count];
        this.particleTransforms = new int[count];
        // abs(nextInt() % 3) + 1 gives speeds from 1 to 3. Frames run 0..4 and transforms 0..7,
        // which matches Sprite's eight transform constants. Because % keeps the sign of nextInt, x
        // starts anywhere from -239 to 239 plus offsetX, while y is made positive and falls in
        // 0..319.
        for (int i = 0; i < count; i++) {
            this.particleSpeedX[i] = (Math.abs(Rng.random.nextInt() % 3) + 1);
            this.particleSpeedY[i] = (Math.abs(Rng.random.nextInt() % 3) + 1);
            this.particleX[i] = (Rng.random.nextInt() % 240 + offsetX);
            this.particleY[i] = Math.abs(Rng.random.nextInt() % 320);
            this.particleFrames[i] = Math.abs(Rng.random.nextInt() % 5);
            this.particleTransforms[i] = Math.abs(Rng.random.nextInt() % 8);
        }
        // LayerManager paints index 0 on top, so the press-any-key sprite is drawn over the
        // cursors and the logo, and titleSprite is drawn beneath them all. The background and
        // particle sprites are not appended; they are painted directly.
        this.layers = new LayerManager();
        this.layers.setViewWindow(0, 0, screenWidth, screenHeight);
        this.layers.append(this.pressAnyKeySprite);
        this.layers.append(this.cursorSprite);
        this.layers.append(this.systemCursorSprite);
        this.layers.append(this.titleLogoSprite);
        this.layers.append(this.textSprite);
        this.layers.append(this.selectSprite);
        this.layers.append(this.titleSprite);
    }

    public final void run() {
        System.out.println(super.getWidth() + " " + super.getHeight());
        animateTitle();
        waitKeysReleased(this);
        // The sound flags are copied from Config before the title music starts, so OptionsMenu's
        // state follows the saved setting.
        if (Config.soundEnabled) {
            OptionsMenu.musicOn = true;
            OptionsMenu.soundOn = true;
        } else {
            OptionsMenu.musicOn = false;
            OptionsMenu.soundOn = false;
        }
        MapLoader.playMusic("2205001.mid", -1);
        this.pressAnyKeySprite.setVisible(true);
        this.selectSprite.setVisible(false);
        this.textSprite.setVisible(false);
        this.systemCursorSprite.setVisible(false);
        this.cursorSprite.setVisible(false);
        int blinkTime = 0;
        // "press any key" blinks until a key is pressed
        while (super.getKeyStates() == 0) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.layers.paint(this.graphics, 0, 0);
            // Each 200 ms frame adds 200. The values 200 to 800 show the prompt, and at 1000 it is
            // hidden for that frame and the count resets, so the prompt disappears for one frame
            // in every five.
            blinkTime += 200;
            if (blinkTime >= 1000) {
                this.pressAnyKeySprite.setVisible(false);
                blinkTime = 0;
            } else {
                this.pressAnyKeySprite.setVisible(true);
            }
            // Particles are painted after the layers, so they appear on top. fillScreen then
            // blacks out the canvas below the logical 320 rows.
            updateParticles(0, 0, 240, 320, this.particleCount, offsetX, offsetY);
            fillScreen(this.graphics);
            flushGraphics();
            sleep(200);
        }
        runMainMenu();
    }

    /**
     * When a battle is active and music is on, the battle is paused and nothing else happens.
     * Otherwise the music is stopped once hiddenBefore is set, and the static block already sets
     * it.
     */
    protected final void hideNotify() {
        if ((Battle.active) && (OptionsMenu.musicOn)) {
            Battle.current.pause();
            return;
        } else if ((Battle.active) && (OptionsMenu.musicOn)) {
            Battle.current.pause();
        }
        if (!hiddenBefore) {
            hiddenBefore = true;
        } else {
            System.out.println(new StringBuffer("   44444444444444444444     ").append(MapLoader.currentMusicPath).toString());
            MapLoader.stopMusic();
        }
    }

    /**
     * Picks one action when the canvas becomes visible again. During a battle with music on it
     * raises resumeFlag. Otherwise, if ready is false, it marks GameEngine for a reload. If ready
     * is true, it defers the music restart to drawMenu.
     */
    protected final void showNotify() {
        if ((Battle.active) && (OptionsMenu.musicOn)) {
            resumeFlag = true;
            return;
        } else if (!shownBefore) {
            shownBefore = true;
        } else if (!ready) {
            GameEngine.needReload = true;
            GameEngine.firstRun = true;
        } else {
            musicPending = true;
        }
        System.out.println(new StringBuffer(String.valueOf(ready)).append(" shownotify    ").append(GameEngine.needReload).toString());
    }

    private void runMainMenu() {
        int keyStates;
        this.titleLogoSprite.setPosition((screenWidth - this.titleLogoSprite.getWidth()) / 2, 5);
        // Spins until the key that left the prompt screen is released, so that press does not also
        // count as a menu command.
        while (super.getKeyStates() != 0) {
        }
        this.pressAnyKeySprite.setVisible(false);
        this.selectSprite.setVisible(false);
        this.textSprite.setVisible(false);
        this.systemCursorSprite.setVisible(true);
        this.cursorSprite.setVisible(true);
        while (this.running) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.layers.paint(this.graphics, 0, 0);
            updateParticles(0, 0, 240, 320, this.particleCount, offsetX, offsetY);
            fillScreen(this.graphics);
            drawMenu();
            flushGraphics();
            // The switch matches the whole key state, so a key held together with another one
            // matches no case.
            switch (keyStates = super.getKeyStates()) {
                case GameCanvas.UP_PRESSED:
                    // Going up from row 0 wraps to the last row, which is 6 for the seven items.
                    this.selectedIndex -= 1;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = (menuItems.length - 1);
                    }
                    // Waiting for release here means one press moves the selection by exactly one
                    // row, instead of once per frame.
                    while (super.getKeyStates() != 0) {
                    }
                    break;
                case GameCanvas.DOWN_PRESSED:
                    this.selectedIndex += 1;
                    if (this.selectedIndex > menuItems.length - 1) {
                        this.selectedIndex = 0;
                    }
                    while (super.getKeyStates() != 0) {
                    }
                    break;
                case GameCanvas.FIRE_PRESSED:
                    switch (this.selectedIndex) {
                        case 0: {
                            // A new game starts from fresh squad, inventory and playerData
                            // objects, so nothing from an earlier session carries over.
                            initGameData();
                            Image saveErrorImage = loadImage("/images/title/saveupdata.png");
                            BattleScreen saves = new BattleScreen(this, this.graphics);
                            AnimationTable gameData = this.playerData;
                            // The name is swapped to an empty string, so AttackInfo gets a
                            // non-null image name.
                            if (this.playerData.defaultImageName == null) {
                                this.playerData.defaultImageName = "";
                            }
                            byte[] playerInfo = new AttackInfo(this.playerData.defaultImageName, this.playerData.mapId, this.playerData.heroCol, this.playerData.heroRow, this.playerData.heroFrame, this.playerData.columns, this.playerData.rows, "").toBytes();
                            // create any missing record stores for a new game
                            if (!saves.hasHeaderRecord(false)) {
                                saves.writeHeaderRecord(true, false);
                            }
                            if (!saves.hasSaveRecord(false)) {
                                saves.writeSaveRecord(gameData, playerInfo, true, false);
                            }
                            if (!saves.hasExtraRecord(false)) {
                                saves.writeExtraRecord(saves.defaultExtraData(), true);
                            }
                            // Each record is checked again after the writes. If any is still
                            // missing, the error text is drawn over saveupdata.png, the code waits
                            // for FIRE, and confirmExit asks whether to quit.
                            boolean recordsReady = (saves.hasHeaderRecord(false)) && (saves.hasSaveRecord(false)) && (saves.hasExtraRecord(false));
                            if (!recordsReady) {
                                String[] errorLines = Strings.saveErrorLines();
                                while (super.getKeyStates() != 0) {
                                }
                                this.graphics.drawImage(saveErrorImage, offsetX, offsetY, 0);
                                this.graphics.setColor(255, 255, 255);
                                int line = 0;
                                for (int lineCount = errorLines.length; line < lineCount; line++) {
                                    System.out.println(new StringBuffer("   s{i}  ").append(errorLines[line]).toString());
                                    this.graphics.drawString(errorLines[line], offsetX, offsetY + 30 + lineHeight * line, 0);
                                }
                                flushGraphics();
                                waitForKey(this, GameCanvas.FIRE_PRESSED);
                                waitKeysReleased(this);
                                confirmExit();
                            }
                            // The title's sprites and particles are dropped before the engine is
                            // built. Once runGameLoop returns, setupScreen must rebuild them
                            // before the menu loop paints again.
                            releaseResources();
                            MapLoader.fadeOutMusic(false, 0);
                            GameEngine engine = new GameEngine(this, this.graphics, this.cursorSprite, this.screenBuffer, this.playerData);
                            loadUnlocks();
                            BaseEvent.loadImage("/images/title/story.png");
                            BaseEvent.showImage(10, 587202560);
                            engine.runGameLoop();
                            GameEngine.instance = null;
                            setupScreen();
                            MapLoader.fadeOutMusic(false, 0);
                            MapLoader.playMusic("2205001.mid", -1);
                            animateTitle();
                            break;
                        }
                        case 1:
                            loadGame();
                            break;
                        case 2:
                            // An empty URL makes openUrl fall back to its built-in portal address,
                            // and the application quits right after the request.
                            openUrl("");
                            RPGMIDlet.instance.quit();
                            break;
                        case 3: {
                            OptionsMenu optionsMenu = new OptionsMenu(this.cursorSprite, this, this.graphics);
                            optionsMenu.runMenu();
                            break;
                        }
                        case 4:
                            if (optionsScreen == null) {
                                optionsScreen = new OptionsMenu(this.cursorSprite, this, this.graphics);
                            }
                            optionsScreen.showColoredList();
                            break;
                        case 5:
                            if (optionsScreen == null) {
                                optionsScreen = new OptionsMenu(this.cursorSprite, this, this.graphics);
                            }
                            optionsScreen.showPlainList();
                            break;
                        case 6:
                            confirmExit();
                            break;
                    }
                    break;
            }
            drawMenu();
            sleep(200);
        }
    }

    /**
     * Besides drawing the seven rows, it restarts musicPlayer when a restart is pending, music is
     * on, and a key is down. It also moves both cursor sprites to the selected row.
     */
    private void drawMenu() {
        if ((OptionsMenu.musicOn) && (musicPending) && (super.getKeyStates() != 0)) {
            musicPending = false;
            if ((MapLoader.musicPlayer != null) && (OptionsMenu.musicOn)) {
                try {
                    MapLoader.musicPlayer.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
        int i = 0;
        for (int itemCount = menuItems.length; i < itemCount; i++) {
            if (i == this.selectedIndex) {
                // The item equal to menuItems[2] is always red, since 16711680 is 0xFF0000. The
                // selected row is otherwise blue (255), and unselected rows are brown.
                if (menuItems[i].equals("更多游戏")) {
                    this.graphics.setColor(16711680);
                } else {
                    this.graphics.setColor(255);
                    this.graphics.setColor(255);
                }
                // systemCursorSprite keeps a fixed x of 240 / 2 + 5 - 60 = 65, and only its y
                // follows the selected row.
                this.systemCursorSprite.setPosition(menuWidth / 2 + 5 - 60,
                        menuTop + i * selectedFont.getHeight() + fontHeight);
                this.cursorSprite.setPosition(
                        (menuWidth - selectedFont.stringWidth(menuItems[i])) / 2 + 5 - 25,
                        menuTop + i * selectedFont.getHeight() + fontHeight + 5);

                // Text is centred by the selected font's width plus 5. A 60 px wide label gives x
                // = (240 - 60) / 2 + 5 = 95, and cursorSprite goes 25 px left of that and 5 px
                // lower. The text itself uses whatever font graphics holds, which setupScreen set
                // to the small system font.
                this.graphics.drawString(menuItems[i],
                        (menuWidth - selectedFont.stringWidth(menuItems[i])) / 2 + 5,
                        menuTop + i * selectedFont.getHeight() + fontHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                if (menuItems[i].equals("更多游戏")) {
                    this.graphics.setColor(16711680);
                } else {
                    this.graphics.setColor(138, 54, 15);
                }
                this.graphics.drawString(menuItems[i],
                        (menuWidth - normalFont.stringWidth(menuItems[i])) / 2 + 5,
                        menuTop + i * selectedFont.getHeight() + fontHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Loads only when hasSaveRecord(true) reports a save. Records 1 to 6 hold the party members, 7
     * the gold and inventory, 8 the player position, 9 the switches, 10 the variables, and 11
     * onward the entry flags.
     */
    private void loadGame() {
        initGameData();
        BattleScreen saves;
        if ((saves = new BattleScreen(this, this.graphics)).hasSaveRecord(true)) {
            ready = false;
            releaseResources();
            MapLoader.fadeOutMusic(false, 0);
            RecordStore store = saves.openStore();
            Inventory inventory = RPGMIDlet.instance.inventory;
            try {
                // The active list is emptied first. refreshActive then rebuilds it from the active
                // flags read below.
                RPGMIDlet.instance.squad.active.removeAllElements();

                // records 1-6 hold the party members
                for (int recordId = 1; recordId < 7; recordId++) {
                    // Each member record starts with a presence boolean. Then come 20 ints from
                    // level to classId, one int that is skipped, and an int that marks the member
                    // active when it is 1. After those come a skill count followed by the skills,
                    // and an item count followed by the UTF item names.
                    byte[] record = store.getRecord(recordId);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                    DataInputStream in = new DataInputStream(byteStream);
                    PartyMember member = null;
                    if (recordId - 1 < RPGMIDlet.instance.squad.members.size()) {
                        // Records are matched to members by position, so record n fills
                        // squad.members element n - 1.
                        member = (PartyMember) RPGMIDlet.instance.squad.members.elementAt(recordId - 1);
                    }
                    Vector items = new Vector();

                    if (in.readBoolean()) {
                        member.setLevel(in.readInt());
                        member.setExp(in.readInt());
                        member.setNextExp(in.readInt());
                        member.setHp(in.readInt());
                        member.setMaxHp(in.readInt());
                        member.setMp(in.readInt());
                        member.setMaxMp(in.readInt());
                        member.setAttack(in.readInt());
                        member.setDefense(in.readInt());
                        member.setSpeed(in.readInt());
                        member.setAccuracy(in.readInt());
                        member.setEvade(in.readInt());
                        member.setLuck(in.readInt());
                        member.setWeapon(in.readInt());
                        member.setArmor(in.readInt());
                        member.setHelmet(in.readInt());
                        member.setAccessory(in.readInt());
                        member.setMapX(in.readInt());
                        member.setMapY(in.readInt());
                        member.setClassId(in.readInt());
                        in.readInt();
                        if (in.readInt() == 1) {
                            member.setActive(true);
                        } else {
                            member.setActive(false);
                        }
                        int skillCount = in.readInt();
                        for (int slot = 0; slot < skillCount; slot++) {
                            member.setSkill(slot, in.readInt());
                        }
                        int itemCount = in.readInt();
                        for (int i = 0; i < itemCount; i++) {
                            items.addElement(in.readUTF());
                        }
                        member.setItems(items);
                    }
                    in.close();
                    byteStream.close();
                }
                RPGMIDlet.instance.squad.refreshActive();

                // record 7 holds the gold and the inventory entries
                byte[] record = store.getRecord(7);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(byteStream);
                Vector entries = new Vector();

                inventory.setGold(in.readInt());
                int entryCount = in.readInt();
                for (int i = 0; i < entryCount; i++) {
                    // Java evaluates array initializers left to right, so each entry keeps its two
                    // ints in the order they were read.
                    entries.addElement(new int[] {in.readInt(), in.readInt()});
                }
                inventory.setEntries(entries);
                in.close();
                byteStream.close();
            } catch (Exception ex) {
            }
            BattleScreen.closeStore(store);
            RecordStore dataStore = saves.openStore();
            // The recordId arguments passed here are not what chooses the records. Each of these
            // methods reads its own fixed record number.
            loadPlayerData(dataStore, 8);
            loadStageFlags(dataStore, 9);
            loadVariables(dataStore, 10);
            loadEntryFlags(dataStore, 11);
            BattleScreen.closeStore(dataStore);

            GameEngine engine = new GameEngine(this, this.graphics, this.cursorSprite, this.screenBuffer, this.playerData);
            BaseEvent.endTransition(5);
            engine.runGameLoop();
            GameEngine.instance = null;
            setupScreen();
            MapLoader.fadeOutMusic(false, 0);
            MapLoader.playMusic("2205001.mid", -1);
            animateTitle();
        } else {
            waitKeysReleased(this);
            // With no save, the message is redrawn in red near the top until any key is pressed,
            // and then the menu loop continues.
            while (super.getKeyStates() == 0) {
                this.graphics.setColor(255, 0, 0);
                this.graphics.drawString(Strings.noSaveMessage(), 0, screenHeight / 8 - 5, 0);
                flushGraphics();
            }
        }
    }

    /**
     * A two-step quit prompt driven by lastKey. On the first screen, -7 just returns to the
     * caller, while -6 opens a second screen. On the second screen, -7 quits, and -6 requests the
     * portal page and then quits.
     */
    private void confirmExit() {
        while (super.getKeyStates() != 0) {
        }
        while ((lastKey != -7) && (lastKey != -6)) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            this.graphics.setColor(255, 255, 255);
            // The two labels sit in the lower corners, next to the two keys being tested.
            this.graphics.drawString("确定退出", super.getWidth() / 2, super.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);

            this.graphics.drawString("是", 5, super.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            this.graphics.drawString("否", super.getWidth() - 5, super.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

            flushGraphics();
        }
        if (lastKey == -7) {
            System.out.println(" -7   pressed  ");
        }
        if (lastKey == -6) {
            // lastKey is cleared so the -6 that opened this screen is not read again as this
            // screen's answer.
            lastKey = 0;
            while (super.getKeyStates() != 0) {
            }
            while ((lastKey != -7) && (lastKey != -6)) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.setColor(255, 255, 255);
                this.backgroundSprite.paint(this.graphics);

                this.graphics.drawString("更多精彩游戏", this.getWidth() / 2, this.getHeight() / 2 - 60, Graphics.TOP | Graphics.HCENTER);
                this.graphics.drawString("尽在游戏频道", this.getWidth() / 2, this.getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
                this.graphics.drawString("wap.games.example", this.getWidth() / 2, this.getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);

                this.graphics.drawString("确定", 5, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                this.graphics.drawString("退出", this.getWidth() - 5, this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

                flushGraphics();
            }
            if (lastKey == -7) {
                System.out.println(" -7   pressed  ");

                RPGMIDlet.instance.quit();
            }
            if (lastKey == -6) {
                try {
                    String portalUrl = "http://games.example/portal";

                    // platformRequest raises ConnectionNotFoundException when the platform cannot
                    // handle the URL. That exception is only printed, and the application quits
                    // either way.
                    RPGMIDlet.instance.platformRequest(portalUrl);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                RPGMIDlet.instance.quit();

                System.out.println(" -6   pressed  ");
            }
            System.out.println(" -6   pressed  ");
        }
    }

    /**
     * A null or empty url is replaced by the built-in portal address. Any exception is printed and
     * not passed on, so callers always continue.
     */
    public static void openUrl(String url) {
        try {
            if ((url == null) || (url.equals(""))) {
                url = "http://games.example/portal";
            }
            RPGMIDlet.instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared inventory, squad and playerData, and recruits members 1 to 5. loadGame
     * relies on this so that its reads land in fresh objects.
     */
    private void initGameData() {
        InfoTable.visible = false;

        RPGMIDlet.instance.inventory = new Inventory();
        this.playerData = new AnimationTable();
        RPGMIDlet.instance.squad = new Squad();
        RPGMIDlet.instance.squad.recruit(1);
        RPGMIDlet.instance.squad.recruit(2);
        RPGMIDlet.instance.squad.recruit(3);
        RPGMIDlet.instance.squad.recruit(4);
        RPGMIDlet.instance.squad.recruit(5);
    }

    /**
     * cursorSprite, backgroundSprite, graphics and screenBuffer are not nulled. The first three
     * are still passed on or painted after this, and screenBuffer is handed to GameEngine.
     * System.gc() is only a request to reclaim the dropped images.
     */
    private void releaseResources() {
        this.layers = null;

        this.titleSprite = null;
        this.titleLogoSprite = null;
        this.selectSprite = null;
        this.textSprite = null;
        this.pressAnyKeySprite = null;
        this.particleSprite = null;
        this.systemCursorSprite = null;

        this.particleFrames = null;
        this.particleSpeedY = null;
        this.particleSpeedX = null;
        this.particleX = null;
        this.particleY = null;
        this.particleTransforms = null;

        System.gc();
    }

    /**
     * Clears screenBuffer, then paints the title image five times, 200 ms apart, for about a
     * one-second hold. Only the strip below row 320 is blacked out between frames.
     */
    private void animateTitle() {
        BaseEvent.fillInt(this.screenBuffer, 0);
        this.titleSprite.setPosition((screenWidth - this.titleSprite.getWidth()) / 2, (screenHeight - this.titleSprite.getHeight()) / 2);
        for (int frame = 0; frame < 5; frame++) {
            fillScreen(this.graphics);
            this.titleSprite.paint(this.graphics);
            this.flushGraphics();
            sleep(200);
        }
        this.titleSprite.setPosition((screenWidth - this.titleSprite.getWidth()) / 2, (screenHeight - this.titleSprite.getHeight()) / 2);
    }

    /**
     * Moves each particle by its speeds and paints it through the single shared particleSprite,
     * setting its transform, position and frame each time. Only count and the two draw offsets are
     * applied.
     */
    private void updateParticles(int left, int top, int width, int height, int count, int drawOffsetX, int drawOffsetY) {
        int i = 0;
        while (i < count) {
            // The float y speed is added and then truncated, so a y of 10 with speed 2.0 becomes
            // 12.
            this.particleY[i] = ((int) (this.particleY[i] + this.particleSpeedY[i]));
            this.particleX[i] += this.particleSpeedX[i];
            // A particle respawns once x passes 240. Its new x and y can be negative, from -239 to
            // 239 and from -319 to 319, because % keeps the sign of nextInt. Its speeds and frame
            // are re-rolled, and its transform is kept.
            if (this.particleX[i] > 240) {
                this.particleX[i] = (Rng.random.nextInt() % 240);
                this.particleY[i] = (Rng.random.nextInt() % 320);
                this.particleSpeedX[i] = (Math.abs(Rng.random.nextInt() % 3) + 1);
                this.particleSpeedY[i] = (Math.abs(Rng.random.nextInt() % 3) + 1);
                this.particleFrames[i] = Math.abs(Rng.random.nextInt() % 5);
            }
            // occasionally change a particle's transform and speed
            switch (Math.abs(Rng.random.nextInt() % 200)) {
                case 0:
                    this.particleTransforms[i] = 0;
                    break;
                case 1:
                    this.particleTransforms[i] = 1;
                    this.particleSpeedX[i] += 1;
                    this.particleSpeedY[i] += 1.0F;
                    break;
                case 2:
                    this.particleTransforms[i] = 2;
                    this.particleSpeedX[i] += 2;
                    this.particleSpeedY[i] += 2.0F;
                    break;
                case 3:
                    this.particleTransforms[i] = 3;
                    this.particleSpeedX[i] += 3;
                    this.particleSpeedY[i] += 3.0F;
                    break;
                case 4:
                    this.particleTransforms[i] = 4;
                    break;
                case 5:
                    this.particleTransforms[i] = 5;
                    break;
                case 6:
                    this.particleTransforms[i] = 6;
                    break;
                case 7:
                    this.particleTransforms[i] = 7;
            }
            this.particleSprite.setTransform(this.particleTransforms[i]);
            this.particleSprite.setPosition(this.particleX[i] + drawOffsetX, this.particleY[i] + drawOffsetY);

            this.particleSprite.setFrame(this.particleFrames[i]);
            this.particleSprite.paint(this.graphics);
            i++;
        }
    }

    /**
     * Parses into a temporary AttackInfo and then copies its fields into playerData and
     * MapLoader.currentMusicPath. A parse failure is only printed, so whatever info holds is still
     * copied.
     */
    private void loadPlayerData(RecordStore store, int recordId) {
        AttackInfo info = new AttackInfo();
        try {
            // This always reads record 8, whatever recordId holds. The fields are a UTF name, an
            // int map id, five bytes and then a UTF music path.
            byte[] record = store.getRecord(8);
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(byteStream);
                info.imageName = in.readUTF();
                info.mapId = in.readInt();
                info.heroCol = in.readByte();
                info.heroRow = in.readByte();
                info.heroFrame = in.readByte();
                info.columns = in.readByte();
                info.rows = in.readByte();
                info.musicPath = in.readUTF();
                in.close();
                byteStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.playerData.defaultImageName = info.imageName;
            this.playerData.heroFrame = info.heroFrame;
            this.playerData.mapId = info.mapId;
            this.playerData.heroCol = info.heroCol;
            this.playerData.heroRow = info.heroRow;
            this.playerData.columns = info.columns;
            this.playerData.rows = info.rows;
            MapLoader.currentMusicPath = info.musicPath;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a new game is set up. A zero byte at position flag sets switches[flag] only when
     * flag also appears in playerData.offsets; with offsets {3, 7}, a zero byte 3 sets switch 3
     * and a zero byte 5 is ignored. Switches are never cleared here.
     */
    private void loadUnlocks() {
        RecordStore store = this.saveManager.openStore();
        try {
            byte[] record = store.getRecord(9);

            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(byteStream);
            int flag = 0;
            // One byte is read for each entry in switches. A shorter record throws, and the
            // exception is caught below, leaving the later flags unchanged.
            for (int flagCount = this.playerData.switches.length; flag < flagCount; flag++) {
                if (in.readByte() == 0) {
                    int k = 0;
                    for (int offsetCount = this.playerData.offsets.length; k < offsetCount; k++) {
                        if (flag == this.playerData.offsets[k]) {
                            this.playerData.switches[flag] = true;
                        }
                    }
                }
            }
            in.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The store was opened through saveManager inside this method, so it is also closed here.
        BattleScreen.closeStore(store);
    }

    /**
     * Reads the same record 9 as loadUnlocks but without the offsets filter: every zero byte sets
     * its switch. The recordId parameter does not choose the record.
     */
    private void loadStageFlags(RecordStore store, int recordId) {
        try {
            byte[] record = store.getRecord(9);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(byteStream);
            int flag = 0;
            for (int flagCount = this.playerData.switches.length; flag < flagCount; flag++) {
                if (in.readByte() == 0) {
                    this.playerData.switches[flag] = true;
                }
            }
            in.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadVariables(RecordStore store, int recordId) {
        try {
            byte[] record = store.getRecord(10);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(byteStream);
            int i = 0;
            // One int is read for each slot in playerData.variables, so the record must hold at
            // least 4 × variables.length bytes.
            for (int slotCount = this.playerData.variables.length; i < slotCount; i++) {
                // A short record throws partway through. Slots already read keep their new values,
                // later slots keep their old ones, and the error is printed.
                int value = in.readInt();
                this.playerData.variables[i] = value;
            }
            in.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record numbers advance only for map ids whose getEntryFlags buffer is not null. If only
     * entries 0 and 2 have buffers, they read records 11 and 12. The bytes are copied into the
     * returned buffer itself.
     */
    private void loadEntryFlags(RecordStore store, int firstRecordId) {
        int loaded = 0;
        try {
            // each present entry flag buffer is filled from the next record, starting at 11
            for (int entry = 0; entry < this.playerData.mapIds.length; entry++) {
                byte[] entryFlags;
                if ((entryFlags = this.playerData.getEntryFlags(this.playerData.mapIds[entry])) != null) {
                    byte[] record = store.getRecord(loaded + 11);
                    int pos = 0;
                    // Exactly entryFlags.length bytes are copied, so each record must be at least
                    // as long as its buffer, or the copy throws and the rest are skipped.
                    for (int length = entryFlags.length; pos < length; pos++) {
                        entryFlags[pos] = record[pos];
                    }
                    loaded++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blacks out the strip from logical row 320 down to the real canvas height. When the canvas is
     * 320 rows or shorter, the height is zero or negative and fillRect draws nothing.
     */
    public static void fillScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, screenHeight, canvasWidth, canvasHeight - screenHeight);
    }

    /**
     * Returns null when createImage throws IOException, after printing the path.
     */
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            System.out.println(new StringBuffer("\u66f4\ue5fc\u74dc\ue657").append(path).append("\u5cbf\u7c87").toString());
        }
        return image;
    }

    private static Sprite createSprite(String path, int frameCount, int rowCount) {
        Image image = loadImage(path);
        // Frames are laid out across the image width. A 100 px wide image with 5 frames gives 20
        // px frames that are as tall as the image.
        int frameWidth = image.getWidth() / frameCount;
        int frameHeight = image.getHeight();
        return new Sprite(image, frameWidth, frameHeight);
    }

    /**
     * getKeyStates also reports keys pressed since the previous call, so this spins without
     * sleeping until one call finds no key down and none latched.
     */
    public static void waitKeysReleased(GameCanvas canvas) {
        while (canvas.getKeyStates() != 0) {
        }
    }

    /**
     * First waits for all keys to be released, then polls every 100 ms until the state equals
     * keyMask exactly. Holding another key at the same time therefore never matches.
     */
    public static void waitForKey(GameCanvas canvas, int keyMask) {
        while (canvas.getKeyStates() != 0) {
        }
        while (canvas.getKeyStates() != keyMask) {
            sleep(100);
        }
    }

    /**
     * An interruption is printed and the sleep simply ends early.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the logical 240×320 area with one 0xRRGGBB colour.
     */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    static {
        // Static setup runs before any instance is made, so the fonts, menu layout and screen size
        // are ready when the constructor calls setupScreen.
        firstTitleLayout = true;

        // The normal font is plain and medium, and the selected font is bold and large.
        normalFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        selectedFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

        shownBefore = true;
        musicPending = false;
        resumeFlag = false;

        ready = true;
        menuWidth = 240;
        // This must come after selectedFont is created, because the row offset is taken from that
        // font's height.
        fontHeight = selectedFont.getHeight();
        menuTop = 35;
        hiddenBefore = true;
        // Seven entries with indices 0 to 6. They match the cases of the FIRE switch in
        // runMainMenu, so adding or moving an item changes which action runs.
        menuItems = new String[]{"开始", "读取游戏", "更多游戏", "设置", "帮助", "关于", "退出"};
        screenWidth = 240;
        screenHeight = 320;
    }
}
