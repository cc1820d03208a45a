package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fields read in fixed order: int, three bytes, two booleans.
 */
public final class SaveRecord extends BaseEvent {

    int count;
    byte kind;
    byte state;
    byte slot;

    boolean visible;
    boolean locked;

    SaveRecord(DataInputStream stream) {
        super.timer = 0;

        try {
            count = stream.readInt();
            kind = stream.readByte();
            state = stream.readByte();
            slot = stream.readByte();
            visible = stream.readBoolean();
            locked = stream.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
