/*
 * Checks low-level world rules on one running game, started in start: trigger conditions, subtypes
 * of the branch command, the hero's collision test and the variable event's operations. Triggers
 * and events are built straight from byte streams, in the layout the map data uses. Each test sets
 * data.switches, data.variables or entry flags on the shared game before it checks, and its
 * changes remain, for instance the member that branchSubTypes removes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import current.RPGMIDlet;

/** The rules the world rests on: trigger conditions, branches, collision, variable operations. */
public class WorldRulesTest {
    static World w;
    static AnimationTable data;

    @BeforeClass
    public static void start() throws Exception {
        w = new World();
        data = GameEngine.instance.gameData;
    }

    /**
     * Writes the ints big-endian into a stream, which ScenarioEvent then reads as its parameters.
     */
    static DataInputStream ints(int... values) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        for (int v : values) out.writeInt(v);
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /** A trigger as the map stream holds it, owned by a new entry 4 at 1,2. */
    static EventTrigger trigger(int switchId, int secondSwitch, int variable, int value, int bit) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // Entry id 4, column 1, row 2, a boolean and a byte, then the trigger's switch, second
        // switch, variable, value and entry bit, as shorts and a final byte.
        out.writeInt(4);
        out.writeByte(1);
        out.writeByte(2);
        out.writeBoolean(false);
        out.writeByte(-1);
        out.writeShort(switchId);
        out.writeShort(secondSwitch);
        out.writeShort(variable);
        out.writeShort(value);
        out.writeByte(bit);
        // The Entry and EventTrigger constructors are built while this stream is installed as
        // textStream; it is cleared afterwards so nothing else reads it.
        GameEngine.instance.textStream = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        Entry entry = new Entry(GameEngine.instance.tileMap);
        EventTrigger t = new EventTrigger(entry, null);
        GameEngine.instance.textStream = null;
        return t;
    }

    @Test
    public void triggerConditions() throws Exception {
        // With -1 for both switches, the variable and the bit, no condition applies, and the
        // trigger fires.
        assertTrue(trigger(-1, -1, -1, 0, -1).trigger(false));
        EventTrigger t = trigger(20, 21, 1, 3, 2);
        data.switches[20] = true;
        data.switches[21] = true;
        data.variables[1] = 3;
        GameEngine.instance.tileMap.entryFlags[4] = 4;
        // Bit 2 of entry 4 is tested: flags 4 (binary 100) pass, while flags 3 (binary 011) fail
        // even with every other condition met.
        assertTrue(t.trigger(false));
        data.variables[1] = 2;
        // Variable 1 at 3 passes and at 2 fails.
        assertFalse(t.trigger(false));
        data.variables[1] = 4;
        data.switches[21] = false;
        assertFalse(t.trigger(false));
        data.switches[21] = true;
        GameEngine.instance.tileMap.entryFlags[4] = 3;
        assertFalse(t.trigger(false));
        data.switches[20] = false;
        GameEngine.instance.tileMap.entryFlags[4] = 4;
        assertFalse(t.trigger(false));
    }

    @Test
    public void branchSubTypes() throws Exception {
        data.switches[30] = true;
        data.variables[0] = 5;
        RPGMIDlet.instance.inventory.addItem(101, 2);
        RPGMIDlet.instance.inventory.addGold(40);
        // Subtype 0 compares switch 30 with 1 or 0; subtype 1 holds when variable 0 equals the
        // operand (5 yes, 4 no).
        assertTrue(new TextCommand(null, null, 30, 1, (byte) 0).holds());
        assertFalse(new TextCommand(null, null, 30, 0, (byte) 0).holds());
        assertTrue(new TextCommand(null, null, 0, 5, (byte) 1).holds());
        assertFalse(new TextCommand(null, null, 0, 4, (byte) 1).holds());
        // Variable 0 is 5: subtype 2 holds for 5 but not for 6, so it means at least; subtype 3
        // holds for 6 but not for 5, so it means below.
        assertTrue(new TextCommand(null, null, 0, 5, (byte) 2).holds());
        assertFalse(new TextCommand(null, null, 0, 6, (byte) 2).holds());
        assertTrue(new TextCommand(null, null, 0, 6, (byte) 3).holds());
        assertFalse(new TextCommand(null, null, 0, 5, (byte) 3).holds());
        // With 2 herbs, a count of 2 holds and 3 fails; with 40 gold, 40 holds and 41 fails.
        assertTrue(new TextCommand(null, null, 101, 2, (byte) 4).holds());
        assertFalse(new TextCommand(null, null, 101, 3, (byte) 4).holds());
        assertTrue(new TextCommand(null, null, 40, (byte) 5).holds());
        assertFalse(new TextCommand(null, null, 41, (byte) 5).holds());
        assertTrue(new TextCommand(null, null, "elder.png", "character01005.png", (byte) 6).holds());
        assertFalse(new TextCommand(null, null, "elder.png", "king.png", (byte) 6).holds());
        // Subtype 7 holds while member 1001002 is in the squad and fails once removeMember(2) has
        // taken it out.
        assertTrue(new TextCommand(null, null, 1001002, (byte) 7).holds());
        RPGMIDlet.instance.squad.removeMember(2);
        assertFalse(new TextCommand(null, null, 1001002, (byte) 7).holds());
    }

    @Test
    public void collisionAtEdgesWallsAndActors() {
        PushBlock hero = World.hero();
        assertFalse(hero.canMoveTo(-1, 5));
        assertFalse(hero.canMoveTo(5, 25));
        assertFalse(hero.canMoveTo(0, 5));
        assertFalse(hero.canMoveTo(4, 4));
        // The two calls before fall outside the map or onto blocked tiles; 8,8 is where WalkTest
        // finds the elder, and 2,2 is open.
        assertFalse(hero.canMoveTo(8, 8));
        assertTrue(hero.canMoveTo(2, 2));
    }

    /** Event 7 on variable 1: operation, operand kind (0 constant, 1 variable, 2 random), x, y. */
    static void variable(int op, int kind, int x, int y) throws Exception {
        // A fresh trigger with one event of type 7; its five ints are the target variable 1, the
        // operation, the operand kind, x and y.
        EventTrigger t = new EventTrigger((byte) 0, (short) -1);
        t.actions.addElement(new ScenarioEvent(ints(1, op, kind, x, y), (byte) 7));
        t.runIfReady();
    }

    @Test
    public void variableOperations() throws Exception {
        // Traced: set 5, add 3 gives 8, subtract 2 gives 6, times 2 gives 12, 12 divided by 5
        // gives 2, and 2 modulo 2 gives 0.
        variable(0, 0, 5, 0);
        assertEquals(5, data.variables[1]);
        variable(1, 0, 3, 0);
        assertEquals(8, data.variables[1]);
        variable(2, 0, 2, 0);
        assertEquals(6, data.variables[1]);
        variable(3, 0, 2, 0);
        assertEquals(12, data.variables[1]);
        variable(4, 0, 5, 0);
        assertEquals(2, data.variables[1]);
        variable(5, 0, 2, 0);
        assertEquals(0, data.variables[1]);
        data.variables[0] = 9;
        // Kind 1 reads variable x, here variable 0, which holds 9.
        variable(0, 1, 0, 0);
        assertEquals(9, data.variables[1]);
        for (int i = 0; i < 20; i++) {
            // Kind 2 draws a random value from x to y, both ends included; twenty draws must each
            // stay within 3 to 5.
            variable(0, 2, 3, 5);
            assertTrue(data.variables[1] >= 3 && data.variables[1] <= 5);
        }
    }
}
