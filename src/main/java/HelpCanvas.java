/*
 * Scrollable help page. start loads the images and help text, puts the scroll position back at the
 * top and repaints. paint draws a tiled background, the bottom bar, a weapon graphic and a black
 * box. Inside the box it shows visibleLines lines of helpLines from scrollOffset onward in an 8 by
 * 8 bitmap font. A bottom hint row has "OK" in the middle, with "dw" and "up" markers that turn
 * white when that direction can scroll. The up and down keys move scrollOffset one line, and fire
 * returns to the shared menu at returnMode and drops the images. showNotify and hideNotify start
 * and stop the shared music.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HelpCanvas extends Canvas {
    
    public HeavyForces3D game = null;
    public int returnMode;
    /**
     * Set by the fire key before the menu takes the display, so the hideNotify that follows leaves
     * the music on; hideNotify clears it.
     */
    private boolean exiting;
    public boolean returnPending;
    
    private int screenWidth;
    private int screenHeight;
    /**
     * The box origin and the text offsets are fixed in the constructor; boxWidth, boxHeight and
     * visibleLines are worked out again on each paint from the canvas size.
     */
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int textX;
    private int textY;
    private int padding;
    private int headerHeight;
    private int footerMargin;
    private int lineSpacing;
    /**
     * Index of the first help line shown. The key handler keeps it between 0 and lineCount -
     * visibleLines, so scrollOffset + a stays inside helpLines.
     */
    private int scrollOffset;
    private int visibleLines;
    
    private int lineCount;
    private String helpTitle;
    private String[] helpLines;
    private Image backgroundImage;
    private Image bottomBarImage;
    private Image weaponImage;
    
    private Image fontImage;
    private String fontCharset;
    private static int charWidth;
    private static int charHeight;
    private static int charsPerRow;
    
    private Display display;

    public HelpCanvas(HeavyForces3D gameMIDlet) {

        game = gameMIDlet;
        // Captured once at construction and written back into the menu's firstItem and
        // selectedIndex on exit.
        returnMode = game.menuCanvasHolder.firstItem;
        returnPending = false;
        
        // Must match the entries loadImages fills, indices 0 to 42, because paint reads every
        // index up to scrollOffset + visibleLines - 1.
        lineCount = 43;
        helpLines = new String[lineCount];

        boxX = 5;
        boxY = 5;
        padding = 5;
        headerHeight = 22;
        footerMargin = 5;
        // Text starts 10 pixels from the left and 27 from the top, below the title row.
        textX = boxX + padding;
        textY = boxY + headerHeight;
        lineSpacing = 12;

        fontCharset = "!.,:0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        charWidth = 8;
        charHeight = 8;
        charsPerRow = 41;
        
    }

    /**
     * Loads the images before the first paint and resets scrollOffset, so each showing begins at
     * the top of the text.
     */
    public final void start() {

        exiting = false;
        loadImages();
        
        returnPending = false;
        scrollOffset = 0;
        repaint();
        
    }
    
    public final void paint(Graphics g) {

        // Images that start could not load are loaded again, and nothing is drawn without them.
        if (fontImage == null) {
            loadImages();
            if (fontImage == null)
                return;
        }

        screenWidth = getWidth();
        screenHeight = getHeight();
        boxWidth = getWidth() - 10;
        boxHeight = getHeight() - 25;

        // Counts the 12-pixel lines that fit between the header and the footer margin: a
        // 208-pixel-high screen gives boxHeight 183 and (183 - 22 - 5) / 12 = 13 lines. The cap at
        // lineCount stops paint reading past the end of a short text.
        visibleLines = (boxHeight - headerHeight - footerMargin) / lineSpacing;
        
        if (lineCount < visibleLines)
            visibleLines = lineCount;
        
        // Integer division plus one extra tile covers the full width and height for any tile size.
        for (int c = 0; c < ((screenWidth / backgroundImage.getWidth()) + 1); c++)
            for (int r = 0; r < ((screenHeight / backgroundImage.getHeight()) + 1); r++)
                g.drawImage(backgroundImage, c * backgroundImage.getWidth(), r * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // The bar was already scaled to the screen width in loadImages, so it spans the bottom
        // edge.
        g.drawImage(bottomBarImage, 0, screenHeight,Graphics.BOTTOM | Graphics.LEFT);
        
        g.drawImage(weaponImage, screenWidth, screenHeight - bottomBarImage.getHeight(),Graphics.BOTTOM | Graphics.RIGHT);
        
        g.setColor(0, 0, 0);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        
        g.setColor(96, 96, 96);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(192, 192, 192);

        // "HELP" is 32 pixels wide, so on a 176-pixel screen the title starts at x = 72, 5 pixels
        // inside the box top.
        int x = (screenWidth - helpTitle.length() * charWidth) / 2;
        int y = boxY + 5;
        
        // Bitmap font: each character is cut from the font sheet by its charset index
        for (int a = 0; a < helpTitle.length(); a++) {

            // Charset index 15, 'A', gives column 15 and row 0, which is cut from x = 120 on the
            // sheet.
            int i = fontCharset.indexOf(helpTitle.substring(a, a + 1).toUpperCase());
            int column = i % charsPerRow;
            int row = i / charsPerRow;
            
            g.drawRegion(fontImage, column * charWidth, row * charHeight,charWidth, charHeight, Sprite.TRANS_NONE, x + a * charWidth, y, Graphics.TOP | Graphics.LEFT);
            
        }

        for (int a = 0; a < visibleLines; a++) {

            x = textX;
            y = textY + (lineSpacing * a);

            // scrollOffset + a reaches at most lineCount - 1, because the down key stops scrolling
            // at lineCount - visibleLines.
            for (int b = 0; b < helpLines[scrollOffset + a].length(); b++) {

                int i = fontCharset.indexOf(helpLines[scrollOffset + a].substring(b, b + 1).toUpperCase());
                int column = i % charsPerRow;
                int row = i / charsPerRow;
                
                g.drawRegion(fontImage, column * charWidth, row * charHeight,charWidth, charHeight, Sprite.TRANS_NONE, x + b * charWidth, y, Graphics.TOP | Graphics.LEFT);
                
            }
            
        }

        g.setColor(255, 255, 255);
        // The hint row sits in the 20-pixel strip below the box. Each " - " is placed half the
        // width of "OK" from the centre, so they sit on either side of it.
        g.drawString("OK", screenWidth/2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(96, 96, 96);
        g.drawString(" - ", screenWidth/2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK")/2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawString(" - ", screenWidth/2 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK")/2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        int color = 96;
        // "dw" is bright only when the down key's own test would let it scroll: with a 183-pixel
        // box, 43 > 156 / 15 = 10, and scrollOffset must be below 43 - 13 = 30.
        if (lineCount > (boxHeight - headerHeight - footerMargin) / 15) {
            if (scrollOffset < lineCount - visibleLines)
                color = 255;
        }
        g.setColor(color, color, color);
        // "dw" and "up" are placed just outside the " - OK - " span, on its left and right.
        g.drawString("dw", screenWidth/2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ")/2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        color = 96;
        // "up" is bright whenever a line lies above the first one shown.
        if (scrollOffset > 0)
            color = 255;
        g.setColor(color, color, color);
        g.drawString("up", screenWidth/2 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ")/2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);

    }

    /**
     * On an IOException it shows an alert with no timeout and returns before the bar is scaled and
     * the text is set; paint calls it again while fontImage is null.
     */
    private void loadImages() {

        try {

            backgroundImage = Image.createImage("/resimler/arkaplan.png");
            bottomBarImage = Image.createImage("/resimler/altcubuk2.png");
            weaponImage = Image.createImage("/resimler/silahnamlusu.png");
            fontImage = Image.createImage("/resimler/font1.png");

        } catch (IOException e) {

            Alert msg = new Alert("Hata:", "Resim dosyas\u0131 a\u00e7\u0131lam\u0131yor.(1)", null, null);
            msg.setTimeout(Alert.FOREVER);
            display = Display.getDisplay(game);
            display.setCurrent(msg);
            return;
            
        }
        
        // Stretched to full screen width.
        bottomBarImage = ImageUtil.scaleImage(bottomBarImage, getWidth(), bottomBarImage.getHeight());
        
        helpTitle = "HELP";

        // No entry is longer than 14 characters, which is 112 pixels in the 8-pixel font, so from
        // textX = 10 every line fits inside the box on screens at least 127 pixels wide.
        helpLines[0] = "OBJECTIVE";
        helpLines[1] = "A great war";
        helpLines[2] = "is started in";
        helpLines[3] = "Orient. Enemy";
        helpLines[4] = "forces based";
        helpLines[5] = "in a city.";
        helpLines[6] = "The mission is";
        helpLines[7] = "to destroy all";
        helpLines[8] = "enemies and";
        helpLines[9] = "whole base.";
        helpLines[10] = "You have to";
        helpLines[11] = "complete all";
        helpLines[12] = "sectors to win";
        helpLines[13] = "this war.";
        helpLines[14] = "Find rose";
        helpLines[15] = "key boxes";
        helpLines[16] = "before Exit";
        helpLines[17] = "Stations.";
        helpLines[18] = "You can catch";
        helpLines[19] = "item boxes";
        helpLines[20] = "to regain";
        helpLines[21] = "your power.";
        helpLines[22] = "Destroy them.";
        helpLines[23] = "Never forget";
        helpLines[24] = "YOU ARE ALONE!";
        helpLines[25] = " ";
        
        helpLines[26] = "KEYS";
        helpLines[27] = "Arrows: Move";
        helpLines[28] = "OK: Fire";
        helpLines[29] = "Soft1: Menu";
        helpLines[30] = "Soft2: Exit";
        helpLines[31] = " ";

        helpLines[32] = "ITEMS";
        helpLines[33] = "Yellow: Ammo";
        helpLines[34] = "Red: Health";
        helpLines[35] = "Rose: Key";
        helpLines[36] = " ";

        helpLines[37] = "CONSOLE ALERTS";
        helpLines[38] = "Red: Chopper";
        helpLines[39] = "Orange: Tank";
        helpLines[40] = "Yellow: Locked";
        helpLines[41] = "Green: Key";
        helpLines[42] = " ";

    }

    public final void keyPressed(int keyCode) {
        
        // Mapping key codes to game actions lets the arrow and fire keys work whatever codes the
        // device sends.
        int gameAction = getGameAction(keyCode);

        switch (gameAction) {
            
            case Canvas.UP:
                if(scrollOffset > 0) {
                    scrollOffset--;
                    repaint();
                }
                break;
            case Canvas.DOWN:
                if(lineCount > (boxHeight - headerHeight - footerMargin) / 15)
                {
                    if (scrollOffset < lineCount - visibleLines) {
                        scrollOffset++;
                        repaint();
                    }
                }
                break;
            case Canvas.FIRE:
                // exiting is set before setCurrent so the music keeps playing. The images are
                // dropped after the hand-off, and start reloads them the next time the page is
                // shown.
                exiting = true;
                game.menuCanvasHolder.resetState();
                game.menuCanvasHolder.setFullScreenMode(true);
                Display.getDisplay(game).setCurrent(game.menuCanvasHolder);
                game.menuCanvasHolder.firstItem = returnMode;
                game.menuCanvasHolder.selectedIndex = returnMode;
                game.menuCanvasHolder.active = true;
                
                backgroundImage = null;
                bottomBarImage = null;
                weaponImage = null;
                fontImage = null;
                break;
        }
    }
    
    /**
     * Unless returnPending is true, restarts the shared player looping when muzikdurumu is set,
     * then repaints; start clears returnPending.
     */
    public final void showNotify(){

        if (returnPending == false){
            
            if (game.muzikdurumu){
                try{
                    game.musicPlayer.setLoopCount(-1);
                    game.musicPlayer.start();
                    game.muzikdurumu = true;
                }catch (Exception ex){}
            }
            repaint();
            
        }
        
    }
    
    public final void hideNotify(){
        
        // The music stops when the page is hidden by anything other than its own fire-key exit.
        // exiting is then cleared, so a later hide stops the music again.
        if (game.muzikdurumu && ! exiting){
            try{
                game.musicPlayer.stop();
            }catch (Exception ex){}
        }
        exiting = false;
        
    }

}
