package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * One NPC of a map (map opcodes 100 to 101): its id, its actor and its triggers. It reads its id
 * and tile from the map stream: i32 id, u8 column, u8 row.
 */
final class Entry {
    int id;
    Actor actor;
    Vector triggers = new Vector();
    byte lastStamp = -1;

    Entry(MapLoader map) {
        // The actor is made before the read. If the read fails, id stays 0 and placeOnTile is not
        // called.
        actor = new Actor(map, "");
        try {
            id = GameEngine.instance.textStream.readInt();
            // Java evaluates arguments left to right, so the column byte is read before the row
            // byte, as in the stream.
            actor.placeOnTile(GameEngine.instance.textStream.readByte(), GameEngine.instance.textStream.readByte());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last trigger whose conditions hold is the active one: it gives the actor its looks and
     * route, moves it on by a tick and, when activation is allowed, may run its actions.
     */
    final void update(boolean allowActivation) {
        // Walked from the end, so the last trigger whose conditions hold wins and no trigger
        // before it runs.
        for (int i = triggers.size() - 1; i >= 0; i--) {
            if (((EventTrigger) triggers.elementAt(i)).trigger(allowActivation)) {
                return;
            }
        }
    }
}
