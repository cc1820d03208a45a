package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A battle run on the calling thread. Declarations only until the issue "Battles" lands.
 */
public final class Battle {
    public static Battle current;
    static boolean active;
    public int time;
    boolean won;
    boolean fled;

    Battle(GameCanvas canvas, Graphics graphics, int[] enemyIds) {
    }

    Battle(GameCanvas canvas, Graphics graphics, int[] ids, int[] xs, int[] ys) {
    }

    final void run() {
        won = true;
    }

    final void pause() {
    }
}
