package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import current.Host;
import current.RPGMIDlet;

/** 开始 leads onto the start map, and the hero walks it. */
public class WalkTest {
    @Test
    public void newGameThenWalkingWallsNpcsAndCamera() throws Exception {
        World w = new World();
        PushBlock hero = World.hero();
        assertEquals(1, GameEngine.instance.tileMap.mapId);
        assertEquals(11, hero.col);
        assertEquals(10, hero.row);
        assertEquals(3, RPGMIDlet.instance.squad.active.size());
        BattleScreen store = new BattleScreen(null, null);
        assertTrue(store.hasSaveRecord(false));
        assertFalse(store.hasSaveRecord(true));

        // One step each way from 11,10 checks plain movement before the walls.
        w.step(Host.LEFT);
        assertEquals(10, hero.col);
        w.step(Host.RIGHT);
        assertEquals(11, hero.col);

        // up to the wall on row 0: the camera stops at the top edge
        w.walk(Host.UP, 10);
        // Row 0 is wall, so the hero stops at row 1 and the tenth key only bumps.
        assertEquals(1, hero.row);
        assertEquals(0, GameEngine.instance.cameraY);
        // down to the wall on row 24: the camera stops at the bottom edge of the 400-pixel map
        w.walk(Host.DOWN, 23);
        assertEquals(23, hero.row);
        // The 25 rows of 16 pixels make 400; against a 320-pixel screen the camera stops at -80.
        assertEquals(320 - 400, GameEngine.instance.cameraY);
        // in between, the camera keeps the hero near the middle
        w.walk(Host.UP, 11);
        // 160 is half the screen; the 16 then centres the 16-pixel hero tile.
        assertEquals(160 - hero.getY() - 16, GameEngine.instance.cameraY);

        // the elder at 8,8 blocks the way; the hero turns to him
        w.walk(Host.LEFT, 2);
        w.walk(Host.UP, 4);
        assertEquals(9, hero.col);
        assertEquals(8, hero.row);
        w.step(Host.LEFT);
        assertEquals(9, hero.col);
        // A blocked step changes only the facing, so the column stays at 9.
        assertEquals(6, hero.direction);
    }
}
