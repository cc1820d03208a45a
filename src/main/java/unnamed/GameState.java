package unnamed;

import current.Skill;
import current.Skill2;

/**
 * The state of the running battle: the turn, every unit, the enemies by slot, and the skill
 * or item of the acting unit.
 */
final class GameState {
    /**
     * Static, so there is one running battle at a time.
     */
    static GameState instance;
    static Skill2 skill;
    static Skill item;
    static int levelUpLogStart;
    int turn;
    Actor2[] units;
    Actor2[] slots;
}
