import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MenuTest extends PhoneTest {

    @Test
    public void optionsMenuWrapsKeepsContinueInertTogglesSoundAndQuits() throws Exception {
        phone = Phone.menu();
        phone.key(-1);
        assertEquals(4, phone.num("game.menuIndex"));
        phone.key(-2, -2);
        assertEquals(1, phone.num("game.menuIndex"));
        phone.key(-5);
        Phone.pause(300);
        assertEquals("continue does nothing without a save", 1, phone.num("game.state"));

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
        phone.key(-3);
        assertEquals(0, phone.num("pageIndex"));
        phone.key(-4, -4);
        assertEquals(1, phone.num("pageIndex"));
        phone.key(-3);
        assertEquals(0, phone.num("pageIndex"));
        phone.key(-7);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
    }
}
