package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import unnamed.OptionsMenu;

/** 设置 toggles music (ON/OFF label), changes the volume, leaves to the menu. */
public class OptionsTest {
    Host h;

    @Test
    public void togglesMusicAndVolumeThenLeaves() throws Exception {
        // Sound off: with a player, MicroEmulator's VolumeControl reads back 0 whatever is set.
        h = Host.atMenu(false);
        h.choose(3);
        assertTrue("options row 0", row(0));
        // Ink count of the OFF label, the baseline for the narrower ON label.
        final int off = ink();
        // F2 at the sound prompt left both flags off.
        assertTrue(!OptionsMenu.musicOn && !OptionsMenu.soundOn);

        // FIRE on row 0 turns music and sound on together.
        h.tap(Host.FIRE, 0);
        assertTrue("ON label (narrower than OFF)", Host.waitFor(new Host.Until() {
            public boolean ok() { return OptionsMenu.musicOn && OptionsMenu.soundOn && ink() < off; }
        }, 10000));

        step(1);
        final int level = volume();
        h.tap(Host.LEFT, 0);
        assertTrue("volume down", Host.waitFor(new Host.Until() {
            public boolean ok() throws Exception { return volume() < level; }
        }, 10000));
        // Taken after the drop, so the RIGHT check needs a real rise.
        final int lower = volume();
        h.tap(Host.RIGHT, 0);
        assertTrue("volume up", Host.waitFor(new Host.Until() {
            public boolean ok() throws Exception { return volume() > lower; }
        }, 10000));

        step(2);
        // FIRE on row 2 leaves the options screen.
        h.tap(Host.FIRE, 0);
        assertTrue("back at the menu", Host.waitFor(h.backAtMenu(), 15000));
        // The cursor is still on item 3, the options item, so one DOWN gives 4.
        h.menuStep(Host.DOWN);
        assertEquals(4, h.menuIndex());
    }

    int volume() throws Exception { return ((Integer) Host.field(OptionsMenu.class, null, "volumeLevel")).intValue(); }

    /** True once the options cursor bar is painted on row r (rows at y 69, 87, 105). */
    boolean row(final int r) throws Exception {
        return Host.waitFor(new Host.Until() {
            // Rows start at y 69 and are 18 apart, sampled 8 px in: row 2 is y 113.
            public boolean ok() { return h.pixel(5, 77 + 18 * r) == Host.OPTION_CURSOR; }
        }, 3000);
    }

    /** DOWN until the cursor is on row r: a tap can land on a read and count twice. */
    void step(int r) throws Exception {
        for (int i = 0; i < 6; i++) {
            h.tap(Host.DOWN, 0);
            if (row(r)) return;
        }
        // Fails after six taps that never reached row r.
        assertTrue("options row " + r, false);
    }

    /** Dark (text) pixels of the ON/OFF label at x 115, y 69 on the cursor bar. */
    int ink() {
        BufferedImage f = h.frame();
        int n = 0;
        for (int x = 112; x < 180; x++)
            for (int y = 69; y < 85; y++)
                if ((f.getRGB(x, y) & 0xFF) < 0xA0) n++;
        return n;
    }
}
