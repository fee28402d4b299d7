/*
 * Works the title's options menu and the manual screen with key presses, and checks that
 * StringTable reads a string whose bytes arrive a few at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class MenuTest extends PhoneTest {

    @Test
    public void optionsMenuWrapsKeepsContinueInertTogglesSoundAndQuits() throws Exception {
        phone = Phone.menu();
        // The menu has entries 0 to 4 and wraps: up from 0 gives 4, then two downs give 0 and 1.
        phone.key(-1);
        assertEquals(4, phone.num("game.menuIndex"));
        phone.key(-2, -2);
        assertEquals(1, phone.num("game.menuIndex"));
        phone.key(-5);
        Phone.pause(300);
        assertEquals("continue does nothing without a save", 1, phone.num("game.state"));

        // Entry 3 toggles sound. At volume 0 the title music leaves no current sound, and the
        // character at index 15 of the menu text changes with each toggle.
        phone.key(-2, -2, -5);
        assertEquals(0, phone.num("SoundPlayer.volume"));
        assertEquals('关', phone.get("game.menuBuffer").toString().charAt(15));
        phone.call("game.titleMusic", "play");
        assertNull(phone.get("SoundPlayer.currentSound"));
        phone.key(-5);
        assertEquals(128, phone.num("SoundPlayer.volume"));
        assertEquals('开', phone.get("game.menuBuffer").toString().charAt(15));

        phone.key(-2, -5);
        phone.waitFor("the MIDlet's end", Phone::ended);
    }

    @Test
    public void manualTurnsPagesWithinItsEndsAndGoesBack() throws Exception {
        phone = Phone.menu();
        phone.key(-2, -2, -5);
        phone.waitFor("the manual", () -> phone.num("game.state") == 4);
        assertEquals(2, phone.num("pageCount"));
        // Page turns stop at both ends: left on page 0 and a second right on the last page change
        // nothing.
        phone.key(-3);
        assertEquals(0, phone.num("pageIndex"));
        phone.key(-4, -4);
        assertEquals(1, phone.num("pageIndex"));
        phone.key(-3);
        assertEquals(0, phone.num("pageIndex"));
        phone.key(-7);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
    }

    @Test
    public void manualTextDeliveredInChunksIsReadWhole() throws Exception {
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(4);
        out.writeInt(12);
        out.write("游戏手册".getBytes("UTF-8"));
        // Each block read returns at most 5 bytes, so the 12 UTF-8 bytes of the four characters
        // arrive as 5, 5 and 2 and must all be gathered.
        InputStream chunks = new ByteArrayInputStream(table.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }
        };
        assertEquals("游戏手册", new StringTable(new DataInputStream(chunks)).getString(0));
    }
}
