import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * Oyunun ana menü ekranını yöneten Canvas sınıfıdır.
 * Menü simgelerini çizer, seçimi yönetir ve diğer ekranlara geçişi sağlar.
 * Resim ölçekleme yardımcı metodunu da içerir.
 */
public final class ImageUtil extends Canvas
{
    // ==================== EKRAN BOYUTLARI ====================
    
    /** Ekran genişliği (piksel cinsinden) */
    private int screenWidth;
    
    /** Ekran yüksekliği (piksel cinsinden) */
    private int screenHeight;

    // ==================== ANİMASYON ====================
    
    /** Çizilen kare sayacı */
    private int frameCounter;

    // ==================== MENÜ GÖRSELLERİ ====================
    
    /** Menü simgelerinin normal görüntüleri */
    private Image[] menuIconsNormal;
    
    /** Menü simgelerinin seçili görüntüleri */
    private Image[] menuIconsSelected;
    
    /** Arkaplan zemin resmi */
    private Image background;
    
    /** Alt çubuk resmi */
    private Image bottomBar;
    
    /** Menü öğelerinin yazıları */
    private Image captions;
    
    /** Alt kısımdaki silah görseli */
    private Image weaponImage;

    // ==================== EKRAN DURUM DEĞİŞKENLERİ ====================
    
    /** Resimlerin yeniden yüklenmesi gerektiğini belirten bayrak */
    private boolean needsReload;
    
    /** Ekran yeni gösterildiğinde seçim durumunun korunduğunu belirten bayrak */
    private boolean justShown;
    
    /** Başka bir ekrana geçildiğini belirten bayrak */
    private boolean exiting;
    
    /** true iken showNotify ekran durumunu sıfırlamaz */
    public boolean active;
    
    /** Önceki seçilen satır indeksi */
    private int previousRow;
    
    /** Şu anda seçili satır indeksi */
    private int row;
    
    /** Şu anda seçili sütun indeksi */
    private int column;
    
    /** Ana uygulama kontrolü için referans */
    private HeavyForces3D midlet = null;
    
    /** Hata uyarısını göstermek için kullanılan Display nesnesi */
    private Display display;

    // ==================== SİSTEM TUŞ KODLARI ====================
    
    /** Sol soft tuşun kod değeri */
    private static int softKeyLeft;
    
    /** Sağ soft tuşun kod değeri */
    private static int softKeyRight;
    
    /** İlk satırda gösterilen ilk öğenin indeksi */
    public int firstItem;
    
    /** Seçili öğe ofsetini tutar */
    public int selectedIndex;
    
    /** Menü öğeleri arasındaki boşluk hesaplaması için X ofseti */
    public int iconOffset;
    
    /** Üçüncü satırın yatay ofseti */
    public int spacingOffset;
    
    /**
     * Ana menü ekranını oluşturan yapıcı metot.
     * Varsayılan değerler ve görsellerin başlangıç koordinatları atanır.
     */
    public ImageUtil(HeavyForces3D midlet)
    {
        // Ekran boyutlarını al
        screenWidth = getWidth();
        // Real sizes are read again on every paint.
        screenHeight = getHeight();
        
        // Başlangıçta herşey normal konumda
        column = 0;        
        row = 0;
        previousRow = 0;

        // Başlangıç bayrakları
        justShown = true;
        active = false;
        
        // Uygulama referansını sakla
        this.midlet = midlet;

        // Başlangıç durumunu ayarla
        selectedIndex = 1;
        // firstItem 1 hides the first icon of row 0. The menu index is selectedIndex + row*3 +
        // column, so row 0, column 0 then gives index 1.
        firstItem = selectedIndex;

        // Menü simgelerini başlat
        menuIconsNormal = new Image[3];
        // There is one strip per row. menuIconsNormal[r] and menuIconsSelected[r] each hold three
        // 36x36 frames stacked vertically.
        menuIconsSelected = new Image[3];

        // Simgelerin görünüm parametreleri
        iconOffset = 21;
        // iconOffset is recomputed on every paint. spacingOffset moves the third row 21 px right
        // and caps its column at 1.
        spacingOffset = 21;
    }

    /**
     * Canvas durumunu başlangıç durumuna sıfırlar.
     * Bu metot, canvas'a tekrar girildiğinde önceki durumdan temiz başlamayı sağlar.
     */
    public final void resetState()
    {
        // Sol/sağ soft tuş değerlerini yeniden yükle
        loadSoftKeys();
        
        // Çıkış bayrağını sıfırla
        exiting = false;
        
        // Resimlerin yeniden yüklenmesini tetikle
        needsReload = true;
        
        // Kare sayacını sıfırla
        frameCounter = 0; 
        
        // Ekranı yeniden çiz
        repaint();
    }

    /**
     * Ekranı çizen metottur.
     * Arka planı, menü simgelerini, seçili öğeyi ve öğe yazısını çizer.
     */
    public final void paint(Graphics g)
    {
        // Duraklatma kaydı varsa ilk satırdaki tüm öğeleri göster
        if (midlet.durdurmakaydi.equals("1"))
        {
            // A pause record of "1" shows all three first-row items and selects from item 0.
            // midlet.durdurmakaydi must be non-null here.
            this.firstItem = 0;
            selectedIndex = firstItem;
            iconOffset = 0;
        }

        // Ekran boyutlarını güncelle
        screenWidth = getWidth();
        // iconsX centers three 36 px icons at a 39 px step, since 36 + 2*39 = 114. On a 176 px
        // screen, iconsX is 31.
        screenHeight = getHeight();
        
        // Simgelerin yatay başlangıç noktasını hesapla
        int iconsX = (screenWidth - 114) / 2; 
        
        // Yazı tipi ayarları 
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // Black is used to clear the screen and to fill the caption box.
        g.setColor(0, 0, 0);

        // Gerekirse görselleri yeniden yükle
        if (needsReload)
        {
            // An IOException leaves the rest of the images unloaded and shows an alert.
            try
            {
                // Üç satır için simgeleri yükle
                menuIconsNormal[0] = Image.createImage("/resimler/menutuslari00.png");
                menuIconsNormal[1] = Image.createImage("/resimler/menutuslari01.png");
                menuIconsNormal[2] = Image.createImage("/resimler/menutuslari02.png");

                menuIconsSelected[0] = Image.createImage("/resimler/menutuslari10.png");
                menuIconsSelected[1] = Image.createImage("/resimler/menutuslari11.png");
                menuIconsSelected[2] = Image.createImage("/resimler/menutuslari12.png");

                captions = Image.createImage("/resimler/altyazilar.png");
                background = Image.createImage("/resimler/arkaplan.png");
                bottomBar = Image.createImage("/resimler/altcubuk2.png");
                weaponImage = Image.createImage("/resimler/silahnamlusu.png");
            }
            catch (IOException ioexception)
            {
                Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
                alert.setTimeout(Alert.FOREVER);
                display = Display.getDisplay(midlet);
                display.setCurrent(alert);
                return;
            }
            // Alt çubuğu ekran genişliğine göre ölçekle
            bottomBar = scaleImage(bottomBar, screenWidth, bottomBar.getHeight());
            // The flag clears right after the single scale per load, so later paints do not
            // rescale the bar.
            needsReload = false;
        }
        
        // ----------------- ÇİZİM HESAPLAMALARI -----------------
        int x0 = 0;
        // Captions are 90 px wide. captionY places the 15 px caption 15 px above the bar. A height
        // of 208 with a 20 px bar gives 173, and the decrement below makes it 172.
        int y0 = 0;
        // Başlık dizisinin yatay ortalaması
        int captionX = (screenWidth - 90) / 2;
        // Başlık dizisinin dikey yerleşimi (alt çubuğa göre)
        int captionY = screenHeight - bottomBar.getHeight() - 15;
        
        // Arka planı temizle
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Zemini döşe
        for (int tileX = 0; tileX < screenWidth / background.getWidth() + 1; tileX++)
        {
            // One extra tile per axis covers the partial edge.
            for (int tileY = 0; tileY < screenHeight / background.getHeight() + 1; tileY++)
            {
                g.drawImage(background, tileX * background.getWidth(), tileY * background.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Alt çubuk ve silah görseli
        g.drawImage(bottomBar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // This puts the weapon on top of the bar at the right edge.
        g.drawImage(weaponImage, screenWidth, screenHeight - bottomBar.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        // Kare sayacını artır
        frameCounter++;
        
        // Yazı arka plan kutusu için ekstra boşluklar
        captionY--;
        // The box starts one pixel above and to the left of the caption. A 92x17 outline spans
        // 93x18 pixels, framing the 90x15 caption.
        g.fillRect(captionX - 1, captionY - 1, 92, 17);
        g.setColor(192, 192, 192);
        g.drawRect(captionX - 1, captionY - 1, 92, 17);
        
        // Ana öğe seçim durumunu kontrol et
        if (!justShown)
        {
            selectedIndex = 0;
        }
        
        // ----------------- GÖRSEL YERLEŞTİRMELERİ -----------------
        
        // Her satırdaki simgeleri çiz ---

        // İlk satır
        for (int j = firstItem; j < 3; j++)
        {
            // With firstItem 1, only frames 1 and 2 are drawn, shifted by 39/2 = 19 px to center
            // the pair at iconsX + 19 and iconsX + 58. With firstItem 0, all three start at
            // iconsX.
            g.drawRegion(menuIconsNormal[0], 0, j * 36, 36, 36, Sprite.TRANS_NONE, iconsX + (j - firstItem) * 39 + firstItem * 39 / 2, 5, Graphics.TOP | Graphics.LEFT);
        }
        
        // İkinci satır
        for (int p = 0; p < 3; p++)
        {
            g.drawRegion(menuIconsNormal[1], 0, p * 36, 36, 36, Sprite.TRANS_NONE, iconsX + p * 39, 5 + 39, Graphics.TOP | Graphics.LEFT);
        }
        
        // Üçüncü satır
        for (int r = 0; r < 3; r++)
        {
            // The third row is shifted right by spacingOffset.
            g.drawRegion(menuIconsNormal[2], 0, r * 36, 36, 36, Sprite.TRANS_NONE, iconsX + r * 39 + spacingOffset, 5 + 2 * 39, Graphics.TOP | Graphics.LEFT);
        }
        
        // ----------------- MENÜ SEÇİM YÖNETİMİ -----------------
        
        // İlk karelerde bayrağı sıfırla
        if (frameCounter < 2)
        {
            // On the first paint after a reset or show (counter 1), active is cleared so a later
            // showNotify does a full reset again.
            active = false;
        }
        
        // İlk açılış sırasında görüntü güncelle
        if (frameCounter > 1)
        {
            // This applies from the second paint on.
            needsReload = false;
            justShown = false;
        }

        // Seçili simge belirle
        selectedIndex = 0;
        // On row 0 with firstItem 1, selectedIndex 1 and iconOffset 19 move the highlight onto the
        // shifted icons and make the frame and index column + 1. Column 1 gives frame 2 at x
        // iconsX + 58 and menu index 2.
        iconOffset = 0;
        if (firstItem == 1 && row == 0)
        {
            iconOffset = 19;
            selectedIndex = firstItem;
        }
        
        // Üçüncü satır için yatay kaydırma ayarı
        int thirdRowShift = 0;
        // The highlight follows the third-row shift. The caption index below equals the menu
        // index, with each caption 15 px tall.
        if (row == 2)
            thirdRowShift = spacingOffset;
        
        // Seçili simgeyi vurgulu haliyle çiz
        g.drawRegion(menuIconsSelected[row], 0, (column + selectedIndex) * 36, 36, 36, Sprite.TRANS_NONE, iconsX + column * 39 + selectedIndex * iconOffset + thirdRowShift, 5 + row * 39, Graphics.TOP | Graphics.LEFT);
        // Başlık dizisinde seçili olanın ismini ekrana çiz
        g.drawRegion(captions, 0, (selectedIndex + row * 3 + column) * 15, 90, 15, Sprite.TRANS_NONE, captionX, captionY, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Tuş basımlarını işler.
     * Seçim değiştirme ve onaylama/iptal işlemlerini gerçekleştirir.
     * 
     * @param keyCode Basılan tuşun kodu
     */
    public final void keyPressed(int keyCode)
    {
        // The left soft key and * act as FIRE.
        int gameAction = getGameAction(keyCode);
        
        // Sol soft tuşa veya * tuşuna basıldıysa
        if (keyCode == softKeyLeft || keyCode == KEY_STAR)
        {
            // Seç tuşu gibi davran
            gameAction = FIRE; 
        }
        
        // Sağ soft tuş veya # ile uygulamadan çık
        if (keyCode == softKeyRight || keyCode == KEY_POUND)
        {
            // The right soft key or # quits. The player is stopped, closed and dropped only when
            // the music flag is on, and exceptions are swallowed.
            if(midlet.muzikdurumu)
            {
                try
                {
                    midlet.musicPlayer.stop();
                    midlet.musicPlayer.close();
                    midlet.musicPlayer = null;
                    midlet.muzikdurumu = false;
                }
                catch(Exception ex) {}
            }
            try
            {
                // Uygulamayı kapat
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
            }
            catch (Exception ex) {}
        }
        else
        {
            switch (gameAction)
            {
            // Yukarı tuşu
            case UP:
                // Up and down clamp at rows 0 and 2 rather than wrapping.
                this.previousRow = row;
                row--;
                if (row < 0)
                    row = 0;
                // İlk satırda ilk öğe gizliyse sütunu sınırla
                if (row == 0 && firstItem == 1 && column > 1)
                    column = 1;
                repaint();
                break;
            // Sol tuşu
            case LEFT: 
                this.previousRow = row;
                column--;
                if (column < 0) column = 0;
                repaint();
                break;
            // Sağ tuşu
            case RIGHT: 
                this.previousRow = row;
                column++;
                // Columns clamp to 0..2. Row 0 with a hidden first item and the shifted third row
                // both have only columns 0 and 1.
                if (column > 2) column = 2;
                // İlk satırda ilk öğe gizliyse sütunu sınırla
                if (row == 0 && firstItem == 1 && column > 1) column=1;
                // Üçüncü satır kaydırılmışsa sütunu sınırla
                if (row == 2 && spacingOffset > 0 && column > 1) column = 1;
                repaint();
                break;
            // Aşağı tuşu
            case DOWN: 
                this.previousRow = row;
                row++;
                if (row > 2) row = 2;
                // İlk satırda ilk öğe gizliyse sütunu sınırla
                if (row == 0 && firstItem == 1 && column > 1) column=1;
                // Üçüncü satır kaydırılmışsa sütunu sınırla
                else if (row == 2 && column > 1 && spacingOffset > 0) column = 1;
                repaint();
                break;
            // Seç tuşu (FIRE)
            case FIRE: 
                // The target is chosen by selectedIndex + row*3 + column: 0 gameCanvas, 1
                // pauseCanvas, 2 scoreCanvas, 3 helpCanvas, 4 aboutCanvas, 5 quit, 6
                // optionsCanvas, 7 settingsCanvas.
                if (Math.abs(selectedIndex + (row * 3 + column)) == 0)
                {
                    // exiting is set before setCurrent, so hideNotify, which runs when this menu
                    // is replaced, keeps the music playing.
                    exiting = true;
                    midlet.gameCanvas.paused = true;
                    midlet.gameCanvas.setFullScreenMode(true);
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(midlet.gameCanvas);
                    midlet.gameCanvas.start();

                    // Images are released here, but needsReload is not set. resetState, or
                    // showNotify with active false, has to set it before the next paint uses them.
                    background = null;
                    bottomBar = null;
                    weaponImage = null;
                    captions = null;
                    menuIconsNormal[0] = null;
                    menuIconsNormal[1] = null;
                    menuIconsNormal[2] = null;
                    menuIconsSelected[0] = null;
                    menuIconsSelected[1] = null;
                    menuIconsSelected[2] = null;
                    
                    previousRow = row;
                    justShown = true;
                }
                if (Math.abs(selectedIndex + (row * 3 + column)) == 1)
                {
                    exiting = true;
                    midlet.pauseCanvas.active = true;
                    midlet.pauseCanvas.setFullScreenMode(true);
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(midlet.pauseCanvas);
                    // Clears the pause record so later paints no longer force firstItem 0, and
                    // before the new game's thread reads it.
                    midlet.durdurmakaydi = "0";
                    midlet.pauseCanvas.start();

                    background = null;
                    bottomBar = null;
                    weaponImage = null;
                    captions = null;
                    menuIconsNormal[0] = null;
                    menuIconsNormal[1] = null;
                    menuIconsNormal[2] = null;
                    menuIconsSelected[0] = null;
                    menuIconsSelected[1] = null;
                    menuIconsSelected[2] = null;
                    
                    previousRow = row;
                    justShown = true;
                }
                if (Math.abs(selectedIndex + (row * 3 + column)) == 2)
                {
                    exiting = true;
                    midlet.scoreCanvas.open();
                    midlet.scoreCanvas.setFullScreenMode(true);
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(midlet.scoreCanvas);

                    // The target screen receives firstItem so it can restore this layout on
                    // return.
                    midlet.scoreCanvas.returnMode = firstItem;

                    background = null;
                    bottomBar = null;
                    weaponImage = null;
                    captions = null;
                    menuIconsNormal[0] = null;
                    menuIconsNormal[1] = null;
                    menuIconsNormal[2] = null;
                    menuIconsSelected[0] = null;
                    menuIconsSelected[1] = null;
                    menuIconsSelected[2] = null;
                    
                    previousRow = row;
                    justShown = true;
                }
                if (Math.abs(selectedIndex + (row * 3 + column)) == 3)
                {
                    exiting = true;
                    midlet.helpCanvas.start();
                    midlet.helpCanvas.setFullScreenMode(true);
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(midlet.helpCanvas);

                    midlet.helpCanvas.returnMode = firstItem;

                    background = null;
                    bottomBar = null;
                    weaponImage = null;
                    captions = null;
                    menuIconsNormal[0] = null;
                    menuIconsNormal[1] = null;
                    menuIconsNormal[2] = null;
                    menuIconsSelected[0] = null;
                    menuIconsSelected[1] = null;
                    menuIconsSelected[2] = null;
                    
                    weaponImage = null;
                    previousRow = row;
                    justShown = true;
                }
                if (Math.abs(selectedIndex + (row * 3 + column)) == 4)
                {
                    exiting = true;
                    midlet.aboutCanvas.start();
                    midlet.aboutCanvas.setFullScreenMode(true);
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(midlet.aboutCanvas);

                    midlet.aboutCanvas.returnMode = firstItem;

                    background = null;
                    bottomBar = null;
                    weaponImage = null;
                    captions = null;
                    menuIconsNormal[0] = null;
                    menuIconsNormal[1] = null;
                    menuIconsNormal[2] = null;
                    menuIconsSelected[0] = null;
                    menuIconsSelected[1] = null;
                    menuIconsSelected[2] = null;

                    weaponImage = null;
                    previousRow = row;
                    justShown = true;
                }
                if (Math.abs(selectedIndex + (row * 3 + column)) == 5)
                {
                    exiting = true;
                    // The player is stopped and closed whatever the music flag says, and any
                    // failure is ignored.
                    try
                    {
                        midlet.musicPlayer.stop();
                        midlet.musicPlayer.close();
                        midlet.musicPlayer = null;
                    }
                    catch(Exception ex) {}
                    // pauseApp runs before destroyApp and notifyDestroyed.
                    midlet.pauseApp();
                    try
                    {
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    }
                    catch (Exception ex) {}
                    justShown = true;
                }
                if (Math.abs(selectedIndex + (row * 3 + column)) == 6)
                {
                    exiting = true;
                    midlet.optionsCanvas.resetState();
                    midlet.optionsCanvas.setFullScreenMode(true);
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(midlet.optionsCanvas);

                    midlet.optionsCanvas.returnMode = firstItem;
                    // Tells the options screen to load its resources on its next draw.
                    midlet.optionsCanvas.needsLoad = true;

                    background = null;
                    bottomBar = null;
                    weaponImage = null;
                    captions = null;
                    menuIconsNormal[0] = null;
                    menuIconsNormal[1] = null;
                    menuIconsNormal[2] = null;
                    menuIconsSelected[0] = null;
                    menuIconsSelected[1] = null;
                    menuIconsSelected[2] = null;

                    weaponImage = null;
                    previousRow = row;
                    justShown = true;
                }
                if (Math.abs(selectedIndex + (row * 3 + column)) == 7)
                {
                    exiting = true;
                    midlet.settingsCanvas.resetState();
                    midlet.settingsCanvas.setFullScreenMode(true);
                    Display display = Display.getDisplay(midlet);
                    display.setCurrent(midlet.settingsCanvas);

                    // The settings screen keeps firstItem and restores it into this menu when it
                    // exits.
                    midlet.settingsCanvas.returnMode = firstItem;

                    background = null;
                    bottomBar = null;
                    weaponImage = null;
                    captions = null;
                    menuIconsNormal[0] = null;
                    menuIconsNormal[1] = null;
                    menuIconsNormal[2] = null;
                    menuIconsSelected[0] = null;
                    menuIconsSelected[1] = null;
                    menuIconsSelected[2] = null;

                    weaponImage = null;
                    previousRow = row;
                    justShown = true;
                }
            break;
            }
        }
    }

    /**
     * Cihazın sol ve sağ soft tuş kodlarını tuş adlarından bulur.
     * Bulunamazsa varsayılan olarak -6 ve -7 kullanılır.
     */
    private void loadSoftKeys()
    {
        softKeyLeft = -6;
        softKeyRight = -7;
        // Codes -127 to 126 are scanned. Unmapped codes make getKeyName throw and are skipped. The
        // last match wins.
        int i = -127;
        do
        {
            if (i >= 127) break;
            boolean flag = true;
            try
            {
               getKeyName(i);
            }
            catch (Exception ex)
            {
               flag = false;
            }
            if (flag && getKeyName(i).toUpperCase().indexOf("SOFT") >= 0)
            {
                // "1" is tested before "2", so a name holding both counts as the left key.
                if (getKeyName(i).indexOf("1") >= 0)
                {
                    softKeyLeft = i;
                }
                else if (getKeyName(i).indexOf("2") >= 0)
                {
                    softKeyRight = i;
                }
            }
            i++;
        } while (true);
    }

    /**
     * Görsel ölçeklendirme işlemini gerçekleştiren yardımcı metod.
     * @param image Ölçeklendirilecek görsel
     * @param newWidth Yeni genişlik
     * @param newHeight Yeni yükseklik
     * @return Ölçeklendirilmiş görsel nesnesi
     */
    public static Image scaleImage(Image image, int newWidth, int newHeight)
    {
        // This is nearest-neighbour scaling. It holds the source and result as int arrays at the
        // same time. newWidth and newHeight must be positive.
        int[] pixelData = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixelData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int[] resizedPixelData = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++)
        {
            int destRow = y * newWidth;
            // Dividing before multiplying by the width selects a whole source row. The same height
            // keeps srcRow at y * width.
            int srcRow = y * image.getHeight() / newHeight * image.getWidth();
            for (int x = 0; x < newWidth; x++)
            {
                // Scaling 128 px to 176 px maps x 175 to 175 * 128 / 176 = 127, the last source
                // column.
                resizedPixelData[destRow + x] = pixelData[srcRow + x * image.getWidth() / newWidth];
            }
        }
        // processAlpha true keeps transparent pixels transparent.
        return Image.createRGBImage(resizedPixelData, newWidth, newHeight, true);
    }

    
    /**
      * Ekran görünür olduğunda çağrılır.
      * Gerekirse ekran durumunu tazeler ve müziği yeniden başlatır.
      */
     public final void showNotify()
     {
         // When active was set by the screen being left, music restarts only if the player is
         // PREFETCHED, the state a started player returns to after stop(). Layout and images are
         // kept.
         if (active)
         {
             if (midlet.muzikdurumu)
             {
                 if (midlet.musicPlayer.getState() == Player.PREFETCHED)
                     try
                     {
                         midlet.musicPlayer.setLoopCount(-1);
                         midlet.musicPlayer.start();
                     }
                     catch(Exception ex) {}
             }
         }
         if (!active)
         {
            // Otherwise a full reset follows, which reloads images and restarts the frame count.
            previousRow = row;
            needsReload = true;
            justShown = true;
            frameCounter = 0;
            if(midlet.muzikdurumu)
            {
                try
                {
                    midlet.musicPlayer.setLoopCount(-1);
                    midlet.musicPlayer.start();
                    midlet.muzikdurumu = true;
                }
                catch(Exception ex) {}
            }
            repaint();
         }
     }
    

    /**
      * Ekran görünmez olduğunda çağrılır.
      * Arka planda oynatılan müziğin durdurulmasını sağlar.
      */
     public final void hideNotify()
     {
         if(midlet.muzikdurumu)
         {
             // The music stops only when something other than this menu's own exit hides it.
             if(!exiting)
             {
                 try
                 {
                     midlet.musicPlayer.stop();
                 }
                 catch(Exception ex) {}
             }
         }
         // Cleared so that the next hide, if not an exit, stops the music.
         exiting = false;
     }
}
