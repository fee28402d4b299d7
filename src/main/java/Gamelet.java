/*
 * Application entry point. startApp sets the static instance, sets the volume, creates the canvas,
 * shows it and starts its thread; when a canvas already exists, it returns at once. destroyApp
 * clears instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gamelet extends MIDlet {

    public static Gamelet instance;
    public GameCanvas canvas;

    public Gamelet() {}

    public void startApp() {
        if (canvas != null) {
            return;
        }
        instance = this;
        SoundPlayer.volume = 128;
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        instance = null;
    }
}
