/*
 * Choice-menu event (type 19) that shows up to three labelled choices over the game world and runs
 * the action list of the picked one through the EventTrigger passed to showMenu. The constructor
 * stores the three action vectors, the labels, per-row flag requirements and the cancel position.
 * showMenu drops rows that should not appear, then loops redrawing the world, the frame strip and
 * the labels while up and down move the cursor, until fire picks a row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;

public final class ChoiceMenu extends BaseEvent {

    private int cancelIndex;
    private int alignment;
    private String[] labels;
    private int[] requirements;
    private Vector[] options;

    ChoiceMenu(int alignment, Vector option0, Vector option1, Vector option2,
               String[] labels, int[] requirements, int unused, int cancelIndex) {
        // Slot i holds the action list run when row i is picked; a null slot makes that choice do
        // nothing.
        this.options = new Vector[3];
        this.alignment = alignment;
        this.options[0] = option0;
        this.options[1] = option1;
        this.options[2] = option2;
        this.labels = labels;
        this.requirements = requirements;
        this.cancelIndex = cancelIndex;
        this.type = 19;
    }

    /**
     * Trailing empty labels shorten the menu. A non-zero requirement r shows a row only when
     * flags[r-1] is set. Picking the row at the cancel position runs no actions.
     */
    final void showMenu(EventTrigger trigger) {
        int visibleCount = 0;
        // Working copy of the cancel position, renumbered below to count only visible rows; the
        // field stays unchanged, so the menu can be shown again.
        int cancelPos = this.cancelIndex;
        // Maps cursor positions to label and option rows; with row 1 hidden it holds {0, 2}.
        int[] visibleIndex = new int[3];
        int rowCount = 3;
        // The scan stops at the last non-empty label, so an empty label between two others still
        // counts as a row that the cursor can reach but that draws no text.
        while (this.labels[rowCount - 1].equals("")) {
            --rowCount;
        }
        // Hide options whose required flag is not set
        for (int row = 0; row < rowCount; ++row) {
            if (this.requirements[row] != 0 && !GameEngine.instance.gameData.switches[this.requirements[row] - 1]) {
                // Keeps cancelPos pointing at the same choice after hidden rows are removed; if
                // the cancel row itself is hidden, no visible choice counts as the cancel row.
                if (cancelPos == visibleCount) {
                    cancelPos = -1;
                } else if (cancelPos > visibleCount) {
                    --cancelPos;
                }
            } else {
                visibleIndex[visibleCount] = row;
                ++visibleCount;
                continue;
            }
            // The hidden row also lands in the next free slot, but visibleCount is not advanced,
            // so the next visible row overwrites it and the cursor never reaches it.
            visibleIndex[visibleCount] = row;
        }
        int cursor = 0;
        int startY = 0;
        // Alignment 0 places the menu at the top, 1 centres it and 2 puts it at the bottom,
        // measured with the speak sprite's height; any other value keeps the top.
        switch (this.alignment) {
            case 0:
                startY = 0;
                break;
            case 1:
                startY = (TitleScreen.screenHeight - GameEngine.instance.speakSprite.getHeight()) / 2;
                break;
            case 2:
                startY = TitleScreen.screenHeight - GameEngine.instance.speakSprite.getHeight();
                break;
        }
        // Rows sit one text line apart, starting 5 pixels below the menu top.
        int[] rowY = new int[3];
        rowY[0] = 5 + 0 * TitleScreen.lineHeight + startY;
        rowY[1] = 5 + 1 * TitleScreen.lineHeight + startY;
        rowY[2] = 5 + 2 * TitleScreen.lineHeight + startY;
        // Labels start 4 pixels right of the intro sprite, which is the cursor marker painted at x
        // 0 on the selected row.
        int textX = 4 + GameEngine.instance.introSprite.getWidth();
        GameEngine.instance.graphics.setColor(0, 0, 0);
        int key;
        while (true) {
            GameEngine.instance.drawWorld();
            DialogLine.drawFrameStrip(0, startY);
            key = GameEngine.instance.getKeys();
            for (int idx = 0; idx < visibleCount; ++idx) {
                if (!this.labels[visibleIndex[idx]].equals("")) {
                    if (cursor == idx) {
                        GameEngine.instance.introSprite.setPosition(0, rowY[idx]);
                        GameEngine.instance.introSprite.paint(GameEngine.instance.graphics);
                    }
                    GameEngine.instance.graphics.drawString(this.labels[visibleIndex[idx]], textX, rowY[idx], 0);
                }
            }
            // Up and down move the cursor with wrap-around, fire selects
            switch (key) {
                case GameCanvas.UP_PRESSED:
                    --cursor;
                    if (cursor < 0) {
                        cursor = visibleCount - 1;
                    }
                    break;
                case GameCanvas.DOWN_PRESSED:
                    cursor = (cursor + 1) % visibleCount;
                    break;
            }
            if (key == GameCanvas.FIRE_PRESSED) {
                break;
            }
            // Waits 100 ms per pass, so the menu redraws and reads keys about ten times a second.
            TitleScreen.sleep(100);
            GameEngine.instance.flush();
        }
        GameEngine.instance.flushScreen();
        // cursor is a visible position, so it is compared with the renumbered cancelPos and mapped
        // back through visibleIndex to pick the action list.
        if (cursor != cancelPos && this.options[visibleIndex[cursor]] != null) {
            trigger.executeActions(this.options[visibleIndex[cursor]]);
        }
    }
}
