/*
 * Resolves one battle action between two Actor2 combatants and grows party members' stats on
 * level-up. resolveAttack rolls hit and critical, works out damage by command type (0 plain
 * attack, 1 skill, 2 item) and subtracts it from the target's hp, leaving the outcome in instance
 * fields that getDamage, isHit and isCritical read back. For the hit check, skills and items come
 * from GameState.skill and GameState.item; for damage they are looked up again from the attacker's
 * actionId. applyResult reads none of resolveAttack's fields; it removes and adds states using
 * only the command type, the equipped weapon and GameState. Every random roll in the shown code
 * comes from Rng.random.
 */
package unnamed;

import current.Actor;
import current.ItemLookup;
import current.MemberFactory;
import current.Skill;
import current.Skill2;
import current.StateEffect;
import java.util.Vector;

/**
 * Resolves a single attack: hit and critical rolls, damage, state changes, and level-up stat growth.
 */
public final class HitResolver {

    /**
     * Damage from the last resolveAttack call, reset to 0 at its start; it is negative when hp or
     * mp was restored rather than removed.
     */
    private int lastDamage;
    private boolean critical;
    private boolean hit;
    private boolean evaded;
    /**
     * Static, so it is shared by every resolver; applyResult clears it at the start of each call.
     */
    public static boolean pendingCounter;

    public HitResolver() {
        critical = false;
        hit = false;
        evaded = false;
    }

    /**
     * Computes hit, critical, and damage results for one action.
     */
    public final void resolveAttack(Actor2 attacker, Actor2 target) {
        System.out.println(new StringBuffer(String.valueOf(attacker.actor.getName())).append("\u044e\u9611 ").append(target.actor.getName()).toString());
        hit = false;
        critical = false;
        evaded = false;
        lastDamage = 0;

        // Fold up the combined battle stats once so the rest of the method does not keep rebuilding them.
        int attackerStates[] = StateEffect.combinedStats(attacker.getStates());
        int targetStates[] = StateEffect.combinedStats(target.getStates());

        Actor attackingActor = attacker.actor;
        byte command = attacker.commandType;

        // Shifting right by 16 without sign leaves a value from 0 to 65535, so the remainder is
        // never negative and the roll runs from 1 to 100; the same pattern is used for every roll
        // in this class.
        int roll = ((Rng.random.nextInt() >>> 16) % 100) + 1;
        int hitChance = 0;
        System.out.println(new StringBuffer(">\u33d1\u3044\u8f85\u7ff4\ue4cd").append(roll).toString());

        // A plain attack on a target that hasSilence reports skips the hit formula and always
        // hits.
        boolean silenced = StateEffect.hasSilence(target.states);
        boolean hitFlag;
        switch (command) {
            case 0:
                if (silenced) {
                    hitFlag = true;
                } else {
                    // The stats are scaled by percentages from the combined state arrays, 100
                    // leaving a stat as it is. Example: attack 80 and defense 20 at 100 each give
                    // hitChance 60, so rolls of 1 to 60 hit; a chance of 0 or less never hits, 100
                    // or more always does.
                    hitChance = attackingActor.getAttack() * attackerStates[8] / 100
                            - target.actor.getDefense() * targetStates[9] / 100;
                    System.out.println(new StringBuffer(">>\u33d1\u3044\u8bc0\u77af\ue4cd").append(hitChance).toString());
                    hitFlag = roll <= hitChance;
                }
                break;
            case 1:
                Skill2 skill = GameState.skill;
                // Every branch sets hitFlag to true, so a skill always hits.
                if (skill.target < 0) {
                    hitFlag = true;
                } else if (!silenced) {
                    hitFlag = true;
                } else {
                    hitFlag = true;
                }
                break;
            case 2:
                Skill item = GameState.item;
                // Targets 3 and 4 land only on a target at 0 hp, targets 1 and 2 only on a living
                // one, and any other value always lands.
                if (item.target == 3 || item.target == 4) {
                    hitFlag = target.actor.getHp() == 0;
                } else if (item.target != 1 && item.target != 2) {
                    hitFlag = true;
                } else {
                    hitFlag = target.actor.getHp() != 0;
                }
                break;
            default:
                hitFlag = false;
                break;
        }
        hit = hitFlag;

        try {
            // On a miss lastDamage stays at the 0 set above, and critical stays false.
            if (!hit) {
                return;
            }

            int critRoll = ((Rng.random.nextInt() >>> 16) % 100) + 1;
            int critThreshold = 0;
            switch (command) {
                case 0:
                    // Only a plain attack can crit. With a threshold of 0 no roll qualifies, since
                    // the lowest roll is 1.
                    critThreshold = attackingActor.getCritRate() * attackerStates[10] / 100;
                    break;
                case 1:
                case 2:
                    critThreshold = 0;
                    break;
            }
            critical = critRoll <= critThreshold;

            Actor attackerActor = attacker.actor;
            Actor targetActor = target.actor;
            byte actionType = attacker.commandType;
            int actionId = attacker.actionId;

            int base = 0;
            int resist = 0;
            int damage = 0;
            switch (actionType) {
                case 0: {
                    // Strength and agility both feed the attack, each scaled by its own state
                    // percentage; vitality and spirit feed the defense the same way.
                    int attackPower = attackerActor.getStrength() * attackerStates[6] / 100 + attackerActor.getAgility() * attackerStates[2] / 100;
                    int defensePower = targetActor.getVitality() * targetStates[7] / 100 + targetActor.getSpirit() * targetStates[3] / 100;
                    // Worked example with attackPower = 100 and defensePower = 60. bp = 70, upper = 35
                    // and lower = 480 / 2 / 7 = 34. Because attackPower >= lower, damage is 35 plus a
                    // small jitter.
                    int bp = attackPower - defensePower / 2;
                    int upper = bp / 2;
                    // The threshold is defensePower * 8 / 14. An attack strength below it falls into
                    // the weak-hit branch, which only deals a small random amount.
                    int lower = (defensePower << 3) / 2 / 7;
                    if (bp >= 0) {
                        if (attackPower < lower) {
                            // The modulus divisor is kept at 1 or more, so a very low attackPower
                            // cannot divide by zero. The result is 0 when the divisor is 1.
                            damage = (Rng.random.nextInt() >>> 16) % (attackPower / 16 - 1 > 0 ? attackPower / 16 - 1 : 1);
                        } else {
                            // The spread is (0 to upper/16 - 1) times -1, 0 or 1, plus another -1
                            // to 1. With upper = 35 the first factor is 0 or 1, so damage lands
                            // between 33 and 37.
                            damage = upper + ((Rng.random.nextInt() >>> 16) % (upper > 16 ? upper / 16 : 1))
                                    * ((Rng.random.nextInt() >>> 16) % 3 - 1) + (Rng.random.nextInt() >>> 16) % 3 - 1;
                        }
                    } else if (bp < 0) {
                        // An attack weaker than half the defense still deals a single point.
                        damage = 1;
                    }
                    if (critical) {
                        damage <<= 1;
                    }
                    // Jitter can push a small result below zero, so it is floored at 0 before it
                    // reaches hp.
                    damage = damage >= 0 ? damage : 0;
                    targetActor.setHp(targetActor.getHp() - damage);
                    System.out.println(new StringBuffer("\u044e\u9611\u7f86\ue141=").append(attackPower).append(" \u0148\u7e28\u7f86\ue141=").append(defensePower).append(" BP=").append(upper).append(" \u7aef\u7521\ue141=").append(damage).toString());
                    break;
                }
                case 1: {
                    Skill2 skill = new Skill2(actionId);
                    if (skill.target > 0) {
                        // The skill's target field doubles as its power here. Example: target 2,
                        // magic attack 50 and a state percent of 100 give 2 * 150 * 100 / 10000 =
                        // 3.
                        base = skill.target * (100 + attackerActor.getMagicAttack()) * attackerStates[11] / 10000;
                        resist = targetActor.getMagicDefense() * targetStates[12] / 100;
                    } else if (skill.target < 0) {
                        // A negative value is used raw with no resistance, so the subtraction
                        // below raises the target's hp.
                        base = skill.target;
                        resist = 0;
                    }
                    int spread = skill.priority;
                    int variance;
                    if (spread == 0) {
                        variance = 0;
                    } else {
                        // This gives 2 * spread + 1 possible values centred on 0; with spread 10
                        // the variance runs from -10 to 10 percent.
                        variance = (Rng.random.nextInt() >>> 16) % ((spread << 1) + 1) - spread;
                    }
                    int varied = base + base * variance / 100;
                    // Magic defense is a percent reduction: resist 25 keeps 75 percent, and resist
                    // 100 or more leaves 0 or a negative value.
                    damage = varied * (100 - resist) / 100;
                    // A skill with power 3 or 4 changes hp even on a target at 0 hp; any other
                    // skill leaves a target at 0 hp alone.
                    if (skill.power == 3 || skill.power == 4 || targetActor.getHp() != 0) {
                        targetActor.setHp(targetActor.getHp() - damage);
                    }
                    break;
                }
                case 2: {
                    Skill item = ItemLookup.findItem(actionId);
                    if (item.hpDelta > 0) {
                        // A positive hpDelta is turned into negative damage, so subtracting it
                        // restores that much hp.
                        base = -1 * item.hpDelta;
                    } else if (item.hpDelta < 0) {
                        // A negative hpDelta becomes positive damage reduced by the target's
                        // vitality. Example: hpDelta -40, vitality 10 and defenseScale 4 give 40 -
                        // 2 = 38.
                        base = -1 * item.hpDelta - targetActor.getVitality() * item.defenseScale / 20;
                    }
                    // Damaging items are halved after the crit doubling, so the base of 38 from
                    // the example ends as 19; healing amounts pass unchanged.
                    int scaled = base * 20 / 20 * (critical ? 2 : 1) / (base > 0 ? 2 : 1);
                    // A random value is drawn but not applied, which keeps the random sequence in step.
                    Rng.random.nextInt();
                    damage = scaled + scaled * 0 / 100;
                    targetActor.setHp(targetActor.getHp() - damage);
                    if (item.mpDelta != 0) {
                        targetActor.setMp(targetActor.getMp() + item.mpDelta);
                    }
                    if (item.hpDelta == 0) {
                        // An item that only touches mp reports the mp change as negative damage,
                        // so a restore of 30 shows as -30.
                        damage = -1 * item.mpDelta;
                    }
                    break;
                }
                default:
                    break;
            }

            // If anything above throws, the handler below logs it and lastDamage keeps the 0 from
            // the start of the method, even when hp was already changed.
            lastDamage = damage;
        } catch (Exception e) {
            System.err.println("second hit check err!!");
            e.printStackTrace();
        }
    }

    /**
     * Applies the state changes of an attack, skill or item to the target after the hit has been confirmed.
     */
    public final void applyResult(Actor2 attacker, Actor2 target) {
        int command = attacker.commandType;

        // The flag is only cleared here; nothing in this method sets it.
        pendingCounter = false;
        switch (command) {
            case 0:
                // Plain attacks, and skills whose target is positive, first try to strip each
                // existing state on the target.
                removeStatesByChance(target);
                break;
            case 1: {
                Skill2 selected = GameState.skill;
                if (selected.target > 0) {
                    removeStatesByChance(target);
                }
                break;
            }
            default:
                break;
        }

        switch (attacker.commandType) {
            case 0: {
                Skill weapon = attacker.actor.equippedItem(0);
                if (weapon != null) {
                    StateEffect.applyStates(target,
                            weapon.removeStateIds,
                            weapon.removeStateChances,
                            weapon.stateIds,
                            weapon.stateChances);
                    // A plain attack with a weapon in slot 0 applies that weapon's states and stops
                    // here. Without one, nothing further is applied.
                    return;
                }
                break;
            }
            case 1: {
                Skill2 skill = GameState.skill;
                // Unlike a plain attack, a skill always applies its state lists, whatever its
                // target value.
                StateEffect.applyStates(target,
                        skill.removeStateIds,
                        skill.removeStateChances,
                        skill.stateIds,
                        skill.stateChances);
                return;
            }
            case 2: {
                Skill item = GameState.item;
                StateEffect.applyStates(target,
                        item.removeStateIds,
                        item.removeStateChances,
                        item.stateIds,
                        item.stateChances);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rolls each state on the target against its own chance and removes those that succeed.
     */
    private static void removeStatesByChance(Actor2 target) {
        // States are removed directly from the Vector that getStates returns.
        Vector states = target.getStates();
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                StateEffect effect = (StateEffect) states.elementAt(i);
                // A state whose chance is 100 or more is always removed, and one at 0 or below
                // never is.
                if (effect != null && ((Rng.random.nextInt() >>> 16) % 100) + 1 <= effect.chance) {
                    states.removeElementAt(i);
                    // The next state has moved into this slot.
                    i--;
                }
            }
        }
    }

    /**
     * Applies basic stat growth when members level up.
     */
    public static void applyLevelUps(Actor member, Vector gainLog) {
        boolean leveledUp = false;

        // Members already at or above their maximum level gain nothing.
        if (member.getLevel() >= member.getMaxLevel()) return;

        String[] names = Strings.statLabels();

        try {
            do {
                // growth[0] is the experience the current level needs; a null table ends the loop
                // with no further change.
                int[] growth = new MemberFactory().statsFor(member.getClassId(), member.getLevel());
                if (growth == null) {
                    return;
                }
                // Experience is spent level by level. Example: 250 exp against a cost of 100
                // reaches the next level with 150 left, and the loop tries again at the new
                // level's cost.
                if (member.getExp() >= growth[0]) {
                    member.setExp(member.getExp() - growth[0]);
                    member.setLevel(member.getLevel() + 1);

                    // Only the first level gained in one call gets the announcement line.
                    if (!leveledUp) {
                        // Records the log index of the first level-up announcement; it is set only
                        // while it is still 0.
                        if (GameState.levelUpLogStart == 0) {
                            GameState.levelUpLogStart = gainLog.size();
                        }
                        gainLog.addElement(new StringBuffer(String.valueOf(member.getName())).append(Strings.levelUpSuffix()).toString());
                    }

                    // The stats for the new level replace the old ones outright, and each change
                    // is logged as a label followed by the signed difference.
                    int[] grown = new MemberFactory().statsFor(member.getClassId(), member.getLevel());
                    int previous = member.getMaxHp();
                    member.setMaxHp(grown[0]);

                    member.setHp(member.getStat(0));
                    int delta = member.getMaxHp() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[0])).append(delta).toString());
                    }

                    previous = member.getMaxMp();
                    member.setMaxMp(grown[1]);
                    member.setAttack(grown[2]);
                    member.setMp(member.getMpStat());
                    delta = member.getMaxMp() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[1])).append(delta).toString());
                    }

                    previous = member.getDefenseBase();
                    member.setDefense(grown[3]);
                    delta = member.getDefenseBase() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[2])).append(delta).toString());
                    }

                    previous = member.getSpirit();
                    member.setSpirit(grown[4]);
                    delta = member.getSpirit() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[3])).append(delta).toString());
                    }

                    previous = member.getMagicDefenseBase();
                    member.setMagicDefense(grown[5]);
                    delta = member.getMagicDefenseBase() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[4])).append(delta).toString());
                    }

                    previous = member.getAgilityBase();
                    member.setAgility(grown[6]);
                    delta = member.getAgilityBase() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[5])).append(delta).toString());
                    }

                    previous = member.getLuckBase();
                    member.setLuck(grown[7]);
                    delta = member.getLuckBase() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[6])).append(delta).toString());
                    }

                    previous = member.getSpeedBase();
                    member.setSpeed(grown[8]);
                    delta = member.getSpeedBase() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[7])).append(delta).toString());
                    }

                    previous = member.getEvadeBase();
                    member.setEvade(grown[9]);
                    delta = member.getEvadeBase() - previous;
                    if (delta != 0) {
                        gainLog.addElement(new StringBuffer(String.valueOf(names[8])).append(delta).toString());
                    }

                    // Each entry is read as level, skill to learn, and skill to forget (0 for
                    // none). An entry matching the new level swaps the skills and logs the learned
                    // name.
                    int[][] learnEntries = member.getLearnTable();
                    if (learnEntries != null) {
                        for (int i = 0; i < learnEntries.length; i++) {
                            if (learnEntries[i][0] == member.getLevel()) {
                                if (learnEntries[i][2] != 0) {
                                    Skill2 oldSkill = new Skill2(learnEntries[i][2]);
                                    member.forgetSkill(String.valueOf(oldSkill.skillId));
                                }
                                Skill2 learned = new Skill2(learnEntries[i][1]);
                                member.learnSkill(String.valueOf(learned.skillId));
                                gainLog.addElement(new StringBuffer(String.valueOf(Strings.skillLearnedPrefix())).append(learned.name).toString());
                            }
                        }
                    }
                    leveledUp = true;
                } else {
                    leveledUp = false;
                }
            } while (leveledUp);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Decides whether the party escapes by comparing average battle levels. The chance is 50
     * scaled by the ratio: party 10 against enemies 20 gives 25 percent, equal levels give 50, and
     * a party at least twice as strong always escapes.
     */
    public static boolean fleeSucceeds(Actor2[] alive, Actor2[] enemies) {
        int alivePower = 0;
        for (int i = 0; i < alive.length; i++) {
            alivePower += alive[i].actor.getBattleLevel();
        }
        int enemyPower = 0;
        for (int i = 0; i < enemies.length; i++) {
            enemyPower += enemies[i].actor.getBattleLevel();
        }

        // Both arrays must be non-empty, since the totals are divided by their lengths.
        alivePower /= alive.length;
        enemyPower /= enemies.length;

        int evenChance = 50;
        int roll = ((Rng.random.nextInt() >>> 16) % 100) + 1;
        int winChance = 0;
        // When either average is 0, the ratio is skipped and the chance is an even 50.
        if (alivePower == 0 || enemyPower == 0) {
            winChance = evenChance;
        } else {
            winChance = alivePower * evenChance / enemyPower;
        }
        return (roll <= winChance);
    }

    public final int getDamage() {
        return lastDamage;
    }

    public final boolean isCritical() {
        return critical;
    }

    public final boolean isHit() {
        return hit;
    }

    /**
     * Always false; no shown code marks a target as immune.
     */
    public final boolean isImmune() {
        return false;
    }
}
