/*
 * Checks the game model right after a new game is set up: the three recruited members and their
 * stats, stacking and gold in the inventory, level-ups from experience, battle states, and the
 * records of the save store. One Host and game are built in newGame, which calls the title
 * screen's private initGameData through reflection. The tests share that static game, so changes
 * to members, such as Lina's level or Grey's states, carry over to later tests in the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import current.Host;
import current.Inventory;
import current.ItemLookup;
import current.MemberFactory;
import current.PartyMember;
import current.RPGMIDlet;
import current.Skill;
import current.StateEffect;

/**
 * The party, items, skills, states and the save store, with the shipped data, after the title
 * screen's new-game setup (initGameData).
 */
public class PartyTest {
    static Host host;
    static RPGMIDlet game;

    @BeforeClass
    public static void newGame() throws Exception {
        host = new Host("current.RPGMIDlet");
        game = RPGMIDlet.instance;
        // initGameData is private, hence getDeclaredMethod and setAccessible; it runs on the
        // game's titleScreen object, read out with Host.field.
        Method init = TitleScreen.class.getDeclaredMethod("initGameData");
        init.setAccessible(true);
        init.invoke(Host.field(RPGMIDlet.class, game, "titleScreen"));
    }

    @Test
    public void newGameRecruitsTheThreeShippedMembers() {
        Vector members = game.squad.members;
        assertEquals(3, members.size());
        PartyMember hero = (PartyMember) members.elementAt(0);
        assertEquals(1001001, hero.getId());
        assertEquals("艾伦", hero.getName());
        assertEquals(1, hero.getLevel());
        assertEquals(100, hero.getMaxHp());
        assertEquals(100, hero.getHp());
        // base attack 62 and the sword's 5; base defense 8 and the armour's 4
        assertEquals(67, hero.getAttack());
        assertEquals(12, hero.getDefense());
        assertEquals(1001003, ((PartyMember) members.elementAt(2)).getId());
        // No member is in the active squad yet and there is no gold, right after initGameData.
        assertEquals(0, game.squad.active.size());
        assertEquals(0, game.inventory.getGold());
    }

    @Test
    public void itemsStackUpToTheirLimitAndLeaveAtZero() {
        // A fresh Inventory replaces the game's for the duration of the test, and finally puts the
        // old one back, so later tests still see the new-game inventory.
        Inventory inventory = new Inventory();
        Inventory old = game.inventory;
        game.inventory = inventory;
        try {
            Skill herb = ItemLookup.findItem(101);
            assertSame(herb, ItemLookup.findItem(101));
            assertEquals(50, herb.hpDelta);
            assertTrue(inventory.addItem(101, 5));
            // 5 plus 5 would make 10, past the stack limit of 9, so the call returns false but the
            // stack still fills to 9.
            assertFalse(inventory.addItem(101, 5));
            assertEquals(9, inventory.findEntry(101)[1]);
            // Taking 4 from 9 leaves 5; false means the stack did not empty.
            assertFalse(inventory.removeItem(101, 4));
            assertEquals(5, inventory.findEntry(101)[1]);
            // Asking for 7 when only 5 are held empties the stack, returns true and drops the
            // entry.
            assertTrue(inventory.removeItem(101, 7));
            assertNull(inventory.findEntry(101));
            // addItemCount returns how many actually went in: of 12 asked, 9 fit; once the stack
            // is full, 0.
            assertEquals(9, inventory.addItemCount(ItemLookup.findItem(201), 12));
            assertEquals(0, inventory.addItemCount(ItemLookup.findItem(201), 1));
            inventory.addGold(20);
            // Spending 50 of 20 gold leaves 0, not a negative amount.
            inventory.spendGold(50);
            assertEquals(0, inventory.getGold());
        } finally {
            game.inventory = old;
        }
    }

    @Test
    public void experienceRaisesLevelsUntilTheGrowthTableEnds() {
        PartyMember lina = (PartyMember) game.squad.members.elementAt(1);
        Vector log = new Vector();
        // 80 to reach level 2, 96 to reach level 3, 5 left over
        lina.setExp(181);
        HitResolver.applyLevelUps(lina, log);
        assertEquals(3, lina.getLevel());
        assertEquals(5, lina.getExp());
        assertEquals(112, lina.getMaxHp());
        // Each level-up raises the maximum HP, and HP ends refilled to that maximum.
        assertEquals(112, lina.getHp());
        assertEquals(24, lina.getMaxMp());
        // The log takes the level-up line first, then the HP and MP gains; the learned skill's
        // line comes somewhere after them.
        assertEquals("莉娜升级了！", log.elementAt(0));
        assertEquals("HP上限+16", log.elementAt(1));
        assertEquals("MP上限+5", log.elementAt(2));
        assertTrue(log.contains("学会了封印"));

        // the table ends at the game's last level, where no experience counts any more
        assertNull(new MemberFactory().statsFor(2, AnimationTable.maxLevel + 1));
        lina.setLevel(AnimationTable.maxLevel);
        lina.setExp(100000);
        HitResolver.applyLevelUps(lina, log);
        assertEquals(AnimationTable.maxLevel, lina.getLevel());
    }

    @Test
    public void statesAreAddedRemovedAndWearOff() {
        // The state calls read Battle.current.time, so a battle must exist first.
        Battle.current = new Battle(null, null, new int[0]);
        Actor2 unit = new Actor2();
        unit.actor = (current.Actor) game.squad.members.elementAt(2);
        // Immunity to state 3 means that, of states 1, 2 and 3, only the first two are kept.
        unit.actor.immuneStates = new int[] {3};

        StateEffect.applyStates(unit, null, null, new int[] {1, 2, 3}, null);
        assertEquals(2, unit.states.size());
        assertTrue(StateEffect.hasStun(unit.states));
        assertTrue(HitResolver.pendingCounter);
        // Element 2 of the combined figures of states 1 and 2 is 150.
        assertEquals(150, StateEffect.combinedStats(unit.states)[2]);

        // the stun lasts one turn and then always wears off
        StateEffect.expire(unit.states, Battle.current.time);
        assertTrue(StateEffect.hasStun(unit.states));
        StateEffect.expire(unit.states, Battle.current.time + 1);
        assertFalse(StateEffect.hasStun(unit.states));

        // The second argument lists states to remove: the stun has already worn off, and removing
        // state 2 takes the last one.
        StateEffect.applyStates(unit, new int[] {2}, null, null, null);
        assertEquals(0, unit.states.size());
    }

    @Test
    public void aNewGameStoreIsNotASavedGame() {
        // the steps of the title screen's new game
        BattleScreen store = new BattleScreen(null, null);
        AnimationTable data = new AnimationTable();
        // With the flag false, this check fails on a fresh store and passes once the new-game
        // records are written.
        assertFalse(store.hasSaveRecord(false));
        store.writeHeaderRecord(true, false);
        store.writeSaveRecord(data, new AttackInfo("", 1, (byte) 11, (byte) 10, (byte) 6, (byte) 4, (byte) 4, "").toBytes(), true, false);
        store.writeExtraRecord(store.defaultExtraData(), true);
        assertTrue(store.hasHeaderRecord(false) && store.hasSaveRecord(false) && store.hasExtraRecord(false));
        // With the flag true, the new-game records do not pass; in SavePointTest this check passes
        // only after a save point has saved.
        assertFalse(store.hasSaveRecord(true));
    }
}
