package unnamed;

import current.Inventory;
import current.ItemLookup;
import current.PartyMember;
import current.RPGMIDlet;
import current.Skill;
import current.Squad;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The in-game menu the right soft key opens on the map: the party, the items, the equipment and
 * leaving the game, drawn over the map. show() blocks until the menu is left. UP and DOWN move the
 * cursor of the list the keys act on, FIRE picks its row, and the right soft key goes back one
 * list; on the commands it closes the menu.
 */
final class MenuScreen {
    // The lists the keys act on, and for each the one the right soft key goes back to (-1 closes).
    private static final int COMMANDS = 0, PARTY = 1, ITEMS = 2, TARGET = 3, WEARER = 4, SLOTS = 5, GEAR = 6;
    /**
     * Indexed by the list constants, so a new list needs an entry here in the same place.
     */
    private static final int[] BACK = {-1, COMMANDS, COMMANDS, ITEMS, COMMANDS, WEARER, SLOTS};
    /**
     * Indexed by the command row. Row 3 leaves the game in pick before this is read, so three
     * entries are enough.
     */
    private static final int[] OPENS = {PARTY, ITEMS, WEARER};
    private static final String[] LABELS = {"队伍", "物品", "装备", "结束游戏"};
    // The item types of the slots a member can change. The shield (type 3) has no setter and no
    // place in the save.
    private static final int[] SLOT_TYPES = {0, 1, 2, 4};
    /**
     * One name per entry of SLOT_TYPES, in the same order.
     */
    private static final String[] SLOT_NAMES = {"武器", "铠甲", "头盔", "饰品"};
    private static final int WHITE = 0xFFFFFF, GAIN = 0x50E050, LOSS = 0xFF5050;

    BaseEvent baseEvent;
    private GameCanvas canvas;
    private Graphics graphics;
    private int level;
    /**
     * One cursor per list, indexed by the list constants. Each cursor is kept while moving between
     * lists, so going back returns to the same row.
     */
    private int[] cursor = new int[7];
    // The item ids offered for the chosen slot; 0 takes off what is worn.
    private Vector gear = new Vector();

    MenuScreen(GameCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    final void show() {
        draw();
        // The press that opened the menu is let go first.
        while (TitleScreen.lastKey == -7) {
            TitleScreen.sleep(20);
        }
        while (true) {
            // getKeyStates is a bit mask, so a combined press such as UP with FIRE matches none of
            // the branches and does nothing.
            int key = canvas.getKeyStates();
            int rows = rows();
            // Going back is checked before the other keys. The wait after it stops one press from
            // stepping back through several lists.
            if (TitleScreen.lastKey == -7) {
                level = BACK[level];
                if (level < 0) {
                    break;
                }
                while (TitleScreen.lastKey == -7) {
                    TitleScreen.sleep(20);
                }
            } else if (key == GameCanvas.UP_PRESSED && rows > 0) {
                // Adding rows - 1 instead of subtracting 1 keeps the value non-negative, so the
                // cursor wraps: with 5 rows, cursor 0 goes to 4.
                cursor[level] = (cursor[level] + rows - 1) % rows;
            } else if (key == GameCanvas.DOWN_PRESSED && rows > 0) {
                cursor[level] = (cursor[level] + 1) % rows;
            } else if (key == GameCanvas.FIRE_PRESSED && rows > 0 && pick()) {
                break;
            }
            // One press is one step.
            TitleScreen.waitKeysReleased(canvas);
            draw();
            TitleScreen.sleep(100);
        }
        // The map loop switched the music off to open the menu; it plays on when the menu is left.
        if (OptionsMenu.soundOn) {
            OptionsMenu.setSoundEnabled(true);
        }
    }

    private int rows() {
        switch (level) {
            case COMMANDS:
                return LABELS.length;
            case ITEMS:
                return RPGMIDlet.instance.inventory.entryCount();
            case SLOTS:
                return SLOT_TYPES.length;
            case GEAR:
                return gear.size();
            default:
                // PARTY, TARGET and WEARER all list the party.
                return RPGMIDlet.instance.squad.members.size();
        }
    }

    /**
     * FIRE on the row under the cursor; true when the game is left.
     */
    private boolean pick() {
        Squad squad = RPGMIDlet.instance.squad;
        Inventory inventory = RPGMIDlet.instance.inventory;
        int row = cursor[level];
        switch (level) {
            case COMMANDS:
                if (row == 3) {
                    // The menu ends only when runMenu leaves running false; otherwise it stays on
                    // the commands.
                    GameEngine.instance.runMenu(false);
                    return !GameEngine.instance.running;
                }
                if (row == 1) {
                    // Each category from the highest down moves to the front, so they end up in order.
                    int top = 0;
                    for (int i = 0; i < inventory.entryCount(); i++) {
                        top = Math.max(top, item(i).category);
                    }
                    // With categories 0 to 2, sorting 2, then 1, then 0 leaves category 0 first
                    // and 2 last.
                    for (int c = top; c >= 0; c--) {
                        inventory.sortEntries(c);
                    }
                }
                // Row 3 returned above, so row is 0 to 2 here.
                level = OPENS[row];
                break;
            case PARTY: {
                current.Actor m = member(row);
                // activate ignores a fourth member; the last active one stays.
                if (!m.isActive()) {
                    squad.activate(m.getId());
                } else if (squad.active.size() > 1) {
                    squad.deactivate(m.getId());
                }
                break;
            }
            case ITEMS: {
                Skill it = item(row);
                // Only type 5 items that restore HP or MP ask for a target; FIRE on any other item
                // does nothing.
                if (it.type == 5 && (it.hpDelta > 0 || it.mpDelta > 0)) {
                    level = TARGET;
                }
                break;
            }
            case TARGET: {
                Skill it = item(cursor[ITEMS]);
                current.Actor m = member(row);
                // As in battle, targets 3 and 4 take a member at 0 HP, the others one with HP left.
                if ((m.getHp() == 0) == (it.target == 3 || it.target == 4)) {
                    // Capped at the maximum: 30 of 50 HP plus 40 gives 50.
                    m.setHp(Math.min(m.getHp() + it.hpDelta, m.getMaxHp()));
                    m.setMp(Math.min(m.getMp() + it.mpDelta, m.getMaxMp()));
                    inventory.removeItem(it.id, 1);
                    // The used item may have been the last of its entry, so the cursor is clamped
                    // to the shorter list. An empty list leaves it at 0.
                    cursor[ITEMS] = Math.max(0, Math.min(cursor[ITEMS], inventory.entryCount() - 1));
                    level = ITEMS;
                }
                break;
            }
            case WEARER:
                // A new wearer always starts on the first slot.
                cursor[SLOTS] = 0;
                level = SLOTS;
                break;
            case SLOTS: {
                int job = member(cursor[WEARER]).jobId();
                // Rebuilt on every slot pick from the inventory and the member's job. Row 0 always
                // takes off what is worn.
                gear.removeAllElements();
                gear.addElement(new Integer(0));
                for (int i = 0; i < inventory.entryCount(); i++) {
                    Skill it = item(i);
                    // The loop condition skips items of another slot type and items without
                    // usableJobs.
                    for (int j = 0; it.type == SLOT_TYPES[row] && it.usableJobs != null && j < it.usableJobs.length; j++) {
                        if (it.usableJobs[j] == job) {
                            gear.addElement(new Integer(it.id));
                        }
                    }
                }
                cursor[GEAR] = 0;
                level = GEAR;
                break;
            }
            case GEAR: {
                PartyMember m = (PartyMember) member(cursor[WEARER]);
                int type = SLOT_TYPES[cursor[SLOTS]];
                int id = ((Integer) gear.elementAt(row)).intValue();
                // The worn item goes back to the inventory before the new one is taken out, so
                // swapping for another copy of the same id leaves the count unchanged.
                if (m.equippedItem(type) != null) {
                    inventory.addItem(m.equippedItem(type).id, 1);
                }
                if (id != 0) {
                    // Id 0 only takes off, so nothing is removed.
                    inventory.removeItem(id, 1);
                }
                switch (type) {
                    case 0:
                        m.setWeapon(id);
                        break;
                    case 1:
                        m.setArmor(id);
                        break;
                    case 2:
                        m.setHelmet(id);
                        break;
                    // Only type 4 reaches here, since SLOT_TYPES holds 0, 1, 2 and 4.
                    default:
                        m.setAccessory(id);
                }
                // Back to the slots, so the change shows at once. The gear list is rebuilt on the
                // next slot pick.
                level = SLOTS;
                break;
            }
        }
        return false;
    }

    private static current.Actor member(int i) {
        // The fully qualified name keeps this apart from the Actor of this package.
        return (current.Actor) RPGMIDlet.instance.squad.members.elementAt(i);
    }

    private static Skill item(int i) {
        // entry[0] is the item id and entry[1] the count.
        return ItemLookup.findItem(((int[]) RPGMIDlet.instance.inventory.getEntries().elementAt(i))[0]);
    }

    private static String name(Skill item) {
        // An empty slot shows as a dash.
        return item == null ? "－" : item.name;
    }

    /**
     * The commands on the left, the party, the items or one member's equipment on the right, and
     * below them the description of the item under the cursor or the stat change of the gear.
     */
    private void draw() {
        // The map is drawn first, so the boxes cover it.
        GameEngine.instance.drawWorld();
        box(4, 4, 72, 88);
        for (int i = 0; i < LABELS.length; i++) {
            row(LABELS[i], 8, 8 + 20 * i, 64, 18, i == cursor[COMMANDS], level == COMMANDS);
        }
        box(80, 4, 156, 268);
        String info = null;
        Inventory inventory = RPGMIDlet.instance.inventory;
        if (level == ITEMS) {
            // Fifteen rows fit, and the window scrolls once the cursor passes row 14: cursor 20
            // shows rows 6 to 20.
            int first = Math.max(0, cursor[ITEMS] - 14);
            for (int i = first; i < inventory.entryCount() && i < first + 15; i++) {
                int[] entry = (int[]) inventory.getEntries().elementAt(i);
                row(item(i).name + " x" + entry[1], 84, 8 + 17 * (i - first), 148, 17, i == cursor[ITEMS], true);
            }
            // Without entries there is no row to describe.
            if (inventory.entryCount() > 0) {
                info = item(cursor[ITEMS]).description;
            }
        } else if (level == SLOTS || level == GEAR) {
            current.Actor m = member(cursor[WEARER]);
            text(m.getName() + " Lv" + m.getLevel(), WHITE, 88, 8);
            text("攻击 " + m.getAttack() + "  防御 " + m.getDefense(), WHITE, 88, 26);
            for (int i = 0; i < SLOT_TYPES.length; i++) {
                row(SLOT_NAMES[i] + " " + name(m.equippedItem(SLOT_TYPES[i])), 84, 48 + 18 * i, 148, 18, i == cursor[SLOTS], level == SLOTS);
            }
            // Seven gear rows fit: cursor 9 shows rows 3 to 9.
            int first = Math.max(0, cursor[GEAR] - 6);
            for (int i = first; level == GEAR && i < gear.size() && i < first + 7; i++) {
                int id = ((Integer) gear.elementAt(i)).intValue();
                row(id == 0 ? "卸下" : ItemLookup.findItem(id).name, 84, 130 + 18 * (i - first), 148, 18, i == cursor[GEAR], true);
            }
            if (level == GEAR) {
                // What the member would have with the gear under the cursor instead of the worn one.
                Skill now = m.equippedItem(SLOT_TYPES[cursor[SLOTS]]);
                // A null from findItem counts as gear that adds nothing.
                Skill next = ItemLookup.findItem(((Integer) gear.elementAt(cursor[GEAR])).intValue());
                // Example: attack 20 with a worn sword of 5, and a pick of 8, gives 20 - 5 + 8 =
                // 23.
                int attack = m.getAttack() - (now == null ? 0 : now.attack) + (next == null ? 0 : next.attack);
                int defense = m.getDefense() - (now == null ? 0 : now.defense) + (next == null ? 0 : next.defense);
                box(4, 276, 232, 40);
                stat("攻击 " + m.getAttack() + "→" + attack, attack - m.getAttack(), 10);
                stat("防御 " + m.getDefense() + "→" + defense, defense - m.getDefense(), 124);
            }
        } else {
            Vector members = RPGMIDlet.instance.squad.members;
            // The commands list has no party cursor, so the party is shown from the top.
            int first = level == COMMANDS ? 0 : Math.max(0, cursor[level] - 6);
            for (int i = first; i < members.size() && i < first + 7; i++) {
                current.Actor m = member(i);
                int y = 8 + 37 * (i - first);
                // The bar shows only while the keys act on a party list.
                row(m.getName() + " Lv" + m.getLevel(), 84, y, 148, 36, level != COMMANDS && i == cursor[level], true);
                text("HP " + m.getHp() + "/" + m.getMaxHp() + " MP " + m.getMp() + "/" + m.getMaxMp(), WHITE, 88, y + 18);
                if (m.isActive()) {
                    text("出战", 0xFFD040, 200, y);
                }
            }
            if (level == TARGET) {
                info = item(cursor[ITEMS]).name + "：" + item(cursor[ITEMS]).description;
            } else if (level == PARTY) {
                // At most three fight, since activate ignores a fourth.
                info = "出战 " + RPGMIDlet.instance.squad.active.size() + "/3";
            }
        }
        if (info != null) {
            box(4, 276, 232, 40);
            text(info, WHITE, 10, 288);
        }
        TitleScreen.fillScreen(graphics);
        canvas.flushGraphics();
    }

    private void stat(String s, int change, int x) {
        text(s, change > 0 ? GAIN : change < 0 ? LOSS : WHITE, x, 288);
    }

    private void box(int x, int y, int w, int h) {
        graphics.setColor(0x1C2C58);
        // Every position is shifted by the same offsets, so the whole layout moves as one.
        graphics.fillRect(x + TitleScreen.offsetX, y + TitleScreen.offsetY, w, h);
        graphics.setColor(0xE8E8E8);
        // drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 make the border match the
        // filled box.
        graphics.drawRect(x + TitleScreen.offsetX, y + TitleScreen.offsetY, w - 1, h - 1);
    }

    /**
     * A row of a list with a bar under the cursor: bright in the list the keys act on, dim in the
     * one behind it.
     */
    private void row(String s, int x, int y, int w, int h, boolean at, boolean focus) {
        if (at) {
            graphics.setColor(focus ? 0x4C70C0 : 0x34466C);
            graphics.fillRect(x + TitleScreen.offsetX, y + TitleScreen.offsetY, w, h);
        }
        text(s, WHITE, x + 4, y + 1);
    }

    private void text(String s, int color, int x, int y) {
        graphics.setColor(color);
        // Anchor 0 is taken as TOP | LEFT.
        graphics.drawString(s, x + TitleScreen.offsetX, y + TitleScreen.offsetY, 0);
    }
}
