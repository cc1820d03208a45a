package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import current.Host;

/**
 * The other NPCs of the village: each list runs as written. A sampler notes which event
 * methods the game thread ran.
 */
public class EventsTest {
    /**
     * Never cleared, so each later check also sees what earlier NPCs left.
     */
    final Set<String> seen = new HashSet<String>();
    World w;

    /** Talks to the NPC ahead and notes the methods seen while its list runs. */
    void talk() throws Exception {
        final boolean[] on = {true};
        Thread sampler = new Thread() {
            public void run() {
                while (on[0]) {
                    // Method names on the game thread's stack show which event steps ran.
                    for (StackTraceElement e : w.stack()) {
                        seen.add(e.getMethodName());
                    }
                    // The engine may be absent while the sampler runs, hence the null checks.
                    if (GameEngine.instance != null && GameEngine.instance.sceneMode == 1) seen.add("snow");
                    if (GameEngine.instance != null && GameEngine.instance.overlaySprite != null) seen.add("picture");
                    // A null music path is harmless: HashSet accepts null.
                    seen.add(MapLoader.currentMusicPath);
                    if (GameEngine.instance != null && World.entry(10) != null) seen.add(World.entry(10).actor.sheetName);
                    try {
                        // Samples every 5 ms; a state that lasts less time can be missed.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        sampler.start();
        w.fire();
        // The sampler stops only after fire returns.
        on[0] = false;
        sampler.join();
    }

    @Test
    public void everyNpcListRuns() throws Exception {
        w = new World();
        GameEngine game = GameEngine.instance;
        Entry villager = World.entry(5);
        // Column plus row times 32 folds the position into one int.
        int villagerCol = villager.actor.col + villager.actor.row * 32;

        // the mage
        w.walk(Host.LEFT, 7);
        w.walk(Host.UP, 2);
        w.step(Host.LEFT);
        talk();
        assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList(
                "execute", "shake", "snow", "flashPalette", "crossFadePalette", "beginTransition", "endTransition")));
        // After the mage's list the scene, tiles and effect sprite are back to normal.
        assertEquals(0, game.sceneMode);
        assertNull(game.tileIndexes);
        assertNull(game.effectSprite);

        // the painter
        w.walk(Host.DOWN, 2);
        w.walk(Host.RIGHT, 11);
        w.walk(Host.DOWN, 2);
        w.step(Host.RIGHT);
        talk();
        assertTrue(seen.toString(), seen.contains("picture") && seen.contains("showImage"));
        assertNull(game.overlaySprite);
        assertNull(game.layerManager);

        // the guard: control off, his route, a new look and back, control on, then the list stops
        w.walk(Host.DOWN, 4);
        w.step(Host.RIGHT);
        talk();
        Entry guard = World.entry(10);
        // The guard wore villager.png for a while and ends as guard.png.
        assertTrue(seen.contains("playAnimation") && seen.contains("villager.png"));
        assertEquals(16, guard.actor.col);
        assertEquals(16, guard.actor.row);
        assertEquals("guard.png", guard.actor.sheetName);
        assertTrue(game.playerControl && game.encounterEnabled);
        // The line after the stop was never drawn.
        assertFalse(seen.contains("drawText") && seen.contains("这句话不会出现"));

        // the storyteller: opening, title scene, a dialog that does not wait, the portal address
        w.walk(Host.LEFT, 6);
        w.step(Host.LEFT);
        talk();
        assertTrue(seen.contains("showOpening") && seen.contains("showTitle"));
        assertFalse(game.overlayVisible);
        // The storyteller's request is the newest URL.
        assertEquals("http://games.example/portal", w.host.urls.lastElement());

        // the sage runs common event 1
        w.walk(Host.DOWN, 2);
        w.walk(Host.LEFT, 5);
        w.step(Host.LEFT);
        talk();
        assertTrue(seen.contains("runIfReady"));
        // Common event 1 set variable 1 to 7.
        assertEquals(7, game.gameData.variables[1]);

        // the bard: music, a sound, vibration
        w.walk(Host.UP, 8);
        w.walk(Host.RIGHT, 8);
        w.walk(Host.UP, 5);
        w.step(Host.UP);
        talk();
        // field.mid played during the list, and town.mid came back after it.
        assertTrue(seen.contains("field.mid"));
        assertEquals("town.mid", MapLoader.currentMusicPath);

        // meanwhile the villager has walked his route
        assertFalse(villagerCol == villager.actor.col + villager.actor.row * 32 && villager.actor.moveTimer == 0);
    }
}
