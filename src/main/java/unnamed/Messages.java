/*
 * Supplies the fixed text for a yes/no prompt to leave the game, the labels of an options screen
 * whose first three rows are used, and two lists: a help list with a colour for each line, and a
 * plain about list. The array methods build a new array on each call, so a caller may change one
 * without affecting later calls.
 */
package unnamed;

/**
 * Text of the leave-game prompt, the options screen and the help and about lists.
 */
final class Messages {

    static String exitPrompt() {
        return "结束游戏回到标题吗？";
    }

    static String confirmText() {
        return "是";
    }

    static String cancelText() {
        return "否";
    }

    static String getToggleLabel() {
        return "音乐";
    }

    static String getVolumeLabel() {
        return "音量";
    }

    static String getThirdLabel() {
        return "返回";
    }

    /**
     * Rows four to six of the options screen cannot be reached with three options, so they stay
     * empty.
     */
    static String getFourthLabel() {
        return "";
    }

    static String getFifthLabel() {
        return "";
    }

    static String getSixthLabel() {
        return "";
    }

    /**
     * Line i is paired with entry i of getItemColors, so both arrays must stay the same length (18
     * each). A line added here needs a colour added there.
     */
    static String[] getColoredItems() {
        return new String[] {
            "【操作说明】",
            "上下左右：行走、选择",
            "确定键：对话、调查、确认",
            "确定键（靠近石块）：推动",
            "右软键：打开菜单、返回",
            "左软键：是",
            "【商店】",
            "左右键：选择数量",
            "确定键：买入或卖出",
            "【战斗】",
            "攻击：普通攻击敌人",
            "技能：消耗MP施放技能",
            "物品：使用回复道具",
            "逃跑：有机会离开战斗",
            "【存档】",
            "在记录点可以保存进度，",
            "从标题的“读取游戏”继续。",
            "祝你冒险愉快！"
        };
    }

    static int[] getItemColors() {
        return new int[] {
            0xC80000, 0x000F84, 0x000F84, 0x000F84, 0x000F84, 0x000F84,
            0xC80000, 0x000F84, 0x000F84,
            0xC80000, 0x000F84, 0x000F84, 0x000F84, 0x000F84,
            0xC80000, 0x000F84, 0x000F84, 0x006400
        };
    }

    /**
     * Unlike the help list, this one has no colour table, and its empty entries separate the
     * sections.
     */
    static String[] getPlainItems() {
        return new String[] {
            "【关于本游戏】",
            "角色扮演游戏",
            "版本 1.0",
            "",
            "少年离开了家乡，",
            "踏上了寻找伙伴的旅程。",
            "与村民交谈，",
            "收集道具和金钱，",
            "打败沿途的怪物，",
            "让伙伴们不断成长。",
            "",
            "适用于240x320的手机",
            "",
            "【制作】",
            "游戏开发组",
            "",
            "感谢游玩！"
        };
    }
}
