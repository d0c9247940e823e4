package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator, headless, from target/classes through the emulator's own
 * MIDlet class loader (so resources load as on a phone), and reaches the running game's objects
 * by reflection. One run per JVM: the build forks a JVM per test class.
 */
final class MidletRun {
    /**
     * Negative codes, as the game's keyPressed reads them for the joystick and soft keys.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7;

    final ClassLoader loader;
    final Object canvas;

    private MidletRun(ClassLoader loader, Object canvas) {
        this.loader = loader;
        this.canvas = canvas;
    }

    /** Starts the MIDlet with the build's JAD plus the given "key: value" lines. */
    static MidletRun start(String... properties) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            // MIDlet-Version is what the About screen shows ("version 1.0.0").
            out.write("MIDlet-1: Game, , com.ixtatec.mercs2.Mercs2\nMIDlet-Name: Game\nMIDlet-Vendor: Unnamed\n"
                    + "MIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
            for (String p : properties) {
                out.write(p + "\n");
            }
        }
        // The strict application class loader loads classes and resources from target/classes as a
        // phone would from the jar.
        Headless.main(new String[] {"--appclassloader", "strict", "--appclasspath",
                new File("target/classes").getAbsolutePath(), "--propertiesjad", jad.getAbsolutePath(),
                "com.ixtatec.mercs2.Mercs2"});
        return started(null);
    }

    private static MidletRun started(Object before) throws Exception {
        // The MIDlet has 20 seconds to show its canvas.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            Object current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            // Matched by class name, because the canvas class comes from the emulator's loader,
            // not the test's. before excludes the previous run's canvas.
            if (current != null && current != before && current.getClass().getName().equals("unnamed.GameCanvas")) {
                // The canvas's loader is kept, so type() resolves game classes in the same loader
                // as the running objects.
                return new MidletRun(current.getClass().getClassLoader(), current);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Ends the MIDlet as the phone does and starts it again; the record stores stay. */
    MidletRun restart() throws Exception {
        return restart(null, null);
    }

    /** Restarts with the record of a store replaced, as the phone's storage may hold it. */
    MidletRun restart(String storeName, byte[] record) throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        // the game's thread ends the MIDlet as it stops: that has to be over before the next one
        ((Thread) get("gameThread")).join(10000);
        if (record != null) {
            // Deleting first leaves the new record the only one in the store.
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception none) {
                // nothing saved there yet
            }
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            store.addRecord(record, 0, record.length);
            store.closeRecordStore();
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits for a canvas other than the one of the run that was ended.
        return started(canvas);
    }

    /**
     * Starts with the progress a player has saved after finishing missions 1 to done: the game
     * data of store "a" in the game's own layout, written before the MIDlet starts again.
     */
    static MidletRun startWithProgress(int done, String... properties) throws Exception {
        // The first start runs with the given properties. The restart then replaces store "a", so
        // the second start reads the progress.
        return start(properties).restart("a", progress(done));
    }

    /** Store "a" as the game writes it once missions 1 to done are finished. */
    static byte[] progress(int done) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: a name, a count of 10, and ten "CPU" scores from 10000 down to 1000. Then an
        // empty name with 0, 29 ints (index 22 = done, index 12 = 0, the rest -1) and 12 flags.
        // For done 9, flags 1 to 9 are true and 0, 10 and 11 false.
        out.writeUTF("ACE");
        out.writeInt(10);
        for (int i = 0; i < 10; i++) {
            out.writeUTF("CPU");
            out.writeInt(10000 - 1000 * i);
        }
        out.writeUTF("");
        out.writeInt(0);
        for (int i = 0; i < 29; i++) {
            out.writeInt(i == 22 ? done : i == 12 ? 0 : -1);
        }
        for (int i = 0; i < 12; i++) {
            out.writeBoolean(i >= 1 && i <= done);
        }
        return bytes.toByteArray();
    }

    Class<?> type(String name) throws ClassNotFoundException {
        return loader.loadClass("unnamed." + name);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Searches from the most derived class up, so the first field of that name wins.
        // setAccessible opens private fields.
        for (; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field of the canvas, or a static field of the canvas's classes. */
    Object get(String name) throws Exception {
        // For a static field the canvas argument is ignored, so this serves both kinds.
        return field(canvas.getClass(), name).get(canvas);
    }

    /** A field of the canvas declared in the given class, past GameCanvas fields of the same name. */
    Object member(String type, String name) throws Exception {
        return field(type(type), name).get(canvas);
    }

    /** A field of any game object. */
    static Object of(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    /** A static field of a game class. */
    Object get(String type, String name) throws Exception {
        return field(type(type), name).get(null);
    }

    int getInt(String type, String name) throws Exception {
        return ((Integer) get(type, name)).intValue();
    }

    /** Calls a method of the canvas (or, with a class name first, a static one) by name. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched by name and argument count only, from the most derived class up. The
                // first such method is called without checking argument types.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The GameCanvas state on top of its stack. */
    int state() throws Exception {
        int[] stack = (int[]) get("stateStack");
        return stack[(Integer) get("stackTop")];
    }

    /** The menu screen being shown, read once setState (synchronized on the canvas) has built it. */
    int screen() throws Exception {
        // setState holds the canvas lock, so currentState is never read in the middle of it.
        synchronized (canvas) {
            return (Integer) get("currentState");
        }
    }

    /** Presses and releases a key as the phone does, a few frames apart. */
    void key(int code) throws Exception {
        call(canvas, "keyPressed", code);
        // The key is held 100 ms and released, then 200 ms pass, so the game sees both events on
        // separate frames.
        Thread.sleep(100);
        call(canvas, "keyReleased", code);
        Thread.sleep(200);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Check check) throws Exception {
        // Polls every 50 ms for up to 20 seconds. The failure names the state and screen reached.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (check.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + " (state " + state() + ", screen " + screen() + ")");
    }

    /** From the start to the sound prompt: at the first start, the language list (the first, English). */
    void toSoundPrompt() throws Exception {
        waitFor("the language list or the sound prompt", () -> state() == 5 && (screen() == 0 || screen() == 1));
        // FIRE picks the first language, English.
        if (screen() == 0) {
            key(FIRE);
        }
        waitFor("the sound prompt", () -> state() == 5 && screen() == 1);
    }

    /** From the start to the main menu: language, sound prompt, splash, developer logo, title. */
    void toMainMenu() throws Exception {
        toSoundPrompt();
        key(LSK);
        waitFor("the splash", () -> screen() == 4);
        key(FIRE);
        // Waits for state 2 first, so the title found next is the one after the logo.
        waitFor("the developer logo", () -> state() == 2);
        waitFor("the title", () -> state() == 5 && screen() == 3);
        key(FIRE);
        waitFor("the main menu", () -> screen() == 5);
    }
}
