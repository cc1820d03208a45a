package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Event type 9: a move route run as an event, on the calling thread, by the entry it names
 * (i32 entry id, -1 for the hero).
 */
final class ActionHandler extends BaseEvent {
    private Vector route;
    private int entryId;

    ActionHandler(Vector route, DataInputStream in) {
        this.type = 9;
        this.route = route;
        try {
            entryId = in.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step is drawn until it ends; a blocked step is left out, a wait lasts half a second.
     */
    final void run() {
        // The hero moves when no entry on the map has entryId; if several entries match, the last
        // one found moves.
        Actor actor = GameEngine.instance.hero;
        for (int i = 0; i < GameEngine.instance.tileMap.entries.size(); i++) {
            Entry entry = (Entry) GameEngine.instance.tileMap.entries.elementAt(i);
            if (entry.id == entryId) {
                actor = entry.actor;
            }
        }
        for (int i = 0; i < route.size(); i++) {
            Scenario scenario = (Scenario) route.elementAt(i);
            actor.perform(scenario);
            // A wait (code 8) runs 15 frames of 33 ms, about half a second. A blocked step leaves
            // moveTimer at 0, so nothing is drawn for it.
            for (int wait = scenario.code == 8 ? 15 : 0; wait > 0 || actor.moveTimer > 0; wait--) {
                if (actor.moveTimer > 0) {
                    actor.continueStep();
                }
                GameEngine.instance.updateCamera();
                GameEngine.instance.render();
                TitleScreen.sleep(33);
            }
        }
    }
}
