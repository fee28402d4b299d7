/*
 * Boots to the title and checks what loading prepared: a 44 wide icon, six weapons, an 80 square
 * path, the map resources and the title music as the current sound, before -5 opens the options
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends PhoneTest {

    @Test
    public void bootsToTheTitleAndAKeyOpensTheOptionsMenu() throws Exception {
        phone = Phone.start(false);
        assertEquals(44, phone.call("icon", "getWidth"));
        assertEquals(6, phone.num("game.world.player.weaponCount"));
        assertEquals(80, phone.num("game.pathLength"));
        assertNotNull(phone.get("game.mapResources"));
        assertEquals(phone.get("game.titleMusic.sound"), phone.get("SoundPlayer.currentSound"));
        phone.key(-5);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
    }
}
