package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import current.Host;
import current.Inventory;
import current.MemberFactory;
import current.PartyMember;
import current.RPGMIDlet;
import current.Squad;
import current.StateEffect;

/**
 * Battles of the three shipped members (艾伦 speed 10, 莉娜 9, 格雷 8) on the title screen's canvas,
 * driven by keys. Every roll is fixed: with roll r each percentage roll comes out r + 1 and each
 * pick of one of n units the (r % n)-th, so roll 0 hits (and criticals) and roll 99 misses.
 */
public class BattleTest {
    /**
     * Static: one host for the whole class, and one JVM per class because the game keeps static
     * state.
     */
    static Host h;
    static TitleScreen canvas;
    static Graphics g;
    static int roll;
    Battle b;
    Thread thread;
    PartyMember allen, lina, gray;

    @BeforeClass
    public static void start() throws Exception {
        h = new Host("current.RPGMIDlet");
        // Battles draw on the title screen's canvas and graphics, read from private fields.
        canvas = (TitleScreen) Host.field(RPGMIDlet.class, RPGMIDlet.instance, "titleScreen");
        g = (Graphics) Host.field(TitleScreen.class, canvas, "graphics");
        // Made current so that key events reach this canvas.
        Display.getDisplay(RPGMIDlet.instance).setCurrent(canvas);
        until(new Host.Until() {
            public boolean ok() { return h.current() == canvas; }
        });
        // Every nextInt gives roll << 16, so outcomes depend only on the roll each test sets.
        Rng.random = new Random() {
            public int nextInt() { return roll << 16; }
        };
    }

    @Before
    public void newParty() {
        // A new squad and inventory per test, so HP, MP, items and gold never carry over.
        RPGMIDlet.instance.squad = new Squad();
        RPGMIDlet.instance.inventory = new Inventory();
        // Ids 1001001 to 1001003 give 艾伦, 莉娜 and 格雷, in that order.
        for (int id = 1001001; id <= 1001003; id++) {
            RPGMIDlet.instance.squad.active.addElement(new MemberFactory().create(id));
        }
        allen = (PartyMember) RPGMIDlet.instance.squad.active.elementAt(0);
        lina = (PartyMember) RPGMIDlet.instance.squad.active.elementAt(1);
        gray = (PartyMember) RPGMIDlet.instance.squad.active.elementAt(2);
    }

    /** Attack, skill (MP cost) and item each work; no enemy left is a win with its rewards. */
    @Test
    public void commandsWinTheBattle() throws Exception {
        roll = 0;
        // 格雷 at 1 HP, so the herb's 50 shows as 51.
        gray.setHp(1);
        // One herb, item 101. After it is used there is no entry left.
        RPGMIDlet.instance.inventory.addItem(101, 1);
        fight(1);
        command(0, 1); // 火球 on the slime: 47 of its 70 HP, and stunned
        pick(0);
        target(0);
        until(new Host.Until() {
            // Waits until the slime is drawn again before the next command.
            public boolean ok() { return h.pixel(60, 44) == 0x50C878; } // the slime's sprite
        });
        command(1, 2); // 药草 on 格雷
        pick(0);
        target(2);
        command(2, 0); // the attack that ends it
        target(0);
        end();
        assertTrue(b.won);
        assertFalse(b.fled);
        // 火球 cost 4 of 艾伦's 8 MP.
        assertEquals(8 - 4, allen.getMp());
        assertEquals(1 + 50, gray.getHp());
        assertNull(RPGMIDlet.instance.inventory.findEntry(101));
        assertEquals(1, RPGMIDlet.instance.inventory.findEntry(102)[1]); // the slime's drop
        // The win's gold, starting from the new inventory's 0.
        assertEquals(5, RPGMIDlet.instance.inventory.getGold());
        assertEquals(16, lina.getExp());
    }

    /** The experience of a win raises a level when it is enough. */
    @Test
    public void winningRaisesALevel() throws Exception {
        roll = 0;
        // 90 plus the win's 16 is 106. Level 2 takes 100, so 6 is left over.
        allen.setExp(90);
        fight(1);
        for (int m = 0; m < 3; m++) {
            command(m, 0);
            target(0);
        }
        end();
        assertEquals(2, allen.getLevel());
        assertEquals(90 + 16 - 100, allen.getExp());
        assertTrue(b.log.contains("艾伦升级了！"));
    }

    /** Turn order by speed, a stunned unit loses its turn, silence stops skills, and fleeing. */
    @Test
    public void turnOrderStunSilenceAndFlee() throws Exception {
        // Roll 99 misses everything, so no HP changes until the flee.
        roll = 99;
        // The thread is not started yet, so order and states are set up first.
        b = new Battle(canvas, g, new int[] {2});
        // the bat has speed 14
        assertArrayEquals(new Actor2[] {b.enemies[0], b.party[0], b.party[1], b.party[2]}, b.order());
        // State 3 silences 艾伦 and state 1 stuns the bat, as the asserts after turn 1 show.
        StateEffect.applyStates(b.party[0], null, null, new int[] {3}, null);
        StateEffect.applyStates(b.enemies[0], null, null, new int[] {1}, null);
        go();
        // 艾伦's skill is refused for silence, and he chooses again in the loop below.
        command(0, 1);
        until(new Host.Until() {
            public boolean ok() { return b.message.indexOf("沉默") >= 0; }
        });
        for (int m = 0; m < 3; m++) {
            command(m, 0);
            target(0);
        }
        // turn 2: the stunned bat lost turn 1 (its seal costs 5 MP) and is free again; all missed
        until(choosing(0));
        assertEquals(2, b.time);
        assertFalse(StateEffect.hasStun(b.enemies[0].states));
        assertTrue(StateEffect.hasSilence(b.party[0].states));
        assertEquals(10, b.enemies[0].actor.getMp());
        assertEquals(100, allen.getHp());
        // Command 3 is flee.
        command(0, 3);
        // the flee failed (chance 25%), the bat missed; turn 3 it works
        until(choosing(0));
        assertEquals(3, b.time);
        // Roll 0 makes the second flee succeed.
        roll = 0;
        command(0, 3);
        end();
        assertTrue(b.fled);
        assertFalse(b.won);
    }

    /** No member with HP left is a defeat; an encounter row brings its count of its enemy. */
    @Test
    public void losingEndsTheBattle() throws Exception {
        roll = 0;
        // Null canvas and graphics are enough to build one; two rows give two enemies here.
        assertEquals(2, new Battle(null, null, new int[] {1, 2}, new int[] {2, 1}, new int[] {-1, -1}).enemies.length);
        allen.setHp(1);
        // Only 艾伦 can act; once he falls, no member has HP left.
        lina.setHp(0);
        gray.setHp(0);
        fight(3);
        command(0, 0);
        target(0);
        end();
        assertFalse(b.won);
        assertFalse(b.fled);
        assertEquals(240 - 62, b.enemies[0].actor.getHp());
        assertEquals(0, allen.getHp());
    }

    void fight(int enemy) {
        b = new Battle(canvas, g, new int[] {enemy});
        go();
    }

    void go() {
        // The battle loop runs on its own thread while the test sends keys and waits on its
        // fields.
        thread = new Thread() {
            public void run() { b.run(); }
        };
        thread.start();
    }

    static void until(Host.Until until) throws Exception {
        assertTrue(Host.waitFor(until, 15000));
    }

    Host.Until choosing(final int m) {
        return new Host.Until() {
            // Member m is choosing, in the command list, with the cursor at the top.
            public boolean ok() { return b.choosing == b.party[m] && b.rows == Battle.COMMANDS && b.cursor == 0; }
        };
    }

    /** Member m's command i. */
    void command(int m, int i) throws Exception {
        until(choosing(m));
        down(i);
        h.tap(Host.FIRE, 0);
    }

    /** Row i of the skill or item list. */
    void pick(int i) throws Exception {
        until(new Host.Until() {
            public boolean ok() { return b.rows != Battle.COMMANDS; }
        });
        down(i);
        h.tap(Host.FIRE, 0);
    }

    /** The i-th unit that can be aimed at. */
    void target(int i) throws Exception {
        until(new Host.Until() {
            public boolean ok() { return b.aim != null; }
        });
        down(i);
        h.tap(Host.FIRE, 0);
    }

    void down(int n) throws Exception {
        for (int k = 0; k < n; k++) {
            // Each DOWN must move the cursor or the aim before the next one, because a tap can be
            // read twice or late.
            final int cursor = b.cursor;
            final Actor2 aim = b.aim;
            h.tap(Host.DOWN, 0);
            until(new Host.Until() {
                public boolean ok() { return b.cursor != cursor || b.aim != aim; }
            });
        }
    }

    /** Keys through the result lines until the battle is over. */
    void end() throws Exception {
        // Up to 100 FIRE taps, 300 ms apart, about 30 s in all.
        for (int i = 0; i < 100 && thread.isAlive(); i++) {
            h.tap(Host.FIRE, 0);
            thread.join(300);
        }
        assertFalse(thread.isAlive());
    }
}
