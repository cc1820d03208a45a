/*
 * Holds up to three optional tests: the battle turn, the HP percentage of any unit of a given
 * type, and the HP percentage of one slot. A -1 in the constructor leaves a test off. isSatisfied
 * reads the shared GameState.instance and needs every test that was set to pass; anyActive scans a
 * Vector of these objects.
 */
package unnamed;

import java.util.Vector;

/**
 * Condition on the battle turn, a unit type's HP percentage and a slot's HP percentage.
 */
public final class Condition {
    private int turn;
    private int unitHpPercent;
    private int slotHpPercent;
    private boolean hasTurn = false;
    private boolean hasUnit = false;
    private boolean hasSlot = false;
    private int unitType;
    private int slot;
    /**
     * Set when at least one test was given; an inactive condition is never satisfied.
     */
    boolean active = false;
    Vector conditions;

    /**
     * The paired percentage is stored only when its unitType or slot is not -1.
     */
    public Condition(int turn, int unitType, int unitHpPercent, int slot, int slotHpPercent) {
        if (turn != -1) {
            hasTurn = true;
            active = true;
            this.turn = turn;
        }

        if (unitType != -1) {
            hasUnit = true;
            active = true;
            this.unitType = unitType;
            this.unitHpPercent = unitHpPercent;
        }

        if (slot != -1) {
            hasSlot = true;
            active = true;
            this.slot = slot;
            this.slotHpPercent = slotHpPercent;
        }
    }

    public final boolean isSatisfied() {
        if (!this.active) {
            return false;
        }

        boolean turnMatched = false;
        boolean unitMatched = false;
        boolean slotMatched = false;
        if (this.hasTurn && GameState.instance.turn == this.turn) {
            turnMatched = true;
        }

        Actor2[] members;
        if (this.hasUnit) {
            members = GameState.instance.units;

            for (int i = 0; i < members.length; ++i) {
                // HP percent uses integer division: hp 30 of max 120 gives 3000/120 = 25, which
                // passes a threshold of 25. One matching unit is enough.
                if (members[i].actor.getType() == this.unitType && members[i].actor.getHp() * 100 / members[i].getMaxHp() <= this.unitHpPercent) {
                    unitMatched = true;
                }
            }
        }

        if (this.hasSlot) {
            members = GameState.instance.slots;
            if (members[this.slot].actor.getHp() * 100 / members[this.slot].getMaxHp() <= this.slotHpPercent) {
                slotMatched = true;
            }
        }

        // An unset test counts as passed, so the result is the AND of only the tests that were
        // set.
        return (!this.hasTurn || turnMatched) & (!this.hasUnit || unitMatched) & (!this.hasSlot || slotMatched);
    }

    /**
     * A null or empty list gives false; each element is cast to Condition.
     */
    public static boolean anyActive(Vector list) {
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); ++i) {
            if (((Condition) list.elementAt(i)).active) {
                return true;
            }
        }

        return false;
    }
}
