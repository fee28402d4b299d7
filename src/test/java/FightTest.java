/*
 * Plays enemy encounters started by meetEnemy. With enough silver the hero pays the demand. With
 * too little silver, or on refusing, the hero fights on world state 5, where the keys pick among
 * the fight's tabs. The tests check gold, hp, mp and enemy hp after each exchange, the payout and
 * level gained by a win, and the game over when hp runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest extends PhoneTest {

    private static final String HERO = "game.world.player.";

    private void meet(int enemy) {
        phone.call("game.world", "meetEnemy", enemy);
        phone.waitFor("the demand", () -> phone.num("game.world.subState") == 18);
    }

    /**
     * With gold forced to 0, the first accept is refused for too little silver and the second -6
     * starts the fight.
     */
    private void fight() {
        phone.set(HERO + "gold", 0);
        meet(0);
        phone.key(-6);
        phone.waitFor("too little silver", () -> phone.num("game.world.subState") == 20);
        phone.key(-6);
        phone.waitWorld(5);
    }

    @Test
    public void anEnemyTakesItsPriceOrFightsThroughFourTabs() throws Exception {
        phone = Phone.story();
        meet(0);
        phone.key(-6);
        phone.waitFor("paid off", () -> phone.num("game.world.subState") == 19);
        // Enemy 0 takes 40 of the 100 starting silver, leaving 60.
        assertEquals(100 - 8 * 5, phone.num(HERO + "gold"));
        phone.key(-7);
        phone.waitWorld(27);

        fight();
        phone.key(-5);
        phone.waitWorld(6);
        phone.key(-5);
        phone.waitWorld(8);
        assertEquals(15, phone.num(HERO + "mp"));
        // The first exchange leaves the enemy 40 - 16 * 2 = 8 hp and the hero 60 - 3 = 57 hp.
        assertEquals(40 - (20 - 4) * 2, phone.num("game.world.enemyHp"));
        phone.waitWorld(5);
        assertEquals(60 - (8 - 5), phone.num(HERO + "hp"));

        phone.key(-2, -5);
        phone.waitWorld(8);
        assertEquals(20, phone.num(HERO + "mp"));
        phone.waitWorld(5);
        assertEquals(54, phone.num(HERO + "hp"));

        phone.key(-2, -2, -5);
        phone.waitWorld(17);
        phone.key(-5);
        assertEquals(60, phone.num(HERO + "hp"));
        assertEquals(0, phone.num(HERO + "buffUses", 0));
        phone.key(-7);
        phone.waitWorld(5);
        phone.key(-1, -5);
        phone.waitWorld(13);
        phone.key(-7);
        phone.waitWorld(5);
    }

    @Test
    public void refusingFightsAndWinningPaysAndLevelsUp() throws Exception {
        phone = Phone.story();
        meet(0);
        phone.key(-7);
        phone.waitWorld(5);
        // With enemy hp at 1 and exp at 9, the first attack wins. The payout adds 9 to 15 silver
        // to the 100, and the experience gained lifts the hero to level 2.
        phone.set("game.world.enemyHp", 1);
        phone.set(HERO + "exp", 9);
        phone.key(-5, -5);
        phone.waitWorld(11);
        int gold = phone.num(HERO + "gold");
        assertTrue(gold >= 100 + 9 && gold <= 100 + 15);
        assertEquals(1, phone.num(HERO + "winCount"));
        phone.waitWorld(12);
        assertEquals(2, phone.num(HERO + "level"));
        assertTrue(phone.num(HERO + "exp") < 20);
        phone.waitWorld(0);
    }

    @Test
    public void losingAllHpEndsInGameOverAndTheMenu() throws Exception {
        phone = Phone.story();
        fight();
        phone.set(HERO + "hp", 1);
        phone.key(-2, -5);
        phone.waitWorld(9);
        assertTrue(phone.num(HERO + "hp") <= 0);
        phone.key(-7);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
    }
}
