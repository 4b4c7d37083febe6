import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Jobs 4 and 5: playing a level through, leaving for the menu and going on. */
public class PlayTest {

    @Test
    public void walkingUpTakesTheKeyAndTheExitThenTheGameGoesOnFromTheMenu() {
        Phone phone = Phone.atMenu(Phone.fresh());
        GameState game = phone.newGame();
        assertEquals(1, game.seviyedurum);

        // Level 1's key box and exit station lie straight up from the start.
        phone.keys.keyPressed(Phone.UP);
        phone.waitFor("level 2", () -> game.seviyedurum == 2);
        phone.keys.keyReleased(Phone.UP);
        assertEquals(350, game.puan);

        phone.leaveGame();
        assertEquals("continue shows", 0, phone.midlet.menuCanvasHolder.firstItem);
        phone.openMenuItem(0);
        phone.waitForScreen(game);
        assertSame(game, phone.midlet.gameCanvas);
        phone.waitFor("the game running", () -> game.gameThread != null && game.gameThread.isAlive() && !game.loading);
        assertEquals(2, game.seviyedurum);
        assertEquals(350, game.puan);
        phone.close();
    }
}
