package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import current.Actor;
import current.Host;
import current.RPGMIDlet;

/** With no save, the message; after a save, 读取游戏 continues where it was saved. */
public class LoadTest {
    @Test
    public void saveThenLoadRestoresTheGame() throws Exception {
        final World w = new World();
        GameEngine.instance.runMenu(true);
        assertTrue(Host.waitFor(w.host.backAtMenu(), 20000));
        // with no saved game the message shows until a key, then the menu
        w.host.choose(1);
        assertTrue(Host.waitFor(new Host.Until() {
            public boolean ok() { return w.inside("loadGame"); }
        }, 10000));
        Thread.sleep(300);
        w.host.tap(Host.FIRE, 0);
        assertTrue(Host.waitFor(w.host.backAtMenu(), 10000));

        // Each change below is made before saving, and each is checked again after the load.
        w.begin();
        AnimationTable data = GameEngine.instance.gameData;
        RPGMIDlet.instance.inventory.addGold(123);
        RPGMIDlet.instance.inventory.addItem(203, 2);
        data.switches[5] = true;
        data.variables[0] = 4;
        GameEngine.instance.tileMap.entryFlags[3] = 1;
        // 100 experience passes the 80 needed for level 2, so 莉娜 reaches level 2 with 96 max HP.
        Actor lina = (Actor) RPGMIDlet.instance.squad.members.elementAt(1);
        lina.setExp(100);
        HitResolver.applyLevelUps(lina, new java.util.Vector());
        // Set after the level-up, which refills HP, so the load has to keep 20 rather than the
        // maximum.
        lina.setHp(20);
        // Leaves two active, as checked after the load.
        RPGMIDlet.instance.squad.deactivate(1001003);
        // saved at the save point at 5,20, standing at 5,19 facing down
        w.walk(Host.LEFT, 4);
        w.walk(Host.DOWN, 9);
        w.walk(Host.LEFT, 2);
        w.step(Host.DOWN);
        w.fire();

        // Changes made after the save, which the load must undo: gold 124 goes back to 123 and
        // switch 5 comes back on.
        RPGMIDlet.instance.inventory.addGold(1);
        data.switches[5] = false;
        // Moves off 5,19, so the position check can only pass from the saved game.
        w.step(Host.UP);
        GameEngine.instance.runMenu(true);
        assertTrue(Host.waitFor(w.host.backAtMenu(), 20000));
        // a short FIRE: a key still down when the map starts would talk to the save point
        w.host.menuStep(Host.DOWN);
        Thread.sleep(300);
        w.host.tap(Host.FIRE, 0);
        w.waitIdle();

        // Fetched again, since the load may replace the engine's data.
        data = GameEngine.instance.gameData;
        assertEquals(1, GameEngine.instance.tileMap.mapId);
        assertEquals(5, World.hero().col);
        assertEquals(19, World.hero().row);
        assertEquals(0, World.hero().direction);
        assertEquals(123, RPGMIDlet.instance.inventory.getGold());
        assertEquals(2, RPGMIDlet.instance.inventory.findEntry(203)[1]);
        assertTrue(data.switches[5] && data.switches[0]);
        assertEquals(4, data.variables[0]);
        assertEquals(1, GameEngine.instance.tileMap.entryFlags[3]);
        lina = (Actor) RPGMIDlet.instance.squad.members.elementAt(1);
        assertEquals(2, lina.getLevel());
        assertEquals(96, lina.getMaxHp());
        assertEquals(20, lina.getHp());
        assertEquals(2, RPGMIDlet.instance.squad.active.size());
    }
}
