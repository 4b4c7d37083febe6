import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The phone for the tests: MicroEmulator starts the MIDlet as a phone does (record stores as
 * files under user.home, which the build points into target/) and the tests press its keys.
 */
public class Phone {

    /**
     * '*' and '#' are sent as their character codes, 42 and 35. SOFT2 is -7, the code
     * OptionsCanvas falls back on.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7,
            STAR = 42, POUND = 35;

    final HeavyForces3D midlet;
    final DisplayAccess keys;

    private Phone() {
        midlet = (HeavyForces3D) MIDletBridge.getCurrentMIDlet();
        keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** A phone with no record stores yet. */
    static Phone fresh() {
        // The record stores live as files in this directory, so deleting it starts from none.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return launch();
    }

    /** Starts the game again over the record stores the last run left. */
    static Phone launch() {
        // "--rms file" keeps the record stores between launches on a 128 x 160 screen.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file",
                "--resizableDevice", "128", "160", "HeavyForces3D"});
        return new Phone();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    Displayable shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases each key, each handled and painted before the next. */
    void press(int... codes) {
        for (int code : codes) {
            keys.keyPressed(code);
            keys.keyReleased(code);
            settle();
        }
    }

    /** Waits until the screen has handled what is queued and painted what that asked for. */
    void settle() {
        // The second round catches what the first round's handling queued. Both stop early once
        // the MIDlet has ended.
        for (int round = 0; round < 2 && MIDletBridge.getCurrentMIDlet() == midlet; round++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(done::countDown);
            try {
                // An ended MIDlet handles nothing more.
                while (!done.await(10, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == midlet) {
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void waitFor(String what, BooleanSupplier state) {
        // A 30-second limit, so a state that never comes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!state.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited 30 s for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The screen has also painted what the change asked for.
        settle();
    }

    void waitForScreen(Displayable screen) {
        waitFor(screen.getClass().getName(), () -> shown() == screen);
    }

    /** From the main menu as the music prompt leaves it, opens item 0..7 with the arrows. */
    void openMenuItem(int item) {
        ImageUtil menu = midlet.menuCanvasHolder;
        // From any item, two UPs and three LEFTs reach row 0, column 0.
        press(UP, UP, LEFT, LEFT, LEFT);
        // item = selectedIndex + row * 3 + column, where selectedIndex is firstItem on row 0
        int column = item < 3 ? item - menu.firstItem : item % 3;
        // item / 3 rows down: item 7 is row 2, column 1.
        for (int i = 0; i < item / 3; i++) {
            press(DOWN);
        }
        for (int i = 0; i < column; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Starts the game and answers the music prompt with no: the main menu shows. */
    static Phone atMenu(Phone phone) {
        phone.waitForScreen(phone.midlet.titleCanvas);
        // '#' answers the music prompt with no.
        phone.press(POUND);
        phone.waitForScreen(phone.midlet.menuCanvasHolder);
        return phone;
    }

    /** Menu item 1: a new game, shown and running. */
    GameState newGame() {
        GameState before = midlet.gameCanvas;
        openMenuItem(1);
        // A new GameState, with its thread started and loading finished.
        waitFor("a new game", () -> shown() == midlet.gameCanvas && midlet.gameCanvas != before
                && midlet.gameCanvas.gameThread != null && !midlet.gameCanvas.loading);
        return midlet.gameCanvas;
    }

    /** '*' in the game: back to the menu, which then offers to continue. */
    void leaveGame() {
        press(STAR);
        waitForScreen(midlet.menuCanvasHolder);
    }

    /** Plays level 1 through: UP held walks onto the key box and the exit straight ahead. */
    void playLevelOne() {
        GameState game = midlet.gameCanvas;
        // Held, not pressed and released: walking goes on until level 2 is reached.
        keys.keyPressed(UP);
        waitFor("level 2", () -> game.seviyedurum == 2);
        keys.keyReleased(UP);
    }

    /** A field a screen keeps to itself, read as the player sees it drawn. */
    static Object field(Object screen, String name) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            // The fields read here are private.
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Record i (from 1) of a record store, or null when there is none. */
    static String record(String store, int i) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                byte[] b = rs.getRecord(i);
                return new String(b, 0, b.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Both a missing store and a missing record give null.
            return null;
        }
    }

    /** Writes the records of a record store, replacing what it held. */
    static void writeRecords(String store, String... records) {
        try {
            try {
                // A new store numbers the records 1, 2, ... in the order given.
                RecordStore.deleteRecordStore(store);
            } catch (Exception none) {
            }
            RecordStore rs = RecordStore.openRecordStore(store, true);
            for (String r : records) {
                rs.addRecord(r.getBytes(), 0, r.length());
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Ends this run: a game still on screen is hidden, which stops its loop. */
    void close() {
        // Showing the menu hides the game screen, which stops its loop.
        Display.getDisplay(midlet).setCurrent(midlet.menuCanvasHolder);
        settle();
    }
}
