package unnamed;

import java.util.Vector;

/**
 * One NPC of a map: its actor and its triggers. Declarations only until the issue "The world"
 * lands.
 */
final class Entry {
    int id;
    Actor actor;
    Vector triggers = new Vector();
    byte lastStamp;

    Entry(MapLoader map) {
    }

    final void update(boolean allowActivation) {
    }
}
