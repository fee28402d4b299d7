/*
 * Plays the story on the board: a new story's reset and intro, the hero's walk after a roll, a
 * landing's event and the rewards of dialogs, the rival's turn, three laps leading to the ending,
 * and a lap count that restarts with a new story.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest extends PhoneTest {

    private static final String HERO = "game.world.player.";

    @Test
    public void newStoryResetsTheHeroLoadsTheMapAndPlaysTheIntro() throws Exception {
        phone = Phone.menu();
        // Gold is set to 7 first, so the asserted 100 shows that a new story resets it.
        phone.set(HERO + "gold", 7);
        phone.key(-5);
        phone.waitWorld(22);
        assertEquals(60, phone.num(HERO + "hp"));
        assertEquals(60, phone.num(HERO + "maxHp"));
        assertEquals(20, phone.num(HERO + "mp"));
        assertEquals(1, phone.num(HERO + "level"));
        assertEquals(100, phone.num(HERO + "gold"));
        int[] medicines = {1, 1, 1, 0, 0, 0};
        for (int i = 0; i < 6; i++) {
            assertEquals(medicines[i], phone.num(HERO + "buffUses", i));
        }
        phone.waitWorld(4);
        assertEquals(0, phone.num(HERO + "actionType"));
        // Select is pressed once the first part shows, and it moves textIndex to 1.
        phone.waitFor("the first part shown", () -> phone.num("game.world.charsShown") > 0);
        phone.key(-5);
        assertEquals(1, phone.num("game.world.textIndex"));
        phone.key(-7);
        phone.waitWorld(0);
    }

    @Test
    public void selectWalksTheHeroTheRolledNumberOfSquares() throws Exception {
        phone = Phone.story();
        phone.set(HERO + "heroIndex", 40);
        // press holds -5 without releasing it. From square 40 the walk ends at 41 plus rollResult,
        // for example 43 for a roll of 2.
        phone.press(-5);
        phone.waitWorld(26);
        int roll = phone.num("game.world.rollResult");
        phone.waitFor("the walk's end", () -> phone.num("game.world.screenState") != 26);
        int square = 41 + roll;
        assertEquals(square, phone.num(HERO + "heroIndex"));
        assertEquals(phone.num("game.pathX", square), phone.num(HERO + "heroX"));
        assertEquals(phone.num("game.pathY", square), phone.num(HERO + "heroY"));
        assertEquals("walking toward lower columns faces 0", 0, phone.num(HERO + "heroDir"));
    }

    @Test
    public void landingRunsThePlacesEventAndDialogsGiveTheirRewards() throws Exception {
        phone = Phone.story();
        // Landing on square 3 opens dialog action 1, which brings gold to 200. openDialog 4 then
        // brings it to 210, and openDialog 5 leaves attack at 21.
        phone.land(3);
        phone.waitWorld(4);
        assertEquals(1, phone.num(HERO + "actionType"));
        phone.key(-7);
        phone.waitWorld(27);
        assertEquals(200, phone.num(HERO + "gold"));

        phone.call("game.world", "openDialog", 4);
        phone.key(-7);
        phone.waitWorld(27);
        assertEquals(210, phone.num(HERO + "gold"));
        phone.call("game.world", "openDialog", 5);
        phone.key(-7);
        phone.waitWorld(27);
        assertEquals(21, phone.num(HERO + "attack"));
    }

    @Test
    public void theRivalRollsWalksAndMeetsThePlaceItLandsOn() throws Exception {
        phone = Phone.story();
        phone.land(18);
        phone.waitWorld(4);
        phone.key(-5);
        // rollResult is read only once screen 27 has run 6 ticks. The rival stops on (79 + roll +
        // 1) % 80, which is square 3 for a roll of 3. A flagged square opens dialog 5 plus its
        // event.
        phone.waitFor("the rival's roll", () -> phone.num("game.world.screenState") == 27
                && phone.num("game.world.tick") >= 6);
        int roll = phone.num("game.world.rollResult");
        phone.waitFor("the rival's walk", () -> phone.num("game.world.screenState") != 27);
        int square = phone.num(HERO + "rivalIndex");
        assertEquals((79 + roll + 1) % 80, square);
        assertEquals(phone.num("game.pathX", square), phone.num(HERO + "rivalX"));
        int event = phone.num("EventTable.events", square);
        if (phone.num("EventTable.flags", square) != 0) {
            assertEquals(4, phone.num("game.world.screenState"));
            assertEquals(5 + event, phone.num(HERO + "actionType"));
            phone.key(-7);
        }
        phone.waitWorld(0);
    }

    @Test
    public void threeLapsOpenTheLapDialogsAndTheEndingGoesBackToTheMenu() throws Exception {
        phone = Phone.story();
        // Each landing on square 0 completes a lap, and the three laps show dialogs 16, 17 and 18
        // before the ending.
        for (int lap = 16; lap <= 18; lap++) {
            phone.land(0);
            phone.waitWorld(4);
            assertEquals(lap, phone.num(HERO + "actionType"));
            phone.key(-7);
        }
        phone.waitFor("the ending", () -> phone.num("game.state") == 18 && phone.get("game.currentPanel") != null);
        assertEquals(phone.get("game.firstEnding"), phone.get("game.currentPanel"));
        phone.key(-7);
        Phone.pause(200);
        assertEquals("the ending cannot be left while it scrolls", 18, phone.num("game.state"));
        // Moving frame to 150 skips the scroll; once frame is past 160, -7 returns to the options
        // menu.
        phone.set("game.frame", 150);
        phone.waitFor("the closing line", () -> phone.num("game.frame") > 160);
        phone.key(-7);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
    }

    @Test
    public void aNewStoryCountsItsLapsFromZero() throws Exception {
        phone = Phone.story();
        phone.set(HERO + "laps", 3);
        phone.key(-6);
        phone.waitFor("the board's menu", () -> phone.num("game.state") == 20);
        // Six downs reach the quit entry, -5 selects it and -6 goes on to the options menu, where
        // -5 starts a new story.
        phone.key(-2, -2, -2, -2, -2, -2, -5, -6);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
        phone.key(-5);
        phone.waitWorld(4);
        phone.key(-7);
        phone.waitWorld(0);
        // Although laps was set to 3 before quitting, the first lap of the new story shows dialog
        // 16 and leaves laps at 1.
        phone.land(0);
        phone.waitWorld(4);
        assertEquals(16, phone.num(HERO + "actionType"));
        assertTrue(phone.num(HERO + "laps") == 1);
    }
}
