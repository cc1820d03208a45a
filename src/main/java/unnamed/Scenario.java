package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One step of a move route (map opcode 107), one byte: 0 to 3 step up, down, left or right, 4 to
 * 7 turn that way, 8 wait.
 */
final class Scenario {
    byte code;

    Scenario(DataInputStream in) {
        try {
            // If the read fails, code stays 0, which is a step up.
            code = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
