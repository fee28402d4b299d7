/*
 * Lands the hero on shop and visit squares and works their lists. Each visit opens with a greeting
 * on screen 19, and -6 goes on to the place's list. Every purchase or gift ends in a dialog whose
 * subState the test reads. The checks cover the silver paid, the counts and stats raised, refusals
 * for missing silver or for a book no better than the one worn, and where the dialog box draws its
 * labels.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class PlacesTest extends PhoneTest {

    private static final String HERO = "game.world.player.";

    /**
     * Both the greeting's subState and screen 19 must match before -6 goes on to the list screen.
     */
    private void enter(int square, int greeting, int list) {
        phone.land(square);
        phone.waitFor("the greeting", () -> phone.num("game.world.subState") == greeting
                && phone.num("game.world.screenState") == 19);
        phone.key(-6);
        phone.waitWorld(list);
    }

    /**
     * Returns the next dialog's subState, which tells a purchase from a refusal.
     */
    private int dialog() {
        phone.waitWorld(19);
        return phone.num("game.world.subState");
    }

    @Test
    public void medicineShopSellsWhatTheSilverPaysForAndSaysFarewell() throws Exception {
        phone = Phone.story();
        enter(6, 3, 16);
        // The first row costs 5 silver, taking 100 down to 95, and adds a second use to the one a
        // new story gives.
        phone.key(-5);
        assertEquals(7, dialog());
        assertEquals(95, phone.num(HERO + "gold"));
        assertEquals(2, phone.num(HERO + "buffUses", 0));
        phone.key(-6);
        phone.waitWorld(16);
        phone.key(-1, -5);
        assertEquals("not enough silver", 8, dialog());
        assertEquals(95, phone.num(HERO + "gold"));
        assertEquals(0, phone.num(HERO + "buffUses", 5));
        phone.key(-7);
        assertEquals(4, dialog());
        phone.key(-7);
        phone.waitWorld(27);
    }

    @Test
    public void bookShopEquipsOnlyBetterOfferedRowsItCanSell() throws Exception {
        phone = Phone.story();
        enter(14, 5, 15);
        phone.key(-2);
        assertEquals("only row 0 is offered at turn 0", 0, phone.num("game.world.cursor"));
        phone.key(-5);
        assertEquals(11, dialog());
        assertEquals(70, phone.num(HERO + "gold"));
        assertEquals(22, phone.num(HERO + "attack"));
        assertEquals(1, phone.num(HERO + "weaponIndex"));
        phone.key(-6);
        phone.waitWorld(15);
        phone.key(-5);
        assertEquals("not better than the book worn", 9, dialog());
        assertEquals(70, phone.num(HERO + "gold"));

        // Three wins offer row 1, which 70 silver cannot pay for. Key 54, the 6 key, switches to
        // tab 1, whose first row costs 30 and sets defense to 7.
        phone.set(HERO + "winCount", 3);
        phone.key(-6);
        phone.waitWorld(15);
        phone.key(-2, -5);
        assertEquals("too little silver for row 1", 10, dialog());
        assertEquals(22, phone.num(HERO + "attack"));

        phone.key(-6);
        phone.waitWorld(15);
        phone.key(54);
        assertEquals(1, phone.num("game.world.tabIndex"));
        phone.key(-5);
        assertEquals(11, dialog());
        assertEquals(7, phone.num(HERO + "defense"));
        assertEquals(40, phone.num(HERO + "gold"));
    }

    @Test
    public void jewelShopSellsAJewelForItsPrice() throws Exception {
        phone = Phone.story();
        enter(30, 14, 20);
        // The first jewel costs 20 of the 100 silver; at 10 silver the same row is refused with
        // subState 17.
        phone.key(-5);
        assertEquals(15, dialog());
        assertEquals(80, phone.num(HERO + "gold"));
        assertEquals(1, phone.num(HERO + "jewelCounts", 0));
        phone.set(HERO + "gold", 10);
        phone.key(-6);
        phone.waitWorld(20);
        phone.key(-5);
        assertEquals(17, dialog());
        assertEquals(1, phone.num(HERO + "jewelCounts", 0));
    }

    @Test
    public void aGiftAddsTheJewelsValueToThatGirlAndUsesItUp() throws Exception {
        phone = Phone.story();
        enter(25, 23, 28);
        assertEquals(1, phone.num("game.eventTable.girlIndex"));
        phone.key(-5);
        Phone.pause(200);
        assertEquals("nothing to give", 28, phone.num("game.world.screenState"));
        assertEquals(0, phone.num(HERO + "giftTotals", 1));

        // Giving jewel 2 to girl 1 adds 100 to her total and uses the jewel up.
        phone.set(HERO + "jewelCounts", 2, 1);
        phone.key(-2, -2, -5);
        assertEquals(25, dialog());
        assertEquals(100, phone.num(HERO + "giftTotals", 1));
        assertEquals(0, phone.num(HERO + "jewelCounts", 2));
        phone.key(-7);
        phone.waitWorld(27);
    }

    /** Records where each label is drawn. */
    static class Labels extends Graphics {
        /**
         * Each drawString call is kept as text@x, so a test can check the x a label is drawn at.
         */
        final List<String> drawn = new ArrayList<>();

        @Override
        public void drawString(String text, int x, int y, int anchor) {
            drawn.add(text + "@" + x);
        }
    }

    @Test
    public void goOnLabelsStandOverTheLeftKeyAndGoBackLabelsOverTheRight() throws Exception {
        phone = Phone.story();
        phone.land(6);
        phone.waitFor("the greeting", () -> phone.num("game.world.subState") == 3);
        Labels g = new Labels();
        phone.call("game.world", "drawDialogBox", g);
        assertEquals(true, g.drawn.contains("进入@6"));
        assertEquals(true, g.drawn.contains("离开@170"));
    }
}
