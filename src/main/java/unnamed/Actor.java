package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Map sprite of the hero and of every NPC. Declarations only until the issue "The world" lands.
 */
public class Actor extends Sprite {
    static int[] frames0;
    static int[] frames3;
    static int[] frames6;
    static int[] frames9;
    MapLoader map;
    byte col;
    byte row;
    byte targetCol;
    byte targetRow;
    byte direction;
    byte layerType;
    byte frameColumns;
    byte frameRows;
    String actorId;
    String label;
    Vector paths;
    byte speed;
    byte interval;
    byte facing;
    boolean solid;
    boolean loop;
    boolean stopMovement;
    boolean passable;
    boolean consumeOnTrigger;
    boolean autoStart;
    boolean mirror;
    boolean triggered;
    boolean canAct;
    boolean checkOnly;
    boolean animating;
    boolean stopAfterMove;
    boolean stopped;
    boolean movingUp;
    boolean movingDown;
    boolean movingLeft;
    boolean movingRight;
    int moveTimer;
    int step;
    int baseStep;

    Actor(MapLoader map, String spritePath) {
        super(Image.createImage(16, 16));
        this.map = map;
        this.actorId = spritePath;
    }

    void applyColumns(byte columns) {
    }

    void placeOnTile(byte col, byte row) {
    }

    void placeAt(int x, int y) {
    }

    void setFacing(int frame) {
    }

    void idle() {
    }

    void drawLabel(String text, int a, int b) {
    }

    void updateText() {
    }

    void configure(byte speed) {
    }

    void setAnimFrame(int frame) {
    }

    void refresh() {
    }

    void faceUp() {
    }

    void faceDown() {
    }

    void faceLeft() {
    }

    void faceRight() {
    }

    boolean canMoveTo(int col, int row) {
        return false;
    }

    void markCell(int col, int row) {
    }

    void beginMoveUp() {
    }

    void beginMoveDown() {
    }

    void beginMoveLeft() {
    }

    void beginMoveRight() {
    }

    void animateStep() {
    }
}
