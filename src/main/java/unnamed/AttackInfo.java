package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Save record 8: the hero's sheet, map id, tile, facing frame, sheet columns and rows, and the
 * music that was playing. toBytes writes the fields in the order TitleScreen.loadPlayerData reads.
 */
final class AttackInfo {
    String imageName;
    int mapId;
    byte heroCol;
    byte heroRow;
    byte heroFrame;
    byte columns;
    byte rows;
    String musicPath;

    /**
     * Leaves every field unset. imageName and musicPath must be set before toBytes, since writeUTF
     * does not take null.
     */
    AttackInfo() {
    }

    AttackInfo(String imageName, int mapId, byte col, byte row, byte frame, byte columns,
               byte rows, String musicPath) {
        this.imageName = imageName;
        this.mapId = mapId;
        this.heroCol = col;
        this.heroRow = row;
        this.heroFrame = frame;
        this.columns = columns;
        this.rows = rows;
        this.musicPath = musicPath;
    }

    /**
     * On an IOException, the bytes written so far are returned.
     */
    final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(imageName);
            out.writeInt(mapId);
            out.writeByte(heroCol);
            out.writeByte(heroRow);
            out.writeByte(heroFrame);
            out.writeByte(columns);
            out.writeByte(rows);
            out.writeUTF(musicPath);
            // Closing flushes the data stream; the byte array can still be read after close.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }
}
