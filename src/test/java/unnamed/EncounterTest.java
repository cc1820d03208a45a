package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import current.Host;

/** A random encounter after some steps on the field, none in the village. */
public class EncounterTest {
    @Test
    public void theFieldsTableStartsABattleAfterSomeSteps() throws Exception {
        // The first battle needs this world and its field.
        final World w = new World();
        // the field's table needs switch 1, the elder's request; the 14 steps to it bring no battle
        GameEngine.instance.gameData.switches[1] = true;
        w.toField();
        assertNull(Battle.current);

        // after 6 to 12 steps the first battle
        int steps = w.walkUntilBattle();
        // Fewer than 6 steps would mean the encounter came too early.
        assertTrue(steps >= 6 && Host.waitFor(new Host.Until() {
            public boolean ok() { return Battle.active; }
        }, 5000));
        // a row of the table: two slimes or one bat
        assertEquals(3, Battle.current.party.length);
        assertTrue(Battle.current.enemies.length == 2 || Battle.current.enemies[0].actor.getName().equals("蝙蝠"));

        // flee with a roll that always succeeds: back on the field, the battle released
        Rng.random = new Random() {
            public int nextInt() { return 0; }
        };
        w.command(0, 3);
        w.waitIdle();
        assertNull(Battle.current);
        // Still on map 2 after fleeing.
        assertEquals(2, GameEngine.instance.tileMap.mapId);
    }
}
