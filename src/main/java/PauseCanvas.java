import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * New game (menu item 1): shown by the menu, start() puts a fresh game at level 1 in
 * midlet.gameCanvas and hands over to it.
 */
public final class PauseCanvas extends Canvas {

    public HeavyForces3D game = null;
    // Set by the menu that shows this screen; showNotify then leaves the music as the menu left it.
    public boolean active;
    private boolean exiting;
    private Image backgroundImage;
    private Display display;

    public PauseCanvas(HeavyForces3D someGame) {
        game = someGame;
    }

    public final void start() {
        // GameState sets its level state up only in its constructor, so a fresh game is a new one.
        exiting = true;
        game.gameCanvas = new GameState(game);
        game.gameCanvas.setFullScreenMode(true);
        Display.getDisplay(game).setCurrent(game.gameCanvas);
        game.gameCanvas.start();
        // A later showing that the menu does not announce starts the music itself.
        active = false;
    }

    public final void paint(Graphics g) {
        try {
            // Loaded on every paint and dropped afterwards, so no image is held while this screen
            // is idle.
            backgroundImage = Image.createImage("/resimler/arkaplan.png");
        } catch (IOException io) {
            Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
            alert.setTimeout(Alert.FOREVER);
            display = Display.getDisplay(game);
            display.setCurrent(alert);
            return;
        }
        for (int i = 0; i < (getWidth() / backgroundImage.getWidth()) + 1; i++) {
            for (int v = 0; v < (getHeight() / backgroundImage.getHeight()) + 1; v++) {
                g.drawImage(backgroundImage, i * backgroundImage.getWidth(), v * backgroundImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }
        backgroundImage = null;
    }

    public final void showNotify() {
        if (!active && game.muzikdurumu) {
            try {
                game.musicPlayer.setLoopCount(-1);
                game.musicPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    public final void hideNotify() {
        // Handing over to the game keeps the music playing.
        if (game.muzikdurumu && !exiting) {
            try {
                game.musicPlayer.stop();
            } catch (Exception e) {
            }
        }
        exiting = false;
    }
}
