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
    String moneyStr;
    String noStockStr;
    String lackMoneyStr;
    String boughtStr;

    MenuCommand(Vector itemList, String speakId, String title, String moneyStr, String noStockStr,
                String lackMoneyStr, String boughtStr, int mode, int priceMultiplier) {
        this.type = 3;
        this.itemList = itemList;
        this.speakId = speakId;
        this.title = title;
        this.moneyStr = moneyStr;
        this.noStockStr = noStockStr;
        this.lackMoneyStr = lackMoneyStr;
        this.boughtStr = boughtStr;
        this.mode = mode;
        this.priceMultiplier = priceMultiplier;
    }
}
