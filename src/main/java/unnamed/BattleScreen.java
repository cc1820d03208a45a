package unnamed;

import current.Inventory;
import current.PartyMember;
import current.RPGMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The save manager over the record store "rpgsave". Records 1 to 84 hold the game in the layout
 * TitleScreen.loadGame reads: 1 to 6 the party, 7 gold and items, 8 the position, 9 the switches,
 * 10 the variables and 11 on the entry bits of each map. Record 85 is the header, whose one byte
 * is 1 once a game has been saved, and record 86 the extra record a new game adds.
 */
final class BattleScreen {
    private static final int HEADER = 85;
    private static final int EXTRA = 86;

    BattleScreen(GameCanvas canvas, Graphics graphics) {
    }

    /**
     * Opens the store, creating it when it is missing.
     */
    final RecordStore openStore() {
        try {
            // True creates the store on first use, so a device with no save gets an empty store
            // instead of an exception.
            return RecordStore.openRecordStore("rpgsave", true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
            // Null when the store cannot be opened.
            return null;
        }
    }

    static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record, or null when it is missing or empty.
     */
    private byte[] read(int id) {
        RecordStore store = openStore();
        byte[] data = null;
        try {
            // Ids at or past getNextRecordID were never added, and getRecord would throw for them,
            // so they read as null. A record that put added empty also reads as null, because
            // getRecord returns null for a record with no data.
            if (id < store.getNextRecordID()) {
                data = store.getRecord(id);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        closeStore(store);
        return data;
    }

    /**
     * Writes a record by its id, adding empty records before it while the store is shorter.
     */
    private static void put(RecordStore store, int id, byte[] data) throws RecordStoreException {
        // Record ids are handed out in order from 1, so adding empty records until the next id
        // passes id makes setRecord(id) valid. Example: a new store and id 9 gets records 1 to 9,
        // eight of them empty.
        while (store.getNextRecordID() <= id) {
            store.addRecord(null, 0, 0);
        }
        store.setRecord(id, data, 0, data.length);
    }

    private void write(int id, byte[] data) {
        RecordStore store = openStore();
        try {
            put(store, id, data);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        closeStore(store);
    }

    /**
     * With saved set, the header must also say that a game was saved.
     */
    final boolean hasHeaderRecord(boolean saved) {
        byte[] header = read(HEADER);
        // A zero-length header reads as null, so header[0] exists whenever header is not null.
        return header != null && (!saved || header[0] == 1);
    }

    final void writeHeaderRecord(boolean create, boolean saved) {
        // Always one byte, so the header[0] read in hasHeaderRecord is there.
        write(HEADER, new byte[] {(byte) (saved ? 1 : 0)});
    }

    /**
     * Whether the game records are there; with saved set, whether they hold a saved game.
     */
    final boolean hasSaveRecord(boolean saved) {
        // Record 84 counts only when it holds bytes; the empty padding put leaves before the
        // header reads as null.
        return read(HEADER - 1) != null && hasHeaderRecord(saved);
    }

    /**
     * Writes the whole game: the party and the inventory of the MIDlet, the packed position, the
     * switches, variables and entry bits of data, then the header with saved.
     */
    final void writeSaveRecord(AnimationTable data, byte[] position, boolean create, boolean saved) {
        RecordStore store = openStore();
        try {
            Vector members = RPGMIDlet.instance.squad.members;
            // All six slots are always written, with a false flag for each empty one, so records 1
            // to 6 exist even with a short party.
            for (int slot = 0; slot < 6; slot++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeBoolean(slot < members.size());
                if (slot < members.size()) {
                    ((PartyMember) members.elementAt(slot)).writeTo(out);
                }
                put(store, slot + 1, bytes.toByteArray());
            }

            Inventory inventory = RPGMIDlet.instance.inventory;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record 7 is gold, the entry count, then an id and a count per entry, all 4-byte
            // ints. Two entries make 4 + 4 + 2 * 8 = 24 bytes.
            out.writeInt(inventory.getGold());
            out.writeInt(inventory.entryCount());
            for (int i = 0; i < inventory.entryCount(); i++) {
                int[] entry = (int[]) inventory.getEntries().elementAt(i);
                out.writeInt(entry[0]);
                out.writeInt(entry[1]);
            }
            put(store, 7, bytes.toByteArray());

            put(store, 8, position);

            // a switch that is on is saved as 0
            byte[] switches = new byte[data.switches.length];
            for (int i = 0; i < switches.length; i++) {
                switches[i] = (byte) (data.switches[i] ? 0 : 1);
            }
            put(store, 9, switches);

            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            // Four bytes per variable in array order with no count stored, so 10 variables make a
            // 40-byte record.
            for (int i = 0; i < data.variables.length; i++) {
                out.writeInt(data.variables[i]);
            }
            put(store, 10, bytes.toByteArray());

            // Only maps with entry bits take a record, so record numbers follow those maps in
            // mapIds order.
            int record = 11;
            for (int i = 0; i < data.mapIds.length; i++) {
                byte[] bits = data.getEntryFlags(data.mapIds[i]);
                if (bits != null) {
                    put(store, record++, bits);
                }
            }

            // The header goes last. An exception on any earlier put skips it and leaves the old
            // header as it was.
            put(store, HEADER, new byte[] {(byte) (saved ? 1 : 0)});
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // Reached on failure too, so the store is always closed.
        closeStore(store);
    }

    final boolean hasExtraRecord(boolean saved) {
        return read(EXTRA) != null;
    }

    final void writeExtraRecord(byte[] data, boolean create) {
        write(EXTRA, data);
    }

    /**
     * One zero byte, because a zero-length record would read as null in hasExtraRecord.
     */
    final byte[] defaultExtraData() {
        return new byte[] {0};
    }

    /**
     * Event 10's save: the same operation as writeSaveRecord.
     */
    final void save(AnimationTable data, byte[] position, boolean create, boolean saved) {
        writeSaveRecord(data, position, create, saved);
    }

    /**
     * Event 35 asks before saving when a game has been saved already.
     */
    final boolean confirm(boolean saved) {
        return hasSaveRecord(saved);
    }

    /**
     * Event 35's save, packed from the hero as event 10 does it.
     */
    final void finish(boolean create, boolean saved) {
        GameEngine.instance.saveGame();
    }
}
