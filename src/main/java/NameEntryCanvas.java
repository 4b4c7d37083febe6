/*
 * Shows a full-screen MIDP canvas that either lets the player pick an eight-character user id or
 * uploads stored scores, and then hands the display back to the game's options canvas. resetState
 * clears the slots and sets needsInit, so the next paint loads images, lays out the slots and
 * calls loadCredentials to look for a saved id in two record stores. With no saved id, paint draws
 * the entry screen and keyPressed edits the slots; FIRE starts a background thread that asks the
 * server for the id and saves the reply. Once an id exists, sendingScores makes paint start
 * another thread that reads five score records, sends the non-placeholder ones with the id and, if
 * it sent any, switches to the options canvas. The flags hasNoUser, sendingScores, charChanged and
 * prevCursorChanged are shared between the event thread, paint and these worker threads.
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

public final class NameEntryCanvas extends Canvas {

    /**
     * Owning MIDlet; its optionsCanvas is where both exits lead, and Display.getDisplay is called
     * with it.
     */
    public HeavyForces3D game = null;

    /**
     * Opened and closed around each access, so outside loadCredentials and registerUser these hold
     * closed stores or null.
     */
    public RecordStore userNameStore;
    public RecordStore passwordStore;
    public RecordStore scoreStore;
    /**
     * softKeyCode is the key code that cancels this screen; detectSoftKeys sets it on every
     * resetState, and it defaults to -7.
     */
    private int screenWidth, screenHeight, boxX, boxY, softKeyCode;
    /**
     * Copied to the options canvas on both exits; its meaning is defined there.
     */
    public int returnMode;

    private Display display = null;

    /**
     * True when no saved id was found, or none has been registered yet; it gates every editing key
     * and the name-entry part of paint.
     */
    private boolean hasNoUser;
    private boolean charChanged;
    private boolean prevCursorChanged;
    /**
     * When true, the next paint draws SENDING and starts the upload thread; loadCredentials and
     * registerUser set it once an id exists.
     */
    private boolean sendingScores;

    /**
     * Saved or newly registered id; it is sent as the uid parameter with the scores.
     */
    private String userId;
    private String charset;
    /**
     * Eight characters built from the slots on FIRE; letters and digits only, so it goes into the
     * query string unescaped.
     */
    private String userName;
    /**
     * Status line shown under the title while no id is saved; the worker threads replace it with
     * the outcome of registration.
     */
    private String message;
    private String lastRecord;
    /**
     * 41 characters, all in one row of the font image, which is why charsPerRow is 41.
     */
    private String fontChars;    // character order in font1.png

    /**
     * Slot layout fields below are computed in paint's first pass from the medium monospace font.
     */
    private int charStartX;
    private int charY;
    private int charSpacing;
    private int charWidth;
    private int charHeight;
    private int charsPerRow;
    private int underlineOffset;
    private int cursorPad;
    private int underlineWidth;
    /**
     * Slot under the cursor, kept in 0..7 by wrapping in keyPressed.
     */
    private int cursorPos;
    /**
     * Previous cursor slot and characters, saved before each key so paint can redraw the slot
     * being left.
     */
    private int prevCursorPos;
    private int[] charIndices;     // selected charset index for each of the 8 name slots
    private int[] prevCharIndices;

    private Image backgroundImage;  // arkaplan.png
    private Image bottomBarImage;   // altcubuk2.png
    private Image weaponImage;      // silahnamlusu.png
    private Image fontImage;        // font1.png

    /**
     * Set by resetState and by both exits, which also drop the images, so the next paint reloads
     * them.
     */
    private boolean needsInit;      // images and layout must be (re)loaded on next paint

    public NameEntryCanvas(HeavyForces3D game1) {
        game = game1;
        returnMode = game.menuCanvasHolder.firstItem;
        boxX = 5;
        boxY = 5;
        charIndices = new int[8];
        prevCharIndices = new int[8];
        returnMode = 1;

        // Index in this string times charWidth gives the glyph's x in font1.png; e.g. 'U' is index
        // 35, so its glyph starts at x 280, row 0.
        fontChars = "!.,:0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        charWidth = 8;
        charHeight = 8;
        charsPerRow = 41;
    }

    /**
     * Must run before the canvas is shown: it finds the cancel key and forces a full reload on the
     * next paint, so the eight slots restart at 'A' with the cursor on the first.
     */
    public final void resetState() {
        detectSoftKeys();
        needsInit = true;
        for (int n = 0; n < 8; n++) {
            charIndices[n] = 0;
            prevCharIndices[n] = 0;
        }
        cursorPos = 0;
        prevCursorPos = 0;
        repaint();
    }

    /**
     * The first pass after needsInit does the loading and decides between the entry screen and
     * upload; every pass then redraws the whole screen, because the tiled background and the box
     * are painted over everything each time.
     */
    public final void paint(Graphics g) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        int boxWidth = screenWidth - 10;
        // The box has 5 px margins and ends 20 px above the bottom edge, where "Cancel" is drawn.
        int boxHeight = screenHeight - 25;
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int baseline = font.getBaselinePosition();
        if (needsInit) {
            charSpacing = (Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("A") + 2);
            // Centers eight slots: with a screen width of 176 and an 'A' width of 10, charSpacing
            // is 12 and charStartX is (176 - 10) / 2 - 48 = 35, so the fourth slot sits just left
            // of center.
            charStartX = (screenWidth - Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("A")) / 2 - 4 * charSpacing;
            charY = boxY + 70;
            underlineOffset = 2;
            cursorPad = 1;
            // The underline is one glyph wide plus cursorPad on each side.
            underlineWidth = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM).stringWidth("A") + 2 * cursorPad;
            try {
                backgroundImage = Image.createImage("/resimler/arkaplan.png");
                bottomBarImage = Image.createImage("/resimler/altcubuk2.png");
                weaponImage = Image.createImage("/resimler/silahnamlusu.png");
                fontImage = Image.createImage("/resimler/font1.png");
            } catch (IOException e) {
                Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
                alert.setTimeout(Alert.FOREVER);
                display = Display.getDisplay(game);
                display.setCurrent(alert);
                // Leaves needsInit set and the images unloaded, so the next paint tries the load
                // again.
                return;
            }
            // The bar is passed the screen width and its own height, and is then drawn anchored to
            // the bottom-left corner.
            bottomBarImage = ImageUtil.scaleImage(bottomBarImage, screenWidth, bottomBarImage.getHeight());
            // The slots cycle through this 36-character set; a slot holds an index into it, 0
            // being 'A' and 35 being '9'.
            charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            // Either sets hasNoUser, which selects the entry screen, or sets sendingScores, which
            // starts the upload at the end of this same paint.
            loadCredentials();
            if (hasNoUser) {
                message = "GET A USER ID";
            }
            needsInit = false;
        }
        g.setColor(0, 0, 0);

        // One tile more than the integer quotient covers the partial last column and row; a width
        // of 176 with 32-pixel tiles draws 6 columns, covering 192 pixels.
        for (int tileX = 0; tileX < screenWidth / backgroundImage.getWidth() + 1; tileX++) {
            for (int tileY = 0; tileY < screenHeight / backgroundImage.getHeight() + 1; tileY++) {
                g.drawImage(backgroundImage, tileX * backgroundImage.getWidth(), tileY * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.drawImage(bottomBarImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // Sits at the right edge, resting on top of the bottom bar.
        g.drawImage(weaponImage, screenWidth, screenHeight - bottomBarImage.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(96, 96, 96);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString("Cancel", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(192, 192, 192);

        // Text below is drawn glyph by glyph from the bitmap font
        String label = "UPLOAD SCORES";
        // Centered by glyph count: 13 glyphs of 8 px on a 176-pixel screen start at x = (176 -
        // 104) / 2 = 36.
        int labelX = (screenWidth - label.length() * charWidth) / 2;

        int labelY = boxY + 5;
        for (int n = 0; n < label.length(); n++) {
            String ch = label.substring(n, n + 1).toUpperCase();
            // Each character is uppercased before lookup, so the labels may use mixed case; its
            // index gives the source column and row in the font image.
            int charIndex = fontChars.indexOf(ch);
            int col = charIndex % charsPerRow;
            int row = charIndex / charsPerRow;
            g.drawRegion(fontImage, col * charWidth, row * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, labelX + n * charWidth, labelY, Graphics.TOP | Graphics.LEFT);
        }

        // The three parts below are drawn only while no id is saved: the status message, the eight
        // slots and the key hints.
        if (hasNoUser) {
            labelX = (screenWidth - message.length() * charWidth) / 2;

            labelY = boxY + 25;
            for (int n = 0; n < message.length(); n++) {
                String ch = message.substring(n, n + 1).toUpperCase();
                int charIndex = fontChars.indexOf(ch);
                int col = charIndex % charsPerRow;
                int row = charIndex / charsPerRow;
                g.drawRegion(fontImage, col * charWidth, row * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, labelX + n * charWidth, labelY, Graphics.TOP | Graphics.LEFT);
            }

            label = "Your Name";
            labelX = (screenWidth - label.length() * charWidth) / 2;

            labelY = boxY + 50;
            for (int n = 0; n < label.length(); n++) {
                String ch = label.substring(n, n + 1).toUpperCase();
                int charIndex = fontChars.indexOf(ch);
                int col = charIndex % charsPerRow;
                int row = charIndex / charsPerRow;
                g.drawRegion(fontImage, col * charWidth, row * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, labelX + n * charWidth, labelY, Graphics.TOP | Graphics.LEFT);
            }
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

            for (int n = 0; n < 8; n++) {
                // Each slot's character comes from charset at that slot's index, not from the
                // bitmap font, so it uses the medium monospace font that charSpacing was measured
                // with.
                g.drawString(charset.substring(charIndices[n], charIndices[n] + 1), charStartX + n * charSpacing, charY, Graphics.TOP | Graphics.LEFT);
            }
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            label = "Arrows: Change";
            String saveHint = "OK: Save";
            int textX1 = boxX + 5;
            // The two hint lines sit 30 and 15 px above the bottom of the box.
            int textY1 = boxY + boxHeight - 30;
            for (int n = 0; n < label.length(); n++) {
                String ch = label.substring(n, n + 1).toUpperCase();
                int charIndex = fontChars.indexOf(ch);
                int col = charIndex % charsPerRow;
                int row = charIndex / charsPerRow;
                g.drawRegion(fontImage, col * charWidth, row * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, textX1 + n * charWidth, textY1, Graphics.TOP | Graphics.LEFT);
            }
            int textX2 = boxX + 5;
            int textY2 = boxY + boxHeight - 15;
            for (int n = 0; n < saveHint.length(); n++) {
                String ch = saveHint.substring(n, n + 1).toUpperCase();
                int charIndex = fontChars.indexOf(ch);
                int col = charIndex % charsPerRow;
                int row = charIndex / charsPerRow;
                g.drawRegion(fontImage, col * charWidth, row * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, textX2 + n * charWidth, textY2, Graphics.TOP | Graphics.LEFT);
            }
            charChanged = true;
            if (charChanged) {
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.setColor(192, 192, 192);
                g.drawString(charset.substring(charIndices[cursorPos], charIndices[cursorPos] + 1), charStartX + cursorPos * charSpacing, charY, Graphics.TOP | Graphics.LEFT);
                // The underline runs from 2 px left of the slot, 2 px below the baseline; with
                // charStartX 35, spacing 12 and the cursor on slot 3 it spans x 69 to 81.
                g.drawLine((charStartX - 2) + cursorPos * charSpacing, charY + baseline + underlineOffset, (charStartX - 2) + cursorPos * charSpacing + underlineWidth, charY + baseline + underlineOffset);
                charChanged = false;
            }
            // After a move left or right, redraws the slot just left with its saved character,
            // then redraws the new slot with the underline.
            if (prevCursorChanged) {
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.setColor(192, 192, 192);
                g.drawString(charset.substring(prevCharIndices[prevCursorPos], prevCharIndices[prevCursorPos] + 1), charStartX + prevCursorPos * charSpacing, charY, Graphics.TOP | Graphics.LEFT);
                g.drawString(charset.substring(charIndices[cursorPos], charIndices[cursorPos] + 1), charStartX + cursorPos * charSpacing, charY, Graphics.TOP | Graphics.LEFT);
                g.drawLine((charStartX - 2) + cursorPos * charSpacing, charY + baseline + underlineOffset, (charStartX - 2) + cursorPos * charSpacing + underlineWidth, charY + baseline + underlineOffset);
                prevCursorChanged = false;
            }
        }

        // The flag is cleared right after the thread starts, so a repaint before the upload
        // finishes does not start a second upload.
        if (sendingScores) {
            g.setColor(192, 192, 192);
            message = "SENDING";
            g.drawString(message, screenWidth / 2, boxY + 25, Graphics.TOP | Graphics.HCENTER);
            startSendRecords();
            sendingScores = false;
        }
    }

    /**
     * Runs on the event thread; the worker threads read and write the same fields.
     */
    public final void keyPressed(int keyCode) {
        // Cancel: switches to the options canvas and drops the images and score store, so a later
        // resetState reloads everything.
        if (keyCode == softKeyCode || keyCode == KEY_POUND) {
            game.optionsCanvas.resetState();
            game.optionsCanvas.setFullScreenMode(true);
            Display.getDisplay(game).setCurrent(game.optionsCanvas);
            game.optionsCanvas.returnMode = returnMode;
            game.optionsCanvas.needsLoad = true;
            backgroundImage = null;
            bottomBarImage = null;
            weaponImage = null;
            fontImage = null;
            scoreStore = null;
            needsInit = true;
            return;
        }
        switch (getGameAction(keyCode)) {
            // The editing keys below do nothing once an id exists; each saves the current slot and
            // character before changing them, so paint can redraw the old state.
            case UP:
                if (hasNoUser) {
                    prevCursorPos = cursorPos;
                    prevCharIndices[prevCursorPos] = charIndices[cursorPos];
                    charIndices[cursorPos]--;
                    if (charIndices[cursorPos] < 0) {
                        // Up wraps from 'A' (index 0) to '9' (index 35); down wraps the other way.
                        charIndices[cursorPos] = charset.length() - 1;
                    }
                    charChanged = true;
                    repaint();
                }
                break;
            case LEFT:
                if (hasNoUser) {
                    prevCursorPos = cursorPos;
                    prevCharIndices[prevCursorPos] = charIndices[cursorPos];
                    cursorPos--;
                    if (cursorPos < 0) {
                        // The cursor wraps around the eight slots: left from slot 0 goes to 7,
                        // right from 7 goes to 0.
                        cursorPos = 7;
                    }
                    prevCursorChanged = true;
                    repaint();
                }
                break;
            case RIGHT:
                if (hasNoUser) {
                    prevCursorPos = cursorPos;
                    prevCharIndices[prevCursorPos] = charIndices[cursorPos];
                    cursorPos++;
                    if (cursorPos > 7) {
                        cursorPos = 0;
                    }
                    prevCursorChanged = true;
                    repaint();
                }
                break;
            case DOWN:
                if (hasNoUser) {
                    prevCursorPos = cursorPos;
                    prevCharIndices[prevCursorPos] = charIndices[cursorPos];
                    charIndices[cursorPos]++;
                    if (charIndices[cursorPos] > charset.length() - 1) {
                        charIndices[cursorPos] = 0;
                    }
                    charChanged = true;
                    repaint();
                }
                break;
            case FIRE:
                if (hasNoUser) {
                    userName = "";
                    for (int n = 0; n < 8; n++) {
                        // Concatenates the character chosen in each slot, so the name is always
                        // exactly eight characters.
                        userName = userName + charset.substring(charIndices[n], charIndices[n] + 1);
                    }
                    // The network call runs on its own thread, so this returns at once and the
                    // canvas keeps taking keys.
                    startUserRegistration();
                    return;
                }
                break;
        }
    }

    /**
     * Registered means both stores exist and each holds record 1; openRecordStore with false
     * throws instead of creating a missing store.
     */
    private void loadCredentials() {
        try {
            String password = "";
            userNameStore = RecordStore.openRecordStore("KullaniciAdi", false);
            byte nameBytes[] = userNameStore.getRecord(1);
            userId = new String(nameBytes, 0, nameBytes.length);
            userNameStore.closeRecordStore();

            passwordStore = RecordStore.openRecordStore("Sifre", false);
            byte passwordBytes[] = passwordStore.getRecord(1);
            password = new String(passwordBytes, 0, passwordBytes.length);
            passwordStore.closeRecordStore();
            hasNoUser = false;
            sendingScores = true;
        } catch (RecordStoreException recordstoreexception) {
            // A store that opened but has no record 1 is still open here.
            try { userNameStore.closeRecordStore(); } catch (Exception e) {}
            try { passwordStore.closeRecordStore(); } catch (Exception e) {}
            // Any failure, including a first run where neither store exists, shows the name-entry
            // screen.
            hasNoUser = true;
            sendingScores = false;
            return;
        }
    }

    /**
     * The worker first tries registration, then always starts one more thread to repaint, so any
     * new message shows even when registerUser threw.
     */
    private void startUserRegistration() {
        Runnable r = new Runnable() {

            public final void run() {
                try {
                    registerUser();
                }
                catch (Exception exception) {
                }
                startRepaintThread();
            }
        };

        new Thread(r, "Timer").start();
    }

    private void registerUser() throws IOException {
        HttpConnection httpconnection;
        InputStream inputstream;
        httpconnection = null;
        inputstream = null;
        StringBuffer buffer = new StringBuffer();
        // The name needs no URL escaping because charset holds only letters and digits.
        String url = "http://scores.example/products/hf3d/getusername.php?uid=" + userName;
        try {

            httpconnection = (HttpConnection) Connector.open(url);
            httpconnection.setRequestMethod("GET");
            // Sets the request method and a User-Agent before openInputStream, which sends the
            // request.
            httpconnection.setRequestProperty("User-Agent", "MobileGame Profile/MIDP-2.0 Configuration/CLDC-1.1");

            inputstream = httpconnection.openInputStream();
            int ch;
            while ((ch = inputstream.read()) != -1) {
                // Each byte is taken as one char, so the reply is handled as single-byte text.
                buffer.append((char) ch);
            }
            // Response format: status|name|password
            String response = buffer.toString();
            // Splits on the first two '|' marks: "1|ABCD1234|xyz" gives status "1", name
            // "ABCD1234" and password "xyz".
            String status = response.substring(0, response.indexOf("|"));
            String rest = response.substring(response.indexOf("|") + 1, response.length());
            String name = rest.substring(0, rest.indexOf("|"));
            String password = rest.substring(rest.indexOf("|") + 1, rest.length());

            // Any status other than "0" counts as success, and the name saved is the one the
            // server returned, not the one typed.
            if (!status.equals("0")) {
                try {
                    userNameStore = RecordStore.openRecordStore("KullaniciAdi", true);
                    byte nameBytes[] = name.getBytes();
                    // addRecord on a new store gives record 1, the one loadCredentials reads back.
                    userNameStore.addRecord(nameBytes, 0, nameBytes.length);
                    userNameStore.closeRecordStore();

                    passwordStore = RecordStore.openRecordStore("Sifre", true);
                    byte passwordBytes[] = password.getBytes();
                    passwordStore.addRecord(passwordBytes, 0, passwordBytes.length);
                    passwordStore.closeRecordStore();
                    userId = name;
                } catch (RecordStoreException recordstoreexception) {
                    System.out.println("error4:" + recordstoreexception);
                    // Not kept, the id is not taken as registered and no scores go.
                    message = "ID NOT SAVED";
                    return;
                }
                // Forcing a paint now lets paint see sendingScores, draw SENDING and start the
                // upload thread.
                hasNoUser = false;
                sendingScores = true;
                repaint();
                serviceRepaints();
            } else {
                message = "UID ALREADY TAKEN";
                repaint();
                serviceRepaints();
            }
        } catch (Exception e) {
            // No answer, or one without its separators: the player is told and may try again.
            message = "NETWORK ERROR";
        } finally {
            // A failure in close here still leaves registerUser, and the caller's thread swallows
            // it.
            if (inputstream != null) {
                inputstream.close();
            }
            if (httpconnection != null) {
                httpconnection.close();
            }
        }
    }

    /**
     * The upload worker, like the registration one, ends by starting a repaint thread whether or
     * not sendRecords threw.
     */
    private void startSendRecords() {
        Runnable r = new Runnable() {

            public final void run() {
                try {
                    sendRecords();
                }
                catch (Exception exception) {
                }
                startRepaintThread();
            }
        };

        new Thread(r, "Timer").start();
    }

    /**
     * Reads the five score records, drops placeholders, and sends the rest joined with no
     * separator, with the user id.
     */
    private void sendRecords() throws IOException {
        String records = "";
        String defaultRecord = "";
        try {
            // Reading record 1 only tests that the score store exists; the loop below reads all
            // five.
            scoreStore = RecordStore.openRecordStore("Skorlar", false);
            byte recordBytes[] = scoreStore.getRecord(1);
            lastRecord = new String(recordBytes, 0, recordBytes.length);
            scoreStore.closeRecordStore();
        } catch (RecordStoreException recordstoreexception) {
            // No score store yet: create it with five empty entries
            try {
                scoreStore = RecordStore.openRecordStore("Skorlar", true);
                for (int n = 0; n < 5; n++) {
                    // Each placeholder is three spaces and four zeros; the loop below compares
                    // against the same string to skip unused entries.
                    defaultRecord = "   0000";
                    byte defaultBytes[] = defaultRecord.getBytes();
                    scoreStore.addRecord(defaultBytes, 0, defaultBytes.length);
                }

                scoreStore.closeRecordStore();
            } catch (RecordStoreException recordstoreexception1) {
            }
        }
        try {
            scoreStore = RecordStore.openRecordStore("Skorlar", false);
            for (int n = 0; n < 5; n++) {
                byte recordBytes[] = scoreStore.getRecord(n + 1);
                lastRecord = new String(recordBytes, 0, recordBytes.length);
                // Only real entries are joined; if all five are placeholders, records stays empty
                // and no request is made.
                if (!lastRecord.equals("   0000")) {
                    records = records + lastRecord;
                }
            }
            scoreStore.closeRecordStore();
        } catch (RecordStoreException recordstoreexception2) {
            System.out.println("error5:" + recordstoreexception2);
        }
        // With nothing to send, none of the steps below run: the canvas stays current and the
        // images stay loaded.
        if (!records.equals("")) {
            // The joined records and the id go into the query string as they are, without
            // escaping.
            String query = "records=" + records + "&uid=" + userId;
            HttpConnection httpconnection;
            InputStream inputstream;
            httpconnection = null;
            inputstream = null;
            StringBuffer buffer = new StringBuffer();
            String url = "http://scores.example/products/hf3d/sendrecords.php?" + query;
            Alert failed = null;
            try {

                httpconnection = (HttpConnection) Connector.open(url);
                httpconnection.setRequestMethod("GET");
                httpconnection.setRequestProperty("User-Agent", "MobileGame Profile/MIDP-2.0 Configuration/CLDC-1.1");

                inputstream = httpconnection.openInputStream();
                int ch;
                while ((ch = inputstream.read()) != -1) {
                    buffer.append((char) ch);
                }
            } catch (Exception e) {
                // Only the error alert is kept; whatever the server replied is read in full but
                // not inspected.
                failed = new Alert("Error:", "Can't send the scores.", null, null);
            } finally {
                if (inputstream != null) {
                    inputstream.close();
                }
                if (httpconnection != null) {
                    httpconnection.close();
                }
            }
            // The options canvas is reset and made current whether the upload worked or not.
            sendingScores = false;
            game.optionsCanvas.resetState();
            game.optionsCanvas.setFullScreenMode(true);
            // A failed upload is told before the score screen shows.
            if (failed != null) {
                // The two-argument setCurrent shows the alert first and then the options canvas
                // once the alert is dismissed.
                Display.getDisplay(game).setCurrent(failed, game.optionsCanvas);
            } else {
                Display.getDisplay(game).setCurrent(game.optionsCanvas);
            }
            game.optionsCanvas.returnMode = returnMode;
            game.optionsCanvas.needsLoad = true;
            // Dropping the images means the next resetState and paint reload them from the JAR.
            backgroundImage = null;
            bottomBarImage = null;
            weaponImage = null;
            fontImage = null;
        }
    }

    /**
     * Each call starts a new short-lived thread; serviceRepaints blocks it until the paint has
     * run.
     */
    private void startRepaintThread() {
        Runnable r = new Runnable() {

            public final void run() {
                repaint();
                serviceRepaints();
            }
        };

        new Thread(r, "Timer").start();
    }

    // Finds the right soft key: a key named "SOFT...2" (and without "1"), default -7
    private void detectSoftKeys() {
        // The loop overwrites softKeyCode at each match, so the highest matching code wins; -7
        // stays if none match.
        softKeyCode = -7;
        for (int code = -127; code < 127; code++) {
            boolean keyExists = true;
            try {
                // getKeyName throws for codes the device does not define, which marks them as
                // absent; codes -127 to 126 are probed.
                getKeyName(code);
            } catch (Exception exception) {
                keyExists = false;
            }
            if (keyExists && getKeyName(code).toUpperCase().indexOf("SOFT") >= 0 && getKeyName(code).indexOf("1") < 0 && getKeyName(code).indexOf("2") >= 0) {
                softKeyCode = code;
            }
        }
    }
}
