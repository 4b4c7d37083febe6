/*
 * Drives the game through Phone, starting games and ending them with POUND, which opens the score
 * screen and sets finalScore. leaveGame returns to the menu with the game kept, so menu item 0 can
 * resume the same GameState. The tests check the Skorlar record store, the lines the score screen
 * shows and the menu's firstItem, which is 0 while the continue entry shows and 1 once it is gone.
 * Records are seven characters: a three-character code and a four-digit score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 3, 6 and 7: a new game, the end of a game and the local score list. */
public class ScoresTest {

    @Test
    public void afterAGameEndedANewGameStartsAfresh() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        GameState ended = phone.newGame();
        phone.playLevelOne();
        // Seen from the menu while the game could go on, the score screen would lead back to
        // continue; once the game has ended it must not.
        phone.leaveGame();
        // Menu item 6 opens the score screen. The game kept by leaveGame is resumed through item 0
        // below and only then ended with POUND.
        phone.openMenuItem(6);
        phone.waitForScreen(m.optionsCanvas);
        phone.press(Phone.FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        phone.openMenuItem(0);
        // Continuing gives back the very GameState played before, and the wait lasts until that
        // game has finished loading.
        phone.waitFor("the game going on", () -> phone.shown() == ended && !ended.loading);
        phone.press(Phone.POUND);
        phone.waitForScreen(m.optionsCanvas);
        phone.press(Phone.FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        assertEquals("no continue after the end", 1, m.menuCanvasHolder.firstItem);

        // newGame must carry nothing over from the game ended before; each field checked here is
        // back at its starting value.
        GameState game = phone.newGame();
        assertEquals(1, game.seviyedurum);
        assertEquals(100, game.can);
        assertEquals(40, game.silah);
        assertEquals(3, game.kayitdurum);
        assertEquals(0, game.puan);
        phone.close();
    }

    @Test
    public void theEndOfAGameKeepsTheFiveBestScoresInOrder() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        // The five records are already in order, best first. Level one ends at 1350 with code 002,
        // so 0021350 goes between 1400 and 1300 and the list stays five long, dropping 0011100.
        Phone.writeRecords("Skorlar", "0051500", "0041400", "0031300", "0021200", "0011100");
        phone.newGame();
        phone.playLevelOne();
        phone.press(Phone.POUND);
        phone.waitForScreen(m.optionsCanvas);
        assertEquals(1350, m.gameCanvas.finalScore);
        String[] expected = {"0051500", "0041400", "0021350", "0031300", "0021200"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], Phone.record("Skorlar", i + 1));
        }

        // 1000, lower than all five, changes nothing.
        phone.press(Phone.FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        phone.newGame();
        phone.press(Phone.POUND);
        phone.waitForScreen(m.optionsCanvas);
        // A game ended at once scores 1000, below the lowest kept score of 1200.
        assertEquals(1000, m.gameCanvas.finalScore);
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], Phone.record("Skorlar", i + 1));
        }
        phone.close();
    }

    @Test
    public void theScoreScreenShowsTheListAndLeadsBackOrToTheUpload() {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        // Empty places are three spaces followed by 0000.
        Phone.writeRecords("Skorlar", "0021350", "0011000", "   0000", "   0000", "   0000");
        GameState game = phone.newGame();
        phone.leaveGame();

        phone.openMenuItem(6);
        phone.waitForScreen(m.optionsCanvas);
        // Each record shows as its code, a dot and four digits, so 0021350 becomes 002.0350 and an
        // empty place becomes three spaces and .0000.
        String[] lines = (String[]) Phone.field(m.optionsCanvas, "displayLines");
        assertEquals("002.0350", lines[0]);
        assertEquals("001.0000", lines[1]);
        assertEquals("   .0000", lines[4]);
        phone.press(Phone.FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        // Here firstItem stays 0 because leaveGame kept the game going instead of ending it.
        assertEquals("continue still shows", 0, m.menuCanvasHolder.firstItem);

        phone.openMenuItem(6);
        phone.waitForScreen(m.optionsCanvas);
        // POUND on the score screen opens the upload screen.
        phone.press(Phone.POUND);
        phone.waitForScreen(m.uploadCanvas);
        // Cancelling the upload leads back the same way: continue still shows and goes on.
        phone.press(Phone.POUND);
        phone.waitForScreen(m.optionsCanvas);
        phone.press(Phone.FIRE);
        phone.waitForScreen(m.menuCanvasHolder);
        assertEquals("continue after the upload screen", 0, m.menuCanvasHolder.firstItem);
        phone.openMenuItem(0);
        // The same GameState resumes, so neither the score screen nor the cancelled upload ended
        // the game.
        phone.waitFor("the same game going on", () -> phone.shown() == game && !game.loading);
        phone.close();
    }
}
