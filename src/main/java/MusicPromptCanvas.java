/*
 * Asks at startup whether to play music, drawing a splash screen with "Yes" and "No" over the two
 * soft keys. FIRE, star or the left soft key choose yes; pound or the right soft key choose no.
 * Once a choice is made, the loop music starts if it was accepted and the menu canvas becomes
 * current. Images are reloaded on every paint and dropped after drawing, so the canvas keeps no
 * image between paints.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicPromptCanvas extends Canvas {

    // screen dimensions
    private static int screenWidth, screenHeight;
    // softkey codes
    private int softKey1Code, softKey2Code;
    // images
    private Image introImage;
    private Image backgroundImage;
    private Image weaponImage;
    private Image bottomImage;
    /**
     * choiceMade stays false until a recognised key is pressed, so other keys leave the prompt
     * showing.
     */
    private boolean musicEnabled, choiceMade;
    public Display display;
    public HeavyForces3D game = null;

    public MusicPromptCanvas(HeavyForces3D someGame) {
        game = someGame;
    }

/* ************************************************************************** */
    public final void open() {
        findSoftKeyCodes();
        // Yes is the default until a key says otherwise.
        musicEnabled = true;
        choiceMade = false;
        repaint();

        // force repaint
        serviceRepaints();
    }
/* ************************************************************************** */

    public final void paint(Graphics g) {
        // check screen dimensions
        screenWidth = getWidth();
        screenHeight = getHeight();
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // load the images
        try {
            // Reloaded each paint because the references are set to null once drawn.
            backgroundImage = Image.createImage("/resimler/arkaplan.png");
            introImage = Image.createImage("/resimler/ilkresim.png");
            weaponImage = Image.createImage("/resimler/silahnamlusu.png");
            bottomImage = Image.createImage("/resimler/altcubuk2.png");
        } catch (IOException io) {
            Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
            alert.setTimeout(Alert.FOREVER);
            display = Display.getDisplay(game);
            display.setCurrent(alert);
            return;
        }
        // clear the screen
        g.setColor(118, 118, 118);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Tiles the background with one extra row and column to cover the screen edges.
        for (int i = 0; i < (screenWidth / backgroundImage.getWidth()) + 1; i++) {
            for (int v = 0; v < (screenHeight / backgroundImage.getHeight()) + 1; v++) {
                g.drawImage(backgroundImage, i * backgroundImage.getWidth(), v * backgroundImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }

        backgroundImage = null;
        // Stretched to screen width; its height is reused to place the weapon image, the prompt
        // and the intro image.
        bottomImage = ImageUtil.scaleImage(bottomImage, screenWidth, bottomImage.getHeight());
        g.drawImage(bottomImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(weaponImage, screenWidth, screenHeight - bottomImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        weaponImage = null;
        g.setColor(255, 255, 255);
        // Centers the intro image in the area above the bottom bar, raised by 5 pixels.
        g.drawImage(introImage, screenWidth / 2, (screenHeight - bottomImage.getHeight()) / 2 - 5, Graphics.HCENTER | Graphics.VCENTER);
        introImage = null;
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("Enable Music?", screenWidth / 2, screenHeight - bottomImage.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        // The labels sit under the two soft keys: left is yes, right is no.
        g.drawString("Yes", 2, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("No", screenWidth - 2, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
        bottomImage = null;
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(255, 0, 0);
    }

/* ************************************************************************** */
    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case FIRE:
                musicEnabled = true;
                choiceMade = true;
                break;
        }
        // These checks run after the FIRE case, so a key that matches several sets the value from
        // the last match; pound or the second soft key always ends with no.
        if (keyCode == softKey1Code || keyCode == KEY_STAR) {
            musicEnabled = true;
            choiceMade = true;
        }
        if (keyCode == softKey2Code || keyCode == KEY_POUND) {
            musicEnabled = false;
            choiceMade = true;
        }
        // Only a recognised key leaves the prompt; the menu takes over the display from here.
        if (choiceMade) {
            // start the music
            if (musicEnabled) {
                game.muzikdurumu = true;
                try {
                    game.musicPlayer.setLoopCount(-1);
                    game.musicPlayer.start();
                    game.muzikdurumu = true;
                } catch (Exception e) {
                }
            }
            // go to main menu
            game.menuCanvasHolder.setFullScreenMode(true);
            game.menuCanvasHolder.resetState();
            Display.getDisplay(game).setCurrent(game.menuCanvasHolder);
            game.menuCanvasHolder.active = true;
        }
    }
/* ************************************************************************** */

    private void findSoftKeyCodes() {
        // Fallback codes used when no key name matches.
        softKey1Code = -6;
        softKey2Code = -7;
        // Codes the device cannot name throw and are skipped; among names containing "SOFT", those
        // with "1" set the first key, otherwise those with "2" set the second, and later matches
        // win.
        for (int i = -127; i < 127; i++) {
            boolean ok = true;
            try {
                getKeyName(i);
            } catch (Exception e) {
                ok = false;
            }
            if (ok == true && getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                if (getKeyName(i).indexOf("1") >= 0) {
                    softKey1Code = i;
                } else if (getKeyName(i).indexOf("2") >= 0) {
                    softKey2Code = i;
                }
            }
        }
    }
}
