package unnamed;

import java.io.DataInputStream;

/**
 * One step of a move route. Declarations only until the issue "The world" lands.
 */
final class Scenario {
    Scenario(DataInputStream in) {
    }
}
