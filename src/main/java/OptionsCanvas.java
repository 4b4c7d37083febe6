import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Local score screen: the five best scores of this phone, best first, from the "Skorlar" record
 * store. Each record is a 3-character code and a 4-digit score stored as 1000 + points, "   0000"
 * for an empty place. A finished game joins the list through prepare(); FIRE returns to the menu
 * and the right softkey or '#' opens the upload screen.
 */
public final class OptionsCanvas extends Canvas {

    // device screen dimensions
    private int width, height;
    // images
    private Image backgroundImage, bottomImage, weaponImage, fontImage;
    // font sprite sheet: one row of 8x8 cells in the order of charset
    private int charWidth, charHeight, charsPerRow;
    /**
     * One entry per sprite cell: a character's index here is its cell on the font sheet.
     */
    private String charset;

    /**
     * Both arrays hold exactly five places, one per record; paint and prepare index them 0..4.
     */
    private String title = "MY SCORES", displayLines[] = new String[5];
    private String[] records = new String[5];
    public RecordStore scoreStore;
    private Display display;
    // the menu's firstItem to restore on the way back
    public int returnMode;
    // makes the next paint read the records and load the images again
    public boolean needsLoad;
    /**
     * Set just before this screen hands over, so the hideNotify that follows keeps the music
     * playing.
     */
    private boolean exiting;
    /**
     * Found by findSoftKeyCode each time resetState runs.
     */
    private int softKeyCode;
    public HeavyForces3D game = null;

    public OptionsCanvas(HeavyForces3D someGame) {
        game = someGame;
        // Taken once, when this screen is built; prepare replaces it with 1.
        returnMode = game.menuCanvasHolder.firstItem;
        charset = "!.,:0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        charWidth = 8;
        charHeight = charWidth;
        // Equals charset.length() (41), so the sheet is one row and every found character has row
        // 0.
        charsPerRow = 41;
    }

/* ************************************************************************* */
    public final void resetState() {
        // The upload key must be known before any key press arrives.
        findSoftKeyCode();
        exiting = false;
        needsLoad = true;
        repaint();
    }

    /**
     * A game has ended: its finalScore, coded with the level reached ("003"), takes its place
     * among the five best when it beats the lowest of them, which drops out.
     */
    public final void prepare() {
        // Sets needsLoad, so the next paint reads the records written below.
        resetState();
        // That game is over, so the menu comes back without "continue".
        returnMode = 1;
        // Also creates the store with five empty places, so the store can be opened without create
        // below.
        readRecords();
        // The level padded to three digits: level 3 gives "003", level 12 gives "012".
        String code = "00" + game.gameCanvas.seviyedurum;
        String entry = code.substring(code.length() - 3) + game.gameCanvas.finalScore;
        for (int place = 0; place < 5; place++) {
            // Compared with the stored four digits as they stand, so finalScore is on the same
            // 1000 + points scale. The test is strict, so a tie leaves the older entry in front
            // and the list stays best first.
            if (game.gameCanvas.finalScore > Integer.parseInt(records[place].substring(3, 7))) {
                // Shift the lower places down one; the fifth drops out.
                for (int i = 4; i > place; i--) {
                    records[i] = records[i - 1];
                }
                records[place] = entry;
                try {
                    scoreStore = RecordStore.openRecordStore("Skorlar", false);
                    for (int i = 0; i < 5; i++) {
                        byte[] b = records[i].getBytes();
                        // Record IDs are 1..5, as readRecords adds them to a new store.
                        scoreStore.setRecord(i + 1, b, 0, b.length);
                    }
                    scoreStore.closeRecordStore();
                } catch (RecordStoreException rse) {
                    System.out.println("error6:" + rse);
                }
                // A score takes only the first place it beats.
                break;
            }
        }
    }

    // Reads the five records, creating the store with five empty places when it is missing.
    private void readRecords() {
        try {
            // Opening without create only probes: a failure here means the store is missing.
            scoreStore = RecordStore.openRecordStore("Skorlar", false);
            scoreStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            try {
                scoreStore = RecordStore.openRecordStore("Skorlar", true);
                for (int i = 0; i < 5; i++) {
                    // Three spaces as the code and 0000 as the score, so any finalScore above 0
                    // beats an empty place.
                    byte[] b = "   0000".getBytes();
                    scoreStore.addRecord(b, 0, b.length);
                }
                scoreStore.closeRecordStore();
            } catch (RecordStoreException rse2) {
            }
        }
        try {
            scoreStore = RecordStore.openRecordStore("Skorlar", false);
            for (int i = 0; i < 5; i++) {
                // Assumes IDs 1..5; any failure leaves the earlier records[] contents in place.
                byte[] raw = scoreStore.getRecord(i + 1);
                records[i] = new String(raw, 0, raw.length);
            }
            scoreStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println("error5:" + rse);
        }
    }

/* ************************************************************************* */

    public final void paint(Graphics g) {
        width = getWidth();
        height = getHeight();

        if (needsLoad) {
            readRecords();
            for (int i = 0; i < 5; i++) {
                // Four digits after removing the 1000 offset, as the hall of fame shows them:
                // 1350 shows "0350", an empty place "0000".
                int points = Integer.parseInt(records[i].substring(3, 7)) - 1000;
                // An empty place parses as 0 - 1000 = -1000, shown as 0.
                if (points < 0) {
                    points = 0;
                }
                displayLines[i] = records[i].substring(0, 3) + "." + ("" + (10000 + points)).substring(1);
            }
            try {
                backgroundImage = Image.createImage("/resimler/arkaplan.png");
                bottomImage = Image.createImage("/resimler/altcubuk2.png");
                weaponImage = Image.createImage("/resimler/silahnamlusu.png");
                fontImage = Image.createImage("/resimler/font1.png");
            } catch (IOException e) {
                Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
                alert.setTimeout(Alert.FOREVER);
                display = Display.getDisplay(game);
                display.setCurrent(alert);
                return;
            }
            // The bar is stretched to the screen width and keeps its own height.
            bottomImage = ImageUtil.scaleImage(bottomImage, width, bottomImage.getHeight());
            needsLoad = false;
        }

        // The + 1 covers the part tile at the right and bottom edges.
        for (int i = 0; i < (width / backgroundImage.getWidth()) + 1; i++) {
            for (int v = 0; v < (height / backgroundImage.getHeight()) + 1; v++) {
                g.drawImage(backgroundImage, i * backgroundImage.getWidth(), v * backgroundImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }
        g.drawImage(bottomImage, 0, height, Graphics.LEFT | Graphics.BOTTOM);
        // The weapon sits on top of the bar at the right edge.
        g.drawImage(weaponImage, width, height - bottomImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        g.setColor(0, 0, 0);
        // The black panel is inset 5 pixels and ends 20 pixels above the bottom, where the bar and
        // softkey label show.
        g.fillRect(5, 5, width - 10, height - 25);
        g.setColor(96, 96, 96);
        g.drawRect(5, 5, width - 10, height - 25);

        // Centred in 8-pixel cells: "MY SCORES" is 72 pixels wide, so it starts at x 28 on a
        // 128-pixel screen.
        drawText(g, title, (width - (title.length() * charWidth)) / 2, 10);
        // Rows are charHeight + 4 = 12 pixels apart, starting at y 30.
        for (int h = 0; h < 5; ++h) {
            drawText(g, displayLines[h], 10, 30 + (h * (charHeight + 4)));
        }
        g.setColor(255, 255, 255);
        // softkeys
        g.drawString("Upload", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    // Draws text cell by cell from the font sheet; lower case is upper-cased before lookup.
    private void drawText(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            int charIndex = charset.indexOf(text.substring(i, i + 1).toUpperCase());
            // Column of the cell: 'A' is index 15, so its cell starts at x 120 on the sheet.
            int xx = charIndex % charsPerRow;
            int yy = charIndex / charsPerRow;
            g.drawRegion(fontImage, xx * charWidth, yy * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, x + (i * charWidth), y, Graphics.LEFT | Graphics.TOP);
        }
    }

/* ************************************************************************* */

    public final void keyPressed(int keyCode) {
        // '#' opens the upload screen too, for phones whose right softkey code was not found.
        if (keyCode == softKeyCode || keyCode == KEY_POUND) {
            // open the upload screen; exiting keeps the music playing
            exiting = true;
            game.uploadCanvas.resetState();
            game.uploadCanvas.setFullScreenMode(true);
            Display.getDisplay(game).setCurrent(game.uploadCanvas);
            // The upload screen gets the same menu item to return to.
            game.uploadCanvas.returnMode = returnMode;
        } else if (getGameAction(keyCode) == FIRE) {
            exiting = true;
            game.menuCanvasHolder.active = true;
            game.menuCanvasHolder.resetState();
            game.menuCanvasHolder.setFullScreenMode(true);
            Display.getDisplay(game).setCurrent(game.menuCanvasHolder);
            // After a finished game returnMode is 1, so the menu shows without "continue".
            game.menuCanvasHolder.firstItem = returnMode;
            game.menuCanvasHolder.selectedIndex = returnMode;
            // Images are released on leaving; needsLoad makes the next paint load them again.
            backgroundImage = null;
            bottomImage = null;
            weaponImage = null;
            fontImage = null;
            needsLoad = true;
        }
    }

    /**
     * Scans codes -127..126. getKeyName throws for codes the phone does not have, so those are
     * skipped.
     */
    private void findSoftKeyCode() {
        // -7 unless a key name matches: the last key whose name contains "SOFT" and "2" but no
        // "1" wins.
        softKeyCode = -7;
        for (int i = -127; i < 127; i++) {
            boolean ok = true;
            try {
                getKeyName(i);
            } catch (Exception e) {
                ok = false;
            }
            // "SOFT" is matched in any case, "1" and "2" only as digits.
            if (ok && getKeyName(i).toUpperCase().indexOf("SOFT") >= 0
                    && getKeyName(i).indexOf("1") < 0 && getKeyName(i).indexOf("2") >= 0) {
                softKeyCode = i;
            }
        }
    }

/* ************************************************************************* */

    public final void showNotify() {
        // Images were dropped on leaving, so the next paint has to load them again.
        needsLoad = true;
        if (game.muzikdurumu) {
            try {
                // -1 loops the music until it is stopped.
                game.musicPlayer.setLoopCount(-1);
                game.musicPlayer.start();
            } catch (Exception e) {
            }
        }
        repaint();
    }

    public final void hideNotify() {
        // Leaving through FIRE or the upload key keeps the music playing.
        if (game.muzikdurumu && !exiting) {
            try {
                game.musicPlayer.stop();
            } catch (Exception e) {
            }
        }
        // Cleared so that a later hide, not caused by leaving through a key, stops the music.
        exiting = false;
    }
}
