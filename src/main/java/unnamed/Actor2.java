package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import current.Actor;

/**
 * One unit in battle, a member of the party or an enemy: its actor, sprite and states, and the
 * command it queued for this turn (0 attack, 1 the skill actionId, 2 the item actionId) with its
 * target.
 */
public final class Actor2 {
    public Vector states = new Vector();
    public Actor actor;
    byte commandType;
    int actionId;
    Actor2 target;
    boolean enemy;
    Sprite sprite;

    final Vector getStates() {
        return states;
    }

    final int getMaxHp() {
        return actor.getMaxHp();
    }

    final int getPosX() {
        return sprite.getX();
    }

    final int getPosY() {
        return sprite.getY();
    }

    /**
     * Effects land on the middle of the sprite, whatever the index.
     */
    final int getAttachPoint(int index) {
        // Even indexes give x and odd ones give y: half the sprite's width or height.
        return (index & 1) == 0 ? sprite.getWidth() / 2 : sprite.getHeight() / 2;
    }

    final int getAttachIndex() {
        return 0;
    }

    /**
     * Effects are placed by their middle: half of the 32-pixel frames of /images/battle/hit.png.
     */
    final int getPivot(int axis) {
        return 16;
    }

    /**
     * 0 for a member of the party, 1 for an enemy.
     */
    final int getKind() {
        return enemy ? 1 : 0;
    }

    /**
     * 2 once the unit has no HP left.
     */
    final int getState() {
        // Only 0 HP counts; the unit's states are not looked at.
        return actor.getHp() == 0 ? 2 : 0;
    }
}
