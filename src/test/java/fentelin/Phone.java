package fentelin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs CommonMidlet in MicroEmulator's window-less host, set up as Headless sets it up, and plays it
 * by keys. The MIDlet's classes live in the host's own class loader, so its state is read by reflection.
 */
public class Phone {
    /**
     * Device key codes for the arrows, fire and soft keys; KEY_7 and KEY_9 are the characters '7'
     * and '9'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_7 = 55, KEY_9 = 57;

    private static final long TIMEOUT = 30000;

    public MIDlet midlet;
    public RecordStoreManager records;

    /** sets up the host with a record store kept in memory: the given one, or a fresh one if null */
    public static Common host(RecordStoreManager records) throws Exception {
        // Headless keeps its Common in a private field; reading it gives the host the same setup
        // that Headless would do.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        Common common = (Common) emulator.get(new Headless());
        List params = new ArrayList();
        // A memory record store makes each fresh start begin with no records.
        params.add("--rms");
        params.add("memory");
        params.add("--quiet");
        params.add("fentelin.CommonMidlet");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (records != null) common.setRecordStoreManager(records);
        // Init runs on the given manager too, after it replaces the fresh one.
        common.getRecordStoreManager().init(common);
        return common;
    }

    /** starts the MIDlet on a fresh record store */
    public static Phone start() throws Exception {
        return start(null);
    }

    /** starts the MIDlet again on the record store of an earlier start */
    public static Phone start(RecordStoreManager records) throws Exception {
        Common common = host(records);
        common.initMIDlet(true);
        Phone phone = new Phone();
        phone.midlet = MIDletBridge.getCurrentMIDlet();
        phone.records = common.getRecordStoreManager();
        return phone;
    }

    public void stop() throws Exception {
        // Exit may already have ended the MIDlet; only the current one is destroyed.
        if (MIDletBridge.getCurrentMIDlet() == midlet) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        // The pressed key may end the MIDlet and leave no display, so the release is sent only if
        // one remains.
        if (display() != null) display().keyReleased(keyCode);
        // Gives the MIDlet time to handle one key before the next.
        Thread.sleep(40);
    }

    public void press(int keyCode, int times) throws Exception {
        // Zero or negative times press nothing.
        for (int i = 0; i < times; i++) press(keyCode);
    }

    /** hands a command of the MIDlet to the current screen, as the host does for a phone that shows commands */
    public void command(String name) throws Exception {
        display().commandAction((Command) get(type("fentelin.CommonMidlet"), name), display().getCurrent());
    }

    /** reads a path of fields from the MIDlet, such as "levelManager.gameScreen.board" */
    public Object get(String path) throws Exception {
        return get(midlet, path);
    }

    /** reads a path of fields from an object, or from the static fields of a class */
    public static Object get(Object from, String path) throws Exception {
        Object o = from;
        for (String name : path.split("\\.")) {
            // A null partway along the path yields null instead of throwing.
            if (o == null) return null;
            boolean isStatic = o instanceof Class;
            // A Class stands for its static fields.
            o = field(isStatic ? (Class) o : o.getClass(), name).get(isStatic ? null : o);
        }
        return o;
    }

    public static void set(Object on, String name, Object value) throws Exception {
        boolean isStatic = on instanceof Class;
        field(isStatic ? (Class) on : on.getClass(), name).set(isStatic ? null : on, value);
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        // Superclasses are searched too, so inherited private fields are found.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** a class of the MIDlet, as its own class loader has it */
    public Class type(String name) throws Exception {
        // Loading through the MIDlet's loader gives the classes whose statics the running game
        // uses.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    public Object util(String name) throws Exception {
        return get(type("unnamed.GameUtil"), name);
    }

    /** the string of the current language */
    public String string(int index) throws Exception {
        return ((String[]) util("strings"))[index];
    }

    public int progress() throws Exception {
        return ((int[]) util("levelProgress"))[3];
    }

    /** the screen the canvas shows */
    public Object screen() throws Exception {
        return get(type("fentelin.CommonMidlet"), "canvas.screen");
    }

    public boolean showing(String className) throws Exception {
        // Only classes of the unnamed package match.
        return screen().getClass().getName().equals("unnamed." + className);
    }

    /** the lines of the menu or popup on screen */
    public Vector lines() throws Exception {
        return (Vector) get(screen(), "lines");
    }

    public Object game() throws Exception {
        return get("levelManager.gameScreen");
    }

    public Object board() throws Exception {
        return get("levelManager.gameScreen.board");
    }

    /** the screen as the canvas paints it, one int per pixel */
    public int[] paint() throws Exception {
        // Pixel (x, y) lands at y * 176 + x of the returned array.
        Image image = Image.createImage(176, 220);
        Object canvas = get(type("fentelin.CommonMidlet"), "canvas");
        type("unnamed.BaseCanvas").getMethod("paint", Graphics.class).invoke(canvas, image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    /** the first record of a record store */
    public static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        // With a null filter and comparator, this is the first record in enumeration order.
        byte[] data = rs.enumerateRecords(null, null, false).nextRecord();
        rs.closeRecordStore();
        return data;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** waits out the logo and title and chooses English in the language menu of a first start */
    public void toMainMenu() throws Exception {
        // The title "lang" tells the language menu apart from other menus.
        waitFor("the language menu", () -> showing("MenuScreen") && "lang".equals(get("menu.title")));
        // Fire takes the first entry, English.
        press(FIRE);
        waitFor("the main menu", () -> lines().contains("Options"));
    }

    public void toLevelMenu() throws Exception {
        toMainMenu();
        // Fire takes the first entry, Light Up.
        press(FIRE);
        waitFor("the level menu", () -> lines().contains("New game"));
    }

    /** chooses an entry of the menu on screen by its text */
    public void choose(String entry) throws Exception {
        int index = lines().indexOf(entry);
        if (index < 0) throw new AssertionError(entry + " is not in " + lines());
        // Only moves down: an entry above the selection gets no presses, and the selected entry is
        // taken instead.
        press(DOWN, index - (Integer) get(screen(), "selected"));
        press(FIRE);
    }

    /** starts a new game from the first start, up to the board of level 1 */
    public void newGame() throws Exception {
        toLevelMenu();
        choose("New game");
        toBoard(1);
    }

    /** waits for the level popup, then for the board of that level */
    public void toBoard(int level) throws Exception {
        waitFor("the popup of level " + level, () -> showing("MessagePopup") && lines().contains("LEVEL " + level));
        // Showing the board alone is not enough; the game must also be running.
        waitFor("the board", () -> showing("BoardCanvas") && Boolean.TRUE.equals(get(game(), "running")));
    }
}
