package unnamed;

/**
 * Holds the flag that a new game or a load resets.
 */
final class InfoTable {
    /**
     * Static, so it holds across screens until a new game or a load resets it.
     */
    static boolean visible;
}
