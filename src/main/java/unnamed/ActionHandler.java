package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Event type 9: a move route run as an event. Declarations only until the issue "The world" lands.
 */
final class ActionHandler extends BaseEvent {
    ActionHandler(Vector scenarios, DataInputStream in) {
        this.type = 9;
    }

    final void run() {
    }
}
