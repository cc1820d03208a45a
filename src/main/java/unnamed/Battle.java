package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import current.Actor;
import current.Enemy;
import current.Inventory;
import current.ItemLookup;
import current.MemberFactory;
import current.RPGMIDlet;
import current.Skill;
import current.Skill2;
import current.StateEffect;

/**
 * A battle of the active party against the enemies, played on the calling thread. Each turn the
 * members choose attack, skill, item or flee, the enemies choose by the conditions of their skills,
 * and then every unit acts, the fastest first. It ends when one side has no HP left or the party
 * got away.
 */
public final class Battle {
    public static Battle current;
    static boolean active;
    public int time;
    boolean won;
    boolean fled;

    /**
     * The index chosen is the command type; 3 means flee.
     */
    static final String[] COMMANDS = {"攻击", "技能", "物品", "逃跑"};
    Actor2[] party;
    Actor2[] enemies;
    private Actor2[] units;

    // What the screen shows: the member choosing (its card is marked), the list and its cursor, the
    // unit aimed at, the message line, a number over a unit and the result lines.
    Actor2 choosing;
    String[] rows;
    int cursor;
    Actor2 aim;
    String message = "";
    private String number;
    private Actor2 numberAt;
    Vector log;
    private int page;

    private GameCanvas canvas;
    private Graphics g;
    private Image back;
    private Sprite hit;
    private Sprite arrow;
    private HitResolver resolver = new HitResolver();

    /**
     * A battle against one enemy of each id (event 2).
     */
    Battle(GameCanvas canvas, Graphics graphics, int[] enemyIds) {
        this.canvas = canvas;
        this.g = graphics;
        Vector members = RPGMIDlet.instance.squad.active;
        party = new Actor2[members.size()];
        enemies = new Actor2[enemyIds.length];
        units = new Actor2[party.length + enemies.length];
        for (int i = 0; i < units.length; i++) {
            Actor2 u = new Actor2();
            if (i < party.length) {
                u.actor = (Actor) members.elementAt(i);
                Image img = TitleScreen.loadImage(new StringBuffer("/images/man/").append(u.actor.imageName()).toString());
                // Member sheets hold 3 x 4 frames; frame 6 is the first of the third row.
                u.sprite = new Sprite(img, img.getWidth() / 3, img.getHeight() / 4);
                // the frame that faces left, towards the enemies
                u.sprite.setFrame(6);
                // Members stand in a column at x 180, 55 pixels apart. Enemies are centred on x
                // 60, 60 pixels apart.
                u.sprite.setPosition(180, 30 + 55 * i);
                party[i] = u;
            } else {
                int slot = i - party.length;
                u.enemy = true;
                u.actor = new MemberFactory().createEnemy(enemyIds[slot]);
                u.sprite = new Sprite(TitleScreen.loadImage(new StringBuffer("/images/battle/").append(u.actor.imageName()).toString()));
                u.sprite.setPosition(60 - u.sprite.getWidth() / 2, 44 + 60 * slot - u.sprite.getHeight() / 2);
                enemies[slot] = u;
            }
            units[i] = u;
        }
        // Each battle starts a fresh GameState that holds these units.
        GameState.instance = new GameState();
        GameState.instance.units = units;
        GameState.instance.slots = enemies;
        GameState.levelUpLogStart = 0;
        back = TitleScreen.loadImage("/images/battle/back.png");
        Image img = TitleScreen.loadImage("/images/battle/hit.png");
        // The frames are square, as tall as the strip.
        hit = new Sprite(img, img.getHeight(), img.getHeight());
        arrow = new Sprite(TitleScreen.loadImage("/images/transaction/arrow.png"), 11, 7);
        AnimPlayer.getInstance().loadScript(500, false);
        current = this;
    }

    /**
     * A random encounter from the map's table: row i brings counts[i] enemies of id ids[i] while the
     * switch switchIds[i] is on (-1: always). One such row is picked at random.
     */
    Battle(GameCanvas canvas, Graphics graphics, int[] ids, int[] counts, int[] switchIds) {
        this(canvas, graphics, troop(ids, counts, switchIds));
    }

    private static int[] troop(int[] ids, int[] counts, int[] switchIds) {
        int row;
        do {
            // nextInt() >>> 16 is 0 to 65535 and never negative, so the remainder is a valid row.
            // A row whose switch is off is drawn again.
            row = (Rng.random.nextInt() >>> 16) % ids.length;
        } while (switchIds[row] != -1 && !GameEngine.instance.gameData.switches[switchIds[row]]);
        // For ids {5, 7} and counts {2, 1}, picking row 0 gives {5, 5}.
        int[] enemyIds = new int[counts[row]];
        for (int i = 0; i < enemyIds.length; i++) {
            enemyIds[i] = ids[row];
        }
        return enemyIds;
    }

    /**
     * Plays the battle to its end and leaves won and fled.
     */
    final void run() {
        active = true;
        // a key still down from the map is not a command
        TitleScreen.waitKeysReleased(canvas);
        while (fighting()) {
            // The turn is counted before anyone acts. States expire against it after every unit
            // has acted.
            time++;
            GameState.instance.turn = time;
            boolean flee = false;
            // Members after the one that chose flee are not asked.
            for (int i = 0; i < party.length && !flee; i++) {
                Actor2 m = party[i];
                // These are reset every turn, so a member that did not choose has a null target
                // and act reports that it cannot move.
                m.commandType = 0;
                m.target = null;
                // a stunned member loses its turn and a confused one attacks anyone (act)
                if (m.actor.getHp() > 0 && !StateEffect.hasStun(m.states) && !StateEffect.hasConfusion(m.states)) {
                    flee = !command(m);
                }
            }
            choosing = null;
            if (flee) {
                // Only units with HP left count in the flee roll.
                if (HitResolver.fleeSucceeds(pick(party, false), pick(enemies, false))) {
                    fled = true;
                    say("成功逃跑了！");
                    break;
                }
                say("逃跑失败！");
            }
            for (int i = 0; i < enemies.length; i++) {
                decide(enemies[i]);
            }
            Actor2[] order = order();
            for (int i = 0; i < order.length && fighting(); i++) {
                // a party that failed to flee loses its turn
                if (order[i].actor.getHp() > 0 && (order[i].enemy || !flee)) {
                    act(order[i]);
                }
            }
            for (int i = 0; i < units.length; i++) {
                StateEffect.expire(units[i].states, time);
            }
        }
        // A party that fled leaves enemies alive, so won is false.
        won = pick(enemies, false).length == 0;
        if (won) {
            reward();
        } else if (!fled) {
            say("全军覆没……");
        }
        active = false;
    }

    /**
     * On hideNotify: the music stays off while the battle is hidden.
     */
    final void pause() {
        MapLoader.stopMusic();
    }

    /**
     * The player chooses the command of a member and its target; false for flee.
     */
    private boolean command(Actor2 m) {
        message = "";
        while (true) {
            choosing = m;
            // LEFT on the command list gives -1, which asks again. LEFT in a sub-list or the
            // target list returns here.
            int c = choose(COMMANDS);
            Actor2[] side = enemies;
            boolean dead = false;
            if (c == 1) {
                Vector ids = m.actor.getSkills();
                if (StateEffect.hasSilence(m.states) || ids.size() == 0) {
                    message = StateEffect.hasSilence(m.states) ? "沉默中，不能使用技能" : "没有技能";
                    continue;
                }
                String[] names = new String[ids.size()];
                for (int i = 0; i < names.length; i++) {
                    // Skill ids are kept as strings and parsed each time.
                    Skill2 skill = new Skill2(Integer.parseInt((String) ids.elementAt(i)));
                    names[i] = new StringBuffer(skill.name).append(" MP").append(skill.mpCost).toString();
                }
                int s = choose(names);
                if (s < 0) {
                    continue;
                }
                Skill2 skill = new Skill2(Integer.parseInt((String) ids.elementAt(s)));
                // MP is checked here and again in act, since it can change before the member's
                // turn.
                if (skill.mpCost > m.actor.getMp()) {
                    message = "MP不足";
                    continue;
                }
                m.actionId = skill.skillId;
                // a skill of negative power heals; kinds 3 and 4 reach units at 0 HP
                side = skill.target < 0 ? party : enemies;
                dead = skill.power == 3 || skill.power == 4;
            } else if (c == 2) {
                // the items that restore HP or MP
                Vector entries = RPGMIDlet.instance.inventory.getEntries();
                Vector items = new Vector();
                for (int i = 0; i < entries.size(); i++) {
                    // Each inventory entry is {item id, count}; the count is shown after the name.
                    Skill item = ItemLookup.findItem(((int[]) entries.elementAt(i))[0]);
                    if (item.type == 5 && (item.hpDelta != 0 || item.mpDelta != 0)) {
                        items.addElement(entries.elementAt(i));
                    }
                }
                if (items.size() == 0) {
                    message = "没有可用的物品";
                    continue;
                }
                String[] names = new String[items.size()];
                for (int i = 0; i < names.length; i++) {
                    int[] entry = (int[]) items.elementAt(i);
                    names[i] = new StringBuffer(ItemLookup.findItem(entry[0]).name).append(" ").append(entry[1]).toString();
                }
                int s = choose(names);
                if (s < 0) {
                    continue;
                }
                Skill item = ItemLookup.findItem(((int[]) items.elementAt(s))[0]);
                m.actionId = item.id;
                // Items always aim at the party.
                side = party;
                dead = item.target == 3 || item.target == 4;
            } else if (c == 3) {
                return false;
            } else if (c < 0) {
                continue;
            }
            m.commandType = (byte) c;
            m.target = target(side, dead);
            if (m.target != null) {
                return true;
            }
        }
    }

    /**
     * The row of the list the player picks with UP, DOWN and FIRE; -1 when LEFT goes back.
     */
    private int choose(String[] list) {
        // The list must not be empty, or the wrap divides by zero; every caller checks first.
        cursor = 0;
        rows = list;
        while (true) {
            int k = key();
            if (k == GameCanvas.FIRE_PRESSED) {
                return cursor;
            } else if (k == GameCanvas.LEFT_PRESSED) {
                return -1;
            } else if (k == GameCanvas.UP_PRESSED) {
                // UP on the first row wraps to the last.
                cursor = (cursor + list.length - 1) % list.length;
            } else if (k == GameCanvas.DOWN_PRESSED) {
                cursor = (cursor + 1) % list.length;
            }
        }
    }

    /**
     * The unit of the side the player aims at with UP, DOWN and FIRE, among those with HP left (at
     * 0 HP when dead is set); null when LEFT goes back or there is none.
     */
    private Actor2 target(Actor2[] side, boolean dead) {
        Actor2[] fit = pick(side, dead);
        int i = 0;
        // The loop ends only on FIRE or LEFT; with no fitting unit it is skipped.
        while (fit.length > 0) {
            aim = fit[i];
            int k = key();
            if (k == GameCanvas.FIRE_PRESSED || k == GameCanvas.LEFT_PRESSED) {
                aim = null;
                return k == GameCanvas.FIRE_PRESSED ? fit[i] : null;
            } else if (k == GameCanvas.UP_PRESSED) {
                i = (i + fit.length - 1) % fit.length;
            } else if (k == GameCanvas.DOWN_PRESSED) {
                i = (i + 1) % fit.length;
            }
        }
        message = "没有目标";
        return null;
    }

    /**
     * An enemy uses the first of its skills whose condition holds and whose MP it has, unless it is
     * silenced; else it attacks a member. A heal goes to the enemy with the least HP.
     */
    private void decide(Actor2 e) {
        Enemy enemy = (Enemy) e.actor;
        e.commandType = 0;
        // The default is an attack on a random living member; the fight loop only runs while one
        // is left.
        e.target = random(pick(party, false));
        for (int i = 0; i < enemy.getSkills().size() && !StateEffect.hasSilence(e.states); i++) {
            Skill2 skill = new Skill2(Integer.parseInt((String) enemy.getSkills().elementAt(i)));
            // conditions holds one entry per skill, at the same index.
            if (((Condition) enemy.conditions.elementAt(i)).isSatisfied() && skill.mpCost <= enemy.getMp()) {
                e.commandType = 1;
                e.actionId = skill.skillId;
                if (skill.target < 0) {
                    e.target = e;
                    Actor2[] side = pick(enemies, false);
                    for (int j = 0; j < side.length; j++) {
                        // HP is compared as a percent of max HP, starting from the enemy itself,
                        // and strict less keeps the earlier unit on a tie. 30 of 120 is 25 and
                        // beats 40 of 80 at 50.
                        if (side[j].actor.getHp() * 100 / side[j].getMaxHp() < e.target.actor.getHp() * 100 / e.target.getMaxHp()) {
                            e.target = side[j];
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Every unit, the fastest first: its speed times its states' speed rate. Ties keep the party
     * first.
     */
    final Actor2[] order() {
        Actor2[] order = new Actor2[units.length];
        for (int i = 0; i < units.length; i++) {
            int j = i;
            // An insertion sort, highest speed first. Strict less places a new unit after equal
            // ones, and units lists the party before the enemies.
            for (; j > 0 && speed(order[j - 1]) < speed(units[i]); j--) {
                order[j] = order[j - 1];
            }
            order[j] = units[i];
        }
        return order;
    }

    private static int speed(Actor2 u) {
        // Entry 11 of the combined stats is a percent: speed 40 at 150 gives 60.
        return u.actor.getSpeedBase() * StateEffect.combinedStats(u.states)[11] / 100;
    }

    /**
     * One unit acts: the command goes through HitResolver, is animated, and its number is shown.
     */
    private void act(Actor2 u) {
        String name = u.actor.getName();
        Actor2 t = u.target;
        Inventory inventory = RPGMIDlet.instance.inventory;
        // a member stunned when the party chose has no command
        if (StateEffect.hasStun(u.states) || t == null && !StateEffect.hasConfusion(u.states)) {
            say(new StringBuffer(name).append("无法行动").toString());
            return;
        }
        if (StateEffect.hasConfusion(u.states)) {
            u.commandType = 0;
            // Any living unit, of either side, itself included.
            t = random(pick(units, false));
        } else if (t.enemy != u.enemy && t.actor.getHp() == 0) {
            // the foe fell before this unit's turn
            t = random(pick(u.enemy ? party : enemies, false));
        }
        StringBuffer text = new StringBuffer(name);
        if (u.commandType == 1) {
            Skill2 skill = new Skill2(u.actionId);
            if (StateEffect.hasSilence(u.states) || skill.mpCost > u.actor.getMp()) {
                say(text.append("无法使用").append(skill.name).toString());
                return;
            }
            // MP is spent before the animation, whether or not the hit lands.
            u.actor.setMp(u.actor.getMp() - skill.mpCost);
            GameState.skill = skill;
            text.append("使用了").append(skill.name);
        } else if (u.commandType == 2) {
            // Another member may have used the last one earlier this turn.
            if (inventory.findEntry(u.actionId) == null) {
                say("物品已经用完了");
                return;
            }
            inventory.removeItem(u.actionId, 1);
            GameState.item = ItemLookup.findItem(u.actionId);
            text.append("使用了").append(GameState.item.name);
        } else {
            text.append("的攻击");
        }
        message = text.toString();
        // Step 0 of the script is not drawn; each later step shows for 80 ms.
        for (int step = 1; step < AnimPlayer.scripts.length; step++) {
            paint();
            AnimPlayer.getInstance().drawFrame(g, step, 0, 0, new Actor2[] {u}, new Actor2[] {t}, null, hit, new int[1][], new boolean[] {true});
            canvas.flushGraphics();
            TitleScreen.sleep(80);
        }
        resolver.resolveAttack(u, t);
        if (resolver.isHit()) {
            resolver.applyResult(u, t);
        }
        int damage = resolver.getDamage();
        // A negative damage is a heal, shown as "+" and its size.
        number = !resolver.isHit() ? "MISS" : damage < 0 ? new StringBuffer("+").append(-damage).toString() : String.valueOf(damage);
        numberAt = t;
        say(resolver.isCritical() ? "会心一击！" : message);
        number = null;
    }

    /**
     * The enemies' experience, gold and drops; each member with HP left takes the experience and may
     * rise levels. The lines are shown ten a page, a key for each page.
     */
    private void reward() {
        int exp = 0;
        int gold = 0;
        log = new Vector();
        log.addElement("胜利！");
        for (int i = 0; i < enemies.length; i++) {
            Enemy enemy = (Enemy) enemies[i].actor;
            exp += enemy.getExp();
            gold += enemy.gold;
            for (int j = 0; j < enemy.drops.length; j++) {
                // The roll is 1 to 100. A chance of 25 drops on a quarter of rolls; 0 never drops
                // and 100 always does.
                if (((Rng.random.nextInt() >>> 16) % 100) + 1 <= enemy.dropChances[j]) {
                    RPGMIDlet.instance.inventory.addItem(enemy.drops[j], 1);
                    log.addElement(new StringBuffer("得到了").append(ItemLookup.findItem(enemy.drops[j]).name).toString());
                }
            }
        }
        RPGMIDlet.instance.inventory.addGold(gold);
        // Put at index 1, under the victory line and above the drop lines.
        log.insertElementAt(new StringBuffer("经验").append(exp).append("，金钱").append(gold).toString(), 1);
        Actor2[] alive = pick(party, false);
        for (int i = 0; i < alive.length; i++) {
            // Each living member takes the whole sum, not a share.
            alive[i].actor.setExp(alive[i].actor.getExp() + exp);
            HitResolver.applyLevelUps(alive[i].actor, log);
        }
        // One key per page of ten lines: 23 lines take three keys, showing lines from 0, 10 and
        // 20.
        for (page = 0; page < log.size(); page += 10) {
            key();
        }
    }

    private boolean fighting() {
        return pick(party, false).length > 0 && pick(enemies, false).length > 0;
    }

    /**
     * The units of the side with HP left, or at 0 HP when dead is set.
     */
    private static Actor2[] pick(Actor2[] side, boolean dead) {
        Vector fit = new Vector();
        for (int i = 0; i < side.length; i++) {
            // Selects the units whose having 0 HP matches dead.
            if ((side[i].actor.getHp() == 0) == dead) {
                fit.addElement(side[i]);
            }
        }
        Actor2[] units = new Actor2[fit.size()];
        fit.copyInto(units);
        return units;
    }

    private static Actor2 random(Actor2[] units) {
        // Needs a non-empty array.
        return units[(Rng.random.nextInt() >>> 16) % units.length];
    }

    /**
     * Draws about ten times a second until a key is down, then waits for its release.
     */
    private int key() {
        int k;
        // Returns the key bitmask first seen. Waiting for release makes one press count as one
        // step.
        while ((k = canvas.getKeyStates()) == 0) {
            paint();
            canvas.flushGraphics();
            TitleScreen.sleep(100);
        }
        TitleScreen.waitKeysReleased(canvas);
        return k;
    }

    private void say(String text) {
        message = text;
        paint();
        canvas.flushGraphics();
        // Holds each message for 600 ms.
        TitleScreen.sleep(600);
    }

    /**
     * The field with the units (an HP bar under each enemy), the message line, a card per member
     * with HP and MP, and the list being chosen from.
     */
    private void paint() {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawImage(back, 0, 0, 0);
        for (int i = 0; i < units.length; i++) {
            Sprite s = units[i].sprite;
            if (units[i].actor.getHp() > 0) {
                s.paint(g);
                if (units[i].enemy) {
                    g.setColor(0x400000);
                    g.fillRect(s.getX(), s.getY() + s.getHeight() + 2, s.getWidth(), 3);
                    g.setColor(0xE04020);
                    // The bar is scaled to HP: a 48-pixel enemy at 30 of 120 HP shows 12 pixels.
                    g.fillRect(s.getX(), s.getY() + s.getHeight() + 2, s.getWidth() * units[i].actor.getHp() / units[i].getMaxHp(), 3);
                }
            }
        }
        if (aim != null) {
            arrow.setPosition(aim.sprite.getX() + aim.sprite.getWidth() / 2 - 5, aim.sprite.getY() - 9);
            arrow.paint(g);
        }
        if (number != null) {
            g.setColor(0xFFFFFF);
            g.drawString(number, numberAt.sprite.getX() + numberAt.sprite.getWidth() / 2, numberAt.sprite.getY(), Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setColor(0);
        g.fillRect(0, 200, 240, 120);
        g.setColor(0xFFFFFF);
        g.drawString(message, 4, 202, 0);
        for (int i = 0; i < party.length; i++) {
            Actor a = party[i].actor;
            // Cards are 33 pixels apart, starting at y 220.
            int y = 220 + 33 * i;
            g.setColor(party[i] == choosing ? 0x305090 : 0x202840);
            g.fillRect(0, y, 158, 32);
            g.setColor(0xFFFFFF);
            g.drawString(a.getName(), 4, y + 1, 0);
            g.drawString(new StringBuffer("HP ").append(a.getHp()).append("/").append(a.getMaxHp()).toString(), 154, y + 1, Graphics.TOP | Graphics.RIGHT);
            g.drawString(new StringBuffer("MP ").append(a.getMp()).append("/").append(a.getMaxMp()).toString(), 154, y + 16, Graphics.TOP | Graphics.RIGHT);
        }
        if (choosing != null) {
            // Four rows show at a time, scrolled so the cursor is the lowest: cursor 5 shows rows
            // 2 to 5.
            int first = Math.max(0, cursor - 3);
            for (int i = first; i < rows.length && i < first + 4; i++) {
                int y = 220 + 25 * (i - first);
                if (i == cursor) {
                    g.setColor(0x305090);
                    g.fillRect(160, y, 80, 24);
                }
                g.setColor(0xFFFFFF);
                g.drawString(rows[i], 164, y + 4, 0);
            }
        }
        if (log != null) {
            g.setColor(0x202840);
            g.fillRect(10, 10, 220, 180);
            g.setColor(0xFFFFFF);
            for (int i = page; i < log.size() && i < page + 10; i++) {
                g.drawString((String) log.elementAt(i), 16, 14 + 17 * (i - page), 0);
            }
        }
    }
}
