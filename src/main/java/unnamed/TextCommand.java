package unnamed;

import java.util.Vector;

/**
 * Event type 37: a two-way branch. Declarations only until the issue "The world" lands.
 */
final class TextCommand extends BaseEvent {
    TextCommand(Vector thenList, Vector elseList, int first, int second, byte kind) {
        this.type = 37;
    }

    TextCommand(Vector thenList, Vector elseList, int first, byte kind) {
        this.type = 37;
    }

    TextCommand(Vector thenList, Vector elseList, String first, String second, byte kind) {
        this.type = 37;
    }

    final void apply(EventTrigger trigger) {
    }
}
