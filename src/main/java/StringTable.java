/*
 * Reads a count, count+1 offsets, a byte length and UTF-8 text. getString returns the text between
 * consecutive offsets, which index the decoded characters. An index outside 0 to count-1 gives an
 * empty string.
 */
import java.io.DataInputStream;

public class StringTable {

    public int count;
    private String text;
    private short[] offsets;

    public StringTable(DataInputStream stream) {
        try {
            count = stream.readUnsignedShort();
            offsets = new short[count + 1];
            for (int i = 0; i <= count; i++) {
                offsets[i] = stream.readShort();
            }
            int length = stream.readInt();
            byte[] bytes = new byte[length];
            stream.readFully(bytes, 0, length);
            text = new String(bytes, 0, length, "UTF-8");
        } catch (Exception ex) {}
        System.gc();
    }

    public String getString(int index) {
        if (index >= 0 && index < count) {
            return text.substring(offsets[index], offsets[index + 1]);
        }
        return "";
    }
}
