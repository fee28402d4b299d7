/*
 * Runs the game's top-level state machine for a 176×208 screen: the title (0), the options menu
 * (1), the manual pages (4), play (16, handed to the screen object), the board menu over the map
 * (20) and the ending text (18). Each state has its own key handling, per-tick update and drawing.
 * Handlers only record a target with requestState, and applyStateChange later swaps it in, clears
 * the frame counters and runs that state's entry work. init must run first: it reads images,
 * tables, sounds and text one after another from a single resource archive, so the read order has
 * to match the archive. Menu labels are four-character slices of two strings, and the sound toggle
 * rewrites one character of one of them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameController {
    public Image heroUpLeftImage;
    public Image heroDownLeftImage;
    public Image heroUpRightImage;
    public Image heroDownRightImage;
    public Image rivalUpLeftImage;
    public Image rivalDownLeftImage;
    public Image rivalUpRightImage;
    public Image rivalDownRightImage;
    public Image cursorImage;
    public Image titleImage;
    public Image cornerTL;
    public Image cornerTR;
    public Image cornerBR;
    public Image cornerBL;
    public Image edgeTop;
    public Image edgeBottom;
    public Image edgeRight;
    public Image edgeLeft;
    public int state;
    /**
     * -1 means no change is pending; applyStateChange does nothing until requestState stores a
     * value of 0 or more.
     */
    public int nextState = -1;
    /**
     * Reused by each state: the blink counter on the title, the flash counter in the options menu
     * and the scroll offset of the ending panel. It is cleared on every state change.
     */
    public int frame;
    public int stateFrame;
    /**
     * Shared by the options menu and the board menu; it is reset to 0 when state 1 or 20 is
     * entered.
     */
    private int menuIndex;
    private GameCanvas app;
    private StringTable firstEnding;
    private StringTable secondEnding;
    private StringTable thirdEnding;
    private StringTable fourthEnding;
    public GameScreen world;
    public TileMap map;
    public EventTable eventTable;
    private static Random random;
    public ResourceReader resources;
    public ResourceReader mapResources;
    private final int resourceCount = 19;
    public boolean resuming = false;
    private String startPrompt = "按任意键开始";
    /**
     * Holds eight four-character labels. Offsets 0 to 24 are the seven board-menu items, and
     * offset 28 is the other label that item 2 shows while the volume is 0.
     */
    private String menuLabels = "继续游戏存储游戏音效 开查看状态查看补品查看珠宝退出游戏音效 关";
    /**
     * Holds five four-character labels for the options menu. The character at index 15 is the last
     * one of the fourth label, and both sound toggles rewrite it.
     */
    private StringBuffer menuBuffer = new StringBuffer("新的故事旧的回忆游戏手册音效 开退出游戏");
    public SoundPlayer titleMusic;
    public SoundPlayer clickSound;
    public StringTable currentPanel;
    /**
     * pathX, pathY and pathLength are taken from EventTable's static fields right after readTable,
     * so they show whatever that table last loaded.
     */
    public byte[] pathX;
    public byte[] pathY;
    public int pathLength;
    public int currentStage;

    /**
     * The random generator is static and only created here, so randomRange must not be called
     * before a controller exists. State -1 matches no case in handleKey, update or render, so
     * nothing happens until a state is requested and applied.
     */
    public GameController(GameCanvas gameCanvas)
    {
        app = gameCanvas;
        GameCanvas.reset();
        state = -1;
        random = new Random(System.currentTimeMillis());
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * Returns a number from min to max inclusive. For example, min 2 and max 5 give a span of 4,
     * the remainder is 0..3, and adding 2 gives 2..5.
     */
    public static int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Every readImage and readNext takes the next entry of the 'r' archive, so moving or adding a
     * read here moves every later asset.
     */
    public void init() {
        map = new TileMap(this);
        world = new GameScreen(this);
        // The save store is attached before anything else reads player data, because the options
        // menu reads its save flag.
        world.player.saveStore = new SaveStore();
        eventTable = new EventTable(this);
        resources = new ResourceReader('r', resourceCount, 0);
        world.tileImage = resources.readImage();
        //corners
        cornerTL = resources.readImage();
        cornerTR = resources.readImage();
        cornerBR = resources.readImage();
        cornerBL = resources.readImage();
        //edges
        edgeTop = resources.readImage();
        edgeBottom = resources.readImage();
        edgeRight = resources.readImage();
        edgeLeft = resources.readImage();
        //assets
        rivalUpLeftImage = resources.readImage();
        rivalDownLeftImage = resources.readImage();
        rivalUpRightImage = resources.readImage();
        rivalDownRightImage = resources.readImage();
        heroUpLeftImage = resources.readImage();
        heroDownLeftImage = resources.readImage();
        heroUpRightImage = resources.readImage();
        heroDownRightImage = resources.readImage();
        world.faceImage = resources.readImage();
        cursorImage = resources.readImage();
        titleImage = resources.readImage();
        TileMap.tileSheet = resources.readImage();
        // readTable fills EventTable's static arrays, and the next lines copy references to them.
        eventTable.readTable(resources.readNext());
        pathX = EventTable.columns;
        pathY = EventTable.rows;
        pathLength = EventTable.count;
        // Each SoundPlayer reads its own entry, so these two players use consecutive clips.
        titleMusic = new SoundPlayer(resources, 1);
        clickSound = new SoundPlayer(resources, 1);
        firstEnding = new StringTable(resources.readNext());
        secondEnding = new StringTable(resources.readNext());
        thirdEnding = new StringTable(resources.readNext());
        fourthEnding = new StringTable(resources.readNext());
        app.strings = new StringTable(resources.readNext());
        map.loadTables(resources.readNext());
        world.player.load(resources.readNext());
        // Works out the manual's pages at 13 lines a page, rounding up. 40 lines give 40 / 13 = 3
        // with 1 left over, so 4 pages, while 39 lines give exactly 3.
        app.totalLines = app.strings.count;
        app.pageCount = app.strings.count / 13;
        if (app.totalLines % 13 != 0)
        {
            app.pageCount++;
        }
        // Closed only after the last entry has been read.
        resources.close();
    }

    /**
     * Creates the 'm' archive reader that TileMap.loadNext uses through openFrame and createImage.
     * It is closed straight away here, and loadNext closes it again after reading a stage.
     */
    public void loadMapResources()
    {
        mapResources = new ResourceReader('m', 28, 0);
        mapResources.close();
    }

    /**
     * Draws a width × height window of img whose top-left corner is (srcX, srcY), placed at
     * (screenX, screenY). The whole image is shifted and then clipped. For example, srcX 64, srcY
     * 30 at screen (10, 20) draws the image at (-54, -10) and shows only the window. The clip is
     * then reset to the full screen.
     */
    public static void drawImageClipped(Graphics g, Image img, int screenX, int screenY, int srcX, int srcY, int width, int height)
    {
        g.setClip(screenX, screenY, width, height);
        g.drawImage(img, screenX - srcX, screenY - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * The flag picks wrapping or clamping. With count 5 and current 4 the next index is 5, so the
     * result is 0 when the flag is true and 4 when it is false.
     */
    public static int nextIndexWrap(int current, int count, boolean wrapToStartWhenInvalid)
    {
        current++;
        if (current >= count)
        {
            current = wrapToStartWhenInvalid ? 0 : count - 1;
        }
        return current;
    }

    /**
     * Works like nextIndexWrap in the other direction. From 0 the result is count - 1 when
     * wrapping and 0 when clamping.
     */
    public static int prevIndexWrap(int current, int count, boolean wrapToEndWhenInvalid)
    {
        current--;
        if (current < 0)
        {
            current = wrapToEndWhenInvalid ? count - 1 : 0;
        }
        return current;
    }

    /**
     * Keys for the seven-item menu of state 20. Movement is clamped.
     */
    private void handleBoardMenuKey(int keyCode)
    {
        switch (keyCode)
        {
            // -7 closes the menu and goes back to play with the screen object in its state 0.
            case -7:
            {
                // cancel
                requestState(16);
                world.setState(0);
                break;
            }

            // These keys add 1 to the index, which moves the cursor one row down. It stops at item
            // 6.
            case -2:
            case Canvas.KEY_NUM8:
            {
                menuIndex = nextIndexWrap(menuIndex, 7, false);
                break;
            }

            case -1:
            case Canvas.KEY_NUM2:
            {
                menuIndex = prevIndexWrap(menuIndex, 7, false);
                break;
            }

            // Any of these three keys acts on the highlighted item. Every item except the sound
            // toggle requests state 16 and then sets the screen object's own state, which takes
            // effect once applyStateChange switches to play.
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
            {
                switch (menuIndex)
                {
                    case 0:
                    {
                        requestState(16);
                        world.setState(0);
                        break;
                    }

                    // Items 1 and 6 both open screen state 19 and differ only in the subState they
                    // set first.
                    case 1:
                    {
                        requestState(16);
                        world.subState = 13;
                        world.setState(19);
                        break;
                    }

                    case 2:
                    {
                        // The current clip is stopped before the volume flips between 0 and 128.
                        // The board menu reads the volume directly to pick its label, while this
                        // character change only affects the options menu's label.
                        SoundPlayer.stopCurrent();
                        SoundPlayer.volume = SoundPlayer.volume != 0 ? 0 : 128;
                        menuBuffer.setCharAt(15, SoundPlayer.volume != 0 ? '开' : '关');
                        break;
                    }

                    case 3:
                    {
                        requestState(16);
                        world.setState(3);
                        break;
                    }

                    case 4:
                    {
                        requestState(16);
                        world.setState(18);
                        break;
                    }

                    case 5:
                    {
                        requestState(16);
                        world.setState(29);
                        break;
                    }

                    case 6:
                    {
                        requestState(16);
                        world.subState = 12;
                        world.setState(19);
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
            // A selection falls through to this no-op case, so it does nothing more.
            default:
            {
                break;
            }
        }
    }

    /**
     * Key handling for the five-item options menu. Unlike the board menu, the cursor wraps around
     * at both ends.
     */
    private void handleOptionsKey(int keyCode)
    {
        switch (keyCode)
        {
            case -2:
            case Canvas.KEY_NUM8:
            {
                menuIndex = nextIndexWrap(menuIndex, 5, true);
                break;
            }

            case -1:
            case Canvas.KEY_NUM2:
            {
                menuIndex = prevIndexWrap(menuIndex, 5, true);
                break;
            }

            case -6:
            case -5:
            case Canvas.KEY_NUM5:
            {
                switch (menuIndex)
                {
                    case 0:
                    {
                        // Starts a new game: resets the player, starts from stage 0 and puts the
                        // screen object in state 22.
                        world.player.reset();
                        requestState(16);
                        TileMap.stageIndex = 0;
                        world.setState(22);
                        break;
                    }

                    case 1:
                    {
                        SaveStore store = world.player.saveStore;
                        // The load item works only when the stored save flag is nonzero. Otherwise
                        // the key is ignored, which matches the greyed label in drawOptionsMenu.
                        if (store.readByte(SaveStore.hasSave) != 0)
                        {
                            requestState(16);
                            // The flag is set before the saved state is loaded.
                            resuming = true;
                            world.player.loadState();
                        }
                        break;
                    }

                    case 2:
                    {
                        requestState(4);
                        break;
                    }

                    case 3:
                    {
                        // Unlike the board-menu toggle, this does not stop the current clip first.
                        SoundPlayer.volume = SoundPlayer.volume != 0 ? 0 : 128;
                        menuBuffer.setCharAt(15, SoundPlayer.volume != 0 ? '开' : '关');
                        break;
                    }

                    case 4:
                    {
                        app.stop();
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }

            default:
            {
                break;
            }
        }
    }
    /**
     * No state handles held keys, so every call returns at once.
     */
    public void onKeyHeld(int key, int ticks) {
        switch (state) {
            default:
                return;
        }
    }

    public void onKeyRelease(int key)
    {
    }

    /**
     * Sends each key to the handler for the current state. Any state without a case ignores keys.
     */
    public void handleKey(int keyCode)
    {
        switch (state)
        {
            case 0: //title screen
            {
                // On the title screen every key except this one code moves to the options menu.
                if (keyCode == 268435455)
                {
                    break;
                }
                requestState(1);
                return;
            }

            case 16:
            {
                world.handleKey(keyCode);
                return;
            }

            case 4:
            {
                handleManualKey(keyCode);
                return;
            }

            case 1:
            {
                handleOptionsKey(keyCode);
                return;
            }

            case 20:
            {
                handleBoardMenuKey(keyCode);
                return;
            }

            case 18:
            {
                // The ending can only be left with -7, and only after frame passes the same (count
                // + 6) × 16 mark at which drawPanel shows the closing caption. For a 10-line panel
                // that is frame 257 or later. currentPanel is set by drawPanel, so it refers to
                // the panel drawn most recently.
                if (keyCode == -7)
                {
                    if (frame <= (currentPanel.count + 6) * 16)
                    {
                        return;
                    }
                    requestState(1);
                }
            }

            default:
            {
                return;
            }
        }
    }

    /**
     * Only the title and play states change anything per tick. The menus and the ending update
     * during drawing or key handling.
     */
    public void update()
    {
        switch (state)
        {
            case 0://title screen
            {
                frame++;
                // Cycles 0..7. render shows the start prompt while frame is below 4, so the prompt
                // blinks on and off for four ticks each.
                frame &= 7;
                break;
            }

            case 16:
            {
                world.tick();
                break;
            }
        }
    }

    /**
     * Applies a pending request, then runs entry work for the new state. Because it is the only
     * place state changes, several requests made before it runs collapse to the last one.
     */
    public void applyStateChange()
    {
        if (nextState < 0)
        {
            return;
        }
        state = nextState;
        nextState = -1;
        frame = 0;
        stateFrame = 0;
        switch (state)
        {
            case 0://title screen
            {
                titleMusic.play();
                // Waits 50 ms after starting the title music.
                GameCanvas.delay(50L);
                break;
            }

            case 1:
            {
                menuIndex = 0;
                // Drops the title image, which only state 0 draws.
                titleImage = null;
                SoundPlayer.stopCurrent();
                GameCanvas.reset();
                break;
            }

            case 20:
            {
                menuIndex = 0;
                break;
            }

            case 4:
            {
                app.pageIndex = 0;
                break;
            }

        }
    }

    /**
     * Only records the target. The current state stays in force until applyStateChange runs.
     */
    public void requestState(int nextState)
    {
        this.nextState = nextState;
    }

    public void drawClear(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 176, 208);
    }

    public void render(Graphics g)
    {
        g.setFont(GameCanvas.font);
        switch (state)
        {
            case 0: //title screen
            {
                drawClear(g, 0);
                // 88 is the screen's horizontal centre, so the title image is centred at the top.
                g.drawImage(titleImage, 88, 0, Graphics.TOP | Graphics.HCENTER);
                if (frame < 4)
                {
                    // A one-pixel black outline is drawn at four offsets before the white text.
                    g.setColor(0);
                    g.drawString(startPrompt, (176 >> 1) - 1, 152, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(startPrompt, (176 >> 1) + 1, 152, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(startPrompt, 176 >> 1, 153, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(startPrompt, 176 >> 1, 151, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xffffff);
                    g.drawString(startPrompt, 176 >> 1, 152, Graphics.TOP | Graphics.HCENTER);
                }
                g.setColor(0);
                // A black copy offset by one pixel is drawn first as a shadow.
                g.drawString("示例工作室", (176 >> 1) + 1, (208 - 14) + 1, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("www.studio.example", (176 >> 1) + 1, 208, Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(0xffff00);
                g.drawString("示例工作室", 176 >> 1, 208 - 14, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("www.studio.example", 176 >> 1, 208 - 1, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }

            case 16: //ingame
            {
                world.render(g);
                break;
            }

            case 1:
            {
                drawClear(g, 0);
                drawOptionsMenu(g);
                break;
            }

            // The map is drawn first and the menu frame on top. TileMap.render skips placed
            // objects while the state is 20.
            case 20:
            {
                map.render(g);
                drawBoardMenu(g);
                break;
            }

            case 4:
            {
                app.drawPage(g);
                break;
            }

            case 18:
            {
                int weighted[] = new int[4];
                int lowest = 0;
                // Picks the panel with the smallest weighted gift total, and a tie goes to the later
                // index. For example, gift totals {9, 8, 4, 5} give {3, 2, 2, 5}, so lowest is 2.
                weighted[0] = world.player.giftTotals[0] / 3;
                weighted[1] = world.player.giftTotals[1] / 4;
                weighted[2] = world.player.giftTotals[2] / 2;
                weighted[3] = world.player.giftTotals[3];
                for(int i = 0; i < 4; i++)
                {
                    if(weighted[lowest] >= weighted[i])
                    {
                        lowest = i;
                    }
                }

                System.out.println("ei" + lowest);
                // The chosen index does not match the panel order: 0 shows the third ending, 1 the
                // fourth, 2 the second and 3 the first.
                switch(lowest)
                {
                    case 0:
                    {
                        drawPanel(g, thirdEnding);
                        break;
                    }

                    case 1:
                    {
                        drawPanel(g, fourthEnding);
                        break;
                    }

                    case 2:
                    {
                        drawPanel(g, secondEnding);
                        break;
                    }

                    case 3:
                    {
                        drawPanel(g, firstEnding);
                        break;
                    }

                }
            }

        }
    }

    public void drawLabel(Graphics g, String prompt, int color)
    {
        app.drawLeftText(g, prompt, color);
    }

    public void drawCaption(Graphics g, String prompt, int color)
    {
        app.drawRightText(g, prompt, color);
    }

    /**
     * Draws a frame 6 tiles wide and 8 tall (96 × 128 px) at x 40, starting 8 px above the first
     * row. The seven rows are 14 px apart from y 16, so the last row sits at y 100.
     */
    private void drawBoardMenu(Graphics g)
    {
        int y = 16;
        int width = 96;
        int height = 96;
        int x = ((176 - width) >> 1);
        int labelStart = 0;
        drawFrame(g, x, y - 8, 6, 8);
        for (int i = 0; i < 7; i++)
        {
            g.setColor(0);
            if (menuIndex == i)
            {
                // The highlighted row gets the cursor image at the frame's left edge and text
                // colour 255 instead of black.
                g.drawImage(cursorImage, x, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(255);
            }
            // Each label is four characters long, so item i starts at i × 4. Item 3, for example,
            // starts at offset 12.
            labelStart = i << 2;
            switch (i)
            {
                case 2:
                {
                    if (SoundPlayer.volume == 0)
                    {
                        // Item 2 shows the label at offset 28 while the sound is off.
                        labelStart = 28;
                    }
                    break;
                }

                default:
                {
                    break;
                }
            }
            g.drawSubstring(menuLabels, labelStart, 4, 176 >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y += 14;
        }
    }

    private void drawOptionsMenu(Graphics g)
    {
        // Cycles 0..3 each time the menu is drawn, because this state has no per-tick update.
        frame++;
        frame &= 3;
        int y = 40;
        // The frame is 6 × 6 tiles at x 40, starting 14 px above the first row at y 26. Labels are
        // again four-character slices at i × 4.
        int x = (176 >> 1) - 48;
        drawFrame(g, x, y - 14, 6, 6);
        String labels = menuBuffer.toString();
        for(int i = 0; i < 5; i++)
        {
            g.setColor(0);
            if(menuIndex == i)
            {
                g.setColor(255);
            }
            if(i == 1)
            {
                SaveStore store = world.player.saveStore;
                if(store.readByte(SaveStore.hasSave) == 0)
                {
                    g.setColor(0xbdbaba);// grey out when nothing is saved
                }
            }
            g.drawSubstring(labels, i * 4, 4, 176 >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y = y + 14;
        }
    }

    /**
     * Number keys 4 and 6 turn pages, clamped to the first and last page.
     */
    private void handleManualKey(int keyCode)
    {
        switch (keyCode)
        {
            case -7:
            {
                requestState(1);
                break;
            }

            case -3:
            case Canvas.KEY_NUM4:
            {
                // -3 and -4 turn pages the same way as keys 4 and 6. -7 returns to the options
                // menu.
                app.pageIndex = prevIndexWrap(app.pageIndex, app.pageCount, false);
                break;
            }

            case -4:
            case Canvas.KEY_NUM6:
            {
                app.pageIndex = nextIndexWrap(app.pageIndex, app.pageCount, false);
                break;
            }
        }
    }

    /**
     * Draws a rounded rectangle with a one-pixel red outline, filled with the same pale colour
     * that drawFrame and drawPanel use.
     */
    public void drawRoundBox(Graphics g, int x, int y, int width, int height)
    {
        g.setColor(16711680);
        g.fillRoundRect(x, y, width, height, 2, 2);
        g.setColor(16777149);
        g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 2, 2);
    }

    /**
     * Draws a box made of 16 px tiles: a pale fill, four corner images, then edge strips between
     * the corners. For tilesWidth 6, rightX is x + 80 because the shift binds after the
     * subtraction, and the top and bottom strips go at x + 16 through x + 64.
     */
    public void drawFrame(Graphics g, int x, int y, int tilesWidth, int tilesHeight)
    {
        final int tileSize = 16;
        int destX = x;
        int destY = y;
        g.setColor(16777149);
        g.fillRect(destX, destY, tilesWidth << 4, tilesHeight << 4);
        int rightX = destX + (tilesWidth - 1 << 4);
        int rightY = destY + (tilesHeight - 1 << 4);
        g.drawImage(cornerTL, destX, destY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cornerTR, rightX, destY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cornerBR, rightX, rightY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cornerBL, destX, rightY, Graphics.TOP | Graphics.LEFT);
        destX += tileSize;

        g.setColor(0xff4d00);

        for (int i = 2; i < tilesWidth; i++)
        {
            g.drawImage(edgeTop, destX, destY, Graphics.TOP | Graphics.LEFT);
            // The bottom and right strips are placed 13 px into the last tile row or column
            // instead of at its start.
            g.drawImage(edgeBottom, destX, rightY + 13, Graphics.TOP | Graphics.LEFT);
            destX += tileSize;
        }
        destY += tileSize;
        for (int j = 2; j < tilesHeight; j++)
        {
            g.drawImage(edgeRight, rightX + 13, destY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(edgeLeft, x, destY, Graphics.TOP | Graphics.LEFT);
            destY = destY + tileSize;
        }
    }

    /**
     * The panel is kept for handleKey's exit check. frame advances once per draw, so the text
     * scrolls up one pixel each time it is drawn.
     */
    private void drawPanel(Graphics g, StringTable panelStrings)
    {
        currentPanel = panelStrings;
        frame++;
        g.setColor(16777149);
        g.fillRect(0, 0, 176, 208);
        // Once frame passes (count + 6) × 16, the closing line and the right-hand caption appear.
        // At that point the last text line is at y 76 and still moving up.
        if (frame > (panelStrings.count + 6) * 16 && state == 18)
        {
            g.setColor(0);
            g.drawString("敬请期待第二部", 88, 97, Graphics.TOP | Graphics.HCENTER);
            drawCaption(g, "结束", 0);
        }
        g.setColor(0);
        // At frame 0 the first line is at y 188. Lines are 16 px apart and are drawn only between
        // y 8 and 192. The loop stops at the first line below 192, because every later line is
        // lower still.
        int lineY = 208 - frame - 20;
        int visibleEnd = 208 - 14 - 2;
        for (int idx = 0; idx < panelStrings.count; idx++)
        {
            if (lineY >= 8)
            {
                if (lineY > visibleEnd)
                {
                    break;
                }
                g.drawString(panelStrings.getString(idx), 176 >> 1, lineY, Graphics.TOP | Graphics.HCENTER);
            }
            lineY += 16;
        }
    }
}
