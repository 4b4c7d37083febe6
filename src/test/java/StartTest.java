import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the phone starts the MIDlet, the music prompt asks, the main menu follows. */
public class StartTest {

    @Test
    public void musicPromptLeadsToTheMenuWithMusicOnOrOff() {
        Phone phone = Phone.fresh();
        phone.waitForScreen(phone.midlet.titleCanvas);
        phone.press(Phone.SOFT1);
        phone.waitForScreen(phone.midlet.menuCanvasHolder);
        assertTrue(phone.midlet.muzikdurumu);
        phone.close();

        phone = Phone.launch();
        phone.waitForScreen(phone.midlet.titleCanvas);
        phone.press(Phone.POUND);
        phone.waitForScreen(phone.midlet.menuCanvasHolder);
        assertFalse(phone.midlet.muzikdurumu);
        phone.close();
    }
}
