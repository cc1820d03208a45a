package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The in-game menu. Declarations only until the issue "The in-game menu" lands.
 */
final class MenuScreen {
    BaseEvent baseEvent;

    MenuScreen(GameCanvas canvas, Graphics graphics) {
    }

    final void show() {
    }
}
