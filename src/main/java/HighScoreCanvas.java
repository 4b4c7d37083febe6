/*
 * Shows a five-entry high-score table, drawing its text from a bitmap font sprite sheet. The first
 * paint after open or showNotify reads five records from the "Rekorlar" record store, creating the
 * store with blank entries if it cannot be opened. It splits each record into name, code and score
 * and builds displayLines from them. The pound key or the detected soft key starts one background
 * thread that fetches a score list over HTTP, then a second thread that parses it into the same
 * arrays, writes it back to the store and repaints. FIRE returns to the menu canvas and drops the
 * images. showNotify and hideNotify start and stop the shared music player.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreCanvas extends Canvas {

    // device screen dimensions
    private int width, height;
    // images
    private Image backgroundImage, bottomImage;
    private Image weaponImage;
    private Image fontImage;
    // font sprite sheet cell dimensions
    private int charWidth, charHeight;
    // characters per row in the font sprite sheet
    private int charsPerRow;
    /**
     * Glyphs appear in the sheet in this order, so a character's index here picks its cell; the
     * string has 41 characters, matching charsPerRow, so every glyph sits on row 0.
     */
    private String charset;

    /* graphics */
    private String title = "HALL OF FAME", displayLines[] = new String[5];
    /* others */
    public RecordStore recordStore;
    /**
     * responseText holds the last HTTP body read in full and is shared between the download thread
     * and the parse thread.
     */
    private String recordText, responseText;
    private Display display;
    private String[] names, codes, scores;
    private int[] scoreValues;
    /**
     * needsLoad makes the next paint reload records and images; exiting tells hideNotify the
     * canvas is being left for the menu, so the music keeps playing.
     */
    private boolean needsLoad, exiting;
    /**
     * Key code of the soft key labelled "Download", found by findSoftKeyCode on each open.
     */
    private int softKeyCode;
    /**
     * Menu index restored as both firstItem and selectedIndex when FIRE leaves this screen.
     */
    public int returnMode;
    /**
     * While true, showNotify neither sets needsLoad nor restarts music; a completed load sets it
     * back to false.
     */
    public boolean paused;
    public HeavyForces3D game = null;

    public HighScoreCanvas(HeavyForces3D someGame) {
        game = someGame;
        responseText = null;
        names = new String[5];
        codes = new String[5];
        scores = new String[5];
        scoreValues = new int[5];
        // Taken from the menu at construction, so leaving returns the menu to the item it showed
        // then.
        returnMode = game.menuCanvasHolder.firstItem;
        paused = false;
        charset = "!.,:0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        charWidth = 8;
        charHeight = charWidth;
        charsPerRow = 41;
    }

/* ************************************************************************* */
    public final void open() {
        // Rescanned on every open so the soft key matches the current device key names.
        findSoftKeyCode();
        exiting = false;
        // Records and images load lazily in paint rather than here.
        needsLoad = true;
        repaint();
    }
/* ************************************************************************* */

    public final void paint(Graphics g) {
        width = getWidth();
        height = getHeight();
        int boxWidth = width - 10;
        int boxHeight = height - 25;

        // Loading runs only once per needsLoad cycle; later paints reuse displayLines and the
        // cached images.
        if (needsLoad) {
            try {
                // With createIfNecessary false this throws when the store is missing, and the
                // catch below then creates it.
                recordStore = RecordStore.openRecordStore("Rekorlar", false);
                // if the above call does not throw an exception,
                // read the first record's contents
                byte[] raw = recordStore.getRecord(1);
                // Only probes that record 1 can be read; the loop below reads all five again.
                recordText = new String(raw, 0, raw.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException rse) {
                try {
                    // create the record store when it doesn't exist
                    recordStore = RecordStore.openRecordStore("Rekorlar", true);
                    // A new store numbers its records from 1, so these five blanks become ids 1 to
                    // 5, which the read loop and setRecord rely on.
                    for (int i = 0; i < 5; i++) {
                        String text = "           0000";
                        byte[] b = text.getBytes();
                        recordStore.addRecord(b, 0, b.length);
                    }
                    recordStore.closeRecordStore();
                } catch (RecordStoreException rse2) {
                }
            }

            try {
                recordStore = RecordStore.openRecordStore("Rekorlar", false);
                for (int i = 0; i < 5; ++i) {
                    byte[] raw = recordStore.getRecord(i + 1);
                    recordText = new String(raw, 0, raw.length);
                    // Short records are blanked so the fixed substrings below stay in range.
                    if (recordText.length() < 15) {
                        recordText = "           0000";
                    }
                    // A stored score of "0000" marks an empty slot, and the whole record is reset
                    // to the blank form.
                    if (recordText.substring(recordText.length() - 4, recordText.length()).equals("0000")) {
                        recordText = "           0000";
                    }
                    // Fixed layout of 8 name characters, 3 code characters and 4 score digits;
                    // "PLAYER01ABC1250" gives name "PLAYER01", code "ABC" and score 1250 - 1000 =
                    // 250.
                    names[i] = recordText.substring(0, 8);
                    codes[i] = recordText.substring(8, 11);
                    // stored scores are offset by 1000
                    int score = Integer.parseInt(recordText.substring(11, 15));
                    String infos = "" + (score - 1000);
                    // Pads to four digits: 250 gives "0250", 5 gives "0005". A blank record parses
                    // to 0, and 0 - 1000 is not above 0, so it shows "0000".
                    if (score - 1000 < 1000) {
                        infos = "0" + (score - 1000);
                    }
                    if (score - 1000 < 100) {
                        infos = "00" + (score - 1000);
                    }
                    if (score - 1000 < 10) {
                        infos = "000" + (score - 1000);
                    }
                    if (score - 1000 <= 0) {
                        infos = "0000";
                    }
                    scoreValues[i] = score - 1000;
                    // The name and padded score are joined by a dot, e.g. "PLAYER01.0250"; the
                    // code is kept in codes but not shown.
                    displayLines[i] = "" + recordText.substring(0, 8) + "." + infos;
                }

                recordStore.closeRecordStore();
            } catch (RecordStoreException rse) {
                System.out.println("error3:" + rse);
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
            // The bottom bar is stretched to the screen width and keeps its own height.
            bottomImage = ImageUtil.scaleImage(bottomImage, width, bottomImage.getHeight());
            paused = false;
            needsLoad = false;
        }

        // The +1 adds one more row and column so partly covered edges are filled; a 176-pixel
        // width with 50-pixel tiles draws 4 columns.
        for (int i = 0; i < (width / backgroundImage.getWidth()) + 1; i++) {
            for (int v = 0; v < (height / backgroundImage.getHeight()) + 1; v++) {
                g.drawImage(backgroundImage, i * backgroundImage.getWidth(), v * backgroundImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }

        // Anchored by its bottom edge to the screen bottom; the weapon image then sits on top of
        // the bar at the right edge.
        g.drawImage(bottomImage, 0, height, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(weaponImage, width, height - bottomImage.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        g.fillRect(5, 5, boxWidth, boxHeight);
        g.setColor(96, 96, 96);
        g.drawRect(5, 5, boxWidth, boxHeight);
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(192, 192, 192);
        int offset = 5;
        // Centers the title with fixed 8-pixel glyphs: 12 characters are 96 pixels wide, so on a
        // 176-pixel screen it starts at x = 40.
        int x = (width - (title.length() * charWidth)) / 2, gx = 0, gy = 0;

        for (int i = 0; i < title.length(); i++) {
            int charIndex = charset.indexOf(title.substring(i, i + 1).toUpperCase());
            // Index to cell: 'A' is index 15, so its glyph is taken from x = 120, y = 0 of the
            // sheet.
            int xx = charIndex % charsPerRow;
            int yy = charIndex / charsPerRow;
            g.drawRegion(fontImage, xx * charWidth, yy * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, x + (i * charWidth), offset + 5, Graphics.LEFT | Graphics.TOP);
        }

        gx = 10;
        gy = 30;

        // Rows start at (10, 30) and are spaced charHeight + 4 = 12 pixels apart.
        for (int h = 0; h < 5; ++h) {
            for (int r = 0; r < displayLines[h].length(); r++) {
                int charIndex = charset.indexOf(displayLines[h].substring(r, r + 1).toUpperCase());
                int xx = charIndex % charsPerRow;
                int yy = charIndex / charsPerRow;
                g.drawRegion(fontImage, xx * charWidth, yy * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, gx + (r * charWidth), gy + (h * (charHeight + 4)), Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setColor(255, 255, 255);
        // softkeys
        g.drawString("Download", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

/* ************************************************************************* */

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);

        // Checked before the game action, so a key that is also FIRE both starts a download and
        // leaves the screen; any exception from starting the thread is dropped.
        if (keyCode == softKeyCode || keyCode == KEY_POUND) {
            try {
                startDownloadThread();
            } catch (Exception e) {
            }
        }

        switch (gameAction) {
            case FIRE:
                // Set before setCurrent so the hideNotify that follows does not stop the music.
                exiting = true;
                game.menuCanvasHolder.resetState();
                game.menuCanvasHolder.setFullScreenMode(true);
                Display.getDisplay(game).setCurrent(game.menuCanvasHolder);
                game.menuCanvasHolder.firstItem = returnMode;
                game.menuCanvasHolder.selectedIndex = returnMode;
                game.menuCanvasHolder.active = true;
                // Images are released when leaving, and needsLoad makes the next paint reload
                // them.
                backgroundImage = null;
                bottomImage = null;
                weaponImage = null;
                fontImage = null;
                needsLoad = true;
                break;
        }
    }

/* ************************************************************************* */

    private void startDownloadThread() {
        // Runs off the event thread so the blocking network read does not stall key handling.
        Runnable runnable = new Runnable() {

            public void run() {
                try {
                    downloadRecords();
                } catch (Exception e) {
                }
                // Runs whether or not downloadRecords threw, on the last answer read in full;
                // there is none until a download has succeeded.
                if (responseText != null) {
                    parseAndSaveRecords();
                }
            }
        };
        Thread thr = new Thread(runnable, "Timer");
        thr.start();
    }

/* ************************************************************************* */

    private void downloadRecords() throws IOException {
        HttpConnection http = null;
        InputStream iStrm = null;
        // Each byte is appended as one char, so the body is taken as single-byte text.
        StringBuffer sb = new StringBuffer();
        String url = "http://www.highscores.example/products/hf3d/getrecords.php";
        try {
            http = (HttpConnection) Connector.open(url);
            http.setRequestMethod(HttpConnection.GET);
            http.setRequestProperty("User-Agent", "CDmg Profile/MIDP-2.0 Configuration/CLDC-1.1");
            iStrm = http.openInputStream();
            // read response
            int ch;
            while ((ch = iStrm.read()) != -1) {
                sb.append((char) ch);
            }
            // Assigned only after the stream reaches its end; a failed read keeps the earlier
            // answer and the exception is dropped.
            responseText = sb.toString();
        } catch (Exception e) {
        } finally {
            // Stream and connection are closed whether or not the read succeeded.
            if (iStrm != null) {
                iStrm.close();
            }
            if (http != null) {
                http.close();
            }
        }
    }

/* ************************************************************************* */

    private void parseAndSaveRecords() {
        Runnable runnable = new Runnable() {

            public void run() {
                // Each parse consumes its own copy, so a second download cannot change or use up
                // the answer under it.
                String response = responseText;
                // each entry has the form name|code|score=
                for (int i = 0; i < 5; ++i) {
                    // Each of five entries is cut at its "=", then split at the two "|":
                    // "AAA|XYZ|1250=" gives name "AAA", code "XYZ" and score "1250", shown as
                    // "AAA.0250".
                    String subString = response.substring(0, response.indexOf("="));
                    response = response.substring(response.indexOf("=") + 1, response.length());
                    names[i] = subString.substring(0, subString.indexOf("|"));
                    subString = subString.substring(subString.indexOf("|") + 1, subString.length());
                    codes[i] = subString.substring(0, subString.indexOf("|"));
                    scores[i] = subString.substring(subString.indexOf("|") + 1, subString.length());
                    int score = Integer.parseInt(scores[i]);
                    String infos = "" + (score - 1000);
                    if (score - 1000 < 1000) {
                        infos = "0" + (score - 1000);
                    }
                    if (score - 1000 < 100) {
                        infos = "00" + (score - 1000);
                    }
                    if (score - 1000 < 10) {
                        infos = "000" + (score - 1000);
                    }
                    if (score - 1000 <= 0) {
                        infos = "0000";
                    }

                    displayLines[i] = "" + names[i] + "." + infos;
                }
                try {
                    // Opened without create; if the store is missing, the error is printed but
                    // displayLines already hold the downloaded scores.
                    recordStore = RecordStore.openRecordStore("Rekorlar", false);
                    for (int i = 0; i < 5; ++i) {
                        // Stored as the bare concatenation, which the load path reads back at
                        // positions 0-8, 8-11 and 11-15, so fields must already have those widths
                        // to round-trip.
                        String text = names[i] + codes[i] + scores[i];
                        // A score of exactly "0000" is saved as the blank record, matching the
                        // empty-slot form the load path uses.
                        if (scores[i].equals("0000")) {
                            text = "           0000";
                        }
                        byte[] b = text.getBytes();
                        // Overwrites ids 1 to 5 in place, keeping the same slot order as the
                        // table.
                        recordStore.setRecord(i + 1, b, 0, b.length);
                    }
                    recordStore.closeRecordStore();
                } catch (RecordStoreException rse) {
                    System.out.println("error4:" + rse);
                }
                // serviceRepaints flushes the pending paint at once, from this worker thread.
                repaint();
                // force repaint
                serviceRepaints();
            }
        };
        Thread thr = new Thread(runnable, "Timer");
        thr.start();
    }

    private void findSoftKeyCode() {
        // Fallback used when no key name matches.
        softKeyCode = -7;
        // getKeyName throws for codes the device does not map; those are skipped, and the last
        // name containing "SOFT" and "2" but no "1" wins.
        for (int i = -127; i < 127; i++) {
            boolean ok = true;
            try {
                getKeyName(i);
            } catch (Exception e) {
                ok = false;
            }
            if (ok == true && getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                if (getKeyName(i).indexOf("1") < 0 && getKeyName(i).indexOf("2") >= 0) {
                    softKeyCode = i;
                }
            }
        }
    }

/* ************************************************************************* */

    public final void showNotify() {
        // A paused canvas returns without reloading or restarting music.
        if (!paused) {
            needsLoad = true;
            // start the music
            if (game.muzikdurumu) {
                try {
                    // A loop count of -1 repeats the track without end.
                    game.musicPlayer.setLoopCount(-1);
                    game.musicPlayer.start();
                    game.muzikdurumu = true;
                } catch (Exception e) {
                }
            }
            // force repaint
            repaint();
        }
    }

    public final void hideNotify() {
        // Music stops only when the screen is hidden by something other than the FIRE exit; the
        // flag is then cleared for the next time.
        if (game.muzikdurumu == true && exiting == false) {
            // stop the music
            try {
                game.musicPlayer.stop();
            } catch (Exception e) {
            }
        }
        exiting = false;
    }
}
