/*
 * Loads a table of map events into four static parallel byte arrays and runs an entry's event code
 * against the game world. readTable fills the arrays from a stream. getEvent treats an entry as
 * empty unless its flag is nonzero. dispatch does that check first, then opens a dialog or sets a
 * sub-state and then state 19. The arrays are static, so every instance shares the last table
 * read.
 */
import java.io.DataInputStream;

public class EventTable {

    private GameController core;
    public static int count;
    /**
     * columns, rows, flags and events are indexed by the same entry number and each hold count
     * bytes.
     */
    public static byte[] columns;
    public static byte[] rows;
    public static byte[] flags;
    public static byte[] events;
    public int girlIndex;

    public EventTable(GameController core) {
        this.core = core;
    }

    public void readTable(DataInputStream stream) {
        try {
            // If a read fails, the exception is swallowed: the arrays keep the entries read so
            // far, and the rest stay zero.
            count = stream.readShort();
            columns = new byte[count];
            rows = new byte[count];
            flags = new byte[count];
            events = new byte[count];
            for (int i = 0; i < count; i++) {
                columns[i] = stream.readByte();
                rows[i] = stream.readByte();
                flags[i] = stream.readByte();
                events[i] = stream.readByte();
            }
        } catch (Exception ex) {}
    }

    /**
     * Returns false and does nothing when the entry is disabled or its code is 0. A code the
     * switch does not list, such as 11, still returns true with no effect. The index must be from
     * 0 to count-1, or the array access throws.
     */
    public boolean dispatch(int index) {
        if (getEvent(index) == 0) {
            return false;
        }
        switch (events[index]) {
            case 1: {
                core.world.openDialog(2);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                // Events 2 to 5 map to girlIndex 0 to 3, so event 4 gives 2.
                girlIndex = events[index] - 2;
                core.world.subState = 23;
                core.world.setState(19);
                break;
            }
            case 6: {
                core.world.openDialog(1);
                break;
            }
            case 7: {
                core.world.openDialog(3);
                break;
            }
            case 8: {
                core.world.subState = 3;
                core.world.setState(19);
                break;
            }
            case 9: {
                core.world.subState = 5;
                core.world.setState(19);
                break;
            }
            case 10: {
                core.world.subState = 14;
                core.world.setState(19);
                break;
            }
        }
        return true;
    }

    /**
     * Example: flags[3]=0 and events[3]=7 give 0; with flags[3]=1 they give 7.
     */
    public int getEvent(int index) {
        if (flags[index] == 0) {
            return 0;
        }
        return events[index];
    }
}
