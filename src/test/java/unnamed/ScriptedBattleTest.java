package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import current.Actor;
import current.Host;
import current.RPGMIDlet;

/** The goblin mage's battle (event 2) runs its flee, lose and win lists. */
public class ScriptedBattleTest {
    @Test
    public void fleeLoseAndWinListsRun() throws Exception {
        World w = new World();
        AnimationTable data = GameEngine.instance.gameData;
        w.toField();
        w.walk(Host.RIGHT, 3);
        w.walk(Host.DOWN, 6);
        // Every nextInt draw returns 0, so the outcomes below repeat on every run.
        Rng.random = new Random() {
            public int nextInt() { return 0; }
        };

        // flee: the flee list sets variable 1 to 1
        w.until("command");
        // Member 0 takes command 3, the flee.
        w.command(0, 3);
        w.finish();
        assertEquals(1, data.variables[1]);
        // Fleeing leaves the party on the field, map 2.
        assertEquals(2, GameEngine.instance.tileMap.mapId);

        // a party at 0 HP loses at once: the lose list heals it and sets variable 1 to 2
        for (int i = 0; i < 3; i++) {
            ((Actor) RPGMIDlet.instance.squad.active.elementAt(i)).setHp(0);
        }
        w.fire();
        assertEquals(2, data.variables[1]);
        Actor allen = (Actor) RPGMIDlet.instance.squad.active.elementAt(0);
        assertEquals(allen.getMaxHp(), allen.getHp());
        // Neither the flee nor the loss turns switch 2 on.
        assertFalse(data.switches[2]);

        // win: the win list turns switch 2 on, and the goblin gives in
        w.until("command");
        // At 1 HP the enemy falls to the first hit, so the round ends in a win.
        Battle.current.enemies[0].actor.setHp(1);
        for (int m = 0; m < 3; m++) {
            w.command(m, 0);
            w.aim();
        }
        w.finish();
        assertTrue(data.switches[2]);
        assertEquals(1, World.entry(2).lastStamp);
    }
}
