package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The save manager over the record store. Declarations only until the issue "Party, items,
 * skills, states and the save store" lands.
 */
final class BattleScreen {
    BattleScreen(GameCanvas canvas, Graphics graphics) {
    }

    final boolean hasHeaderRecord(boolean check) {
        return true;
    }

    final void writeHeaderRecord(boolean create, boolean saved) {
    }

    final boolean hasSaveRecord(boolean saved) {
        return !saved;
    }

    final void writeSaveRecord(AnimationTable data, byte[] position, boolean create, boolean saved) {
    }

    final boolean hasExtraRecord(boolean check) {
        return true;
    }

    final void writeExtraRecord(byte[] data, boolean create) {
    }

    final byte[] defaultExtraData() {
        return new byte[0];
    }

    final void start(AnimationTable data, byte[] position, boolean create, boolean saved) {
    }

    final boolean confirm(boolean saved) {
        return false;
    }

    final void finish(boolean create, boolean saved) {
    }

    final RecordStore openStore() {
        return null;
    }

    static void closeStore(RecordStore store) {
    }
}
