package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The start: asks on the two soft keys whether to play sound, then shows the title screen and
 * starts its thread.
 */
public final class Config extends Canvas {
    public static boolean soundEnabled;
    private Display display;
    private TitleScreen screen;
    private Thread thread;
    private int yesKey;
    private int noKey;
    private int width;
    private int height;

    public Config(MIDlet midlet, TitleScreen screen, Thread thread, int yesKey, int noKey,
                  int width, int height, String audioType) {
        this.display = Display.getDisplay(midlet);
        this.screen = screen;
        this.thread = thread;
        this.yesKey = yesKey;
        this.noKey = noKey;
        this.width = width;
        this.height = height;
        // Full screen, so the two answers drawn at the bottom corners are not covered.
        setFullScreenMode(true);
        display.setCurrent(this);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawString("是否开启声音？", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 5, height, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", width - 5, height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Only the two soft keys answer, and only the first answer counts.
     */
    protected final void keyPressed(int key) {
        if (thread != null && (key == yesKey || key == noKey)) {
            soundEnabled = key == yesKey;
            display.setCurrent(screen);
            // The game thread starts only here, after soundEnabled is set.
            thread.start();
            // Cleared so a later press cannot start the thread again; a second start would throw
            // IllegalThreadStateException.
            thread = null;
        }
    }
}
