package unnamed;

import current.RPGMIDlet;
import current.Squad;

import java.util.Vector;

/**
 * Event type 37: a two-way branch. Sub-types: 0 switch first is on (second 1) or off (second
 * 0), 1 variable first equals second, 2 variable first is at least second, 3 variable first is
 * below second, 4 the inventory holds at least second of item first, 5 gold is at least first,
 * 6 the hero's sheet is first or second, 7 the member with id first is in the active party.
 */
final class TextCommand extends BaseEvent {
    private Vector thenList;
    private Vector elseList;
    private byte kind;
    private int first;
    private int second;
    private String firstName;
    private String secondName;

    TextCommand(Vector thenList, Vector elseList, int first, int second, byte kind) {
        this.type = 37;
        this.thenList = thenList;
        this.elseList = elseList;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    TextCommand(Vector thenList, Vector elseList, int first, byte kind) {
        this(thenList, elseList, first, 0, kind);
    }

    TextCommand(Vector thenList, Vector elseList, String firstName, String secondName, byte kind) {
        // A name test leaves first and second at 0.
        this(thenList, elseList, 0, 0, kind);
        this.firstName = firstName;
        this.secondName = secondName;
    }

    /**
     * Runs the first list when the comparison holds, the second one otherwise.
     */
    final void apply(EventTrigger trigger) {
        // The then list runs only when holds() is true; an unknown kind is false, so its else list
        // runs.
        trigger.executeActions(holds() ? thenList : elseList);
    }

    final boolean holds() {
        AnimationTable data = GameEngine.instance.gameData;
        switch (kind) {
            case 0:
                // Any nonzero second asks for the switch to be on; 0 asks for off.
                return data.switches[first] == (second != 0);
            case 1:
                return data.variables[first] == second;
            case 2:
                return data.variables[first] >= second;
            case 3:
                return data.variables[first] < second;
            case 4: {
                int[] entry = RPGMIDlet.instance.inventory.findEntry(first);
                // An item with no entry fails, even when second is 0 or less.
                return entry != null && entry[1] >= second;
            }
            case 5:
                return RPGMIDlet.instance.inventory.getGold() >= first;
            case 6:
                // A null name never matches, because equals(null) is false. This kind reads only
                // the two names, never first or second.
                return GameEngine.instance.hero.sheetName.equals(firstName) || GameEngine.instance.hero.sheetName.equals(secondName);
            case 7:
                return Squad.containsId(RPGMIDlet.instance.squad.active, first);
            // Kinds outside 0 to 7 land here.
            default:
                return false;
        }
    }
}
