/*
 * Reads a packed resource named "/"+prefix. The file holds a count byte, then count int offsets,
 * then entry bytes, where entry i runs from offsets[i] to offsets[i+1]. Images can be read one
 * after another from the stream with readImage, or built by index from in-memory data. loadImage
 * goes through a cache that replaces the least-used slot. openFrame reopens the file and seeks to
 * an entry, and currentIndex tracks which entry the stream is at.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ResourceReader {

    private char prefix;
    public int count = 0;
    private int frame = 0;
    private byte[] data;
    private int[] offsets;
    public Image image;
    private DataInputStream stream;
    private int currentIndex;
    /**
     * A size of 0 turns caching off; the cache arrays exist only when it is above 0.
     */
    private int cacheSize = 128;
    private Image[] cache;
    private short[] cacheKeys;
    private byte[] cacheUses;
    private byte[] cacheSubs;
    private int cacheNext = 0;

    /**
     * Afterwards the stream sits after the header, or after the loaded data when frame is above 0,
     * and currentIndex equals frame.
     */
    public ResourceReader(char prefix, int frame, int cacheSize) {
        this.prefix = prefix;
        this.frame = frame;
        currentIndex = 0;
        try {
            stream = new DataInputStream("".getClass().getResourceAsStream("/" + prefix));
            count = stream.readUnsignedByte();
            offsets = new int[count];
            for (int i = 0; i < count; i++) {
                offsets[i] = stream.readInt();
            }
        } catch (Exception ex) {}
        this.cacheSize = cacheSize;
        loadData();
        currentIndex = frame;
    }

    private void loadData() {
        if (this.frame <= 0) {
            return;
        }
        try {
            // Loads offsets[frame] bytes, which covers entries 0 to frame-1, so their offsets
            // index straight into data.
            data = new byte[offsets[frame]];
            stream.readFully(data);
        } catch (Exception ex) {}
        if (cacheSize > 0) {
            cache = new Image[cacheSize];
            cacheKeys = new short[cacheSize];
            cacheUses = new byte[cacheSize];
            cacheSubs = new byte[cacheSize];
            clearCache();
        }
    }

    public DataInputStream openFrame(int index) {
        closeStream(stream);
        try {
            stream = new DataInputStream("".getClass().getResourceAsStream("/" + prefix));
            // Skips the header (1 count byte plus 4 bytes per offset), then the offset. Example:
            // count 10 and offsets[3]=500 skip 541 bytes.
            stream.skip((count << 2) + 1 + offsets[index]);
        } catch (Exception ex) {
            closeStream(stream);
        }
        currentIndex = index;
        return stream;
    }

    public void close() {
        closeStream(stream);
        stream = null;
    }

    public static void closeStream(DataInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ex) {}
        }
    }

    public DataInputStream readNext() {
        currentIndex++;
        return stream;
    }

    public Image readImage() {
        Image image = null;
        try {
            // The length comes from the next offset, so currentIndex+1 must exist. If the read
            // fails the result is null, but the index still advances.
            byte[] bytes = new byte[offsets[currentIndex + 1] - offsets[currentIndex]];
            stream.readFully(bytes);
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) {}
        currentIndex++;
        return image;
    }

    public int frameSize() {
        return offsets[currentIndex + 1] - offsets[currentIndex];
    }

    private Image getCachedImage(int key, byte[] bytes, int sub) {
        if (cacheSize > 0) {
            for (int i = 0; i < cacheSize; i++) {
                // A hit needs the same key, plus the same sub whenever bytes are given.
                if (cacheKeys[i] == key && (bytes == null || cacheSubs[i] == sub)) {
                    cacheUses[i]++;
                    return cache[i];
                }
            }
            // The scan starts at cacheNext and wraps around. It takes the first empty slot (key
            // -1), or else the slot with the fewest uses, with ties going to the slot scanned
            // first.
            int minUses = 99999;
            int slot = 0;
            int probed = 0;
            int next = cacheNext;
            while (probed < cacheSize) {
                if (next >= cacheSize) {
                    next = 0;
                }
                if (cacheKeys[next] == -1) {
                    slot = next;
                    break;
                }
                if (cacheUses[next] < minUses) {
                    minUses = cacheUses[next];
                    slot = next;
                }
                probed++;
                next++;
            }
            cache[slot] = decodeImage(key, bytes, sub);
            cacheUses[slot] = 1;
            cacheKeys[slot] = (short)key;
            cacheSubs[slot] = (byte)sub;
            return cache[slot];
        }
        return decodeImage(key, bytes, sub);
    }

    public void clearCache() {
        image = null;
        for (int i = 0; i < cacheSize; i++) {
            // -1 marks a free slot for the replacement scan in getCachedImage.
            cacheKeys[i] = -1;
            cacheUses[i] = 0;
            cache[i] = null;
            cacheSubs[i] = -1;
        }
    }

    public void loadImage(int key) {
        image = null;
        image = getCachedImage(key, null, -1);
    }

    public Image createImage(int index) {
        Image image = null;
        try {
            int start = offsets[index];
            int length = offsets[index + 1] - offsets[index];
            // A zero-length entry yields null, not an image.
            if (length == 0) {
                return null;
            }
            image = Image.createImage(data, start, length);
        } catch (Exception ex) {}
        return image;
    }

    public Image decodeImage(int index, byte[] bytes, int sub) {
        Image image = null;
        try {
            int start = offsets[index];
            int length = offsets[index + 1] - offsets[index];
            if (length == 0) {
                return null;
            }
            if (bytes != null) {
                // bytes[0] sets the size of each block. Block sub is copied into data 41 bytes
                // into the entry before decoding. Example: bytes[0]=16 gives 52-byte blocks, and
                // sub 2 copies from offset 105. The change stays in data, so later decodes of that
                // entry see it.
                int headerLen = bytes[0] * 3 + 4;
                System.arraycopy(bytes, sub * headerLen + 1, data, start + 41, headerLen);
            }
            image = Image.createImage(data, start, length);
        } catch (Exception ex) {}
        return image;
    }
}
