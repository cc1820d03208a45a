package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import current.Host;
import current.Inventory;
import current.PartyMember;
import current.RPGMIDlet;
import current.Squad;

/** The in-game menu that F2 opens on the map, entry by entry, driven with keys. */
public class MenuTest {
    /**
     * One world is shared by every test. Each test leaves the menu closed and restores what it
     * changed, so the others start from the shipped party.
     */
    static World w;
    static Host host;

    @BeforeClass
    public static void start() throws Exception {
        w = new World();
        host = w.host;
    }

    /** A fresh inventory with one of each item, then F2 until the menu is painted. */
    static Inventory open(int... items) throws Exception {
        // A new inventory, so each test sees only the items it asked for.
        Inventory inventory = RPGMIDlet.instance.inventory = new Inventory();
        for (int id : items) inventory.addItem(id, 1);
        // F2 is held until the menu is both running and painted in its background colour. The
        // pause lets it settle before the first key.
        assertTrue("menu", host.hold(Host.SOFT2, new Host.Until() {
            public boolean ok() { return w.inside("show") && host.pixel(5, 5) == 0x1C2C58; }
        }, 5000));
        Thread.sleep(200);
        return inventory;
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            host.tap(code, 0);
            // Each tap is given time to be handled before the next one.
            Thread.sleep(250);
        }
    }

    /** F2 back over the lists, then F2 on the commands until the map goes on. */
    static void close(int lists) throws Exception {
        // Every open list takes its own F2 before the commands close the menu.
        for (int i = 0; i < lists; i++) {
            host.tap(Host.SOFT2, 300);
            Thread.sleep(200);
        }
        assertTrue("closed", host.hold(Host.SOFT2, new Host.Until() {
            public boolean ok() { return !w.inside("show"); }
        }, 5000));
        w.waitIdle();
    }

    static PartyMember member(int i) {
        return (PartyMember) RPGMIDlet.instance.squad.members.elementAt(i);
    }

    /** Whether text of that colour is in the box at the bottom. */
    static boolean bottomShows(int rgb) {
        BufferedImage frame = host.frame();
        // The bottom box spans x 6 to 233 and y 278 to 313.
        for (int x = 6; x < 234; x++) {
            for (int y = 278; y < 314; y++) {
                // The mask drops the alpha byte so only the RGB value is compared.
                if ((frame.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
            }
        }
        return false;
    }

    @Test
    public void partyPicksTheActiveMembersAtMostThree() throws Exception {
        Squad squad = RPGMIDlet.instance.squad;
        PartyMember extra = new PartyMember() {{ id = 1001004; name = "新人"; }};
        squad.members.addElement(extra);
        open();
        keys(Host.FIRE, Host.UP, Host.FIRE); // 队伍, the fourth member: no room
        assertFalse(extra.isActive());
        assertEquals(3, squad.active.size());
        keys(Host.DOWN, Host.FIRE); // 艾伦 leaves the active party
        assertEquals(2, squad.active.size());
        keys(Host.UP, Host.FIRE); // the fourth member joins it
        assertTrue(squad.active.contains(extra));
        assertEquals(3, squad.active.size());
        close(1);
        // Removes the extra member and makes 艾伦 active again for the other tests.
        squad.removeMember(4);
        squad.activate(1001001);
    }

    @Test
    public void itemsSortedByCategoryAndAHerbUsedUp() throws Exception {
        PartyMember allen = member(0);
        // HP 5, so the herb's 50 gives 55, below the maximum of 100.
        allen.setHp(5);
        Inventory inventory = open(203, 101);
        keys(Host.DOWN, Host.FIRE); // 物品: the consumable first
        assertEquals(101, ((int[]) inventory.getEntries().elementAt(0))[0]);
        keys(Host.FIRE, Host.FIRE); // 药草 on 艾伦: 50 HP
        assertEquals(55, allen.getHp());
        // The last herb used removes the entry altogether, rather than leaving a count of 0.
        assertNull(inventory.findEntry(101));
        close(1);
    }

    @Test
    public void equipmentAllowedByJobWithItsStatChange() throws Exception {
        PartyMember allen = member(0);
        Inventory inventory = open(205, 203);
        // 装备, 艾伦, 饰品: the 护身符 is for job 2, so only taking off is offered
        keys(Host.DOWN, Host.DOWN, Host.FIRE, Host.FIRE, Host.UP, Host.FIRE, Host.DOWN, Host.FIRE);
        assertEquals(0, allen.accessoryId());
        assertNotNull(inventory.findEntry(205));
        keys(Host.UP, Host.FIRE, Host.DOWN); // 头盔, 皮帽: defense 12 to 14 in green
        assertTrue(bottomShows(0x50E050));
        keys(Host.FIRE);
        assertEquals(203, allen.helmetId());
        assertNull(inventory.findEntry(203));
        // The 皮帽 adds 2: 12 to 14.
        assertEquals(14, allen.getDefense());
        keys(Host.UP, Host.UP, Host.FIRE); // 武器, 卸下: attack 67 to 62 in red
        assertTrue(bottomShows(0xFF5050));
        keys(Host.FIRE);
        assertEquals(0, allen.weaponId());
        // Taking the weapon off puts item 201 back in the inventory.
        assertNotNull(inventory.findEntry(201));
        // Without the sword's 5, attack goes from 67 to 62.
        assertEquals(62, allen.getAttack());
        close(2);
    }

    @Test
    public void leavingTheGameGoesBackToTheTitle() throws Exception {
        open();
        keys(Host.UP, Host.FIRE); // 结束游戏
        assertTrue(Host.waitFor(new Host.Until() {
            public boolean ok() { return w.inside("runMenu"); }
        }, 5000));
        keys(Host.LEFT, Host.FIRE);
        assertTrue(Host.waitFor(host.backAtMenu(), 20000));
        assertNull(GameEngine.instance);
        // A new game, so the tests after this one have a map again.
        w.begin();
    }

    @Test
    public void softKeyClosesTheMenuAndTheMapGoesOn() throws Exception {
        open();
        close(0);
        int col = World.hero().col;
        w.step(Host.LEFT);
        assertEquals(col - 1, World.hero().col);
    }
}
