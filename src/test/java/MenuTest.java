/*
 * Drives the running MIDlet through Phone. It presses keys, waits for the expected screen, then
 * checks menu fields, the music and effects flags, and the record stores the MIDlet writes. Each
 * test starts from Phone.fresh() with the music prompt answered no. The restore test relaunches
 * with Phone.launch() to keep what its first run saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2 and 10 to 14: the main menu and the screens it opens, suspend and resume. */
public class MenuTest {

    private static final int UP = Phone.UP, DOWN = Phone.DOWN, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT,
            FIRE = Phone.FIRE;

    @Test
    public void arrowsClampAndFireOpensTheHighlightedItem() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        // Without a game to continue, row 0 holds items 1 and 2 only.
        assertEquals(1, m.menuCanvasHolder.firstItem);
        phone.press(UP, RIGHT, RIGHT, RIGHT, FIRE);
        phone.waitForScreen(m.scoreCanvas);
        phone.press(FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        // Row 2 holds items 6 and 7; DOWN stops at row 2.
        phone.press(DOWN, DOWN, DOWN, RIGHT, RIGHT, FIRE);
        phone.waitForScreen(m.settingsCanvas);
        phone.press(FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        phone.press(LEFT, LEFT, FIRE);
        phone.waitForScreen(m.optionsCanvas);
        phone.press(FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        phone.press(UP, FIRE);
        phone.waitForScreen(m.helpCanvas);
        phone.press(FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        phone.press(RIGHT, FIRE);
        phone.waitForScreen(m.aboutCanvas);
        phone.press(FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        // UP stops at row 0, LEFT at column 0: item 1, a new game, not item 0.
        GameState before = m.gameCanvas;
        phone.press(UP, UP, LEFT, LEFT, FIRE);
        phone.waitFor("a new game", () -> phone.shown() == m.gameCanvas && m.gameCanvas != before);
        phone.close();
    }

    @Test
    public void helpScrollsWithinItsLinesAndReturnsToTheMenuItLeft() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        phone.newGame();
        phone.leaveGame();
        assertEquals(0, m.menuCanvasHolder.firstItem);

        phone.openMenuItem(3);
        phone.waitForScreen(m.helpCanvas);
        // lineCount and visibleLines are private and read by reflection; lineCount DOWN presses
        // are enough to reach the bottom from the top.
        int lines = (Integer) Phone.field(m.helpCanvas, "lineCount");
        for (int i = 0; i < lines; i++) {
            phone.press(DOWN);
        }
        int last = lines - (Integer) Phone.field(m.helpCanvas, "visibleLines");
        assertEquals("stops at the last line", last, Phone.field(m.helpCanvas, "scrollOffset"));
        for (int i = 0; i < lines; i++) {
            phone.press(UP);
        }
        assertEquals("stops at the first line", 0, Phone.field(m.helpCanvas, "scrollOffset"));

        phone.press(FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        assertEquals("continue still shows", 0, m.menuCanvasHolder.firstItem);
        phone.close();
    }

    @Test
    public void anyKeyLeavesAbout() {
        Phone phone = Phone.atMenu(Phone.fresh());
        phone.openMenuItem(4);
        phone.waitForScreen(phone.midlet.aboutCanvas);
        phone.press('5');
        phone.waitForScreen(phone.midlet.menuCanvasHolder);
        phone.close();
    }

    @Test
    public void settingsFireAppliesBothAndSoft1TheMusicOnly() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        // Answering the prompt with '#' leaves music off, while effects start on.
        assertFalse(m.muzikdurumu);
        assertTrue(m.efektdurumu);
        phone.openMenuItem(7);
        phone.waitForScreen(m.settingsCanvas);
        // RIGHT turns music on, DOWN moves to the effects row and RIGHT turns effects off; FIRE
        // then applies both.
        phone.press(RIGHT, DOWN, RIGHT, FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        assertTrue("music on", m.muzikdurumu);
        assertFalse("effects off", m.efektdurumu);

        phone.openMenuItem(7);
        phone.waitForScreen(m.settingsCanvas);
        // Both rows are set back, but SOFT1 applies only the music, so the effects flag stays
        // false.
        phone.press(UP, LEFT, DOWN, LEFT, Phone.SOFT1);
        phone.waitForScreen(m.menuCanvasHolder);
        assertFalse("music off", m.muzikdurumu);
        assertFalse("effects left off", m.efektdurumu);
        phone.close();
    }

    @Test
    public void exitSavesTheRunningGameAndEndsTheMidlet() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        phone.newGame();
        phone.leaveGame();
        phone.openMenuItem(5);
        phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != m);
        assertEquals("1", Phone.record("DurdurulanOyun", 1));
        // Read as level 01, can 100, silah 040, kayitdurum 3 and puan 0000, with two, three,
        // three, one and four digits, the same layout the restore test builds below.
        assertEquals("0110004030000", Phone.record("DurdurmaVerileri", 1));
    }

    @Test
    public void exitAfterTheEndOfAGameSavesNoGame() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        phone.newGame();
        // '#' ends the game onto the score screen; after returning from it no game is left to
        // continue, so exit stores the flag 0.
        phone.press(Phone.POUND);
        phone.waitForScreen(m.optionsCanvas);
        phone.press(FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        phone.openMenuItem(5);
        phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != m);
        assertEquals("no continue at the next launch", "0", Phone.record("DurdurulanOyun", 1));
    }

    @Test
    public void aSuspendedGameIsOfferedAndRestoredOnTheNextLaunch() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        GameState played = phone.newGame();
        phone.playLevelOne();
        // pauseApp is called the way the phone would call it on suspend, and it writes both
        // records.
        MIDletBridge.getMIDletAccess(m).pauseApp();
        assertEquals("1", Phone.record("DurdurulanOyun", 1));
        // Level 2 after level 1, can padded with one zero below 100, silah 40, kayitdurum 3, puan
        // 350.
        String saved = "02" + (played.can < 100 ? "0" : "") + played.can + "040" + "3" + "0350";
        assertEquals(saved, Phone.record("DurdurmaVerileri", 1));
        phone.close();

        Phone next = Phone.atMenu(Phone.launch());
        HeavyForces3D n = next.midlet;
        assertEquals("continue shows", 0, n.menuCanvasHolder.firstItem);
        // The GameState is taken at the menu, so waitForScreen(game) proves continue shows that
        // object rather than a new one.
        GameState game = n.gameCanvas;
        next.openMenuItem(0);
        next.waitForScreen(game);
        next.waitFor("the saved game", () -> game.seviyedurum == 2);
        assertEquals(played.can, game.can);
        assertEquals(40, game.silah);
        assertEquals(3, game.kayitdurum);
        assertEquals(350, game.puan);
        next.close();
    }
}
