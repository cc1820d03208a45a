package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import current.Actor;
import current.Host;
import current.RPGMIDlet;

/** A defeat with no lose list shows the game-over picture, then the title. */
public class GameOverTest {
    @Test
    public void aLostEncounterEndsTheGame() throws Exception {
        final World w = new World();
        GameEngine.instance.gameData.switches[1] = true;
        w.toField();
        // With every active member at 0 HP, the first encounter is lost at once.
        for (int i = 0; i < RPGMIDlet.instance.squad.active.size(); i++) {
            ((Actor) RPGMIDlet.instance.squad.active.elementAt(i)).setHp(0);
        }
        w.walkUntilBattle();
        // the game-over picture, 200 x 120 in the middle of the screen
        assertTrue(Host.waitFor(new Host.Until() {
            // Both must hold: the picture's colour at that pixel, and the title routine already
            // running.
            public boolean ok() { return w.host.pixel(120, 160) == 0x781414 && w.inside("runTitleScreen"); }
        }, 10000));
        w.host.tap(Host.FIRE, 0);
        assertTrue(Host.waitFor(w.host.backAtMenu(), 20000));
        // After the title, back at the menu, no engine instance is left.
        assertNull(GameEngine.instance);
    }
}
