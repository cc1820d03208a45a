/*
 * Reads, in fixed order, an int map number, bytes for x, y and direction, then two flags. The type
 * is set to 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SaveRecord extends BaseEvent {

    int mapNumber;
    byte x;
    byte y;
    byte direction;

    boolean changeMusic;
    boolean withFade;

    SaveRecord(DataInputStream stream) {
        super.type = 0;

        // If reading fails partway, the trace is printed and unread fields keep 0 or false.
        try {
            mapNumber = stream.readInt();
            x = stream.readByte();
            y = stream.readByte();
            direction = stream.readByte();
            changeMusic = stream.readBoolean();
            withFade = stream.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
