package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import current.Host;

/** The shipped numbers: a level-1 party with its starting gear wins a field encounter by attacking alone. */
public class FieldBattleTest {
    @Test
    public void aLevelOnePartyWinsByAttackingAlone() throws Exception {
        World w = new World();
        GameEngine.instance.gameData.switches[1] = true;
        w.toField();
        // every roll in the middle of its range: each percentage roll 50, no damage jitter
        Rng.random = new Random() {
            public int nextInt() { return 49 << 16; }
        };
        w.walkUntilBattle();
        final Battle b = Battle.current;
        Host.Until next = new Host.Until() {
            // Ready when the battle is over (its log is set) or the first member is choosing
            // again, which starts the next round of commands.
            public boolean ok() { return b.log != null || b.choosing == b.party[0]; }
        };
        // At most five rounds. A wait that runs out after 15 s also ends the loop, and the assert
        // below then fails.
        for (int turn = 0; turn < 5 && Host.waitFor(next, 15000) && b.log == null; turn++) {
            for (int m = 0; m < 3; m++) {
                w.command(m, 0);
                w.aim();
            }
        }
        assertNotNull("won within five turns", b.log);
        w.finish();
        assertTrue(b.won);
    }
}
