/*
 * Holds one shop event: the item list, the mode, the price multiplier and the shop's texts, each
 * kept exactly as passed.
 */
package unnamed;

import java.util.Vector;

/**
 * Event type 3: a shop. The fields are handed to TransactionScreen in the order of its parameters.
 */
final class MenuCommand extends BaseEvent {
    Vector itemList;
    int mode;
    int priceMultiplier;
    String speakId;
    String title;
    String ownedStr;
    String noStockStr;
    String cannotCarryStr;
    String notEnoughMoneyStr;

    /**
     * The texts come before mode and priceMultiplier here, unlike the field order, so callers must
     * pass them in this order.
     */
    MenuCommand(Vector itemList, String speakId, String title, String ownedStr, String noStockStr,
                String cannotCarryStr, String notEnoughMoneyStr, int mode, int priceMultiplier) {
        // Type 3 marks a shop, as type 2 marks a battle.
        this.type = 3;
        this.itemList = itemList;
        this.speakId = speakId;
        this.title = title;
        this.ownedStr = ownedStr;
        this.noStockStr = noStockStr;
        this.cannotCarryStr = cannotCarryStr;
        this.notEnoughMoneyStr = notEnoughMoneyStr;
        this.mode = mode;
        this.priceMultiplier = priceMultiplier;
    }
}
