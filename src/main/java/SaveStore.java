/*
 * Keeps one 72-byte save record in a device record store and lets callers read and write fields in
 * it by packed keys. The constructor loads record 1, adding a zeroed record when the store is
 * empty. Reads and writes touch only the in-memory buffer until saveRecord writes the whole buffer
 * back over record 1. Open and write failures are swallowed, leaving the buffer as it was.
 */
import javax.microedition.rms.RecordStore;

public class SaveStore {
    // Keys pack the element width in bytes (bits 28-30), the element count (bits 16-27)
    // and the byte offset into the record (bits 0-15).
    public static final int gold = 536936474;
    public static final int level = 268501005;
    public static final int maxHp = 536936462;
    public static final int currHp = 536936464;
    public static final int maxMp = 536936466;
    public static final int currMp = 536936468;
    public static final int xp = 536936476;
    public static final int wpnId = 536936478;
    public static final int armId = 536936480;
    public static final int attack = 536936470;
    public static final int defense = 536936472;
    public static final int hasSave = 268500992;
    public static final int heroFacing = 268500995;
    public static final int heroPhase = 268500996;
    public static final int heroTileX = 268500993;
    public static final int heroTileY = 268500994;
    public static final int heroSeq = 536936453;
    public static final int rivalFacing = 268501001;
    public static final int rivalPhase = 268501002;
    public static final int rivalTileX = 268500999;
    public static final int rivalTileY = 268501000;
    public static final int rivalSeq = 536936459;
    public static final int jewels = 537264177;
    public static final int milestones = 268501061;
    public static final int gifts = 537133117;
    public static final int laps = 268501028;
    public static final int tempBonus = 536936482;
    /**
     * items is width 2, count 6, offset 37, covering bytes 37..48; jewels follow at 49 and gifts
     * at 61, and winCount's two bytes at 70 and 71 end the record.
     */
    public static final int items = 537264165;
    public static final int winCount = 536936518;
    private int recordId;
    /**
     * True only when loadRecord found an empty store and created the record.
     */
    public boolean isNew;
    private byte[] data;

    public SaveStore() {
        this.data = new byte[72];
        this.recordId = 1;
        this.isNew = false;
        this.loadRecord();
    }

    public void saveRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("h_v13", true);
        } catch (Exception e) {
        }
        if (store == null) {
            return;
        }
        try {
            // A failure here is swallowed, so the caller cannot tell whether the save happened.
            store.setRecord(this.recordId, this.data, 0, this.data.length);
        } catch (Exception e) {
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private void loadRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("h_v13", true);
        } catch (Exception e) {
        }
        if (store == null) {
            return;
        }
        try {
            // An empty store gets a zeroed record, so later setRecord calls on record 1 have a
            // record to replace.
            if (store.getNumRecords() == 0) {
                this.isNew = true;
                this.data = null;
                this.data = new byte[72];
                store.addRecord(this.data, 0, 72);
            } else {
                this.data = null;
                this.data = store.getRecord(this.recordId);
                this.isNew = false;
            }
        } catch (Exception e) {
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public int extractLength(int packed) {
        // For example, items gives 537264165 >> 16 & 4095 = 6.
        return packed >> 16 & 4095;
    }

    public int extractWidth(int packed) {
        return packed >> 28 & 7;
    }

    public int extractOffset(int packed) {
        return packed & 65535;
    }

    public byte readByte(int packed) {
        int offset = this.extractOffset(packed);
        // Checks against data.length rather than 72; an offset past the buffer reads 0.
        return offset < this.data.length ? this.data[offset] : 0;
    }

    // Reads a little-endian value of the key's width from element `index`
    public int readPacked(int packed, int index) {
        int result = 0;
        int width = this.extractWidth(packed);
        int offset = this.extractOffset(packed);
        offset += index * width;
        // An element starting past the record reads as 0, and one running past the end keeps only
        // the bytes inside. Element i starts at offset + i * width, so jewels element 2 starts at
        // 49 + 4 = 53.
        if (offset >= 72) {
            return 0;
        }
        int dataIndex = offset;
        int count = 0;
        while (dataIndex < 72 && count < width) {
            // Adding 256 and masking turns the signed byte into 0..255; bytes 44 and 1 give 44 +
            // (1 << 8) = 300.
            int value = this.data[dataIndex] + 256 & 255;
            result += value << (count << 3);
            count++;
            dataIndex++;
        }
        return result;
    }

    public void writeByte(byte value, int packed) {
        int offset = this.extractOffset(packed);
        if (offset < 72) {
            this.data[offset] = value;
        }
    }

    public void writePacked(int value, int packed, int index) {
        int width = this.extractWidth(packed);
        int offset = this.extractOffset(packed);
        offset += index * width;
        // An element starting past the record is dropped, and one that runs past it writes only
        // the bytes inside.
        if (offset >= 72) {
            return;
        }
        int dataIndex = offset;
        int count = 0;
        while (dataIndex < 72 && count < width) {
            // Writes the low byte first and keeps only width bytes, so a width-2 field stores
            // value mod 65536 and reads back 0..65535; -1 reads back as 65535.
            this.data[dataIndex] = (byte) (value & 255);
            value >>= 8;
            count++;
            dataIndex++;
        }
    }
}
