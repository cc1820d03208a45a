/*
 * Builds an event of type 11 that shows an amount as popup text over the party member whose id
 * matches the stored actor id.
 */
package unnamed;

import java.util.Vector;

import current.PartyMember;
import current.RPGMIDlet;

public final class DamageNumber extends BaseEvent
{
    private int targetId;
    private int valueToShow;
    
    public DamageNumber(final int actorId, final int amount) {
        this.targetId = actorId;
        this.valueToShow = amount;
        this.type = 11;
    }
    
    final void execute() {
        final Vector party = RPGMIDlet.instance.squad.members;
        final int count = party.size();
        PartyMember target = null;
        // The loop does not stop at a match, so every member with that id gets the popup, and
        // nothing is shown if none matches.
        for (int i = 0; i < count; ++i) {
            target = (PartyMember)party.elementAt(i);
            if (target.getId() == this.targetId) {
                target.showPopup(String.valueOf(this.valueToShow));
            }
        }
    }
}
