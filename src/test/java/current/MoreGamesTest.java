/*
 * Starts at the title menu with sound off, chooses entry 2 and waits up to 15 seconds for the
 * MIDlet to quit.
 */
package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** 更多游戏 opens the portal address, then the MIDlet quits. */
public class MoreGamesTest {
    @Test
    public void opensThePortalAndQuits() throws Exception {
        final Host h = Host.atMenu(false);
        h.choose(2);
        assertTrue("quit", Host.waitFor(new Host.Until() {
            public boolean ok() throws Exception { return h.quit(); }
        }, 15000));
        // Exactly one address was requested, and it is this one.
        assertEquals(Collections.singletonList("http://games.example/portal"), h.urls);
    }
}
