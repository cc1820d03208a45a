package unnamed;

import java.util.Vector;

/**
 * Event type 2: a battle against the enemy ids, then the list for the way it ended.
 */
final class BattleCommand extends BaseEvent {
    int[] enemyIds;
    Vector winActions;
    Vector loseActions;
    Vector fleeActions;

    BattleCommand(int[] enemyIds, Vector winActions, Vector loseActions, Vector fleeActions) {
        // Type 2 marks the battle event, as MenuCommand sets 3 for the shop.
        this.type = 2;
        this.enemyIds = enemyIds;
        this.winActions = winActions;
        this.loseActions = loseActions;
        this.fleeActions = fleeActions;
    }
}
