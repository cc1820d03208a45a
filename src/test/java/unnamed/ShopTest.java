package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import current.Host;
import current.Inventory;
import current.RPGMIDlet;

/** Buying one and several, refusals for money and for the stack, selling some and all. */
public class ShopTest {
    World w;

    /** The buy or sell screen of the merchant is up. */
    void open(int mode) throws Exception {
        // Mode counts the DOWN presses from the first entry: 0 buys, 1 sells.
        w.until("showMenu");
        for (int i = 0; i < mode; i++) {
            w.host.tap(Host.DOWN, 0);
            Thread.sleep(250);
        }
        Thread.sleep(200);
        w.host.tap(Host.FIRE, 0);
        assertTrue(Host.waitFor(new Host.Until() {
            // This colour at (230, 300) marks the buy or sell screen as painted.
            public boolean ok() { return w.host.pixel(230, 300) == 0xE1D7B9; }
        }, 10000));
    }

    void keys(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            w.host.tap(key, 0);
            Thread.sleep(200);
        }
    }

    /** The confirmation's cursor is on yes (or, with no set, on no). */
    Host.Until cursorOn(final boolean yes) {
        return new Host.Until() {
            // The orange cursor sits at x 72 on yes and at x 114 on no, at y 181.
            public boolean ok() { return w.host.pixel(yes ? 72 : 114, 181) == 0xFF7800; }
        };
    }

    /** FIRE, then yes (LEFT) and FIRE on the confirmation; a key that went astray is sent again. */
    void deal() throws Exception {
        keys(Host.FIRE, 1);
        // FIRE is sent again, up to three more times, until the confirmation shows with its cursor
        // on no.
        for (int i = 0; i < 3 && !Host.waitFor(cursorOn(false), 1000); i++) keys(Host.FIRE, 1);
        keys(Host.LEFT, 1);
        for (int i = 0; i < 3 && !Host.waitFor(cursorOn(true), 1000); i++) keys(Host.LEFT, 1);
        // FIRE is sent again while the cursor still sits on yes. Once it is gone the deal is done.
        for (int i = 0; i < 3 && Host.waitFor(cursorOn(true), 300); i++) keys(Host.FIRE, 1);
        // a key ends the message that the last item was sold
        for (int i = 0; i < 40 && (w.inside("runBuy") || w.inside("runSell")); i++) {
            w.host.tap(World.KEY, 120);
            Thread.sleep(250);
        }
        assertFalse(w.inside("runBuy") || w.inside("runSell"));
        Thread.sleep(200);
    }

    /** The buy command of the map, found in its event lists and in those of their choices. */
    static MenuCommand buyCommand() throws Exception {
        // The list grows while it is scanned, so choices nested inside choices are searched too.
        Vector lists = new Vector();
        for (int i = 0; i < GameEngine.instance.tileMap.entries.size(); i++) {
            Vector triggers = ((Entry) GameEngine.instance.tileMap.entries.elementAt(i)).triggers;
            for (int j = 0; j < triggers.size(); j++) lists.addElement(((EventTrigger) triggers.elementAt(j)).actions);
        }
        for (int i = 0; i < lists.size(); i++) {
            Vector actions = (Vector) lists.elementAt(i);
            for (int j = 0; j < actions.size(); j++) {
                Object a = actions.elementAt(j);
                if (a instanceof MenuCommand && ((MenuCommand) a).mode == 1) return (MenuCommand) a;
                if (a instanceof ChoiceMenu) {
                    Vector[] options = (Vector[]) Host.field(ChoiceMenu.class, a, "options");
                    for (int k = 0; k < options.length; k++) if (options[k] != null) lists.addElement(options[k]);
                }
            }
        }
        return null;
    }

    @Test
    public void buyAndSell() throws Exception {
        w = new World();
        Inventory inventory = RPGMIDlet.instance.inventory;
        inventory.addGold(70);
        // Found before walking and kept, so its price can be changed at the end.
        MenuCommand buy = buyCommand();
        w.walk(Host.RIGHT, 3);
        w.walk(Host.UP, 7);
        open(0);
        // the sword: 格雷 (job 3) may wear it and sees +5 attack, 莉娜 (job 2) sees nothing, 艾伦 wears it
        keys(Host.DOWN, 2);
        assertEquals(0x14A014, w.host.pixel(168, 30));
        assertTrue(w.host.pixel(108, 30) != 0x14A014);
        assertEquals(0xF0C800, w.host.pixel(45, 30));

        // one herb, then three; the quantity stays within 0 and 9
        keys(Host.UP, 2);
        // A quantity of 1 at 10 gold: 70 to 60.
        keys(Host.RIGHT, 1);
        deal();
        assertEquals(1, inventory.findEntry(101)[1]);
        assertEquals(60, inventory.getGold());
        // The quantity stays at 1, so two more make 3: 30 gold, 60 to 30.
        keys(Host.RIGHT, 2);
        deal();
        assertEquals(4, inventory.findEntry(101)[1]);
        assertEquals(30, inventory.getGold());
        // Twelve presses each way pin the quantity at its bounds, 0 and 9.
        keys(Host.LEFT, 12);
        keys(Host.FIRE, 1);
        keys(Host.RIGHT, 12);
        // nine cost 90: refused
        deal();
        assertEquals(4, inventory.findEntry(101)[1]);
        assertEquals(30, inventory.getGold());
        // with the gold, only five fit under the stack limit of nine, and only five are paid
        inventory.addGold(100);
        deal();
        assertEquals(9, inventory.findEntry(101)[1]);
        assertEquals(80, inventory.getGold());
        // With a full stack nothing is bought and nothing is paid.
        deal();
        assertEquals(9, inventory.findEntry(101)[1]);
        assertEquals(80, inventory.getGold());
        // F2 is held until the map is idle, which closes the shop.
        w.host.hold(Host.SOFT2, new Host.Until() {
            public boolean ok() { return w.idle(); }
        }, 10000);
        w.waitIdle();

        // sell two herbs, then the other seven: the list is empty and the shop closes
        open(1);
        // Two herbs sell for 10 each: 80 to 100.
        keys(Host.RIGHT, 2);
        deal();
        assertEquals(7, inventory.findEntry(101)[1]);
        assertEquals(100, inventory.getGold());
        // Nine presses stop at the 7 held: 100 + 70 = 170.
        keys(Host.RIGHT, 9);
        deal();
        assertNull(inventory.findEntry(101));
        assertEquals(170, inventory.getGold());
        w.waitIdle();

        // a shop that doubles its prices charges the doubled price
        buy.priceMultiplier = 2;
        open(0);
        keys(Host.RIGHT, 1);
        deal();
        assertEquals(150, inventory.getGold());
    }
}
