package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Collections;

import org.junit.Test;

/**
 * 退出 shows the confirm prompt; F2 there goes back to the menu (as the code does), F1
 * shows the second screen, where F2 quits (F1 in ExitPortalTest).
 */
public class ExitTest {
    Host h;

    /**
     * Without the portal, F2 quits on the second screen, after an F2 round trip from the prompt
     * back to the menu.
     */
    boolean portal() { return false; }

    @Test
    public void confirmsAndQuits() throws Exception {
        h = Host.atMenu(false);
        h.choose(6);
        assertTrue("prompt", Host.waitFor(screen(0), 15000));
        if (!portal()) {
            assertTrue("back at the menu", h.hold(Host.SOFT2, h.backAtMenu(), 15000));
            // The cursor is still on item 6. Hold 300 ms, as in choose, because the item waits for
            // the release.
            h.tap(Host.FIRE, 300);
            assertTrue("prompt again", Host.waitFor(screen(0), 15000));
        }
        assertTrue("second screen", h.hold(Host.SOFT1, screen(Host.LAST), 15000));
        // Soft keys are held, not tapped: the screen polls them, and they arrive only as press and
        // release.
        assertTrue("quit", h.hold(portal() ? Host.SOFT1 : Host.SOFT2, new Host.Until() {
            public boolean ok() throws Exception { return h.quit(); }
        }, 15000));
        // Quitting with F2 must request no URL; F1 must request exactly one.
        assertEquals(portal() ? Collections.singletonList("http://games.example/portal") : Collections.emptyList(), h.urls);
    }

    /** A black screen whose middle shows rgb (the prompt: black) and white text. */
    Host.Until screen(final int rgb) {
        return new Host.Until() {
            public boolean ok() {
                BufferedImage f = h.frame();
                // The corner must be black and the middle the given colour. Text is smoothed and
                // not pure white, so any pixel with all three channels at 0x80 or more counts.
                if ((f.getRGB(235, 310) & 0xFFFFFF) != 0 || (f.getRGB(30, 250) & 0xFFFFFF) != rgb) return false;
                for (int y = 100; y < 200; y++)
                    for (int x = 90; x < 150; x++)
                        if ((f.getRGB(x, y) & 0x808080) == 0x808080) return true; // smoothed text
                return false;
            }
        };
    }
}
