package unnamed;

/**
 * Text of the save dialogs, the shop, the battle log and the error screens.
 */
final class Strings {
    static char sampleChar = '中';

    static String[] statLabels() {
        return new String[] {"HP上限+", "MP上限+", "防御+", "精神+", "魔防+", "敏捷+", "幸运+", "速度+", "回避+"};
    }

    static String levelUpSuffix() {
        return "升级了！";
    }

    static String skillLearnedPrefix() {
        return "学会了";
    }

    /**
     * Steps of the fade that opens the save dialog.
     */
    static int saveFadeSteps() {
        return 5;
    }

    static String[] saveDialogLines() {
        // Each element is one line of the dialog, shown in array order.
        return new String[] {"这里是记录点。", "冒险的进度可以保存在这里。"};
    }

    static String[] choiceLines() {
        return new String[] {"已经有存档了。", "要覆盖原来的存档吗？"};
    }

    static String[] savedLines() {
        return new String[] {"进度已保存。"};
    }

    static String[] afterLines() {
        return new String[] {"继续冒险吧！"};
    }

    static String[] cancelLines() {
        return new String[] {"没有保存。"};
    }

    static String endingText() {
        return "全剧终";
    }

    static String yesLabel() {
        return "是";
    }

    static String noLabel() {
        return "否";
    }

    static String nothingToSellMessage() {
        return "已经没有可以卖的东西了。";
    }

    /**
     * The count owned is written right-aligned into the cells at and after the '/'.
     */
    static char[] ownedText() {
        // toCharArray returns a new array on each call, so the caller may write digits into it
        // without changing later results.
        return "现在持有：  / ".toCharArray();
    }

    static char[] noStockText() {
        return "还没有这件物品。".toCharArray();
    }

    static char[] cannotCarryText() {
        return "带不了更多了。".toCharArray();
    }

    static char[] notEnoughMoneyText() {
        return "钱不够。".toCharArray();
    }

    static String sellPrompt() {
        return "确定要卖吗？";
    }

    static String buyPrompt() {
        return "确定要买吗？";
    }

    /**
     * The ten digits, then the blank that clears a digit cell.
     */
    static char[] digitChars() {
        // The blank is at index 10, so digit d is at index d.
        return "0123456789 ".toCharArray();
    }

    static String[] saveErrorLines() {
        return new String[] {"无法建立存档。", "请确认手机的存储空间，", "按确定键退出。"};
    }

    static String noSaveMessage() {
        return "没有存档";
    }
}
