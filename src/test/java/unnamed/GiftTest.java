/*
 * Walks the hero to village NPCs and fires at each one, checking the inventory, gold and party
 * that their event lists change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import current.Actor;
import current.Host;
import current.Inventory;
import current.PartyMember;
import current.RPGMIDlet;
import current.Squad;

/** Items, gold and members come and go as the NPCs say; a number shows over 艾伦. */
public class GiftTest {
    @Test
    public void givenTakenJoinedAndLeft() throws Exception {
        World w = new World();
        Inventory inventory = RPGMIDlet.instance.inventory;
        Squad squad = RPGMIDlet.instance.squad;
        w.walk(Host.RIGHT, 7);
        w.fire();
        // The first NPC gives 3 of item 101 and 100 gold, and the gold amount shows as a popup
        // over the first member.
        assertEquals(3, inventory.findEntry(101)[1]);
        assertEquals(100, inventory.getGold());
        assertEquals("100", ((PartyMember) squad.members.elementAt(0)).popup);

        w.walk(Host.DOWN, 3);
        w.step(Host.RIGHT);
        w.fire();
        // The second NPC takes one item and 30 gold: 100 - 30 = 70.
        assertEquals(2, inventory.findEntry(101)[1]);
        assertEquals(70, inventory.getGold());

        // 格雷 leaves, then joins again and everyone is healed
        w.step(Host.DOWN);
        w.walk(Host.LEFT, 15);
        w.walk(Host.DOWN, 2);
        w.step(Host.LEFT);
        w.fire();
        assertEquals(2, squad.members.size());
        assertEquals(2, squad.active.size());
        Actor allen = (Actor) squad.members.elementAt(0);
        // HP is set to 1 so the full heal on rejoining shows in the last assertion.
        allen.setHp(1);
        w.walk(Host.UP, 2);
        w.step(Host.LEFT);
        w.fire();
        assertEquals(3, squad.members.size());
        assertEquals(3, squad.active.size());
        assertEquals(allen.getMaxHp(), allen.getHp());
    }
}
