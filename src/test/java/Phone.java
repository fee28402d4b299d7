import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet headless in MicroEmulator and works it through the phone's keys. The
 * emulator loads the game's classes with its own class loader, so they are reached by reflection:
 * a path such as "game.world.player.gold" is read from the GameCanvas, and "SoundPlayer.volume"
 * names a static field.
 */
public class Phone {

    private static boolean booted;
    private static Object lastCanvas;

    /** Starts the game (again, after an earlier test) with the save slot kept or cleared. */
    public static Phone start(boolean keepSave) throws Exception {
        if (!keepSave) {
            try {
                RecordStore.deleteRecordStore("h_v13");
            } catch (Exception none) {
            }
        }
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--appclasspath", "target/classes", "Gamelet"});
        } else {
            Object emulator = MIDletBridge.getMicroEmulator();
            Method init = emulator.getClass().getMethod("initMIDlet", boolean.class);
            init.invoke(emulator, true);
        }
        Phone phone = new Phone();
        phone.waitFor("the game's canvas", () -> {
            Object current = display().getCurrent();
            return current != null && current != lastCanvas && current.getClass().getName().equals("GameCanvas");
        });
        phone.canvas = lastCanvas = display().getCurrent();
        phone.waitFor("the title screen", () -> phone.num("state") < 0 && phone.num("game.state") == 0);
        return phone;
    }

    /** Starts the game and opens the options menu. */
    public static Phone menu() throws Exception {
        Phone phone = start(false);
        phone.key(-5);
        phone.waitFor("the options menu", () -> phone.num("game.state") == 1);
        return phone;
    }

    /** Starts a new story and waits for the board after the intro dialog is skipped. */
    public static Phone story() throws Exception {
        Phone phone = menu();
        phone.key(-5);
        phone.waitWorld(4);
        phone.key(-7);
        phone.waitWorld(0);
        return phone;
    }

    private Object canvas;

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key and waits for the canvas to have it. */
    public void press(int code) {
        display().keyPressed(code);
        waitFor("key " + code + " pressed", () -> num("heldKey") == code);
    }

    /** Presses and releases each key, waiting for the game to take each press and release. */
    public void key(int... codes) {
        for (int code : codes) {
            press(code);
            waitFor("key " + code + " taken", () -> num("pendingKey") == 268435455);
            display().keyReleased(code);
            waitFor("key " + code + " released", () -> ended() || num("heldKey") == 268435455);
        }
    }

    public Object get(String path) {
        if (path.isEmpty()) {
            return canvas;
        }
        try {
            String[] names = path.split("\\.");
            Object target = canvas;
            int first = 0;
            if (Character.isUpperCase(names[0].charAt(0))) {
                target = canvas.getClass().getClassLoader().loadClass(names[0]);
                first = 1;
            }
            for (int i = first; i < names.length; i++) {
                Field field = field(target, names[i]);
                target = field.get(target instanceof Class ? null : target);
            }
            return target;
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    public int num(String path) {
        return ((Number) get(path)).intValue();
    }

    public int num(String path, int index) {
        return Array.getInt(get(path), index);
    }

    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? canvas : get(path.substring(0, dot));
        try {
            Field field = field(owner, path.substring(dot + 1));
            field.set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    public void set(String path, int index, int value) {
        Object array = get(path);
        if (array instanceof short[]) {
            Array.setShort(array, index, (short) value);
        } else {
            Array.setInt(array, index, value);
        }
    }

    /** Calls a method of the object at path. */
    public Object call(String path, String name, Object... args) {
        Object target = get(path);
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(path + "." + name, e);
        }
        throw new AssertionError("no method " + name);
    }

    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(5);
        }
    }

    public void waitWorld(int screenState) {
        waitFor("world state " + screenState,
                () -> num("game.state") == 16 && num("game.world.screenState") == screenState);
    }

    /** Puts the hero one square before the given one and walks it there, as a roll of 1 does. */
    public void land(int square) {
        set("game.world.player.heroIndex", (square + 79) % 80);
        set("game.world.stepsLeft", 0);
        call("game.world", "setState", 26);
    }

    public static boolean ended() {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null || !midlet.getClass().getName().equals("Gamelet");
    }

    /** Ends this run of the game the way its quit does. */
    public void stop() {
        if (!ended()) {
            call("", "stop");
            waitFor("the MIDlet's end", Phone::ended);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException next) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
