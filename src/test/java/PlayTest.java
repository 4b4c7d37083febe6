import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        // The key box and the exit together give 350 points.
        assertEquals(350, game.puan);

        phone.leaveGame();
        assertEquals("continue shows", 0, phone.midlet.menuCanvasHolder.firstItem);
        phone.openMenuItem(0);
        phone.waitForScreen(game);
        // "Continue" resumes the same GameState, not a new one.
        assertSame(game, phone.midlet.gameCanvas);
        phone.waitFor("the game running", () -> game.gameThread != null && game.gameThread.isAlive() && !game.loading);
        assertEquals(2, game.seviyedurum);
        assertEquals(350, game.puan);
        phone.close();
    }

    @Test
    public void aFarWallInViewKeepsTheGameRunning() {
        // A game suspended at level 8, as pauseApp leaves it: armor 100, ammo 40, 3 lives.
        Phone phone = Phone.fresh();
        Phone.writeRecords("DurdurulanOyun", "1");
        // Level 08, armor 100, ammo 040, 3 lives, score 0000.
        Phone.writeRecords("DurdurmaVerileri", "0810004030000");
        phone.close();
        phone = Phone.atMenu(Phone.launch());
        GameState game = phone.midlet.gameCanvas;
        phone.openMenuItem(0);
        phone.waitFor("level 8", () -> game.seviyedurum == 8 && !game.loading);
        Thread loop = game.gameThread;

        // Its key box lies six tiles left of the start; from there the wall on the right is 13
        // tiles off, too far for a wall row to be drawn.
        phone.keys.keyPressed(Phone.LEFT);
        // A loop that has died also ends the wait, so the assert below reports it at once.
        phone.waitFor("facing left", () -> heading(game) >= 180 && heading(game) <= 276 || !loop.isAlive());
        phone.keys.keyReleased(Phone.LEFT);
        phone.keys.keyPressed(Phone.UP);
        // The private keys count becomes 1 when the key box is taken.
        phone.waitFor("the key box", () -> (Integer) Phone.field(game, "keys") == 1 || !loop.isAlive());
        phone.keys.keyReleased(Phone.UP);
        phone.keys.keyPressed(Phone.RIGHT);
        phone.waitFor("turned past the right", () -> heading(game) >= 120 && heading(game) < 180 || !loop.isAlive());
        phone.keys.keyReleased(Phone.RIGHT);
        assertTrue("the game goes on", loop.isAlive());
        phone.close();
    }

    private static int heading(GameState game) {
        // heading is private, so it is read through reflection.
        return (Integer) Phone.field(game, "heading");
    }
}
