/*
 * Runs the game on its own thread. run repaints about every 70 ms, and each paint calls tick.
 * While state is 0 or above, a startup sequence plays: step 0 loads the splash images, 10
 * initialises the controller, 1 slides an icon, 20 loads map resources, and 2 holds the icon. It
 * then sets state to -100. From then on, tick applies pending state changes, feeds input and
 * updates the controller before render draws. The key callbacks only record keys in fields, and
 * applyKey consumes them on the painting thread. drawPage shows the string table 13 lines per
 * page.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Frame length in milliseconds; run yields in a loop until this much time has passed since the
     * frame began.
     */
    private final long framePeriod = 70L;
    /**
     * The value 268435455 means "no key" for these three fields, and applyKey compares against it.
     */
    public int pendingKey;
    public int heldKey;
    public int releasedKey;
    /**
     * Ticks since the last key press: keyPressed resets it to 0 and each applyKey adds one.
     */
    public int idleTicks;
    private GameController game;
    private boolean stopped;
    /**
     * Zero and positive values are startup steps; any negative value means the game is running.
     */
    private int state = 0;
    private Image icon;
    public byte[] codes = { 4, 8, 7, 7, 10, 1, 13, 16 };
    public String versionText = "版本：V1.0中国大陆地区由示例发行公司独家发行 (C) 示例工作室 2005Power by EXAMPLESOFT";
    public StringTable strings;
    /**
     * pageIndex, pageCount and totalLines page through strings, 13 lines per page.
     */
    public int pageIndex;
    public int pageCount;
    public int totalLines;
    public static boolean alive = true;

    public GameCanvas() {
        game = new GameController(this);
        pendingKey = 268435455;
        heldKey = 268435455;
        releasedKey = 268435455;
        idleTicks = 0;
        stopped = false;
    }

    public void stop() {
        stopped = true;
    }

    public void run() {
        try {
            while (!stopped) {
                waitFrame();
                // The deadline is taken before repainting, so painting time counts toward the 70
                // ms; a paint longer than that gets no wait at all.
                long deadline = System.currentTimeMillis() + framePeriod;
                repaint();
                serviceRepaints();
                while (deadline > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        } catch (Exception ex) {}
        // Reached when stop() ends the loop or an exception escapes it; either way the MIDlet is
        // destroyed.
        Gamelet.instance.notifyDestroyed();
    }

    private void tick() {
        // Game logic runs only after startup has finished; garbage collection is requested on
        // every paint.
        if (state < 0) {
            game.applyStateChange();
            applyKey();
            game.update();
        }
        System.gc();
    }

    /**
     * Order matters: a press is handled once and cleared, then the held key is reported with the
     * tick count, and a release clears both the release and the hold. Example: a key pressed and
     * held for three ticks gets onKeyHeld with 1, 2, then 3.
     */
    private void applyKey() {
        game.handleKey(pendingKey);
        pendingKey = 268435455;
        ++idleTicks;
        game.onKeyHeld(heldKey, idleTicks);
        if (releasedKey != 268435455) {
            game.onKeyRelease(releasedKey);
            releasedKey = 268435455;
            heldKey = 268435455;
        }
    }

    public void paint(Graphics graphics) {
        if (game == null) {
            return;
        }
        // tick runs before drawing so render sees this frame's update.
        tick();
        if (state < 0) {
            game.render(graphics);
        } else {
            updateState(graphics);
        }
    }

    private void updateState(Graphics graphics) {
        switch (state) {
            case 0: {
                // Reads resource 'l' with no preloaded data and no cache. It draws the first image
                // at (5,25), then keeps the next image in icon for the animation in step 1.
                ResourceReader reader = new ResourceReader('l', 0, 0);
                icon = reader.readImage();
                game.drawClear(graphics, 16777215);
                reader.loadImage(0);
                graphics.drawImage(icon, 5, 25, Graphics.TOP | Graphics.LEFT);
                icon = null;
                icon = reader.readImage();
                reader.close();
                reader.clearCache();
                state = 10;
                break;
            }
            case 1:
                graphics.setColor(16777215);
                graphics.fillRect(0, 142, 176, 51);
                // Step 1 has two phases chosen by stateFrame. Phase 0 steps the icon in 36 px per
                // frame. Phase 1 moves it left one pixel per frame: frames 1 to 6 give x 131 down
                // to 126, and frame 6 moves to step 20.
                if (game.stateFrame == 0) {
                    ++game.frame;
                    if (game.frame > 5) {
                        game.stateFrame = 1;
                        game.frame = 0;
                    }
                    // For frames 1 to 5, x runs -12, 24, 60, 96, 132.
                    graphics.drawImage(icon, game.frame * 36 - 48, 193, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
                ++game.frame;
                if (game.frame > 5) {
                    state = 20;
                }
                graphics.drawImage(icon, 132 - game.frame, 193, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 2:
                graphics.setColor(16777215);
                graphics.fillRect(0, 142, 176, 51);
                // Holds the icon for 10 frames. It then requests game state 0 and clears all key
                // fields, so keys pressed during the splash are not seen once the game starts.
                graphics.drawImage(icon, 127, 193, Graphics.BOTTOM | Graphics.LEFT);
                ++game.stateFrame;
                if (game.stateFrame == 10) {
                    System.gc();
                    game.requestState(0);
                    pendingKey = 268435455;
                    heldKey = 268435455;
                    releasedKey = 268435455;
                    idleTicks = 0;
                    state = -100;
                }
                break;
            case 10:
                // Counters are reset before init so step 1 starts at phase 0, frame 0.
                game.frame = 0;
                game.stateFrame = 0;
                game.init();
                state = 1;
                break;
            case 20:
                game.loadMapResources();
                state = 2;
                break;
            default:
                break;
        }
    }

    public void drawLeftText(Graphics graphics, String text, int color) {
        graphics.setColor(color);
        graphics.drawString(text, 6, 205, Graphics.BOTTOM | Graphics.LEFT);
    }

    public void drawRightText(Graphics graphics, String text, int color) {
        graphics.setColor(color);
        graphics.drawString(text, 170, 205, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws up to 13 strings from pageIndex*13, 14 px apart from y=7. Arrows show when earlier or
     * later pages exist. Example: pageIndex 1 with 20 lines shows strings 13 to 19 and the footer
     * "- 2/2 -".
     */
    public void drawPage(Graphics graphics) {
        graphics.setColor(16775668);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16711680);
        graphics.drawRect(1, 1, 173, 205);
        graphics.setColor(0);
        if (pageIndex > 0) {
            graphics.drawLine(6, 104, 6, 98);
            graphics.drawLine(5, 104, 2, 101);
            graphics.drawLine(2, 101, 5, 98);
        }
        if (pageIndex < pageCount - 1) {
            graphics.drawLine(169, 104, 169, 98);
            graphics.drawLine(170, 104, 173, 101);
            graphics.drawLine(173, 101, 170, 98);
        }
        int y = 7;
        int index = pageIndex * 13;
        for (int line = 0; line < 13 && index < totalLines; ++line, ++index) {
            graphics.drawString(strings.getString(index), 10, y, Graphics.TOP | Graphics.LEFT);
            y += 14;
        }
        graphics.drawString("- " + (pageIndex + 1) + "/" + pageCount + " -", 88, 205, Graphics.BOTTOM | Graphics.HCENTER);
        drawRightText(graphics, "返回", 0);
    }

    /**
     * Runs on the event thread and only records the key for the next applyKey.
     */
    public void keyPressed(int key) {
        pendingKey = key;
        heldKey = key;
        idleTicks = 0;
    }

    /**
     * Processed on the next tick, which also ends the hold.
     */
    public void keyReleased(int key) {
        releasedKey = key;
    }

    private static void waitFrame() {}

    public static void delay(long millis) {}

    public static void reset() {}
}
