package current;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 帮助 (coloured list) and 关于 (plain list) scroll with UP/DOWN; F2 leaves. */
public class ListsTest {
    Host h;

    @Test
    public void helpAndAboutScrollAndLeave() throws Exception {
        h = Host.atMenu(false);
        // Items 4 and 5 are the help list and the about list.
        for (int item = 4; item <= 5; item++) {
            h.choose(item);
            // At the top only the down arrow shows. Each check samples 3 px below the arrow's top.
            assertTrue("top: down arrow only", arrow(296, true) && arrow(30, false));
            h.tap(Host.DOWN, 0);
            assertTrue("scrolled: up arrow", arrow(30, true));
            h.tap(Host.UP, 0);
            // Up to three more taps until the up arrow hides, because one tap may scroll twice.
            for (int i = 0; i < 3 && !arrow(30, false); i++) h.tap(Host.UP, 0); // a tap may count twice
            assertTrue("back at the top", arrow(30, false) && arrow(296, true));
            assertTrue("back at the menu", h.hold(Host.SOFT2, h.backAtMenu(), 15000));
        }
    }

    /** Waits until the list's backdrop shows (or hides) the arrow at y 27 (up) or 293 (down). */
    boolean arrow(final int y, final boolean shown) throws Exception {
        return Host.waitFor(new Host.Until() {
            // The backdrop colour in the corner proves the list, not the menu, is painted.
            public boolean ok() { return h.pixel(235, 310) == Host.BACKDROP && (h.pixel(188, y) == Host.ARROW) == shown; }
        }, 3000);
    }
}
