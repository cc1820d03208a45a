package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import current.Host;

/** Talking runs the NPC's list; choices, switches, variables and entry bits steer it. */
public class TalkTest {
    @Test
    public void theElderAndTheGirlAnswerByTheirPages() throws Exception {
        World w = new World();
        AnimationTable data = GameEngine.instance.gameData;
        // From the start at 11,10, two steps left and two up bring the hero to 9,8, beside the
        // elder at 8,8, so LEFT only turns him.
        w.walk(Host.LEFT, 2);
        w.walk(Host.UP, 2);
        w.step(Host.LEFT);

        // two pages with the portrait, then the choice: "不愿意" changes nothing
        w.choose(1);
        assertFalse(data.switches[1]);
        assertEquals(0, data.variables[0]);
        // "愿意" turns switch 1 on and adds 1 to variable 0
        w.choose(0);
        assertTrue(data.switches[1]);
        assertEquals(1, data.variables[0]);
        // now the second page: its branch adds 1 while variable 0 is below 2, then stops adding
        w.fire();
        assertEquals(2, data.variables[0]);
        // A second run leaves variable 0 at 2, because the branch adds only while it is below 2.
        w.fire();
        assertEquals(2, data.variables[0]);

        // the girl sets her entry bit 0, which brings her second page
        w.walk(Host.DOWN, 4);
        w.walk(Host.LEFT, 3);
        w.step(Host.LEFT);
        Entry girl = World.entry(3);
        w.fire();
        assertEquals(1, GameEngine.instance.tileMap.entryFlags[3] & 1);
        // lastStamp 1 rather than 0 shows that her set bit switched her to the second page.
        assertEquals(1, girl.lastStamp);
    }
}
