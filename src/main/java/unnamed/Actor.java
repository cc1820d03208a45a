package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Map sprite of the hero and of every NPC: its tile and the 16-pixel steps between tiles, its
 * facing, its sheet under /images/character/ (one row of frames per facing: down, up, left,
 * right), the layer it is drawn in, and for an NPC the move route its active trigger gives it.
 */
public class Actor extends Sprite {
    // walk frames of each facing on a sheet of three columns
    static int[] frames0 = {0, 1, 0, 2};
    static int[] frames3 = {3, 4, 3, 5};
    static int[] frames6 = {6, 7, 6, 8};
    static int[] frames9 = {9, 10, 9, 11};

    // step offsets and facing codes by step direction: up, down, left, right
    private static final int[] DX = {0, 0, -1, 1};
    private static final int[] DY = {-1, 1, 0, 0};
    private static final int[] FACE = {3, 0, 6, 9};

    MapLoader map;
    byte col;
    byte row;
    byte targetCol;
    byte targetRow;
    // facing code: 0 down, 3 up, 6 left, 9 right
    byte direction;
    byte layerType;
    byte frameColumns = 3;
    byte frameRows;
    // the sheet's file name; empty for an actor that is not drawn
    String sheetName;
    Vector paths;
    byte speed;
    byte interval;
    byte facing;
    // a solid actor is a block the hero can link and push
    boolean solid;
    boolean loop;
    boolean stopMovement;
    boolean consumeOnTrigger;
    boolean autoStart;
    boolean mirror;
    // moves without colliding, and does not hold its tile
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
    int baseStep = 4;
    private Image sheet;
    private int cycle;
    private int stepDirection;
    private int routeIndex;
    private int waited;

    /**
     * An actor without a sheet name is not drawn until a trigger gives it one; the hero's sheet
     * has 4 x 4 frames until applyColumns says otherwise. It is filed in the layer of the hero on
     * this map.
     */
    Actor(MapLoader map, String sheetName) {
        super(Image.createImage(3, 4), 1, 1);
        this.map = map;
        this.sheetName = sheetName;
        setVisible(false);
        if (!sheetName.equals("")) {
            showSheet(sheetName, 4, 4);
        }
        this.layerType = map.actorLayer;
        map.addObject(this);
    }

    private void showSheet(String name, int columns, int rows) {
        sheet = GameEngine.instance.loadImage("/images/character/" + name);
        frameColumns = (byte) columns;
        // The sheet is split evenly: a 96 x 128 sheet with 3 columns and 4 rows gives 32 x 32
        // frames.
        setImage(sheet, sheet.getWidth() / columns, sheet.getHeight() / rows);
        // This is the first frame of the facing's row: facing 6 (left) on three columns is frame
        // 6.
        setFrame(direction / 3 * frameColumns);
        setVisible(true);
    }

    /**
     * Shows the named sheet, sliced into columns by rows frames, facing as before, on the actor's
     * tile; an empty name hides the actor and frees its tile.
     */
    void changeSheet(String name, int columns, int rows) {
        if (name == null || name.equals("")) {
            setVisible(false);
            // Frees the tile the actor stands on, so others can enter it.
            map.flagGrid[row][col] = 0;
            return;
        }
        showSheet(name, columns, rows);
        markCell(col, row);
        placeAt(col, row);
    }

    /**
     * The hero's sheet has its own number of columns.
     */
    void applyColumns(byte columns) {
        frameColumns = columns;
        setImage(sheet, sheet.getWidth() / columns, getHeight());
        setFrame(direction / 3 * frameColumns);
        placeAt(col, row);
    }

    void placeOnTile(byte col, byte row) {
        this.col = this.targetCol = col;
        this.row = this.targetRow = row;
        if (isVisible()) {
            markCell(col, row);
        }
        placeAt(col, row);
    }

    /**
     * Puts the sprite on a tile: centred across it, standing on its bottom edge.
     */
    void placeAt(int col, int row) {
        // col << 4 is col * 16. A 24 x 32 sprite on tile (2, 3) goes to x 32 + 8 - 12 = 28 and y
        // 48 + 16 - 32 = 32.
        setPosition((col << 4) + 8 - getWidth() / 2, (row << 4) + 16 - getHeight());
    }

    /**
     * Shows a frame and faces the way its row looks.
     */
    void setAnimFrame(int frame) {
        // Frame 7 on three columns is in row 2, so the facing becomes 6, left.
        direction = (byte) (frame / frameColumns * 3);
        cycle = 0;
    }

    void faceDown() {
        turn(0);
    }

    void faceUp() {
        turn(3);
    }

    void faceLeft() {
        turn(6);
    }

    void faceRight() {
        turn(9);
    }

    private void turn(int code) {
        direction = (byte) code;
        cycle = 0;
        setFrame(code / 3 * frameColumns);
    }

    void beginMoveUp() {
        beginMove(3);
    }

    void beginMoveDown() {
        beginMove(0);
    }

    void beginMoveLeft() {
        beginMove(6);
    }

    void beginMoveRight() {
        beginMove(9);
    }

    private void beginMove(int code) {
        if (direction != code) {
            turn(code);
        }
        animating = true;
    }

    void animateStep() {
        // The walk cycles through the row's columns: 0, 1, 2, 0 on three columns.
        cycle = (cycle + 1) % frameColumns;
        setFrame(direction / 3 * frameColumns + cycle);
    }

    /**
     * Stands still on the facing's first frame.
     */
    void idle() {
        animating = false;
        cycle = 0;
        setFrame(direction / 3 * frameColumns);
    }

    /**
     * Inside the map, no wall and no other actor.
     */
    boolean canMoveTo(int col, int row) {
        // The bounds are tested first, so the grids are never indexed outside the map.
        return col >= 0 && row >= 0 && col < map.width && row < map.height
                && map.collisionGrid[row][col] == 0 && map.flagGrid[row][col] == 0;
    }

    void markCell(int col, int row) {
        if (!checkOnly) {
            map.flagGrid[row][col] = 1;
        }
    }

    /**
     * Sets the step length and starts the route over from its first step, with no wait counted.
     */
    void configure(byte speed) {
        baseStep = speed;
        routeIndex = 0;
        waited = 0;
    }

    /**
     * One tick of an NPC: the step under way goes on, otherwise the next step of the route starts
     * once interval ticks have passed.
     */
    void followRoute() {
        if (moveTimer > 0) {
            continueStep();
            return;
        }
        // waited counts only idle ticks. With interval 3, the next step starts on the third tick
        // after the last one ended.
        if (paths == null || paths.size() == 0 || stopMovement || ++waited < interval) {
            return;
        }
        waited = 0;
        if (routeIndex >= paths.size()) {
            if (!loop) {
                return;
            }
            routeIndex = 0;
        }
        // A blocked step keeps routeIndex, so it is tried again after the next interval. Code 8
        // does nothing here; the interval is the only wait.
        if (perform((Scenario) paths.elementAt(routeIndex))) {
            routeIndex++;
        }
    }

    /**
     * Starts one route step: 0 to 3 step up, down, left or right, 4 to 7 turn that way, 8 waits.
     * A blocked step is not done.
     */
    final boolean perform(Scenario scenario) {
        int code = scenario.code;
        if (code < 4) {
            turn(FACE[code]);
            // A checkOnly actor skips the collision test and never marks a tile.
            if (!checkOnly && !canMoveTo(col + DX[code], row + DY[code])) {
                return false;
            }
            targetCol = (byte) (col + DX[code]);
            targetRow = (byte) (row + DY[code]);
            // The target tile is held from the start of the step, and the tile left is freed only
            // at its end. For the whole step the actor holds both.
            markCell(targetCol, targetRow);
            stepDirection = code;
            step = baseStep;
            // moveTimer counts the 16 pixels of one tile; at step 4 a tile takes four ticks.
            moveTimer = 16;
        } else if (code < 8) {
            turn(FACE[code - 4]);
        }
        return true;
    }

    /**
     * Moves the step under way on by one tick; at its end the tile left is freed.
     */
    final void continueStep() {
        move(DX[stepDirection] * step, DY[stepDirection] * step);
        // This is tested before the subtraction. At step 4 moveTimer is 16, 12, 8, 4, so the frame
        // changes twice per tile.
        if (moveTimer % 8 == 0) {
            animateStep();
        }
        moveTimer -= step;
        if (moveTimer <= 0) {
            if (!checkOnly) {
                map.flagGrid[row][col] = 0;
            }
            col = targetCol;
            row = targetRow;
            // moveTimer may have gone below 0 when step does not divide 16. It is set back to 0 so
            // that tests of moveTimer > 0 see the step as ended.
            moveTimer = 0;
            idle();
        }
    }
}
