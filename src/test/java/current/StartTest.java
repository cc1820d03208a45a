/*
 * Reaches the title menu with sound on, checks that the sound flags follow that choice and that
 * the menu has seven items, then steps the cursor to show that it wraps between the first and last
 * entries.
 */
package current;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Config;
import unnamed.OptionsMenu;
import unnamed.TitleScreen;

/** Sound prompt, title, "press any key", the seven-item menu with wrap-around. */
public class StartTest {
    /**
     * StartMutedTest overrides this to run the same test with sound off.
     */
    boolean sound() { return true; }

    @Test
    public void startsAndMovesThroughTheMenu() throws Exception {
        Host h = Host.atMenu(sound());
        assertEquals(sound(), Config.soundEnabled);
        assertEquals(sound(), OptionsMenu.musicOn);
        assertEquals(7, ((String[]) Host.field(TitleScreen.class, null, "menuItems")).length);
        assertEquals(0, h.menuIndex());
        h.menuStep(Host.UP);
        assertEquals(6, h.menuIndex());
        h.menuStep(Host.DOWN);
        assertEquals(0, h.menuIndex());
        h.menuStep(Host.DOWN);
        assertEquals(1, h.menuIndex());
        h.menuStep(Host.UP);
        assertEquals(0, h.menuIndex());
    }
}
