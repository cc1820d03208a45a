package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every script event: the event type that EventTrigger.executeActions dispatches on, and
 * the helpers the events share (path buffer, buffer fill, fades and the full-screen picture).
 */
class BaseEvent {
    int type;
    static StringBuffer pathBuffer = new StringBuffer();
    private static Image picture;

    /**
     * Runs this event on its own, as a list of one, through a trigger of type 0.
     */
    void run() {
        EventTrigger trigger = new EventTrigger((byte) 0, (short) -1);
        trigger.actions.addElement(this);
        trigger.runIfReady();
    }

    static void fillInt(int[] buffer, int argb) {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = argb;
        }
    }

    /**
     * Fades the world out to black in the given number of steps.
     */
    static void beginTransition(int steps) {
        for (int i = 1; i <= steps; i++) {
            // Four steps give alphas 63, 127, 191 and 255, ending fully black. Zero steps draw
            // nothing.
            fadeStep(i * 255 / steps);
        }
    }

    /**
     * Fades the world in from black in the given number of steps.
     */
    static void endTransition(int steps) {
        for (int i = steps - 1; i >= 0; i--) {
            // This runs in reverse: 191, 127, 63 and 0 for four steps, ending with the world
            // uncovered.
            fadeStep(i * 255 / steps);
        }
    }

    private static void fadeStep(int alpha) {
        GameEngine.instance.drawWorld();
        veil(alpha << 24);
        GameEngine.instance.flush();
        TitleScreen.sleep(30);
    }

    /**
     * Draws one colour, with its alpha, over the whole play area.
     */
    private static void veil(int argb) {
        int[] row = new int[TitleScreen.screenWidth];
        fillInt(row, argb);
        // A scan length of 0 makes drawRGB repeat the one row on every line of the area. One row
        // of screenWidth ints therefore covers the whole play area.
        GameEngine.instance.graphics.drawRGB(row, 0, 0, TitleScreen.offsetX, TitleScreen.offsetY,
                TitleScreen.screenWidth, TitleScreen.screenHeight, true);
    }

    static void loadImage(String path) {
        picture = TitleScreen.loadImage(path);
    }

    /**
     * Shows the picture that loadImage read, centred on black, until a key is pressed, then veils
     * it with argb over the given steps.
     */
    static void showImage(int steps, int argb) {
        Graphics g = GameEngine.instance.graphics;
        TitleScreen.fillScreen(g, 0);
        g.drawImage(picture, TitleScreen.offsetX + TitleScreen.screenWidth / 2,
                TitleScreen.offsetY + TitleScreen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        GameEngine.instance.flush();
        GameEngine.instance.flushScreen();
        while (GameEngine.instance.getKeys() == 0) {
            TitleScreen.sleep(50);
        }
        for (int i = 0; i < steps; i++) {
            // The same translucent colour is laid again each step, so the veil grows denser.
            veil(argb);
            GameEngine.instance.flush();
            TitleScreen.sleep(50);
        }
        // Dropped so the picture can be collected.
        picture = null;
        GameEngine.instance.flushScreen();
    }
}
