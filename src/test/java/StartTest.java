import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 1: the phone starts the MIDlet, the music prompt asks, the main menu follows. */
public class StartTest {

    @Test
    public void musicPromptLeadsToTheMenuWithMusicOnOrOff() throws Exception {
        Phone phone = Phone.fresh();
        phone.waitForScreen(phone.midlet.titleCanvas);
        // SOFT1 answers yes to the music prompt.
        phone.press(Phone.SOFT1);
        phone.waitForScreen(phone.midlet.menuCanvasHolder);
        assertTrue(phone.midlet.muzikdurumu);

        // A call pauses the MIDlet and startApp runs again: the prompt asks anew, with a new
        // player, and the one before is let go.
        Player before = phone.midlet.musicPlayer;
        // Lifecycle calls through the bridge, as the phone makes them when a call comes in.
        MIDletAccess phoneSide = MIDletBridge.getMIDletAccess(phone.midlet);
        phoneSide.pauseApp();
        phoneSide.startApp();
        phone.waitForScreen(phone.midlet.titleCanvas);
        // The player from before the pause must be closed, not left alongside the new one.
        assertEquals(Player.CLOSED, before.getState());
        phone.close();

        phone = Phone.launch();
        phone.waitForScreen(phone.midlet.titleCanvas);
        // POUND answers no, so music stays off.
        phone.press(Phone.POUND);
        phone.waitForScreen(phone.midlet.menuCanvasHolder);
        assertFalse(phone.midlet.muzikdurumu);
        phone.close();
    }
}
