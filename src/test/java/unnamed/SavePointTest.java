package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import current.Host;
import current.RPGMIDlet;

/** Both kinds of save point; the second asks first when a game was saved, and may cancel. */
public class SavePointTest {
    static int savedGold() throws Exception {
        BattleScreen store = new BattleScreen(null, null);
        RecordStore records = store.openStore();
        // Record 7 begins with the gold, read as a big-endian int.
        int gold = new DataInputStream(new ByteArrayInputStream(records.getRecord(7))).readInt();
        BattleScreen.closeStore(records);
        return gold;
    }

    @Test
    public void savingAtBothKinds() throws Exception {
        World w = new World();
        BattleScreen store = new BattleScreen(null, null);
        // Nothing is saved before the first save point.
        assertFalse(store.hasSaveRecord(true));
        w.walk(Host.LEFT, 4);
        w.walk(Host.DOWN, 10);
        // the save dialog saves at once when nothing was saved
        w.fire();
        assertTrue(store.hasSaveRecord(true));
        assertEquals(0, savedGold());

        // now it asks: "no" keeps the old save
        RPGMIDlet.instance.inventory.addGold(50);
        w.fire();
        assertEquals(0, savedGold());
        // "yes" (UP) saves
        w.until("showChoiceDialog");
        Thread.sleep(300);
        w.host.tap(World.KEY, 120);
        Thread.sleep(300);
        w.host.tap(Host.UP, 0);
        Thread.sleep(300);
        w.host.tap(Host.FIRE, 0);
        w.finish();
        assertEquals(50, savedGold());

        // the other save point saves without a word before
        RPGMIDlet.instance.inventory.addGold(25);
        w.walk(Host.LEFT, 2);
        w.step(Host.DOWN);
        w.fire();
        // 0 + 50 + 25 = 75: both earlier additions of gold are in the new save.
        assertEquals(75, savedGold());
    }
}
