/*
 * Drives the board's menu through Phone. Each case opens it with key -6, steps down with -2 to an
 * entry and selects it with -5. It then checks the hero's fields, the labels drawn into a
 * recording Graphics, the sound volume or the save slot. The second test saves, ends the MIDlet
 * and starts it again with the slot kept. It then continues from the options menu and compares the
 * restored fields with those set before saving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BoardMenuTest extends PhoneTest {

    private static final String HERO = "game.world.player.";

    /**
     * Opens the board's menu, moves item places down from the first entry and selects it. A
     * negative world skips the wait, for an entry such as the sound toggle after which the menu
     * stays open.
     */
    private void choose(int item, int world) {
        phone.key(-6);
        phone.waitFor("the board's menu", () -> phone.num("game.state") == 20);
        for (int i = 0; i < item; i++) {
            phone.key(-2);
        }
        phone.key(-5);
        if (world >= 0) {
            phone.waitWorld(world);
        }
    }

    @Test
    public void boardMenuResumesShowsStatusMedicinesJewelsTogglesSoundAndQuits() throws Exception {
        phone = Phone.story();
        choose(0, 0);

        choose(3, 3);
        PlacesTest.Labels g = new PlacesTest.Labels();
        // Trimming HERO's trailing dot gives "game.world.player", whose render draws the status
        // labels at x 33.
        phone.call(HERO.substring(0, HERO.length() - 1), "render", g);
        assertTrue(g.drawn.contains("60/60@33"));
        assertTrue(g.drawn.contains("100@33"));
        assertTrue(g.drawn.contains("未装备@33"));
        phone.key(-7);
        phone.waitFor("the board's menu", () -> phone.num("game.state") == 20);
        phone.key(-7);
        phone.waitWorld(0);

        // From 30 hp the first medicine lifts hp to 40, and the next one down lifts it to 60. A
        // new story gives medicine 1 a single use, so its count falls to 0.
        phone.set(HERO + "hp", 30);
        choose(4, 18);
        phone.key(-5);
        assertEquals(40, phone.num(HERO + "hp"));
        phone.key(-2, -5);
        assertEquals(60, phone.num(HERO + "hp"));
        assertEquals(0, phone.num(HERO + "buffUses", 1));
        phone.key(-7);
        phone.key(-7);
        phone.waitWorld(0);

        choose(5, 29);
        g = new PlacesTest.Labels();
        phone.call("game.world", "drawJewelList", g);
        assertTrue(g.drawn.contains("无任何珠宝@88"));
        phone.key(-7, -7);
        phone.waitWorld(0);

        // The toggle sets volume 0, and a second select in the still open menu sets it back to
        // 128.
        choose(2, -1);
        assertEquals(0, phone.num("SoundPlayer.volume"));
        phone.key(-5);
        assertEquals(128, phone.num("SoundPlayer.volume"));
        phone.key(-7);
        phone.waitWorld(0);

        choose(6, 19);
        assertEquals(12, phone.num("game.world.subState"));
        phone.key(-6);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
    }

    @Test
    public void aSavedStoryContinuesAfterTheGameIsStartedAgain() throws Exception {
        phone = Phone.story();
        phone.set(HERO + "heroIndex", 14);
        // heroX and heroY come from the path table for square 14, so the saved position agrees
        // with heroIndex.
        phone.set(HERO + "heroX", phone.num("game.pathX", 14));
        phone.set(HERO + "heroY", phone.num("game.pathY", 14));
        phone.set(HERO + "rivalIndex", 33);
        phone.set(HERO + "gold", 345);
        phone.set(HERO + "giftTotals", 2, 50);
        phone.set(HERO + "laps", 2);
        int square = phone.num(HERO + "heroIndex");
        int rival = phone.num(HERO + "rivalIndex");
        choose(1, 19);
        assertEquals(13, phone.num("game.world.subState"));
        phone.key(-6);
        phone.waitFor("the board's menu", () -> phone.num("game.state") == 20);
        RecordStore store = RecordStore.openRecordStore("h_v13", false);
        assertEquals(72, store.getRecord(1).length);
        store.closeRecordStore();
        phone.stop();

        phone = Phone.start(true);
        phone.key(-5);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
        // One step down from the options menu's first entry selects continue, which shows world
        // state 22 before the board.
        phone.key(-2, -5);
        phone.waitWorld(22);
        phone.waitWorld(0);
        assertEquals(345, phone.num(HERO + "gold"));
        assertEquals(50, phone.num(HERO + "giftTotals", 2));
        assertEquals(2, phone.num(HERO + "laps"));
        assertEquals(square, phone.num(HERO + "heroIndex"));
        assertEquals(rival, phone.num(HERO + "rivalIndex"));
        assertEquals(phone.num("game.pathX", square), phone.num(HERO + "heroX"));
    }
}
