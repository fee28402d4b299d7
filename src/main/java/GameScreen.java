/*
 * Runs one game screen as a state machine keyed by screenState: setState resets the shared
 * counters and does entry work, tick advances timed states, handleKey routes key codes to
 * per-state handlers, and render draws the matching view. On the board, state 0 re-rolls
 * rollResult every frame, a confirm key copies it into stepsLeft and enters 26 for the hero's
 * walk, and the landing square may start a square event, a random encounter or a dialog before
 * state 27 moves the rival and returns to 0. Battles pass from 1 through the menu in 5 to action
 * states 6, 7, 10, 17 or 13, then to the enemy turn in 8, and end in the reward, level-up or
 * game-over states 11, 12 and 9. The tick, damage and enemy fields are shared between the tick
 * logic and the drawing code. Dialog text is loaded by openDialog and paged in state 4 through
 * textTable, textOffset, charPos and charsShown, while shop and message screens share cursor and a
 * subState that picks what state 19 shows.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
{
    /**
     * Controller shared with the rest of the game; the map, image resources, event table, sprites
     * and shared drawing helpers are all reached through it.
     */
    public GameController game;

    /**
     * Cleared when state 4 is entered; render paints the map on the first state-4 frame only, so
     * later frames redraw just the text box on top of it.
     */
    public boolean mapDrawn = false;
    /**
     * Index of the selected skill in state 6; wrapped within player.milestones, and updateBattle
     * multiplies skill damage by skillIndex + 2.
     */
    private int skillIndex = 0;

    /**
     * Frames since the last setState, which resets it to 0; every timed state in tick and every
     * staged animation in the draw methods counts from this value.
     */
    private int tick;
    /**
     * Four battle tab captions of two characters each, which drawTabs slices at offset i * 2.
     */
    private String tabLabels = "骂战凝神物品状态";
    /**
     * Skill names of four characters each, which drawTabs slices at offset j * 4.
     */
    private String skillLabels = "指桑骂槐指鹿为马颠倒黑白偷天换日";
    /**
     * Shared selection index for the battle tabs (0..3) and for the shop, medicine and gift lists;
     * every setState puts it back to 0.
     */
    private int cursor;

    /**
     * Amount computed by the last updateBattle and shown by drawDamage; entering states 5, 7, 8 or
     * 10 clears it to 0, which lets updateBattle compute a new value.
     */
    private int damage;

    /**
     * Enemy frame image; meetEnemy loads it for the bribe messages, drawBattleScene reloads it
     * every frame, and entering state 0 clears it.
     */
    private Image enemyImage;
    private Image iconImage;
    public Image tileImage;
    private Image girlImage;
    /**
     * Either 0 or 1; it picks the enemy frame (enemyIndex * 2 + animFrame) and moves the enemy 60
     * px right while the enemy attacks in state 8.
     */
    private int animFrame;

    /**
     * When 1, drawBattleScene shows resource image 14 in place of the hero sprite; each battle
     * state resets it to 0 on entry.
     */
    private int iconFlag;
    public Image faceImage;

    /**
     * Position of faceImage during the skill animation, worked out in setState from the current
     * enemy's table values.
     */
    private int faceX;
    private int faceY;
    /**
     * Latest value from GameController.randomRange(0, 5); it picks the roll card image (rollResult
     * + 8) and is added to player.bonus when the hero stops.
     */
    public int rollResult = 0;
    /**
     * Counted down as an actor walks, and the walk ends only when it drops below 0, so a roll of 3
     * gives four advances (at 3, 2, 1 and 0).
     */
    public int stepsLeft = 0;

    public Image cardImage;
    /**
     * Current state number; change it through setState so that tick, cursor and the per-state
     * fields are reset.
     */
    public int screenState;

    /**
     * Equipment shop tab: 0 reads weaponPrices and calls equipWeapon, 1 reads armorPrices and
     * calls equipArmor. Changing tab leaves cursor as it is.
     */
    private int tabIndex = 0;
    /**
     * Two tab titles of two characters each, sliced at tabIndex * 2 for the equipment shop header.
     */
    private String bookLabels = "经书华服";
    /**
     * Medicine tips of seven characters each, one per item, sliced at cursor * 7 by
     * drawMedicineTip.
     */
    private String pillLabels = "补充10 生命补充20 生命补充40 生命补充80 生命补充200生命补充600生命";
    /**
     * Picks the message drawDialogBox shows and the branch handleDialogKey takes in state 19;
     * callers set it before they call setState(19).
     */
    public int subState = 0;

    /**
     * Enemy stats, filled in by meetEnemy; enemyAttack also sets the bribe price in
     * handleDialogKey as enemyAttack * 5.
     */
    public int enemyMaxHp;
    public int enemyHp;
    public int enemyAttack;
    public int enemyDefense;

    /**
     * Current entry of textTable; entry n is stored at bytes 2n (its length in characters) and 2n
     * + 1 (its speaker index).
     */
    private int textIndex;
    /**
     * Character offset in currentText where the shown page starts; it is not reset between entries
     * because the entries follow each other in the loaded string.
     */
    private int textOffset;
    /**
     * Number of characters the last drawTextScroll call drew; handleTextKey moves forward by this
     * many.
     */
    private int charsShown;
    /**
     * Characters of the current entry that have already been paged past.
     */
    private int charPos;
    /**
     * Entry count read from the dialog header by loadText.
     */
    private int textCount;
    private byte[] textTable;
    private String currentText = "";
    public GameState player;

    /**
     * Each screen builds its own GameState with the same controller, so player progress lives in
     * that object and not here.
     */
    public GameScreen(GameController app)
    {
        game = app;
        player = new GameState(game);
    }

    /**
     * Besides the per-state entry work, every call clears tick and cursor. Battle timers therefore
     * count from 0, and any list opened through setState starts at its first row.
     */
    public void setState(int s)
    {
        screenState = s;
        tick = 0;
        cursor = 0;
        switch (screenState) {
            case 0:
                enemyImage = null;
                // Back on the board, the camera is recentred on the hero unless the map reports
                // onScreen.
                centerCamera();
                break;
            case 1:
                girlImage = null;
                break;
            case 4:
                // Restarts paging at the first entry and forces one map redraw under the text box.
                textIndex = 0;
                textOffset = 0;
                charsShown = 0;
                charPos = 0;
                mapDrawn = false;
                break;
            case 5:
            case 7:
            case 8:
            case 10:
                iconFlag = 0;
                animFrame = 0;
                damage = 0;
                // The face sits at half the enemy's table values, for example a weight of 80 and a
                // flag of 60 give faceX 40 and faceY 152 - 30 = 122.
                faceX = player.enemyWeights[player.enemyIndex] >> 1;
                faceY = 152 - (player.enemyFlags[player.enemyIndex] >> 1);
                break;
            case 6:
                skillIndex = 0;
                break;
            case 11:
                // The reward is granted once, on entry to the results state, and drawLevelUp then
                // shows expGain and goldGain from it.
                SoundPlayer.stopCurrent();
                player.collectReward();
                break;
            case 15:
                tabIndex = 0;
                break;
            case 27:
                // The rival's turn moves the camera to the rival's map cell.
                centerCameraOn(player.rivalX, player.rivalY);
                break;
        }
    }

    /**
     * Draws the view for the current state; states with no case here draw nothing this frame.
     */
    public void render(Graphics g)
    {

        switch (screenState) {
            case 0:
            case 26:
            case 27:
                game.map.render(g);
                drawNameCard(g);
                break;
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                drawBattleScene(g);
                drawTabs(g);
                break;
            case 3:
            case 13:
                player.render(g);
                break;
            case 4:
                // The map is painted only on the first frame of the dialog, and later frames
                // repaint just the text box over it.
                if (!mapDrawn) {
                    game.map.render(g);
                    mapDrawn = true;
                }
                drawTextScroll(g);
                break;
            // Game-over view, entered from updateBattle when hero hp reaches 0; handleKey answers
            // key -7 here with requestState(1).
            case 9: {
                int textY = 76;
                game.drawRoundBox(g, 0, 0, 176, 208);
                g.setColor(0);
                g.drawString("木石姻缘", 88, textY, Graphics.TOP | Graphics.HCENTER);
                g.drawString("终究胜不过天么?", 88, textY + 28, Graphics.TOP | Graphics.HCENTER);
                game.drawCaption(g, "重新开始", 0);
                break;
            }
            case 11:
            case 12:
                drawLevelUp(g);
                break;
            case 15:
            case 16:
            case 20:
                drawShopList(g);
                break;
            case 17:
            case 18:
                drawMedicineList(g);
                break;
            case 19:
                game.map.render(g);
                drawDialogBox(g);
                break;
            // Loading screen: each frame loads one more part through map.loadNext and shows
            // loadStep out of typeCount as a bar. When done it centres the camera, then either
            // opens dialog 0 or, when game.resuming is set, clears the flag and goes straight to
            // the board.
            case 22:
                game.drawClear(g, 0xFFF9F4);
                game.map.loadNext();
                g.setColor(0);
                g.drawString("地图载入中", 88, 104, Graphics.TOP | Graphics.HCENTER);
                // With typeCount 10 and loadStep 4 the 40 px bar fills 4 * 40 / 10 = 16 px.
                drawBar(g, 68, 126, 40, 6, game.map.typeCount, game.map.loadStep, 0xFFF9F4, 0);
                if (game.map.loadStep == game.map.typeCount) {
                    centerCamera();

                    if (!game.resuming) {
                        openDialog(0);
                        return;
                    }
                    game.resuming = false;
                    setState(0);
                }
                break;
            case 28:
            case 29:
                drawJewelList(g);
                break;
        }
    }

    /**
     * Sends each key to the handler of the current state; timed states such as 1, 7, 8, 10, 11,
     * 12, 26 and 27 have no case and ignore input.
     */
    public void handleKey(int key)
    {
        switch (screenState) {
            // State 3 shows player.render; key -7 hands control back to the controller with
            // requestState(20).
            case 3:
                switch (key) {
                    case -7:
                        game.requestState(20);
                        break;

                    default:
                        break;
                }
                break;
            case 0:
                handleBoardKey(key);
                break;
            case 5:
                handleFightKey(key);
                break;
            case 6:
                handleSkillKey(key);
                break;
            case 4:
                handleTextKey(key);
                break;
            case 17:
            case 18:
                handleMedicineKey(key);
                break;
            case 15:
                handleEquipmentShopKey(key);
                break;
            case 19:
                handleDialogKey(key);
                break;
            case 20:
                handleJewelShopKey(key);
                break;
            case 16:
                handleMedicineShopKey(key);
                break;
            case 9:
                switch (key) {
                    case -7:
                        game.requestState(1);
                        break;

                    default:
                        break;
                }
                break;
            case 28:
                handleGiftKey(key);
                break;
            case 29:
                switch (key) {
                    case -7:
                        game.requestState(20);
                        break;

                    default:
                        break;
                }
                break;
            // Status view opened from the battle menu; key -7 returns to the menu in state 5.
            case 13:
                switch (key) {
                    case -7:
                        setState(5);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Item menu for states 17 (inside battle) and 18. Confirm passes the cursor to player.useBuff,
     * which applies the item. Key -7 returns to the controller from 18, or to the battle menu from
     * 17.
     */
    public void handleMedicineKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                if (cursor != 6) {
                    player.useBuff(cursor);
                    return;
                }
                if (screenState == 18) {
                    player.useBuff(cursor);
                    return;
                }
                break;
            case Canvas.KEY_NUM2:
            case -1:
                // Moves through the six item rows with wrap-around.
                cursor = GameController.prevIndexWrap(cursor, 6, true);
                return;
            case Canvas.KEY_NUM8:
            case -2:
                cursor = GameController.nextIndexWrap(cursor, 6, true);
                return;
            case -7:
                if (screenState == 18) {
                    game.requestState(20);
                }
                if (screenState == 17) {
                    setState(5);
                }
                break;
            case -3:
            case -4:
            default:
                return;
        }
    }

    /**
     * Gift list in state 28: confirm offers the jewel at cursor to the girl chosen by
     * eventTable.girlIndex. Success shows the thank-you message (subState 25); failure leaves the
     * list open. Key -7 shows the farewell (subState 24).
     */
    public void handleGiftKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                if (player.giveJewel(cursor, game.eventTable.girlIndex)) {
                    subState = 25;
                    setState(19);
                }
                break;
            case Canvas.KEY_NUM2:
            case -1:
                cursor = GameController.prevIndexWrap(cursor, 6, true);
                break;
            case Canvas.KEY_NUM8:
            case -2:
                cursor = GameController.nextIndexWrap(cursor, 6, true);
                break;
            case -7:
                subState = 24;
                setState(19);
                break;
            case -3:
            case -4:
            default:
                break;
        }
    }

    /**
     * Medicine shop in state 16: buying takes buffValues[cursor] gold and adds one to buffUses,
     * for example 50 gold and a price of 20 leave 30 gold. The message shown is 7 when the
     * purchase goes through and 8 when gold is short.
     */
    public void handleMedicineShopKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                if (player.gold >= player.buffValues[cursor]) {
                    player.gold -= player.buffValues[cursor];
                    player.buffUses[cursor]++;
                    subState = 7;
                } else {
                    subState = 8;
                }
                // setState(19) resets cursor, so going back to the shop from the message opens the
                // list at its first row again.
                setState(19);
                break;
            case Canvas.KEY_NUM2:
            case -1:
                cursor = GameController.prevIndexWrap(cursor, 6, true);
                break;
            case Canvas.KEY_NUM8:
            case -2:
                cursor = GameController.nextIndexWrap(cursor, 6, true);
                break;
            case -7:
                subState = 4;
                setState(19);
                break;
            case -3:
            case -4:
            default:
                break;
        }
    }

    /**
     * Equipment shop in state 15. Rows are unlocked by winCount / 3, so 7 wins unlock rows 0..2.
     * Gold is taken only when equipWeapon or equipArmor returns true. Otherwise subState 9 shows
     * the "not better" reply, and subState 10 shows the "not enough gold" reply.
     */
    public void handleEquipmentShopKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                switch (tabIndex) {
                    case 0:
                        // Rows past the unlocked limit cannot be bought, even if cursor was left
                        // there by the other tab.
                        if (cursor > player.winCount / 3) {
                            return;
                        }
                        short price = player.weaponPrices[cursor];
                        if (player.gold >= price) {
                            // Equipment ids are one-based here, so row 0 is passed as 1.
                            if (player.equipWeapon(cursor + 1)) {
                                player.gold -= price;
                                subState = 11;
                            } else {
                                subState = 9;
                            }
                        } else {
                            subState = 10;
                        }
                        setState(19);
                        return;
                    case 1:
                        price = player.armorPrices[cursor];
                        if (player.gold >= price) {
                            if (player.equipArmor(cursor + 1)) {
                                player.gold -= price;
                                subState = 11;
                            } else {
                                subState = 9;
                            }
                        } else {
                            subState = 10;
                        }
                        setState(19);
                        return;
                    default:
                        return;
                }
            case Canvas.KEY_NUM2:
            case -1:
                // Moves without wrap-around; the move is refused when the new row is past the
                // unlocked limit.
                int next = GameController.prevIndexWrap(cursor, 6, false);
                if (next > player.winCount / 3) {
                    return;
                }
                cursor = next;
                break;
            case Canvas.KEY_NUM4:
            case -3:
                tabIndex = GameController.prevIndexWrap(tabIndex, 2, true);
                break;
            case Canvas.KEY_NUM6:
            case -4:
                tabIndex = GameController.nextIndexWrap(tabIndex, 2, true);
                break;
            case Canvas.KEY_NUM8:
            case -2:
                next = GameController.nextIndexWrap(cursor, 6, false);
                if (next > player.winCount / 3) {
                    return;
                }
                cursor = next;
                break;
            case -7:
                subState = 6;
                setState(19);
                break;
            default:
                return;
        }
    }

    /**
     * Jewel shop in state 20: price from jewelPrices[cursor], and gold is taken only when
     * player.addJewel accepts the item, after which the thank-you message (subState 15) is shown.
     */
    public void handleJewelShopKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                short price = player.jewelPrices[cursor];
                if (player.gold >= price) {
                    if (player.addJewel(cursor)) {
                        player.gold -= price;
                        subState = 15;
                    }
                } else {
                    // subState 17 is the "not enough gold" reply, with a key back into this shop.
                    subState = 17;
                }
                setState(19);
                break;
            case Canvas.KEY_NUM2:
            case -1:
                cursor = GameController.prevIndexWrap(cursor, 6, false);
                break;
            case Canvas.KEY_NUM8:
            case -2:
                cursor = GameController.nextIndexWrap(cursor, 6, false);
                break;
            case -7:
                subState = 16;
                setState(19);
                break;
            case -3:
            case -4:
            default:
                break;
        }
    }

    /**
     * Board input in state 0: the confirm key freezes the roll that tick has been changing every
     * frame and starts the hero's walk; key -6 hands control to the controller.
     */
    public void handleBoardKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -5:
                setState(26);
                stepsLeft = rollResult;
                break;
            case -6:
                game.requestState(20);
                break;
        }
    }

    /**
     * Keys for the message box in state 19, by subState. Key -6 usually accepts or continues, back
     * into the matching shop or list. Key -7 usually leaves, either to the rival's turn (27) or to
     * the shop's farewell message first.
     */
    public void handleDialogKey(int key)
    {
        switch (subState) {
            case 3:
                if (key == -6) {
                    setState(16);
                }
                if (key == -7) {
                    setState(27);
                }
                break;
            case 4:
            case 6:
            case 16:
                if (key == -7) {
                    setState(27);
                }
                break;
            case 5:
                if (key == -6) {
                    setState(15);
                }
                if (key == -7) {
                    setState(27);
                }
                break;
            case 7:
            case 8:
                if (key == -6) {
                    setState(16);
                }
                if (key == -7) {
                    subState = 4;
                    setState(19);
                }
                break;
            case 9:
            case 10:
            case 11:
                if (key == -6) {
                    setState(15);
                }
                if (key == -7) {
                    subState = 6;
                    setState(19);
                }
                break;
            case 12:
                if (key == -6) {
                    game.requestState(1);
                }
                if (key == -7) {
                    game.requestState(20);
                }
                break;
            case 13:
                // Confirming the overwrite calls player.saveState before control goes back to the
                // controller; cancel skips the save.
                if (key == -6) {
                    player.saveState();
                    game.requestState(20);
                }
                if (key == -7) {
                    game.requestState(20);
                }
                break;
            case 14:
                if (key == -6) {
                    setState(20);
                }
                if (key == -7) {
                    setState(27);
                }
                break;
            case 15:
            case 17:
                if (key == -6) {
                    setState(20);
                }
                if (key == -7) {
                    subState = 16;
                    setState(19);
                }
                break;
            // Bribe offer: paying costs enemyAttack * 5, for example 60 gold at attack 12. Paying
            // shows the accepted reply (19); short of gold, the refusal (20) leads only into the
            // fight. Key -7 starts the fight at once in state 1.
            case 18:
                if (key == -6) {
                    if (player.gold >= enemyAttack * 5) {
                        player.gold -= enemyAttack * 5;
                        subState = 19;
                    } else {
                        subState = 20;
                    }
                    setState(19);
                }
                if (key == -7) {
                    setState(1);
                }
                break;
            case 20:
                if (key == -6) {
                    setState(1);
                }
                break;
            case 19:
            case 24:
            case 25:
                if (key == -7) {
                    setState(27);
                }
                break;
            case 21:
            case 22:
            default:
                break;
            case 23:
                if (key == -6) {
                    setState(28);
                }
                if (key == -7) {
                    setState(27);
                }
                break;
        }
    }

    /**
     * Battle menu in state 5 with four tabs. While player.milestones is 0, tab 1 is hidden in
     * drawTabs, and moving the cursor steps over it. Confirm opens the skill list (6, needs
     * milestones), the focus action (7), the item menu (17) or the status view (13).
     */
    public void handleFightKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
            case -2:
            case -4:
                cursor = GameController.nextIndexWrap(cursor, 4, true);
                // Moving down from tab 0 lands on 1 and is pushed on to 2, which matches the
                // hidden tab.
                if (player.milestones == 0 && cursor == 1) {
                    cursor = GameController.nextIndexWrap(cursor, 4, true);
                }
                break;
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
            case -1:
            case -3:
                cursor = GameController.prevIndexWrap(cursor, 4, true);
                if (player.milestones == 0 && cursor == 1) {
                    cursor = GameController.prevIndexWrap(cursor, 4, true);
                }
                break;
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                switch (cursor) {
                    case 0:
                        if (player.milestones != 0) {
                            setState(6);
                        }
                        break;
                    case 1:
                        setState(7);
                        break;
                    case 2:
                        setState(17);
                        break;
                    case 3:
                        setState(13);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Dialog input in state 4: confirm moves past the characters drawn on the current page, and
     * key -7 ends the whole dialog at once through player.handleAction.
     */
    private void handleTextKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -5:
                // For an entry of 20 characters, the first page draws 18 and charPos becomes 18.
                // The next page draws 2, charPos reaches 20, and the next entry begins.
                textOffset += charsShown;
                charPos += charsShown;
                if (charPos >= textTable[textIndex << 1]) {
                    charPos = 0;
                    textIndex++;
                    if (textIndex >= textCount) {
                        // After the last entry, handleAction runs the action that openDialog
                        // stored in player.actionType.
                        player.handleAction();
                    }
                }
                break;
            case -7:
                player.handleAction();
                break;
            case -6:
            default:
                break;
        }
    }

    /**
     * Skill list in state 6: confirm needs mp of at least skillCosts[skillIndex], takes it, and
     * starts the skill animation in state 10; unaffordable skills do nothing.
     */
    public void handleSkillKey(int key)
    {
        switch (key) {
            case Canvas.KEY_NUM5:
            case -6:
            case -5:
                if (player.mp < player.skillCosts[skillIndex]) {
                    return;
                }
                player.mp -= player.skillCosts[skillIndex];
                setState(10);
                break;
            case Canvas.KEY_NUM2:
            case -1:
                // Up and left both step back, and down and right both step forward, wrapping
                // within the milestones skills.
                skillIndex = GameController.prevIndexWrap(skillIndex, player.milestones, true);
                break;
            case Canvas.KEY_NUM4:
            case -3:
                skillIndex = GameController.prevIndexWrap(skillIndex, player.milestones, true);
                break;
            case Canvas.KEY_NUM6:
            case -4:
                skillIndex = GameController.nextIndexWrap(skillIndex, player.milestones, true);
                break;
            case Canvas.KEY_NUM8:
            case -2:
                skillIndex = GameController.nextIndexWrap(skillIndex, player.milestones, true);
                break;
            case -7:
                setState(5);
                break;
        }
    }

    /**
     * Advances one frame: bumps tick first, so the timed checks below see the new value, then runs
     * the current state's timer or walk step.
     */
    public void tick()
    {
        tick++;
        switch (screenState) {
            case 0:
                // The roll changes every frame while the board waits, so the value in force when
                // the key is pressed is the one used.
                rollResult = GameController.randomRange(0, 5);
                break;
            case 1:
                if (tick == 8) {
                    setState(5);
                }
                break;
            case 11:
                if (tick > 10) {
                    // The result screen stays up for more than 10 frames, then checkLevelUp picks
                    // the level-up view (12) or the board.
                    if (player.checkLevelUp()) {
                        setState(12);
                    } else {
                        setState(0);
                    }
                }
                break;
            case 12:
                if (tick > 20) {
                    setState(0);
                }
                break;
            case 7:
                // Focus resolves at tick 4. Afterward the enemy attacks (8) unless its hp is
                // already 0 or less, which goes to the results.
                if (tick == 4) {
                    updateBattle();
                }
                if (tick > 11) {
                    if (enemyHp <= 0) {
                        setState(11);
                    } else {
                        setState(8);
                    }
                }
                break;
            case 8:
                // For the first three frames the enemy shows frame 1, shifted right, which is the
                // lunge. The hit lands at tick 4, and updateBattle may switch to game over there.
                if (tick < 4) {
                    animFrame = 1;
                } else {
                    animFrame = 0;
                }
                if (tick == 4) {
                    updateBattle();
                }
                if (tick > 11) {
                    setState(5);
                }
                break;
            case 10:
                // The skill hits at tick 5, after drawFace has shown ticks 1..4, and the outcome
                // is checked after tick 10.
                if (tick == 5) {
                    updateBattle();
                }
                if (tick > 10) {
                    if (enemyHp <= 0) {
                        setState(11);
                    } else {
                        setState(8);
                    }
                }
                break;
            case 26:
                // The walk is over. The roll becomes bonus, and the square's event is tried first.
                // Without one, a random value picks the next step: values below 4 start an
                // encounter, 4 and 5 open dialogs 4 and 5, and higher values pass the turn to the
                // rival.
                if (stepsLeft < 0) {
                    player.bonus += rollResult;
                    player.heroStep = 0;
                    if (!game.eventTable.dispatch(player.heroIndex)) {
                        int roll = GameController.randomRange(0, 16);
                        if (roll < 4) {
                            // The enemy index is capped by winCount / 10, so with 25 wins a roll
                            // of 3 meets enemy 2.
                            if (roll > player.winCount / 10) {
                                roll = player.winCount / 10;
                            }
                            meetEnemy(roll);
                        } else if (roll < 5) {
                            openDialog(4);
                        } else if (roll < 6) {
                            openDialog(5);
                        } else {
                            setState(27);
                        }
                    }
                } else {
                    player.advanceHero();
                    stepsLeft--;
                    // Reaching index 0 completes a lap: bonus and step are reset, and dialog laps
                    // + 15 opens, for example dialog 16 after the first lap.
                    if (player.heroIndex == 0) {
                        player.bonus = 0;
                        player.heroStep = 0;
                        player.laps++;
                        openDialog(player.laps + 15);
                    }
                }
                break;
            case 27:
                // For ticks 1..5 the rival keeps re-rolling; its walk then uses the last value,
                // taking stepsLeft + 1 advances like the hero.
                if (tick < 6) {
                    rollResult = GameController.randomRange(0, 5);
                    stepsLeft = rollResult;
                } else if (stepsLeft >= 0) {
                    player.advanceRival();
                    stepsLeft--;
                } else {
                    player.rivalStep = 0;
                    // After moving, a non-zero event on the rival's square opens dialog 5 + event;
                    // a square with no event returns to the board.
                    int event = game.eventTable.getEvent(player.rivalIndex);
                    if (event != 0) {
                        openDialog(5 + event);
                    } else {
                        setState(0);
                    }
                }
                break;
        }
    }

    /**
     * Draws the hero (actor 0) or the rival at their map cell, converted through
     * player.toScreenX/Y and shifted by the camera offset. Frames are 19 x 44 cells in a
     * horizontal strip, and directions 1 and 3 read the strip from the other end.
     */
    public void drawActor(Graphics g, int actor)
    {
        int x;
        int y;
        int step;
        int dir;
        Image actorImgA;
        Image actorImgB;
        Image actorImgC;
        Image actorImgD;
        if (actor == 0) {
            x = player.toScreenX(player.heroX, player.heroY) - game.map.offsetX;
            y = player.toScreenY(player.heroX, player.heroY) - game.map.offsetY;
            step = player.heroStep;
            dir = player.heroDir;
            // A hero step of 4 shows resource image 15 in place of a walking frame.
            if (step == 4) {
                iconImage = game.resources.createImage(15);
                g.drawImage(iconImage, x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            actorImgA = game.heroUpLeftImage;
            actorImgB = game.heroDownLeftImage;
            actorImgC = game.heroUpRightImage;
            actorImgD = game.heroDownRightImage;
        } else {
            x = player.toScreenX(player.rivalX, player.rivalY) - game.map.offsetX;
            y = player.toScreenY(player.rivalX, player.rivalY) - game.map.offsetY;
            step = player.rivalStep;
            dir = player.rivalDir;
            actorImgA = game.rivalUpLeftImage;
            actorImgB = game.rivalDownLeftImage;
            actorImgC = game.rivalUpRightImage;
            actorImgD = game.rivalDownRightImage;
        }
        // Walk steps 0..3 map to sprite frames 0, 1, 0, 2
        switch (step) {
            case 0:
            case 2:
                step = 0;
                break;
            case 3:
                step = 2;
                break;
            case 4:
            default:
                break;
        }
        // Step 3 becomes frame 2, so direction 0 reads source x 38 while direction 1 reads 19 * (2
        // - 2) = 0.
        switch (dir) {
            case 0:
                GameController.drawImageClipped(g, actorImgA, x, y, 19 * step, 0, 19, 44);
                break;
            case 1:
                GameController.drawImageClipped(g, actorImgD, x, y, 19 * (2 - step), 0, 19, 44);
                break;
            case 2:
                GameController.drawImageClipped(g, actorImgB, x, y, 19 * step, 0, 19, 44);
                break;
            case 3:
                GameController.drawImageClipped(g, actorImgC, x, y, 19 * (2 - step), 0, 19, 44);
                break;
        }
    }

    /**
     * Puts the hero at the middle of the 176 x 208 view (88, 104) and clamps so the view stays
     * inside the map. The map spans mapWidth * 32 by mapHeight * 16 pixels. Nothing moves while
     * map.onScreen is set.
     */
    public void centerCamera()
    {
        if (game.map.onScreen) {
            return;
        }

        int px = player.toScreenX(player.heroX, player.heroY);
        int py = player.toScreenY(player.heroX, player.heroY);
        game.map.offsetX = px - 88;
        game.map.offsetY = py - 104;
        // Example: a hero at x 50 gives offset -38, clamped to 0; a 20-cell-wide map caps the
        // offset at 640 - 176 = 464.
        if (game.map.offsetX < 0) {
            game.map.offsetX = 0;
        }
        if (game.map.offsetX > (game.map.mapWidth * 32 - 176)) {
            game.map.offsetX = (game.map.mapWidth * 32 - 176);
        }
        if (game.map.offsetY < 0) {
            game.map.offsetY = 0;
        }
        if (game.map.offsetY > (game.map.mapHeight * 16 - 208)) {
            game.map.offsetY = (game.map.mapHeight * 16 - 208);
        }
    }

    /**
     * Works like centerCamera but takes any map cell and converts it with map.isoX/isoY, which is
     * how the rival's turn follows the rival.
     */
    public void centerCameraOn(int mapX, int mapY)
    {
        if (game.map.onScreen) {
            return;
        }
        // Center camera on the given map coordinates
        int wx = game.map.isoX(mapX, mapY);
        int wy = game.map.isoY(mapX, mapY);
        game.map.offsetX = wx - 88;
        game.map.offsetY = wy - 104;
        if (game.map.offsetX < 0) {
            game.map.offsetX = 0;
        }
        if (game.map.offsetX > (game.map.mapWidth * 32 - 176)) {
            game.map.offsetX = (game.map.mapWidth * 32 - 176);
        }
        if (game.map.offsetY < 0) {
            game.map.offsetY = 0;
        }
        if (game.map.offsetY > (game.map.mapHeight * 16 - 208)) {
            game.map.offsetY = (game.map.mapHeight * 16 - 208);
        }
    }

    /**
     * Draws four 44 px tabs along the bottom edge at y 184, with the selected one raised 4 px. Tab
     * 1 is left out while milestones is 0, and state 6 adds the skill list box.
     */
    public void drawTabs(Graphics g)
    {
        int tabW = 44;
        int tabH = 24;
        int tabY = 208 - tabH;

        for (int i = 0; i < 4; i++) {
            int y = tabY;
            if (player.milestones != 0 || i != 1) {
                if (i == cursor) {
                    y -= 4;
                }
                game.drawRoundBox(g, tabW * i, y, tabW, tabH);
                g.setColor(0);
                g.drawSubstring(tabLabels, i * 2, 2,
                        tabW * i + (tabW >> 1),
                        y + 4,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Skill menu tip area
        if (screenState == 6) {
            int boxW = 56;
            int boxH = 64;
            int boxX = 88;
            int boxY = 2;
            game.drawRoundBox(g, boxX, boxY, boxW, boxH);
            for (int j = 0; j < player.milestones; j++) {
                // The selected skill is drawn in colour 255 (blue in 0xRRGGBB) and the others in
                // black, on 14 px rows.
                if (j == skillIndex) {
                    g.setColor(255);
                } else {
                    g.setColor(0);
                }
                g.drawSubstring(skillLabels, j * 4, 4,
                        boxX + (boxW >> 1),
                        boxY + j * 14 + 4,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Draws the battle view: background tiles, hero on the right, enemy on the left, the stat
     * bars, then the face or the rising damage number for the active state.
     */
    public void drawBattleScene(Graphics g)
    {
        int shakeOffset;

        game.drawClear(g, 0);

        // Tiles slide into place during the first frames of a battle
        if (tick < 4 && screenState == 1) {
            shakeOffset = 64 - tick * 16;
        } else {
            shakeOffset = 0;
        }

        int tileW = 44;
        // Draw ground tiles with their offset
        for (int i = 0; i < 4; i++) {
            // Even columns move up and odd ones down by shakeOffset, which is 64, 48, 32, 16 for
            // ticks 0 to 3 of the intro and then 0.
            int tileY = ((i & 1) * 2 - 1) * shakeOffset;
            g.drawImage(tileImage, i * tileW, tileY, Graphics.TOP | Graphics.LEFT);
        }

        int marginX = 9;
        int baseY = 182;
        int popupX;
        int popupY;
        // popupX/popupY mark where the damage number above the hero starts; they depend on whether
        // the hero sprite or image 14 is shown.
        if (iconFlag == 1) {
            iconImage = game.resources.createImage(14);
            popupX = 176 - marginX - (iconImage.getWidth() >> 1);
            popupY = baseY - iconImage.getHeight() - 14 - 2;
            g.drawImage(iconImage, 176 - marginX - iconImage.getWidth(), baseY - iconImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            popupX = 176 - marginX - 9;
            popupY = baseY - 44 - 14 - 2;
            int bob = 0;
            // While the enemy's hit is shown, the hero jitters right by tick & 3 pixels.
            if (screenState == 8 && tick > 4) {
                bob = tick & 3;
            }
            GameController.drawImageClipped(g, game.heroDownLeftImage,
                    176 - marginX - 19 + bob, baseY - 44,
                0, 0, 19, 44);
        }
        enemyImage = game.resources.createImage(player.enemyIndex * 2 + animFrame);
        // Enemy frames are resources 2 * enemyIndex and 2 * enemyIndex + 1, and frame 1 is drawn
        // 60 px further right.
        g.drawImage(enemyImage, marginX + animFrame * 60, baseY - enemyImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        drawStats(g, 125);
        if (screenState == 10) {
            if (tick < 5) {
                drawFace(g);
            } else {
                // Skill damage rises from above the enemy by 8 px per frame after tick 5.
                drawDamage(g, marginX, baseY - enemyImage.getHeight() - 14 - 2 - (tick - 5) * 8, 0, "-");
            }
            return;
        }
        if (screenState == 8 && tick > 4) {
            // The hero's loss is drawn red with a minus sign and the focus gain green with a plus
            // sign, each rising 8 px per frame after tick 4.
            drawDamage(g, popupX, popupY - (tick - 4) * 8, 0xFF0000, "-");
            return;
        }
        if (screenState == 7 && tick > 4) {
            drawDamage(g, popupX, popupY - (tick - 4) * 8, 0xFF00, "+");
        }
    }

    /**
     * Draws faceImage at the face position with a prefix of a three-symbol string under it; its
     * length follows tick & 3, so it shows 1, 2, 3 symbols and then none.
     */
    public void drawFace(Graphics g)
    {
        g.drawImage(faceImage, faceX, faceY, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        int i = tick & 3;
        if (i != 0) {
            g.drawSubstring("%^#", 0, i, faceX + (faceImage.getWidth() >> 1), faceY + 20, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws the roll card (resource rollResult + 8) in the bottom-right corner. If the square
     * under the acting figure (the rival in state 27, the hero otherwise) has an event, it also
     * draws a name box in the top-right corner. Names are four characters each, sliced at (event -
     * 1) * 4, and event 0 draws no box.
     */
    public void drawNameCard(Graphics g)
    {
        cardImage = game.resources.createImage(rollResult + 8);
        g.drawImage(cardImage, 144, 176, Graphics.TOP | Graphics.LEFT);
        int square;
        if (screenState == 27) {
            square = player.rivalIndex;
        } else {
            square = player.heroIndex;
        }
        int event = game.eventTable.getEvent(square);
        int boxW = 56;
        int boxH = 28;
        if (event != 0) {
            game.drawRoundBox(g, 176 - boxW, 0, boxW, boxH);
            g.setColor(0);
            g.drawSubstring("怡红院 蘅芜苑 潇湘馆 秋爽斋 史府  贾府  薛府  同仁堂 徐记  宝大祥 ", (event - 1) * 4, 4,
                    144,
                    8,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws the text twice, coloured first and then black one pixel down and right, so the black
     * copy is painted over it.
     */
    public void drawDamage(Graphics g, int x, int y, int color, String sign)
    {
        g.setColor(color);
        g.drawString(sign + damage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString(sign + damage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Bottom box for the reward (11) and level-up (12) screens. In 12 the gains appear one by one
     * at ticks 8, 10, 12 and 14, because each return skips the lines that are not yet due.
     */
    private void drawLevelUp(Graphics g)
    {
        int boxH = 64;
        int boxY = 208 - boxH;
        int boxW = 98;
        // The shift binds after the subtraction, so this is (176 - 98) >> 1 = 39, which centres
        // the box.
        int boxX = 176 - boxW >> 1;
        game.drawRoundBox(g, boxX, boxY, boxW, boxH);
        g.setColor(0);
        if (screenState == 11) {
            g.drawString("获得经验值  " + player.expGain, 88, boxY + 14, Graphics.TOP | Graphics.HCENTER);
            g.drawString("获得银两  " + player.goldGain, 88, boxY + 34, Graphics.TOP | Graphics.HCENTER);
        } else if (screenState == 12) {
            boxY += 6;
            // The old level is rebuilt as level - levelsGained, for example 5 and 2 give "3-->5".
            g.drawString("等级   " + (player.level - player.levelsGained) + "-->" + player.level, 88, boxY + 2, Graphics.TOP | Graphics.HCENTER);
            boxY += 15;
            if (tick < 8) {
                return;
            }
            g.drawString("生命 +" + player.hpGain, boxX + 4, boxY, Graphics.TOP | Graphics.LEFT);
            if (tick < 10) {
                return;
            }
            g.drawString("内力 +" + player.mpGain, 92, boxY, Graphics.TOP | Graphics.LEFT);
            boxY += 15;
            if (tick < 12) {
                return;
            }
            g.drawString("文采 +" + player.attackGain, boxX + 4, boxY, Graphics.TOP | Graphics.LEFT);
            if (tick < 14) {
                return;
            }
            g.drawString("自信 +" + player.defenseGain, 92, boxY, Graphics.TOP | Graphics.LEFT);
            boxY += 15;
        }
    }

    /**
     * Shop list for states 16, 15 and 20: a highlight bar 160 px wide at x 8, item names in a
     * column at x 44 and prices in a column at x 132. In 15 and 20 row 0 is left for a header, so
     * items and the bar start one row lower.
     */
    public void drawShopList(Graphics g)
    {
        int i = 0;
        game.drawRoundBox(g, 0, 0, 176, 208);
        int itemH = 16;
        int itemY = 48;
        int listW = 160;
        g.setColor(0xCC6565);
        if (screenState == 16) {
            g.fillRect(176 - listW >> 1, itemY + (cursor * itemH), listW, itemH);
            g.setColor(0);
            for (i = 0; i < 6; i++) {
                g.drawSubstring("鸡蛋  红烧肉 药草  灵芝  续命露 大还丹 ", i * 4, 4,
                        44,
                        itemY + (i * itemH),
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString(player.buffValues[i] + " 两银子", 132, itemY + (i * itemH), Graphics.TOP | Graphics.HCENTER);
            }
            drawMedicineTip(g);
        }
        if (screenState == 15) {
            g.fillRect(176 - listW >> 1, itemY + (cursor + 1) * itemH, listW, itemH);
            g.setColor(0);
            g.drawString(bookLabels.substring(tabIndex * 2, tabIndex * 2 + 2) + "(4,6切换)", 88, itemY, Graphics.TOP | Graphics.HCENTER);
            String names = null;
            for (i = 0; i < 6; i++) {
                // Only rows up to winCount / 3 are drawn, the same limit the key handler uses.
                if (i <= player.winCount / 3) {
                    int price;
                    if (tabIndex == 0) {
                        price = player.weaponPrices[i];
                        names = "三字经 尚书  论语  史记  西厢记 神雕侠侣";
                    } else {
                        price = player.armorPrices[i];
                        names = "布衣  锦袍  貂裘  软甲  龙纹披风玄武战袍";
                    }
                    g.drawSubstring(names, i * 4, 4,
                            44,
                            itemY + (i + 1) * itemH,
                            Graphics.TOP | Graphics.HCENTER);
                    g.drawString(price + "两银子", 132, itemY + (i + 1) * itemH, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        if (screenState == 20) {
            g.fillRect(176 - listW >> 1, itemY + (cursor + 1) * itemH, listW, itemH);
            g.setColor(0);
            for (i = 0; i < 6; i++) {
                g.drawSubstring("玉镯  天蚕丝带紫玉镯 宝石项链凤纹手绢翠玉金镯", i * 4, 4,
                        44,
                        itemY + (i + 1) * itemH,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString(player.jewelPrices[i] + "两银子", 132, itemY + (i + 1) * itemH, Graphics.TOP | Graphics.HCENTER);
            }
        }
        game.drawLabel(g, "付钱", 0);
        game.drawCaption(g, "离开", 0);
    }

    /**
     * Owned jewels for the gift list (28) and the inventory view (29). Each jewel keeps its fixed
     * row, so jewels not owned leave blank rows, and with none owned a single "none" line is
     * drawn.
     */
    public void drawJewelList(Graphics g)
    {

        boolean isEmpty = true;
        game.drawRoundBox(g, 0, 0, 176, 208);
        int itemH = 16;
        int itemY = 48;
        int listW = 160;
        g.setColor(0xCC6565);
        if (screenState == 28) {
            g.fillRect(176 - listW >> 1, itemY + (cursor * itemH), listW, itemH);
        }
        g.setColor(0);
        for (int i = 0; i < 6; i++) {
            if (player.jewelCounts[i] > 0) {
                isEmpty = false;
                g.drawSubstring("玉镯  天蚕丝带紫玉镯 宝石项链凤纹手绢翠玉金镯", i * 4, 4,
                        44,
                        itemY + (i * itemH), Graphics.TOP | Graphics.HCENTER);
                g.drawString("数量 " + player.jewelCounts[i], 132, itemY + (i * itemH), Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (isEmpty) {
            g.drawString("无任何珠宝", 88, itemY, Graphics.TOP | Graphics.HCENTER);
        }
        if (screenState == 28) {
            game.drawLabel(g, "赠送", 0);
            game.drawCaption(g, "离开", 0);
        } else if (screenState == 29) {
            game.drawCaption(g, "返回", 0);
        }
    }

    /**
     * Draws a tip box under the highlighted row with the seven-character text for that item. In
     * state 18 it is skipped for an item the player holds none of.
     */
    public void drawMedicineTip(Graphics g)
    {
        if (player.buffUses[cursor] == 0 && screenState == 18) {
            return;
        }
        int listY = 48;
        g.setColor(0);
        g.fillRect(44, listY + cursor * 16 + 14, 84, 28);
        g.setColor(0xFFFFFF);
        g.drawRect(44, listY + cursor * 16 + 14, 84, 28);
        g.setColor(0xFFFF00);
        g.drawSubstring(pillLabels, cursor * 7, 7,
                86,
                listY + cursor * 16 + 14 + 7,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Item menu for states 17 and 18, built like drawJewelList over buffUses; the tip is shown
     * only when at least one item is held.
     */
    public void drawMedicineList(Graphics g)
    {

        boolean isEmpty = true;
        game.drawRoundBox(g, 0, 0, 176, 208);
        int itemH = 16;
        int itemY = 48;
        int listW = 160;
        g.setColor(0xCC6565);
        g.fillRect(176 - listW >> 1, itemY + (cursor * itemH), listW, itemH);
        g.setColor(0);
        for (int i = 0; i < 6; i++) {
            if (player.buffUses[i] > 0) {
                isEmpty = false;
                g.drawSubstring("鸡蛋  红烧肉 药草  灵芝  续命露 大还丹 ", i * 4, 4,
                        44,
                        itemY + (i * itemH), Graphics.TOP | Graphics.HCENTER);
                g.drawString("数量 " + player.buffUses[i], 132, itemY + (i * itemH), Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (isEmpty) {
            g.drawString("无任何可用物品", 88, itemY, Graphics.TOP | Graphics.HCENTER);
        } else {
            drawMedicineTip(g);
        }
        game.drawLabel(g, "使用", 0);
        game.drawCaption(g, "返回", 0);
    }

    /**
     * Message box 50 px high at the bottom. subState picks two lines of text plus labels, and for
     * some messages an enemy image or a girl portrait (resource 15 + girlIndex) placed above the
     * box. Unlisted subStates draw only the empty box.
     */
    public void drawDialogBox(Graphics g)
    {
        int boxW = 176;
        int boxH = 50;
        int boxY = 208 - boxH;
        game.drawRoundBox(g, 176 - boxW >> 1, boxY, boxW, boxH);
        g.setColor(0);

        switch (subState) {
            case 18:
                g.drawImage(enemyImage, 4, 144, Graphics.TOP | Graphics.HCENTER);
                g.drawString("宝少爷", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("赏点钱吧", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "破财消灾", 0);
                game.drawCaption(g, "拼了", 0);
                return;
            case 19:
                g.drawImage(enemyImage, 4, 144, Graphics.TOP | Graphics.HCENTER);
                g.drawString("怕了你了", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("拿钱走吧", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawCaption(g, "离开", 0);
                return;
            case 20:
                g.drawImage(enemyImage, 4, 144, Graphics.TOP | Graphics.HCENTER);
                g.drawString("这点钱都没有,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("找打阿!", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "只好上了", 0);
                return;
            case 25:
                girlImage = game.resources.createImage(15 + game.eventTable.girlIndex);
                g.drawImage(girlImage, 88, 208 - boxH - girlImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
                g.drawString("我好开心，", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("谢谢宝玉哥哥", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawCaption(g, "离开", 0);
                return;
            case 3:
                g.drawString("这里是同仁堂,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("想买什么药品么?", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "进入", 0);
                game.drawCaption(g, "离开", 0);
                return;
            case 14:
                g.drawString("这里是宝大祥,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("云集了最好的珠宝", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "进入", 0);
                game.drawCaption(g, "离开", 0);
                return;
            case 23:
                girlImage = game.resources.createImage(15 + game.eventTable.girlIndex);
                g.drawImage(girlImage, 88, 208 - boxH - girlImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
                // The girl's name is two characters sliced at girlIndex * 2.
                g.drawString("送" + "宝钗黛玉探春湘云".substring(game.eventTable.girlIndex * 2, (game.eventTable.girlIndex * 2) + 2) + "什么好呢?", 88, boxY + 16, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "选择礼物", 0);
                game.drawCaption(g, "离开", 0);
                return;
            case 4:
            case 16:
                g.drawString("爷走好，", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("欢迎常来！", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawCaption(g, "离开", 0);
                return;
            case 7:
            case 15:
                g.drawString("多谢，", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("还要什么吗?", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "继续", 0);
                game.drawCaption(g, "离开", 0);
                return;
            case 12:
                g.drawString("时候不早了", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("准备休息么?", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "休息", 0);
                game.drawCaption(g, "返回", 0);
                return;
            case 13:
                g.drawString("已有记录", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("要覆盖么？", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "确定", 0);
                game.drawCaption(g, "取消", 0);
                return;
            case 24:
                girlImage = game.resources.createImage(15 + game.eventTable.girlIndex);
                g.drawImage(girlImage, 88, 208 - boxH - girlImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
                g.drawString("宝玉哥哥慢走", 88, boxY + 16, Graphics.TOP | Graphics.HCENTER);
                game.drawCaption(g, "离开", 0);
                return;
            case 6:
                g.drawString("欢迎常来,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("我常进些新货的。", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawCaption(g, "离开", 0);
                return;
            case 5:
                g.drawString("这是徐记杂货铺,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("您看点啥?", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "进入", 0);
                game.drawCaption(g, "离开", 0);
                return;
            case 17:
            case 10:
                g.drawString("你的钱不够,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("本店不打折的。", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "购买", 0);
                game.drawCaption(g, "离开", 0);
                return;
            case 9:
                g.drawString("这个没你身上的好,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("您在看看。", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "继续", 0);
                game.drawCaption(g, "离开", 0);
                return;
            case 8:
                g.drawString("你的钱不够。", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("要点别的么?", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "购买", 0);
                game.drawCaption(g, "离开", 0);
                return;
            default:
                return;
            case 11:
                g.drawString("您还看点啥,", 88, boxY + 4, Graphics.TOP | Graphics.HCENTER);
                g.drawString("这东西都是一等一的", 88, boxY + 4 + 14, Graphics.TOP | Graphics.HCENTER);
                game.drawLabel(g, "继续", 0);
                game.drawCaption(g, "离开", 0);
                return;
        }
    }

    /**
     * Sets up an encounter: stats come from the enemy tables plus winCount / 15, so 30 wins add 2
     * to hp, attack and defense. It then shows the bribe offer, and the fight starts from its
     * keys.
     */
    public void meetEnemy(int enemy)
    {
        player.enemyIndex = enemy;
        SoundPlayer.stopCurrent();
        enemyImage = game.resources.createImage(enemy * 2);
        int strength = player.winCount / 15;
        enemyMaxHp = player.enemyHps[enemy] + strength;
        enemyHp = enemyMaxHp;
        enemyAttack = player.enemyAttacks[enemy] + strength;
        enemyDefense = player.enemyDefenses[enemy] + strength;
        subState = 18;
        setState(19);
    }

    /**
     * Applies one battle effect for the current state. The damage != 0 guard stops a second
     * application within a state, because setState clears damage on entry.
     */
    private void updateBattle()
    {
        if (damage != 0) {
            return;
        }
        game.clickSound.playLooped();
        if (screenState == 7) {
            int oldMp = player.mp;
            // Focus restores a quarter of maxMp, capped at the maximum: with maxMp 40 and mp 35
            // the gain is 10, mp is cut back to 40, and the damage shown is 5.
            player.mp += player.maxMp >> 2;
            if (player.mp > player.maxMp) {
                player.mp = player.maxMp;
            }
            damage = player.mp - oldMp;
            return;
        }
        if (screenState == 8) {
            // An enemy hit is attack minus the hero's defense, with a floor of 1, so attack 8
            // against defense 10 still costs 1 hp.
            if (enemyAttack > player.defense) {
                damage = enemyAttack - player.defense;
            } else {
                damage = 1;
            }
            player.hp -= damage;
            if (player.hp <= 0) {
                SoundPlayer.stopCurrent();
                setState(9);
            }
            return;
        }
        if (screenState == 10) {
            if (player.attack > enemyDefense) {
                damage = player.attack - enemyDefense;
            } else {
                damage = 1;
            }
            // The skill multiplier is skillIndex + 2. For example attack 20 against defense 8 with
            // skill 1 gives 12 * 3 = 36.
            damage *= skillIndex + 2;
            enemyHp -= damage;
            return;
        }
    }

    /**
     * Draws the hero's hp and mp bars on the right and the enemy's hp bar on the left, each 30 px
     * wide, starting at barY.
     */
    public void drawStats(Graphics g, int barY)
    {
        int width = 30;
        drawBar(g, 166 - width, barY, width, 2, player.maxHp, player.hp, 0xFFFFFF, 0xFF0000);
        drawBar(g, 166 - width, barY + 8, width, 2, player.maxMp, player.mp, 0xFFFFFF, 255);
        drawBar(g, 10, barY, width, 2, enemyMaxHp, enemyHp, 0xFFFFFF, 0xFF0000);
    }

    /**
     * Draws an outlined bar filled to value * width / max, with integer division, so 7 of 10 on a
     * 30 px bar fills 21 px. Nothing is drawn when max is 0 or less or value is negative.
     */
    public void drawBar(Graphics g, int barX, int barY, int width, int height, int max, int value,
                        int bgColor, int fillColor)
    {
        if (max <= 0) {
            return;
        }
        if (value < 0) {
            return;
        }
        int filled = value * width / max;
        g.setColor(0);
        g.drawRect(barX, barY, width, height);
        g.setColor(bgColor);
        g.fillRect(barX, barY, width, height);
        g.setColor(fillColor);
        g.fillRect(barX, barY, filled, height);
    }

    /**
     * setState(4) comes first, resetting the paging fields, before loadText fills textTable and
     * textCount for the new dialog; type is stored for handleAction at the end.
     */
    public void openDialog(int type)
    {
        player.actionType = type;
        setState(4);
        currentText = loadText(type);
    }

    /**
     * Reads dialog type from resource "/t". The layout is a count byte, a table length, and one
     * 6-byte header per dialog holding its table offset, entry count, string offset and byte
     * length. After the headers come the 2-byte entry table and a UTF-8 string pool. Each skip
     * moves past the parts that belong to other dialogs. Any exception leaves result as null.
     */
    private String loadText(int type)
    {
        String result = null;
        String fileName = "/t";
        String encoding = "UTF-8";
        try {
            DataInputStream in = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
            int dialogCount = in.readUnsignedByte();
            int totalLength = in.readUnsignedShort();
            in.skip(type * 6);
            int tableOffset = in.readUnsignedByte();
            textCount = in.readByte();
            int stringOffset = in.readUnsignedShort();
            int textLength = in.readUnsignedShort();
            in.skip((dialogCount - type - 1) * 6);
            textTable = new byte[textCount * 2];
            // After the headers, skip to this dialog's entries, read them, then skip the rest of
            // the table so the stream sits at the start of the string pool.
            in.skip(tableOffset * 2);
            in.readFully(textTable);
            in.skip((totalLength - tableOffset - textCount) * 2);
            currentText = "";
            in.skip(stringOffset);
            byte[] bytes = new byte[textLength];
            in.readFully(bytes);
            result = new String(bytes, 0, textLength, encoding);
            in.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Draws the dialog box at y 160 with the speaker's tab above it and up to two 9-character
     * lines of the current entry. It records in charsShown how many characters were drawn, for
     * handleTextKey.
     */
    private void drawTextScroll(Graphics g)
    {
        int textX = 4;
        int y = 160;
        game.drawRoundBox(g, 0, y, 176, 48);
        int x = 1;
        int titleH = 14;
        int baseY = y - titleH - 2;

        // Title bar
        g.setColor(0x6B4338);
        g.fillRect(x + 1, baseY + 1, 58, 16);
        g.setColor(0);
        g.drawRoundRect(x, baseY, 59, 15, 2, 2);

        // Character name
        g.setColor(16777215);
        // Speaker names are four characters each, chosen by the second byte of the current entry.
        g.drawSubstring("宝玉  袭人  贾母  林黛玉 薛宝钗 探春  史湘云 薛蟠  家丁  提示  ",
                textTable[(textIndex << 1) + 1] * 4,
                4,
                x + 3,
                baseY + 2,
                Graphics.TOP | Graphics.LEFT);

        // Dialog text, up to two lines of nine characters
        g.setColor(0);
        byte lineLength = textTable[textIndex << 1];
        charsShown = 0;
        int drawCount = 9;
        // With 20 characters and charPos 18 only 2 remain, so the first line draws 2 and the
        // method returns before the second line.
        if (lineLength - charPos < 9) {
            drawCount = lineLength - charPos;
        }
        charsShown += drawCount;
        g.drawSubstring(currentText, textOffset, drawCount,
                textX + 2,
                y + 10,
                Graphics.TOP | Graphics.LEFT);
        int lineOffset = textOffset + drawCount;
        int lineCharPos = charPos + drawCount;
        // When the first line finishes the entry, the second line is not drawn and charsShown
        // counts only the first.
        if (lineLength == lineCharPos) {
            return;
        }
        drawCount = 9;
        if (lineLength - lineCharPos < 9) {
            drawCount = lineLength - lineCharPos;
        }
        charsShown += drawCount;
        g.drawSubstring(currentText, lineOffset, drawCount,
                textX + 2,
                y + 10 + 14,
                Graphics.TOP | Graphics.LEFT);
    }

}
