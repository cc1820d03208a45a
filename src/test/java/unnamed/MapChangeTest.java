package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import current.Host;

/** A door to the second map and back; each map keeps its entry bits. */
public class MapChangeTest {
    @Test
    public void toTheFieldAndBackKeepingEntryBits() throws Exception {
        World w = new World();
        w.walk(Host.LEFT, 5);
        w.walk(Host.DOWN, 2);
        w.step(Host.LEFT);
        w.fire();
        // Only the lowest bit of entry 3's flags is tested. Talking to that entry sets it.
        assertEquals(1, GameEngine.instance.tileMap.entryFlags[3] & 1);

        // the door at 10,23 leads to the field, 7,2
        w.walk(Host.RIGHT, 4);
        w.walk(Host.DOWN, 11);
        // The eleventh step down lands on the door and loads map 2.
        assertEquals(2, GameEngine.instance.tileMap.mapId);
        assertEquals(7, World.hero().col);
        assertEquals(2, World.hero().row);
        w.walk(Host.LEFT, 3);
        w.walk(Host.DOWN, 4);
        w.fire();
        assertEquals(1, GameEngine.instance.tileMap.entryFlags[1] & 1);

        // back through the door at 7,1 to 10,22 of the village
        w.walk(Host.UP, 3);
        w.walk(Host.RIGHT, 3);
        w.step(Host.UP);
        assertEquals(1, GameEngine.instance.tileMap.mapId);
        assertEquals(10, World.hero().col);
        assertEquals(22, World.hero().row);
        // Map 1's bit survives the round trip, and map 2's bits stay in gameData while map 1 is
        // loaded.
        assertEquals(1, GameEngine.instance.tileMap.entryFlags[3] & 1);
        assertEquals(1, GameEngine.instance.gameData.getEntryFlags(2)[1] & 1);
    }
}
