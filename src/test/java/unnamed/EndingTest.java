package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import current.Host;

/** The ending returns to the title menu, and a new game starts and runs its events again. */
public class EndingTest {
    @Test
    public void theKingEndsTheGameAndItStartsAgain() throws Exception {
        final World w = new World();
        w.step(Host.LEFT);
        // Row 3 is where the king's menu starts.
        w.walk(Host.UP, 8);
        assertEquals(3, World.hero().row);
        w.until("showMenu");
        w.host.tap(Host.FIRE, 0);
        assertTrue(Host.waitFor(new Host.Until() {
            public boolean ok() { return w.inside("showTextUntilKey"); }
        }, 10000));
        w.host.tap(Host.FIRE, 0);
        assertTrue(Host.waitFor(w.host.backAtMenu(), 20000));
        // The engine is dropped when the game ends.
        assertNull(GameEngine.instance);
        // the rebuilt title does not show the select bar (its placeholder colour) over the menu
        assertTrue(w.host.pixel(62, 208) != 0x7A5C3A);

        w.begin();
        // The new game puts the hero back at column 11, row 10.
        assertEquals(11, World.hero().col);
        assertEquals(10, World.hero().row);
    }
}
