/*
 * Full-screen about page. start marks the images as pending and repaints. The first paint after
 * that loads four images from resources, scales the bottom bar to the screen width, then draws a
 * tiled background, the bar, a weapon graphic and a black text box. The title and credit lines are
 * drawn from a bitmap font sheet in 8 by 8 cells. Any key frees the images, hands the display back
 * to the shared menu and restores its selection to returnMode. showNotify and hideNotify start and
 * stop the shared music, and exiting keeps it playing during the hand-off to the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AboutCanvas extends Canvas {

    public HeavyForces3D game = null;
    public int returnMode;
    /**
     * Set by keyPressed before the menu takes the display, so the hideNotify that follows leaves
     * the music running; hideNotify clears it again.
     */
    private boolean exiting;
    public boolean notified;
    
    private int screenWidth;
    private int screenHeight;
    
    private Image backgroundImage;
    private Image bottomBarImage;
    private Image weaponImage;
    
    private Image fontImage;
    private String fontCharset;
    private int charWidth;
    private int charHeight;
    private int charsPerRow;
    
    private Display display;
    /**
     * While true, paint loads the images and scales the bar; once paint clears it, later repaints
     * reuse the loaded images.
     */
    private boolean imagesPending;
    
    public AboutCanvas(HeavyForces3D gameMIDlet) {

        game = gameMIDlet;
        // Read once at construction and restored into the menu's firstItem and selectedIndex on
        // exit.
        returnMode = game.menuCanvasHolder.firstItem;
        notified = false;
        
        // The charset index picks the font cell. Its 41 characters fill one row of the sheet
        // because charsPerRow is also 41, so each charset character has row 0 and column equal to
        // its index: 'A', at index 15, is cut from x = 120.
        fontCharset = "!.,:0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        charWidth = 8;
        charHeight = 8;
        charsPerRow = 41;
        
    }
    
    public final void start() {
        
        exiting = false;
        imagesPending = true;
        repaint();
        
    }
    
    public final void paint(Graphics g) {
        
        screenWidth = getWidth();
        screenHeight = getHeight();
        g.setColor(0, 0, 0);
        
        if (imagesPending)
            try {
                backgroundImage = Image.createImage("/resimler/arkaplan.png");
                bottomBarImage = Image.createImage("/resimler/altcubuk2.png");
                weaponImage = Image.createImage("/resimler/silahnamlusu.png");
                fontImage = Image.createImage("/resimler/font1.png");
            } catch (IOException e) {
                Alert msg = new Alert("Error:", "Can't open image file.(1)", null, null);
                msg.setTimeout(Alert.FOREVER);
                display = Display.getDisplay(game);
                display.setCurrent(msg);
                return;
            }
        
        // Integer division plus one extra tile covers any remainder: a 40-pixel tile on a
        // 176-pixel screen gives 176/40 + 1 = 5 columns, 200 pixels wide.
        for (int c = 0; c < ((screenWidth / backgroundImage.getWidth()) + 1); c++)
            for (int r = 0; r < ((screenHeight / backgroundImage.getHeight()) + 1); r++)
                g.drawImage(backgroundImage, c * backgroundImage.getWidth(), r * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        
        // Runs only on the loading paint, so the bar is scaled once per load; the scaled copy
        // replaces the loaded image.
        if (imagesPending)
            bottomBarImage = ImageUtil.scaleImage(bottomBarImage, screenWidth, bottomBarImage.getHeight());
        
        g.drawImage(bottomBarImage, 0, screenHeight,Graphics.BOTTOM | Graphics.LEFT);
        
        // Puts the weapon graphic's bottom-right corner at the right screen edge, on the top edge
        // of the bottom bar.
        g.drawImage(weaponImage, screenWidth, screenHeight - bottomBarImage.getHeight(),Graphics.BOTTOM | Graphics.RIGHT);
        
        // The box leaves 5 pixels at the left, right and top and 20 at the bottom, so on a 176 by
        // 208 screen it is 166 by 183. The fill uses the black set at the start of paint, because
        // drawing images does not change the colour.
        int boxWidth = screenWidth - 10;
        int boxHeight = screenHeight - 25;
        g.fillRect(5,5,boxWidth,boxHeight);
        
         g.setColor(96, 96, 96);
        g.drawRect(5, 5, boxWidth, boxHeight);
        
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(192, 192, 192);
        
        String title = "ABOUT";
        
        String[] content = new String[7];
        content[0] = "Produced by";
        content[1] = "Studio.example";
        content[2] = " ";
        content[3] = "Developed by";
        content[4] = "NorthGames";
        content[5] = " ";
        content[6] = "Copyright 2008";
        
        // Centred from the character count times the 8-pixel cell: "ABOUT" is 40 pixels wide, so x
        // is 68 on a 176-pixel screen.
        int x = (screenWidth - title.length() * charWidth) / 2;
        int y = 10;
        
        // Bitmap font: each character is cut from the font sheet by its charset index
        for (int a = 0; a < title.length(); a++) {
            
            int i = fontCharset.indexOf(title.substring(a, a + 1).toUpperCase());
            int column = i % charsPerRow;
            int row = i / charsPerRow;
            
            g.drawRegion(fontImage, column * charWidth, row * charHeight,charWidth, charHeight, Sprite.TRANS_NONE, x + a * charWidth, y, Graphics.TOP | Graphics.LEFT);
            
        }
        
        for (int a = 0; a < 7; a++) {
            
            x = 10;
            // Lines are 12 pixels apart from y = 30, so the seventh line starts at y = 102.
            y = 30 + (12 * a);
            
            for (int b = 0; b < content[a].length(); b++) {
                
                int i = fontCharset.indexOf(content[a].substring(b, b + 1).toUpperCase());
                int column = i % charsPerRow;
                int row = i / charsPerRow;
                
                g.drawRegion(fontImage, column * charWidth, row * charHeight,charWidth, charHeight, Sprite.TRANS_NONE, x + b * charWidth, y, Graphics.TOP | Graphics.LEFT);
                
            }
            
        }
        
        // Cleared only after drawing, so the scaling step earlier in this same paint still sees it
        // set.
        if (imagesPending) {
            notified = false;
            imagesPending = false;
        }
    }
    
    /**
     * Any key leaves the page. The images are dropped and imagesPending is set, so the next
     * showing reloads them. exiting is set before setCurrent so that hideNotify keeps the music
     * on.
     */
    public final void keyPressed(int keyCode) {
        
        backgroundImage = null;
        bottomBarImage = null;
        weaponImage = null;
        fontImage = null;
        
        exiting = true;
        game.menuCanvasHolder.resetState();
        game.menuCanvasHolder.setFullScreenMode(true);
        Display.getDisplay(game).setCurrent(game.menuCanvasHolder);
        // Both menu fields get the value that was read when this canvas was built.
        game.menuCanvasHolder.firstItem = returnMode;
        game.menuCanvasHolder.selectedIndex = returnMode;
        game.menuCanvasHolder.active = true;
        imagesPending = true;
        
    }
    
    public final void showNotify(){
        
        // Acts only while notified is false. It marks the images for reloading and, if muzikdurumu
        // is set, restarts the shared player with a loop count of -1, which loops it without end;
        // any player error is ignored.
        if (! notified){
            
            imagesPending = true;
            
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
        
        // The music stops when the canvas is hidden by anything other than its own key exit.
        // exiting is then cleared, so a later hide stops the music again.
        if (game.muzikdurumu && ! exiting){
            try{
                game.musicPlayer.stop();
            }catch (Exception ex){}
        }
        exiting = false;
        
    }
    
}
