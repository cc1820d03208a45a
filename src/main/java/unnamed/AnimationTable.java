package unnamed;

/**
 * Holds per-frame byte buffers keyed by sparse ids, a lookup table from slot to id, and a static
 * catalogue of effect animations. Ids 4, 32, 34, 35, 68 and 71 have no buffer.
 */
public final class AnimationTable {
    public static int maxCount = 9999;
    static boolean enabled = true;
    public static boolean debugMode = false;
    static boolean paused = false;
    public static boolean muted = false;
    public String defaultImageName = "character01005.png";
    public byte speed = 6;
    public int scale = 1;
    public byte frameCount = 11;
    public byte loopStart = 10;
    public byte columns = 4;
    public byte rows = 4;
    /**
     * Sized for 39 entries; any index from 39 upward throws ArrayIndexOutOfBoundsException.
     */
    public boolean[] switches = new boolean[39];
    public int[] offsets;
    public int[] variables;
    /**
     * Slot-to-id map filled in the constructor; each value is meant to be passed to getFrameData.
     */
    public short[] frameTable;
    private byte[] frameData0;
    private byte[] frameData1;
    private byte[] frameData2;
    private byte[] frameData3;
    private byte[] frameData58;
    private byte[] frameData59;
    private byte[] frameData60;
    private byte[] frameData61;
    private byte[] frameData62;
    private byte[] frameData63;
    private byte[] frameData64;
    private byte[] frameData65;
    private byte[] frameData66;
    private byte[] frameData67;
    private byte[] frameData5;
    private byte[] frameData6;
    private byte[] frameData7;
    private byte[] frameData8;
    private byte[] frameData9;
    private byte[] frameData10;
    private byte[] frameData11;
    private byte[] frameData12;
    private byte[] frameData13;
    private byte[] frameData14;
    private byte[] frameData15;
    private byte[] frameData16;
    private byte[] frameData17;
    private byte[] frameData18;
    private byte[] frameData19;
    private byte[] frameData20;
    private byte[] frameData21;
    private byte[] frameData22;
    private byte[] frameData23;
    private byte[] frameData24;
    private byte[] frameData25;
    private byte[] frameData26;
    private byte[] frameData27;
    private byte[] frameData28;
    private byte[] frameData29;
    private byte[] frameData30;
    private byte[] frameData31;
    private byte[] frameData33;
    private byte[] frameData36;
    private byte[] frameData37;
    private byte[] frameData38;
    private byte[] frameData72;
    private byte[] frameData39;
    private byte[] frameData40;
    private byte[] frameData41;
    private byte[] frameData42;
    private byte[] frameData43;
    private byte[] frameData44;
    private byte[] frameData45;
    private byte[] frameData46;
    private byte[] frameData47;
    private byte[] frameData48;
    private byte[] frameData49;
    private byte[] frameData50;
    private byte[] frameData51;
    private byte[] frameData52;
    private byte[] frameData53;
    private byte[] frameData54;
    private byte[] frameData55;
    private byte[] frameData56;
    private byte[] frameData57;
    private byte[] frameData69;
    private byte[] frameData70;
    private byte[] frameData73;
    private byte[] frameData74;
    private byte[] frameData75;
    private byte[] frameData76;
    private byte[] frameData77;
    private byte[] frameData78;
    private byte[] frameData79;
    public static int maxLevel = 77;

    public AnimationTable() {
        // Starts empty, so reading any element throws until a caller assigns a new array.
        this.offsets = new int[0];
        this.variables = new int[2];
        // Slot 0 is never assigned and keeps the default 0, which resolves to frameData0 in
        // getFrameData.
        this.frameTable = new short[75];
        this.frameTable[1] = 1;
        this.frameTable[2] = 2;
        this.frameTable[3] = 3;
        this.frameTable[4] = 58;
        this.frameTable[5] = 59;
        this.frameTable[6] = 60;
        this.frameTable[7] = 61;
        this.frameTable[8] = 62;
        this.frameTable[9] = 63;
        this.frameTable[10] = 64;
        this.frameTable[11] = 65;
        this.frameTable[12] = 66;
        this.frameTable[13] = 67;
        // From slot 14 the ids step back down to 4, so the table is not sorted. Id 4 has no
        // buffer, so getFrameData returns null for this slot.
        this.frameTable[14] = 4;
        this.frameTable[15] = 5;
        this.frameTable[16] = 6;
        this.frameTable[17] = 7;
        this.frameTable[18] = 8;
        this.frameTable[19] = 9;
        this.frameTable[20] = 10;
        this.frameTable[21] = 11;
        this.frameTable[22] = 12;
        this.frameTable[23] = 13;
        this.frameTable[24] = 14;
        this.frameTable[25] = 15;
        this.frameTable[26] = 16;
        this.frameTable[27] = 17;
        this.frameTable[28] = 18;
        this.frameTable[29] = 19;
        this.frameTable[30] = 20;
        this.frameTable[31] = 21;
        this.frameTable[32] = 22;
        this.frameTable[33] = 23;
        this.frameTable[34] = 24;
        this.frameTable[35] = 25;
        this.frameTable[36] = 26;
        this.frameTable[37] = 27;
        this.frameTable[38] = 28;
        this.frameTable[39] = 29;
        this.frameTable[40] = 30;
        this.frameTable[41] = 31;
        // Ids 32, 34 and 35 are skipped here, and the table has no slot for id 71.
        this.frameTable[42] = 33;
        this.frameTable[43] = 36;
        this.frameTable[44] = 37;
        this.frameTable[45] = 38;
        // Id 72 appears out of numeric order between 38 and 39; keep the slot position, not the
        // numeric order, when editing.
        this.frameTable[46] = 72;
        this.frameTable[47] = 39;
        this.frameTable[48] = 40;
        this.frameTable[49] = 41;
        this.frameTable[50] = 42;
        this.frameTable[51] = 43;
        this.frameTable[52] = 44;
        this.frameTable[53] = 45;
        this.frameTable[54] = 46;
        this.frameTable[55] = 47;
        this.frameTable[56] = 48;
        this.frameTable[57] = 49;
        this.frameTable[58] = 50;
        this.frameTable[59] = 51;
        this.frameTable[60] = 52;
        this.frameTable[61] = 53;
        this.frameTable[62] = 54;
        this.frameTable[63] = 55;
        this.frameTable[64] = 56;
        this.frameTable[65] = 57;
        this.frameTable[66] = 69;
        this.frameTable[67] = 70;
        this.frameTable[68] = 73;
        this.frameTable[69] = 74;
        this.frameTable[70] = 75;
        this.frameTable[71] = 76;
        this.frameTable[72] = 77;
        this.frameTable[73] = 78;
        this.frameTable[74] = 79;
        // Every buffer starts zero-filled; its length is fixed here and cannot grow, so writers
        // must stay within it. For example, frameData2 takes indices 0 to 19.
        this.frameData0 = new byte[5];
        this.frameData1 = new byte[5];
        this.frameData2 = new byte[20];
        this.frameData3 = new byte[6];
        this.frameData58 = new byte[6];
        this.frameData59 = new byte[4];
        this.frameData60 = new byte[4];
        this.frameData61 = new byte[8];
        this.frameData62 = new byte[5];
        this.frameData63 = new byte[3];
        this.frameData64 = new byte[3];
        this.frameData65 = new byte[5];
        this.frameData66 = new byte[4];
        this.frameData67 = new byte[7];
        this.frameData5 = new byte[4];
        this.frameData6 = new byte[7];
        this.frameData7 = new byte[11];
        this.frameData8 = new byte[10];
        this.frameData9 = new byte[12];
        this.frameData10 = new byte[11];
        this.frameData11 = new byte[11];
        this.frameData12 = new byte[5];
        this.frameData13 = new byte[5];
        this.frameData14 = new byte[11];
        this.frameData15 = new byte[13];
        this.frameData16 = new byte[9];
        this.frameData17 = new byte[5];
        this.frameData18 = new byte[9];
        this.frameData19 = new byte[10];
        this.frameData20 = new byte[6];
        this.frameData21 = new byte[5];
        this.frameData22 = new byte[6];
        this.frameData23 = new byte[7];
        this.frameData24 = new byte[6];
        this.frameData25 = new byte[6];
        this.frameData26 = new byte[5];
        this.frameData27 = new byte[6];
        this.frameData28 = new byte[5];
        this.frameData29 = new byte[6];
        this.frameData30 = new byte[4];
        this.frameData31 = new byte[6];
        this.frameData33 = new byte[8];
        this.frameData36 = new byte[8];
        this.frameData37 = new byte[5];
        this.frameData38 = new byte[9];
        this.frameData72 = new byte[7];
        this.frameData39 = new byte[11];
        this.frameData40 = new byte[8];
        this.frameData41 = new byte[8];
        this.frameData42 = new byte[6];
        this.frameData43 = new byte[11];
        this.frameData44 = new byte[8];
        this.frameData45 = new byte[12];
        this.frameData46 = new byte[7];
        this.frameData47 = new byte[9];
        this.frameData48 = new byte[15];
        this.frameData49 = new byte[6];
        this.frameData50 = new byte[14];
        this.frameData51 = new byte[7];
        this.frameData52 = new byte[13];
        this.frameData53 = new byte[6];
        this.frameData54 = new byte[8];
        this.frameData55 = new byte[9];
        this.frameData56 = new byte[7];
        // The last ten buffers hold a single byte each.
        this.frameData57 = new byte[1];
        this.frameData69 = new byte[1];
        this.frameData70 = new byte[1];
        this.frameData73 = new byte[1];
        this.frameData74 = new byte[1];
        this.frameData75 = new byte[1];
        this.frameData76 = new byte[1];
        this.frameData77 = new byte[1];
        this.frameData78 = new byte[1];
        this.frameData79 = new byte[1];
    }

    /**
     * Returns the live array, so writes by the caller change the table's own buffer. Any id
     * without a case, including 4, 32, 34, 35, 68, 71 and all negative values, returns null, so
     * callers must check for null before indexing.
     */
    public final byte[] getFrameData(final int idx) {
        switch (idx) {
            case 0: {
                return this.frameData0;
            }
            case 1: {
                return this.frameData1;
            }
            case 2: {
                return this.frameData2;
            }
            case 3: {
                return this.frameData3;
            }
            case 5: {
                return this.frameData5;
            }
            case 6: {
                return this.frameData6;
            }
            case 7: {
                return this.frameData7;
            }
            case 8: {
                return this.frameData8;
            }
            case 9: {
                return this.frameData9;
            }
            case 10: {
                return this.frameData10;
            }
            case 11: {
                return this.frameData11;
            }
            case 12: {
                return this.frameData12;
            }
            case 13: {
                return this.frameData13;
            }
            case 14: {
                return this.frameData14;
            }
            case 15: {
                return this.frameData15;
            }
            case 16: {
                return this.frameData16;
            }
            case 17: {
                return this.frameData17;
            }
            case 18: {
                return this.frameData18;
            }
            case 19: {
                return this.frameData19;
            }
            case 20: {
                return this.frameData20;
            }
            case 21: {
                return this.frameData21;
            }
            case 22: {
                return this.frameData22;
            }
            case 23: {
                return this.frameData23;
            }
            case 24: {
                return this.frameData24;
            }
            case 25: {
                return this.frameData25;
            }
            case 26: {
                return this.frameData26;
            }
            case 27: {
                return this.frameData27;
            }
            case 28: {
                return this.frameData28;
            }
            case 29: {
                return this.frameData29;
            }
            case 30: {
                return this.frameData30;
            }
            case 31: {
                return this.frameData31;
            }
            case 33: {
                return this.frameData33;
            }
            case 36: {
                return this.frameData36;
            }
            case 37: {
                return this.frameData37;
            }
            case 38: {
                return this.frameData38;
            }
            case 39: {
                return this.frameData39;
            }
            case 40: {
                return this.frameData40;
            }
            case 41: {
                return this.frameData41;
            }
            case 42: {
                return this.frameData42;
            }
            case 43: {
                return this.frameData43;
            }
            case 44: {
                return this.frameData44;
            }
            case 45: {
                return this.frameData45;
            }
            case 46: {
                return this.frameData46;
            }
            case 47: {
                return this.frameData47;
            }
            case 48: {
                return this.frameData48;
            }
            case 49: {
                return this.frameData49;
            }
            case 50: {
                return this.frameData50;
            }
            case 51: {
                return this.frameData51;
            }
            case 52: {
                return this.frameData52;
            }
            case 53: {
                return this.frameData53;
            }
            case 54: {
                return this.frameData54;
            }
            case 55: {
                return this.frameData55;
            }
            case 56: {
                return this.frameData56;
            }
            case 57: {
                return this.frameData57;
            }
            case 58: {
                return this.frameData58;
            }
            case 59: {
                return this.frameData59;
            }
            case 60: {
                return this.frameData60;
            }
            case 61: {
                return this.frameData61;
            }
            case 62: {
                return this.frameData62;
            }
            case 63: {
                return this.frameData63;
            }
            case 64: {
                return this.frameData64;
            }
            case 65: {
                return this.frameData65;
            }
            case 66: {
                return this.frameData66;
            }
            case 67: {
                return this.frameData67;
            }
            case 69: {
                return this.frameData69;
            }
            case 70: {
                return this.frameData70;
            }
            case 72: {
                return this.frameData72;
            }
            case 73: {
                return this.frameData73;
            }
            case 74: {
                return this.frameData74;
            }
            case 75: {
                return this.frameData75;
            }
            case 76: {
                return this.frameData76;
            }
            case 77: {
                return this.frameData77;
            }
            case 78: {
                return this.frameData78;
            }
            case 79: {
                return this.frameData79;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Builds a new AnimationInfo on every call, so callers never share one instance. Ids outside 1
     * to 13 return null. In every case the fourth argument equals the length of the duration
     * array, and callers index that array once per frame, so a mismatch would overrun it.
     */
    public static AnimationInfo getAnimationInfo(final int id) {
        switch (id) {
            case 1: {
                // The durations are read by SpriteEffect as sleep times per frame. This entry sums
                // to 450 in total.
                return new AnimationInfo("aniamtion01008.png", 1, 1, 5, new int[] { 50, 100, 100, 100, 100 });
            }
            case 2: {
                return new AnimationInfo("aniamtion01009.png", 2, 2, 5, new int[] { 50, 50, 50, 50, 50 });
            }
            case 3: {
                return new AnimationInfo("animation01005.png", 1, 1, 5, new int[] { 100, 100, 100, 100, 50 });
            }
            case 4: {
                return new AnimationInfo("animation01011.png", 1, 2, 4, new int[] { 50, 50, 50, 50 });
            }
            case 5: {
                return new AnimationInfo("animation01016.png", 1, 2, 10, new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 });
            }
            case 6: {
                // The fourth frame of these entries waits 350, so the effect lingers on that frame
                // before finishing.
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
                // Seventeen frames at 50 each gives 850 in total.
                return new AnimationInfo("animation01026.png", 1, 2, 17, new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 });
            }
            case 13: {
                return new AnimationInfo("animation13013.png", 0, 2, 5, new int[] { 60, 60, 500, 100, 100 });
            }
            default: {
                return null;
            }
        }
    }
}
