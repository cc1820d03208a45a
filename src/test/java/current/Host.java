package current;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.Config;
import unnamed.TitleScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs one MIDlet in MicroEmulator without a window (see shared/MIDP-HOST.md). The game keeps
 * static state, so each test class starts its own host in a JVM of its own (Surefire forks).
 */
public final class Host {
    /**
     * Negative codes go straight to keyPressed and keyReleased as the device's key codes.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /** Colours of the placeholder art (src/main/resources). */
    public static final int TITLE = 0xC8C0A8, MENU_CURSOR = 0xFFFFE0, PUSH_ANY_KEY = 0xFFF080,
            BACKDROP = 0xD8C8A0, OPTION_CURSOR = 0xFFFFB0, ARROW = 0xA02000, LAST = 0x283C64;

    /** A state to wait for. */
    public abstract static class Until {
        public abstract boolean ok() throws Exception;
    }

    public final MIDlet midlet;
    private final DisplayAccess display; // kept: the MIDlet's access drops it when the MIDlet quits
    /** Every URL the MIDlet passed to platformRequest, in order. */
    public final Vector<String> urls = new Vector<String>();
    private final NoUiDisplayComponent screen = new NoUiDisplayComponent();

    public Host(String midletClass) throws Exception {
        // This context is the emulator's screen, input and fonts. URLs the game opens are only
        // recorded.
        EmulatorContext ctx = new EmulatorContext() {
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay screenDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return screenDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                // Resources load through the current MIDlet's class, so setCurrentMIDlet must run
                // before startApp.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                urls.add(url);
                // False tells the MIDlet it need not exit for the request. Any quit is the game's
                // own choice.
                return false;
            }
        };
        Common common = new Common(ctx);
        // Record stores live in memory, so no save outlives the host. The device is 240x320, the
        // size every pixel check assumes.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        // The store is initialised with common before common is given it.
        store.init(common);
        common.setRecordStoreManager(store);

        // The thread context exists only while the MIDlet is built and started; finally clears it
        // even when that throws.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            midlet = (MIDlet) Class.forName(midletClass).newInstance();
            MIDletBridge.setCurrentMIDlet(midlet);
            MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
            access.startApp();
            // Taken after startApp, while the MIDlet is still current.
            display = access.getDisplayAccess();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    public void press(int code) { display.keyPressed(code); }

    public void release(int code) { display.keyReleased(code); }

    /**
     * Presses and releases a key. GameCanvas latches a press until the next getKeyStates, so a
     * polling loop sees holdMs 0 once (twice if a read falls inside the hold). Soft keys reach the
     * game only as keyPressed/keyReleased: a loop that polls them needs hold().
     */
    public void tap(int code, long holdMs) throws InterruptedException {
        press(code);
        // With holdMs 0 the release follows at once; the latched press still reaches the next
        // poll.
        if (holdMs > 0) Thread.sleep(holdMs);
        release(code);
    }

    /** Holds a key down until the state holds (at most timeoutMs), then lets it go. */
    public boolean hold(int code, Until until, long timeoutMs) throws Exception {
        // The release is in finally, so a timeout or exception never leaves a key down for the
        // next step.
        press(code);
        try {
            return waitFor(until, timeoutMs);
        } finally {
            release(code);
        }
    }

    /** Polls every 20 ms until the state holds; false after timeoutMs. */
    public static boolean waitFor(Until until, long timeoutMs) throws Exception {
        // The state is checked at least once, even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!until.ok()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    public Displayable current() { return display.getCurrent(); }

    /** A copy of the last frame painted to the 240x320 screen. */
    public BufferedImage frame() {
        // Copied so that later paints cannot change the image under test. TYPE_INT_RGB drops the
        // alpha.
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage();
        BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img, 0, 0, null);
        return copy;
    }

    /** The RGB (0xRRGGBB) of one pixel of the last frame. */
    public int pixel(int x, int y) { return frame().getRGB(x, y) & 0xFFFFFF; }

    /** True once the MIDlet called notifyDestroyed. */
    public boolean quit() throws Exception { return Boolean.TRUE.equals(field(MIDlet.class, midlet, "destroyed")); }

    /** Reads a field, also a private one; owner is the declaring class, target null for a static field. */
    public static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        // Lets private fields be read too.
        f.setAccessible(true);
        return f.get(target);
    }

    // The game

    public TitleScreen title;

    /** Starts RPGMIDlet, answers the sound prompt, passes "press any key" and waits for the menu. */
    public static Host atMenu(boolean sound) throws Exception {
        final Host h = new Host("current.RPGMIDlet");
        // The first screen is the Config sound prompt.
        assertTrue("sound prompt", waitFor(new Until() {
            public boolean ok() { return h.current() instanceof Config; }
        }, 15000));
        // SOFT1 starts with sound, SOFT2 without. The key is held until the title screen replaces
        // the prompt.
        assertTrue("title screen", h.hold(sound ? SOFT1 : SOFT2, new Until() {
            public boolean ok() { return h.current() instanceof TitleScreen; }
        }, 15000));
        h.title = (TitleScreen) h.current();
        assertTrue("press any key", waitFor(new Until() {
            // Waits for the "press any key" colour at the bottom centre before sending the key.
            public boolean ok() { return h.pixel(120, 310) == PUSH_ANY_KEY; }
        }, 15000));
        // A 0 ms tap is enough: the press stays latched until the next poll.
        h.tap(FIRE, 0);
        // Row -1 is never the cursor's, so any painted cursor passes.
        assertTrue("menu", h.menuShown(-1));
        return h;
    }

    private Sprite cursor() throws Exception { return (Sprite) field(TitleScreen.class, title, "systemCursorSprite"); }

    /** Waits until the menu is painted with its cursor bar moved away from row y. */
    private boolean menuShown(final int y) throws Exception {
        // The sprite is read once. Calls that may follow a rebuilt title read it fresh instead, as
        // backAtMenu does.
        final Sprite cursor = cursor();
        return waitFor(new Until() {
            public boolean ok() {
                return cursor.isVisible() && cursor.getY() != y && pixel(cursor.getX() + 2, cursor.getY() + 2) == MENU_CURSOR;
            }
        }, 15000);
    }

    public int menuIndex() throws Exception { return ((Integer) field(TitleScreen.class, title, "selectedIndex")).intValue(); }

    /**
     * Holds a key until the menu cursor leaves its item, then waits for the frame that shows it: a
     * key pressed before that goes to the menu's wait for the last key's release.
     */
    public void menuStep(int code) throws Exception {
        // Index and row are taken before the key goes down, so the first change counts as the
        // move.
        final int before = menuIndex(), y = cursor().getY();
        assertTrue("menu cursor moves", hold(code, new Until() {
            public boolean ok() throws Exception { return menuIndex() != before; }
        }, 15000) && menuShown(y));
    }

    /** Moves the menu cursor down to an item and presses FIRE (the item waits for its release). */
    public void choose(int index) throws Exception {
        // At most 7 steps, the menu's item count. The menu wraps, so every index is in reach;
        // assertEquals fails otherwise.
        for (int i = 0; i < 7 && menuIndex() != index; i++) menuStep(DOWN);
        assertEquals(index, menuIndex());
        // Held 300 ms so that the item sees a real release.
        tap(FIRE, 300);
    }

    /** The title menu is painted again (black beside the title picture, the menu cursor on it). */
    public Until backAtMenu() {
        return new Until() {
            public boolean ok() throws Exception {
                // Read on every poll because the title may have been rebuilt, and the field may
                // still be null.
                Sprite cursor = (Sprite) field(TitleScreen.class, title, "systemCursorSprite");
                return pixel(235, 310) == 0 && pixel(30, 250) == TITLE && cursor != null && cursor.isVisible()
                        && pixel(cursor.getX() + 2, cursor.getY() + 2) == MENU_CURSOR;
            }
        };
    }
}
