package unnamed;

import java.util.Random;

/**
 * The one random source of the game, and the battle origin that AnimPlayer draws from.
 */
public final class Rng {
    /**
     * Shared and public, so every draw advances one sequence.
     */
    public static Random random = new Random();
    static int originX;
    static int originY;
}
