package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import current.Actor;

/**
 * One unit in battle. Declarations only until the issue "Battles" lands.
 */
public final class Actor2 {
    public Vector states = new Vector();
    public Actor actor;
    byte commandType;
    int actionId;
    Sprite sprite;

    final Vector getStates() {
        return states;
    }

    final int getMaxHp() {
        return actor.getMaxHp();
    }

    final int getPosX() {
        return 0;
    }

    final int getPosY() {
        return 0;
    }

    final int getAttachPoint(int index) {
        return 0;
    }

    final int getAttachIndex() {
        return 0;
    }

    final int getPivot(int axis) {
        return 0;
    }

    final int getKind() {
        return 0;
    }

    final int getState() {
        return 0;
    }
}
