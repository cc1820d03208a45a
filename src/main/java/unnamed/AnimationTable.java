/*
 * Maps a slot number to a sparse id through mapIds, and an id to its own fixed-length byte buffer
 * through getEntryFlags. The constructor creates every buffer zero-filled. getEntryFlags hands
 * back the stored array itself, so writes through it persist in this object. Alongside these sit
 * static flags and limits shared by all instances, and per-instance start values such as the hero
 * position and map id. The static getAnimationInfo builds a fresh AnimationInfo for effect ids 1
 * to 13 and returns null otherwise; SpriteEffect reads the result to cut and time its frames.
 */
package unnamed;

/**
 * Holds per-map entry flag buffers keyed by sparse ids, a lookup table from slot to id, and a static
 * catalogue of effect animations. Ids 4, 32, 34, 35, 68 and 71 have no buffer.
 */
public final class AnimationTable {
    /**
     * maxGold, enabled, debugMode, paused and muted are static, so each holds one value shared by
     * every instance; the fields from defaultImageName to rows are per-instance start values.
     */
    public static int maxGold = 9999;
    static boolean enabled = true;
    public static boolean debugMode = false;
    static boolean paused = false;
    public static boolean muted = false;
    /**
     * Every new table starts with these same values, for example map id 1 and column 11, row 10.
     */
    public String defaultImageName = "character01005.png";
    public byte heroFrame = 6;
    public int mapId = 1;
    public byte heroCol = 11;
    public byte heroRow = 10;
    public byte columns = 4;
    public byte rows = 4;
    /**
     * Fixed at 39 entries, indices 0 to 38, all false on creation.
     */
    public boolean[] switches = new boolean[39];
    /**
     * Zero length until reassigned, so any index into it throws ArrayIndexOutOfBoundsException.
     */
    public int[] offsets;
    /**
     * Two entries, indices 0 and 1, both 0 after construction.
     */
    public int[] variables;
    /**
     * Slot-to-id map filled in the constructor; each value is meant to be passed to getEntryFlags.
     */
    public short[] mapIds;
    /**
     * Each entryFlagsN field is returned by getEntryFlags only for id N, and only the constructor
     * otherwise touches it; the declaration order follows mapIds slot order, not id order.
     */
    private byte[] entryFlags0;
    private byte[] entryFlags1;
    private byte[] entryFlags2;
    private byte[] entryFlags3;
    private byte[] entryFlags58;
    private byte[] entryFlags59;
    private byte[] entryFlags60;
    private byte[] entryFlags61;
    private byte[] entryFlags62;
    private byte[] entryFlags63;
    private byte[] entryFlags64;
    private byte[] entryFlags65;
    private byte[] entryFlags66;
    private byte[] entryFlags67;
    private byte[] entryFlags5;
    private byte[] entryFlags6;
    private byte[] entryFlags7;
    private byte[] entryFlags8;
    private byte[] entryFlags9;
    private byte[] entryFlags10;
    private byte[] entryFlags11;
    private byte[] entryFlags12;
    private byte[] entryFlags13;
    private byte[] entryFlags14;
    private byte[] entryFlags15;
    private byte[] entryFlags16;
    private byte[] entryFlags17;
    private byte[] entryFlags18;
    private byte[] entryFlags19;
    private byte[] entryFlags20;
    private byte[] entryFlags21;
    private byte[] entryFlags22;
    private byte[] entryFlags23;
    private byte[] entryFlags24;
    private byte[] entryFlags25;
    private byte[] entryFlags26;
    private byte[] entryFlags27;
    private byte[] entryFlags28;
    private byte[] entryFlags29;
    private byte[] entryFlags30;
    private byte[] entryFlags31;
    private byte[] entryFlags33;
    private byte[] entryFlags36;
    private byte[] entryFlags37;
    private byte[] entryFlags38;
    private byte[] entryFlags72;
    private byte[] entryFlags39;
    private byte[] entryFlags40;
    private byte[] entryFlags41;
    private byte[] entryFlags42;
    private byte[] entryFlags43;
    private byte[] entryFlags44;
    private byte[] entryFlags45;
    private byte[] entryFlags46;
    private byte[] entryFlags47;
    private byte[] entryFlags48;
    private byte[] entryFlags49;
    private byte[] entryFlags50;
    private byte[] entryFlags51;
    private byte[] entryFlags52;
    private byte[] entryFlags53;
    private byte[] entryFlags54;
    private byte[] entryFlags55;
    private byte[] entryFlags56;
    private byte[] entryFlags57;
    private byte[] entryFlags69;
    private byte[] entryFlags70;
    private byte[] entryFlags73;
    private byte[] entryFlags74;
    private byte[] entryFlags75;
    private byte[] entryFlags76;
    private byte[] entryFlags77;
    private byte[] entryFlags78;
    private byte[] entryFlags79;
    /**
     * Static like maxGold, so one value is shared by every instance.
     */
    public static int maxLevel = 77;

    /**
     * Reads nothing from outside, so every new table has identical mapIds and buffer lengths.
     */
    public AnimationTable() {
        this.offsets = new int[0];
        this.variables = new int[2];
        // Slot 0 is never assigned and keeps the default 0, which resolves to entryFlags0 in
        // getEntryFlags.
        this.mapIds = new short[75];
        this.mapIds[1] = 1;
        this.mapIds[2] = 2;
        this.mapIds[3] = 3;
        // Slots 4 to 13 hold ids 58 to 67, placed ahead of the low ids that resume at slot 14.
        this.mapIds[4] = 58;
        this.mapIds[5] = 59;
        this.mapIds[6] = 60;
        this.mapIds[7] = 61;
        this.mapIds[8] = 62;
        this.mapIds[9] = 63;
        this.mapIds[10] = 64;
        this.mapIds[11] = 65;
        this.mapIds[12] = 66;
        this.mapIds[13] = 67;
        // From slot 14 the ids step back down to 4, so the table is not sorted. Id 4 has no
        // buffer, so getEntryFlags returns null for this slot.
        this.mapIds[14] = 4;
        this.mapIds[15] = 5;
        this.mapIds[16] = 6;
        this.mapIds[17] = 7;
        this.mapIds[18] = 8;
        this.mapIds[19] = 9;
        this.mapIds[20] = 10;
        this.mapIds[21] = 11;
        this.mapIds[22] = 12;
        this.mapIds[23] = 13;
        this.mapIds[24] = 14;
        this.mapIds[25] = 15;
        this.mapIds[26] = 16;
        this.mapIds[27] = 17;
        this.mapIds[28] = 18;
        this.mapIds[29] = 19;
        this.mapIds[30] = 20;
        this.mapIds[31] = 21;
        this.mapIds[32] = 22;
        this.mapIds[33] = 23;
        this.mapIds[34] = 24;
        this.mapIds[35] = 25;
        this.mapIds[36] = 26;
        this.mapIds[37] = 27;
        this.mapIds[38] = 28;
        this.mapIds[39] = 29;
        this.mapIds[40] = 30;
        this.mapIds[41] = 31;
        // Ids 32, 34 and 35 are skipped, so slot 42 jumps from 31 to 33 and slot 43 to 36.
        this.mapIds[42] = 33;
        this.mapIds[43] = 36;
        this.mapIds[44] = 37;
        this.mapIds[45] = 38;
        // Id 72 sits between 38 and 39, the same place its buffer is declared.
        this.mapIds[46] = 72;
        this.mapIds[47] = 39;
        this.mapIds[48] = 40;
        this.mapIds[49] = 41;
        this.mapIds[50] = 42;
        this.mapIds[51] = 43;
        this.mapIds[52] = 44;
        this.mapIds[53] = 45;
        this.mapIds[54] = 46;
        this.mapIds[55] = 47;
        this.mapIds[56] = 48;
        this.mapIds[57] = 49;
        this.mapIds[58] = 50;
        this.mapIds[59] = 51;
        this.mapIds[60] = 52;
        this.mapIds[61] = 53;
        this.mapIds[62] = 54;
        this.mapIds[63] = 55;
        this.mapIds[64] = 56;
        this.mapIds[65] = 57;
        // Ids 68 and 71 are skipped too. Counting id 0 at slot 0 and id 4 at slot 14, each of the
        // 74 buffers is reached from exactly one slot, and slot 14 is the only slot with none.
        this.mapIds[66] = 69;
        this.mapIds[67] = 70;
        this.mapIds[68] = 73;
        this.mapIds[69] = 74;
        this.mapIds[70] = 75;
        this.mapIds[71] = 76;
        this.mapIds[72] = 77;
        this.mapIds[73] = 78;
        this.mapIds[74] = 79;
        // Every buffer starts zero-filled; its length is fixed here and cannot grow, so writers
        // must stay within it. For example, entryFlags2 takes indices 0 to 19.
        this.entryFlags0 = new byte[5];
        this.entryFlags1 = new byte[5];
        this.entryFlags2 = new byte[20];
        this.entryFlags3 = new byte[6];
        this.entryFlags58 = new byte[6];
        this.entryFlags59 = new byte[4];
        this.entryFlags60 = new byte[4];
        this.entryFlags61 = new byte[8];
        this.entryFlags62 = new byte[5];
        this.entryFlags63 = new byte[3];
        this.entryFlags64 = new byte[3];
        this.entryFlags65 = new byte[5];
        this.entryFlags66 = new byte[4];
        this.entryFlags67 = new byte[7];
        this.entryFlags5 = new byte[4];
        this.entryFlags6 = new byte[7];
        this.entryFlags7 = new byte[11];
        this.entryFlags8 = new byte[10];
        this.entryFlags9 = new byte[12];
        this.entryFlags10 = new byte[11];
        this.entryFlags11 = new byte[11];
        this.entryFlags12 = new byte[5];
        this.entryFlags13 = new byte[5];
        this.entryFlags14 = new byte[11];
        this.entryFlags15 = new byte[13];
        this.entryFlags16 = new byte[9];
        this.entryFlags17 = new byte[5];
        this.entryFlags18 = new byte[9];
        this.entryFlags19 = new byte[10];
        this.entryFlags20 = new byte[6];
        this.entryFlags21 = new byte[5];
        this.entryFlags22 = new byte[6];
        this.entryFlags23 = new byte[7];
        this.entryFlags24 = new byte[6];
        this.entryFlags25 = new byte[6];
        this.entryFlags26 = new byte[5];
        this.entryFlags27 = new byte[6];
        this.entryFlags28 = new byte[5];
        this.entryFlags29 = new byte[6];
        this.entryFlags30 = new byte[4];
        this.entryFlags31 = new byte[6];
        this.entryFlags33 = new byte[8];
        this.entryFlags36 = new byte[8];
        this.entryFlags37 = new byte[5];
        this.entryFlags38 = new byte[9];
        this.entryFlags72 = new byte[7];
        this.entryFlags39 = new byte[11];
        this.entryFlags40 = new byte[8];
        this.entryFlags41 = new byte[8];
        this.entryFlags42 = new byte[6];
        this.entryFlags43 = new byte[11];
        this.entryFlags44 = new byte[8];
        this.entryFlags45 = new byte[12];
        this.entryFlags46 = new byte[7];
        this.entryFlags47 = new byte[9];
        // 15 bytes, the longest buffer after the 20 of entryFlags2.
        this.entryFlags48 = new byte[15];
        this.entryFlags49 = new byte[6];
        this.entryFlags50 = new byte[14];
        this.entryFlags51 = new byte[7];
        this.entryFlags52 = new byte[13];
        this.entryFlags53 = new byte[6];
        this.entryFlags54 = new byte[8];
        this.entryFlags55 = new byte[9];
        this.entryFlags56 = new byte[7];
        // The last ten buffers, ids 57, 69, 70 and 73 to 79, hold one byte each, so only index 0
        // is valid for them.
        this.entryFlags57 = new byte[1];
        this.entryFlags69 = new byte[1];
        this.entryFlags70 = new byte[1];
        this.entryFlags73 = new byte[1];
        this.entryFlags74 = new byte[1];
        this.entryFlags75 = new byte[1];
        this.entryFlags76 = new byte[1];
        this.entryFlags77 = new byte[1];
        this.entryFlags78 = new byte[1];
        this.entryFlags79 = new byte[1];
    }

    /**
     * Selects the buffer by a switch on the parameter, which shadows the mapId field; this.mapId
     * plays no part here. The returned array is the stored field itself, not a copy, so changes
     * made through it stay in this table. Any id without a case, including negatives and values
     * above 79, gives null, so callers must check before indexing. Example:
     * getEntryFlags(mapIds[4]) is getEntryFlags(58), which returns the 6-byte entryFlags58.
     */
    public final byte[] getEntryFlags(final int mapId) {
        switch (mapId) {
            case 0: {
                return this.entryFlags0;
            }
            case 1: {
                return this.entryFlags1;
            }
            case 2: {
                return this.entryFlags2;
            }
            case 3: {
                return this.entryFlags3;
            }
            // Ids 5 to 31 come from mapIds slots 15 to 41, that is slot = id + 10.
            case 5: {
                return this.entryFlags5;
            }
            case 6: {
                return this.entryFlags6;
            }
            case 7: {
                return this.entryFlags7;
            }
            case 8: {
                return this.entryFlags8;
            }
            case 9: {
                return this.entryFlags9;
            }
            case 10: {
                return this.entryFlags10;
            }
            case 11: {
                return this.entryFlags11;
            }
            case 12: {
                return this.entryFlags12;
            }
            case 13: {
                return this.entryFlags13;
            }
            case 14: {
                return this.entryFlags14;
            }
            case 15: {
                return this.entryFlags15;
            }
            case 16: {
                return this.entryFlags16;
            }
            case 17: {
                return this.entryFlags17;
            }
            case 18: {
                return this.entryFlags18;
            }
            case 19: {
                return this.entryFlags19;
            }
            case 20: {
                return this.entryFlags20;
            }
            case 21: {
                return this.entryFlags21;
            }
            case 22: {
                return this.entryFlags22;
            }
            case 23: {
                return this.entryFlags23;
            }
            case 24: {
                return this.entryFlags24;
            }
            case 25: {
                return this.entryFlags25;
            }
            case 26: {
                return this.entryFlags26;
            }
            case 27: {
                return this.entryFlags27;
            }
            case 28: {
                return this.entryFlags28;
            }
            case 29: {
                return this.entryFlags29;
            }
            case 30: {
                return this.entryFlags30;
            }
            case 31: {
                return this.entryFlags31;
            }
            // Id 33 comes from slot 42.
            case 33: {
                return this.entryFlags33;
            }
            // Ids 36 to 38 come from slots 43 to 45, slot = id + 7.
            case 36: {
                return this.entryFlags36;
            }
            case 37: {
                return this.entryFlags37;
            }
            case 38: {
                return this.entryFlags38;
            }
            // Ids 39 to 57 come from slots 47 to 65, slot = id + 8.
            case 39: {
                return this.entryFlags39;
            }
            case 40: {
                return this.entryFlags40;
            }
            case 41: {
                return this.entryFlags41;
            }
            case 42: {
                return this.entryFlags42;
            }
            case 43: {
                return this.entryFlags43;
            }
            case 44: {
                return this.entryFlags44;
            }
            case 45: {
                return this.entryFlags45;
            }
            case 46: {
                return this.entryFlags46;
            }
            case 47: {
                return this.entryFlags47;
            }
            case 48: {
                return this.entryFlags48;
            }
            case 49: {
                return this.entryFlags49;
            }
            case 50: {
                return this.entryFlags50;
            }
            case 51: {
                return this.entryFlags51;
            }
            case 52: {
                return this.entryFlags52;
            }
            case 53: {
                return this.entryFlags53;
            }
            case 54: {
                return this.entryFlags54;
            }
            case 55: {
                return this.entryFlags55;
            }
            case 56: {
                return this.entryFlags56;
            }
            case 57: {
                return this.entryFlags57;
            }
            // Ids 58 to 67 come from slots 4 to 13; slot 4 gives 58 and this 6-byte buffer.
            case 58: {
                return this.entryFlags58;
            }
            case 59: {
                return this.entryFlags59;
            }
            case 60: {
                return this.entryFlags60;
            }
            case 61: {
                return this.entryFlags61;
            }
            case 62: {
                return this.entryFlags62;
            }
            case 63: {
                return this.entryFlags63;
            }
            case 64: {
                return this.entryFlags64;
            }
            case 65: {
                return this.entryFlags65;
            }
            case 66: {
                return this.entryFlags66;
            }
            case 67: {
                return this.entryFlags67;
            }
            // Ids 69 and 70 come from slots 66 and 67, slot = id - 3.
            case 69: {
                return this.entryFlags69;
            }
            case 70: {
                return this.entryFlags70;
            }
            // Reached only from slot 46.
            case 72: {
                return this.entryFlags72;
            }
            // Ids 73 to 79 come from slots 68 to 74, slot = id - 5.
            case 73: {
                return this.entryFlags73;
            }
            case 74: {
                return this.entryFlags74;
            }
            case 75: {
                return this.entryFlags75;
            }
            case 76: {
                return this.entryFlags76;
            }
            case 77: {
                return this.entryFlags77;
            }
            case 78: {
                return this.entryFlags78;
            }
            case 79: {
                return this.entryFlags79;
            }
            // Reached by every value below 0 or above 79, besides the gaps within that range.
            default: {
                return null;
            }
        }
    }

    /**
     * Allocates a new AnimationInfo and a new duration array on every call, so no two callers
     * share one. In each case the fourth argument equals the length of the duration array.
     * SpriteEffect dereferences the result directly, so the ids it reads must lie in 1 to 13.
     */
    public static AnimationInfo getAnimationInfo(final int id) {
        switch (id) {
            case 1: {
                // Five frames, durations summing to 450.
                return new AnimationInfo("aniamtion01008.png", 1, 1, 5, new int[] { 50, 100, 100, 100, 100 });
            }
            case 2: {
                return new AnimationInfo("aniamtion01009.png", 2, 2, 5, new int[] { 50, 50, 50, 50, 50 });
            }
            case 3: {
                return new AnimationInfo("animation01005.png", 1, 1, 5, new int[] { 100, 100, 100, 100, 50 });
            }
            case 4: {
                // Only four frames, 200 in all.
                return new AnimationInfo("animation01011.png", 1, 2, 4, new int[] { 50, 50, 50, 50 });
            }
            case 5: {
                // Ten frames at 50 each, 500 in all.
                return new AnimationInfo("animation01016.png", 1, 2, 10, new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 });
            }
            case 6: {
                // Ids 6 to 11 all pass the pair 0, 2 and hold the fourth frame for 350, seven
                // times the 50 of most other frames; id 7 sums to 700, the rest to 550.
                return new AnimationInfo("animation13002.png", 0, 2, 5, new int[] { 50, 50, 50, 350, 50 });
            }
            case 7: {
                return new AnimationInfo("animation13003.png", 0, 2, 5, new int[] { 50, 100, 100, 350, 100 });
            }
            case 8: {
                return new AnimationInfo("animation13004.png", 0, 2, 5, new int[] { 50, 50, 50, 350, 50 });
            }
            case 9: {
                return new AnimationInfo("animation13006.png", 0, 2, 5, new int[] { 50, 50, 50, 350, 50 });
            }
            case 10: {
                return new AnimationInfo("animation13007.png", 0, 2, 5, new int[] { 50, 50, 50, 350, 50 });
            }
            case 11: {
                return new AnimationInfo("animation13012.png", 0, 2, 5, new int[] { 50, 50, 50, 350, 50 });
            }
            case 12: {
                // Seventeen frames, the most of any id, 850 in all.
                return new AnimationInfo("animation01026.png", 1, 2, 17, new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 });
            }
            case 13: {
                // Holds the third frame for 500; the total is 820.
                return new AnimationInfo("animation13013.png", 0, 2, 5, new int[] { 60, 60, 500, 100, 100 });
            }
            default: {
                // Covers 0, negatives and anything above 13.
                return null;
            }
        }
    }
}
