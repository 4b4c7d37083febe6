import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Ayarlar ekranını yöneten Canvas sınıfıdır.
 * Kullanıcıların oyun ayarlarını (müzik, efekt) değiştirmesini sağlar.
 */
public final class SettingsCanvas extends Canvas
{
    // ==================== EKRAN BOYUTLARI ====================
    
    /** Ekran genişliği (piksel cinsinden) */
    public int screenWidth = getWidth();
    
    /** Ekran yüksekliği (piksel cinsinden) */
    public int screenHeight = getHeight();

    // ==================== AYAR YÖNETİMİ ====================
    
    /** Toplam ayar sayısı */
    private int optionCount = 2;
    
    /** Her ayarın alabileceği değer sayısı */
    private int[] optionMaxValues;
    
    /** Ayar öğeleri arasındaki dikey boşluk */
    private int itemGap;
    
    /** Ayar değerleri dizisi */
    private int[][] optionValues;
    
    /** Ayar öğelerinin çizimine başlangıç Y pozisyonu */
    private int topOffset;
    
    /** Menüde kullanılacak maksimum ayar değeri sayısı */
    private int maxOptionValue = 2;
    
    /** Ayar simgelerini içeren resim dizisi */
    private Image[] optionImages;          
    
    /** Ayar resim dosyalarının yolları */
    private String[] optionImagePaths;   
    
    /** Uygulamayı temsil eden MIDlet referansı */
    public HeavyForces3D midlet;

    // ==================== ÇİZIM AYARLARI ====================
    
    /** Hata uyarısını göstermek için kullanılan Display nesnesi */
    public Display display;
    
    /** Menü öğelerinin genişliği */
    private int itemWidth;
    
    /** Menü öğelerinin yüksekliği */
    private int itemHeight;

    // ==================== EK ÇİZİM AYARLARI ====================
    
    /** Başlık metninin X pozisyonu */
    private int textX;
    
    /** Metin satırının Y pozisyonu */
    private int textY;

    // ==================== DURUM YÖNETİMİ ====================
    
    /** Seçili ayarın indeksi */
    private int selectedIndex;
    
    /** Önceki seçili ayarın indeksi */
    private int previousIndex;
    
    /** Ayarların mevcut değerleri (0 = AÇIK, 1 = KAPALI) */
    public int[] optionStates;                
    
    /** Ayarların önceki değerleri */
    private int[] previousStates;
    
    /** true iken showNotify ekran durumunu sıfırlamaz */
    public boolean shown;
    
    /** Ekranın yeniden yüklenmesi gerektiğini belirten bayrak */
    private boolean needsReload;
    
    /** Ekrandan çıkış işleminin başlatıldığını belirten bayrak */
    private boolean exiting;
    
    /** Ana menüye dönüşte geri yüklenecek ilk öğe indeksi */
    public int returnMode;
    
    // ==================== GRAFİK RESİMLERİ ====================
    
    /** Arka plan resmi */
    private Image background;
    
    /** Ayarlar ekranı arka planı */
    private Image settingsBackground;
    
    /** Ayarlar başlığı resmi */
    private Image titleImage;
    
    /** Alt bilgi çubuğu */
    private Image bottomBar;
    
    /** Silah görseli */
    private Image weaponImage;
    
    /** Yazı tipi resmi */
    private Image fontImage;

    /** Fonttan karakter seçerken kullanılan karakter seti */
    private String charset;

    // ==================== BOYUTLAR ====================
    
    /** Metin genişliği (karakter başına) */
    private static int charWidth;
    
    /** Metin yüksekliği */
    private static int charHeight;
    
    /** Dizideki satır başına karakter sayısı */
    private static int charsPerRow;
    
    /** Sol tuşun tuş kodu */
    private static int softKeyLeft;

    /**
     * Ayarlar ekranını oluşturan yapıcı metot.
     * 
     * @param midlet Uygulamayı temsil eden MIDlet referansı
     */
    public SettingsCanvas(HeavyForces3D midlet)
    {
        // Ayar dizisini oluştur (müzik ve efekt)
        optionMaxValues = new int[optionCount];
        // Each maximum also offsets the highlighted frames in the option image. Rows 0 to max-1
        // are normal and rows max to 2*max-1 are highlighted, each 15 px tall. With max 2, state 1
        // highlighted is row 3, source y 45.
        optionMaxValues[0] = 2; // Müzik ayarı: AÇIK/KAPALI
        optionMaxValues[1] = 2; // Efekt ayarı: AÇIK/KAPALI
        
        // Ayar simge resimlerinin dosya yollarını oluştur
        optionImagePaths = new String[optionCount];
        for (int i = 0; i < optionCount; i++)
        {
            // Index i loads /resimler/ayar0.png and ayar1.png, so optionImages[i] stays aligned
            // with optionStates[i] and optionMaxValues[i].
            optionImagePaths[i] = "/resimler/ayar" + i + ".png";
        }

        // Menü öğelerinin boyutları
        itemWidth = 90;
        // itemHeight and itemGap only feed topOffset in paint. The option rows themselves are
        // placed at fixed 36 px steps.
        itemHeight = 32;
        itemGap = 20;
        // Yazı pozisyonları
        textX = 90;
        // textY is both the title's y position and the least room above the options that paint
        // needs before it draws the title.
        textY = 10;
        
        // En yüksek ayar değerini bul (dizi oluşturmak için)
        for (int i = 0; i < optionCount; i++)
        {
            // maxOptionValue starts at 2, so the second dimension of optionValues is at least 2
            // even if every maximum were smaller.
            if (optionMaxValues[i] > maxOptionValue)
            {
                maxOptionValue = optionMaxValues[i];
            }
        }
        
        // Ayar değerleri dizisini oluştur
        optionValues = new int[optionCount][maxOptionValue];
        for (int i = 0; i < optionCount; i++)
        {
            for (int j = 0; j < optionMaxValues[i]; j++)
            {
                // Option 0 gets 0 and 1, and option 1 gets 2 and 3.
                optionValues[i][j] = i * 2 + j; // Farklı değerlerle başlat
            }
        }
        
        // Ayar simge dizisini başlat
        optionImages = new Image[optionCount];

        // Seçim durumunu başlat
        selectedIndex = 0;
        // Both indexes start at 0, so the first paint redraws and highlights the same row.
        previousIndex = 0;
        
        // Ayarların başlangıç değerlerini sıfırla
        optionStates = new int[optionCount];
        // New arrays hold 0, which means on, until resetState reads the midlet flags.
        previousStates = new int[optionCount];
        
        // Makes the first paint load every image before anything is drawn.
        needsReload = true;
        
        // midlet.menuCanvasHolder must already exist here, because its firstItem is read right
        // away.
        this.midlet = midlet;
        // Ana menüden dönüş için ilk öğe indeksini sakla
        returnMode = this.midlet.menuCanvasHolder.firstItem;
        
        // Font işlemleri için karakterler
        charset = "!.,:0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // The charset has 41 symbols and charsPerRow is 41, so all glyphs sit in one row of 8x8
        // cells and glyphRow is always 0. These fields are static and shared by every instance.
        charWidth = 8;
        charHeight = 8;
        charsPerRow = 41;
    }

    /**
     * Canvas durumunu başlangıç durumuna sıfırlar ve ayar değerlerini
     * uygulamanın mevcut müzik ve efekt durumundan yükler.
     */
    public final void resetState()
    {
        // Soft key codes differ between devices, so they are looked up again on each reset.
        loadSoftKeys();
        exiting = false;
        needsReload = true;
        // Müzik açıksa 0, kapalıysa 1
        optionStates[0] = 0;
        // muzikdurumu true maps to state 0 (on) and false to 1 (off). efektdurumu below uses the
        // same mapping.
        if (!midlet.muzikdurumu)
        {
            optionStates[0] = 1; // Kapalı
        }
        // Efekt ayarını belirle
        optionStates[1] = 0;
        if (!midlet.efektdurumu)
        {
            optionStates[1] = 1; // Kapalı
        }
    }

    /**
     * Ekranın çizim işlemini gerçekleştirir.
     * 
     * @param g Çizim nesnesi
     */
    public final void paint(Graphics g)
    {
        // Ekran boyutlarını güncelle
        screenWidth = getWidth();
        // Size is read on every paint because it can change after setFullScreenMode. topOffset
        // centers two 52 px items, so a height of 208 gives (208 - 104) / 2 = 52.
        screenHeight = getHeight();
        // Dikey ortalama için üst boşluk
        topOffset = (screenHeight - optionCount * (itemHeight + itemGap)) / 2;
        
        // Çerçeve boyutları
        int frameWidth = screenWidth - 10;
        // The frame keeps a 5 px margin at the top and sides and stops 20 px above the bottom
        // edge, where the bar is drawn.
        int frameHeight = screenHeight - 25;
        
        // Fonta göre yazı boyutunu ayarla
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        
        // Gerekirse resimleri yükle
        if (needsReload)
        {
            // If a load throws, the images after it keep their old value, which is null after an
            // exit cleared them.
            try
            {
                // Arka plan ve kontrol resimleri
                background = Image.createImage("/resimler/arkaplan.png");
                bottomBar = Image.createImage("/resimler/altcubuk2.png");
                weaponImage = Image.createImage("/resimler/silahnamlusu.png");
                settingsBackground = Image.createImage("/resimler/ayarzemin.png");
                titleImage = Image.createImage("/resimler/ayarbasliklari.png");
                fontImage = Image.createImage("/resimler/font1.png");
                // Ayar simge resimlerini yükle
                for (int i = 0; i < optionCount; i++)
                {
                    optionImages[i] = Image.createImage(optionImagePaths[i]);
                }
            }
            catch (IOException ioexception)
            {
                Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
                alert.setTimeout(Alert.FOREVER);
                display = Display.getDisplay(midlet);
                display.setCurrent(alert);
                return;
            }
        }
        
        // Gri çizim rengi
        g.setColor(192, 192, 192);
        
        // Arka plan resmini ekrana döşe
        for (int tileX = 0; tileX < screenWidth / background.getWidth() + 1; tileX++)
        {
            // Tile counts get one extra tile so a partial tile covers the right and bottom edges.
            // A width of 176 with 32 px tiles draws 6 columns, reaching x 192.
            for (int tileY = 0; tileY < screenHeight / background.getHeight() + 1; tileY++)
            {
                g.drawImage(background, tileX * background.getWidth(), tileY * background.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Alt çubuğu ekran genişliğine ölçekle
        if (needsReload)
        {
            // The bar is scaled only right after a load, so each freshly loaded image is scaled
            // once per reload and not on every paint.
            bottomBar = ImageUtil.scaleImage(bottomBar, screenWidth, bottomBar.getHeight());
        }
        // Alt bilgi çubuğu
        g.drawImage(bottomBar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // The weapon image ends at the right edge, directly on top of the bar.
        g.drawImage(weaponImage, screenWidth, screenHeight - bottomBar.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        // Ana çerçeveyi çiz
        g.setColor(0, 0, 0);
        g.fillRect(5, 5, frameWidth, frameHeight);
        g.setColor(96, 96, 96);
        g.drawRect(5, 5, frameWidth, frameHeight);
        
        // Ayarlar ekranının başlığını çiz
        g.setColor(192, 192, 192);
        // The title is drawn only when vertical centering leaves at least textY (10) px above the
        // options.
        if (topOffset - textY >= 0)
        {
            String s = "Settings";
            // This centers the 8 px glyphs. "Settings" is 64 px wide, so on a 176 px screen textX
            // is 56.
            textX = (screenWidth - s.length() * charWidth) / 2;
            
            // Başlığı font kullanarak çiz
            for (int charIndex = 0; charIndex < s.length(); charIndex++)
            {
                // Characters are upper-cased because the charset holds only capitals. A character
                // missing from it gives -1, which makes a negative source x that drawRegion
                // rejects. 'S' is index 33, so its source x is 264.
                int glyph = charset.indexOf(s.substring(charIndex, charIndex + 1).toUpperCase());
                int glyphColumn = glyph % charsPerRow;
                int glyphRow = glyph / charsPerRow;
                g.drawRegion(fontImage, glyphColumn * charWidth, glyphRow * charHeight, charWidth, charHeight, Sprite.TRANS_NONE, textX + charIndex * charWidth, textY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Ayarlar ekranını çiz
        for (int i = 0; i < optionCount; i++)
        {
            // Ayar arka planı
            g.drawRegion(settingsBackground, 0, 0, settingsBackground.getWidth(), settingsBackground.getHeight(), Sprite.TRANS_NONE, (screenWidth - settingsBackground.getWidth()) / 2, 23 + i * 36, Graphics.TOP | Graphics.LEFT);
            // Ayar başlığı
            g.drawRegion(titleImage, 0, i * 18, 58, 18, Sprite.TRANS_NONE, (screenWidth - titleImage.getWidth()) / 2, 21 + i * 36, Graphics.TOP | Graphics.LEFT);
            // Ayar değeri (AÇIK/KAPALI)
            g.drawRegion(optionImages[i], 0, optionStates[i] * 15, 90, 15, Sprite.TRANS_NONE, (screenWidth - optionImages[i].getWidth()) / 2, 39 + i * 36, Graphics.TOP | Graphics.LEFT);
        }
        
        // İlk gösterimde bayrakları güncelle
        if (needsReload)
        {
            // Clearing shown lets the next showNotify resync the selection. Both flags change only
            // after this same paint has loaded the images and scaled the bar.
            shown = false;
            needsReload = false;
        }
        
        // Önceki seçimi normal haliyle yeniden çiz
        g.drawRegion(optionImages[previousIndex], 0, previousStates[previousIndex] * 15, 90, 15, Sprite.TRANS_NONE, (screenWidth - optionImages[previousIndex].getWidth()) / 2, 39 + previousIndex * 36, Graphics.TOP | Graphics.LEFT);
        // Mevcut seçimi vurgulu haliyle çiz
        g.drawRegion(optionImages[selectedIndex], 0, (optionStates[selectedIndex]+optionMaxValues[selectedIndex]) * 15, 90, 15, Sprite.TRANS_NONE, (screenWidth - optionImages[selectedIndex].getWidth()) / 2, 39 + selectedIndex * 36, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Tuş basımlarını işler.
     * Seçim değiştirme ve onaylama/iptal işlemlerini gerçekleştirir.
     * 
     * @param keyCode Basılan tuşun kodu
     */
    public final void keyPressed(int keyCode)
    {
        // Sol soft tuşa veya * tuşuna basıldıysa
        if (keyCode == softKeyLeft || keyCode == KEY_STAR)
        {
            // Çıkış işlemini başlat
            exiting = true;
            // Ana menüyü aktif et
            midlet.menuCanvasHolder.active = true;
            
            // Müzik ayarı açıksa müziği başlat
            if(optionStates[0]==0)
            {
                // The flag is set only after start() returns, so a missing or failing player
                // leaves muzikdurumu unchanged. A loop count of -1 repeats without end.
                try
                {
                    midlet.musicPlayer.setLoopCount(-1);
                    midlet.musicPlayer.start();
                    midlet.muzikdurumu = true;
                }
                catch(Exception ex) { }
            }
            // Müzik kapalıysa durdur
            if(optionStates[0]==1)
            {
                // As above, muzikdurumu turns false only if stop() did not throw.
                try
                {
                    midlet.musicPlayer.stop();
                    midlet.muzikdurumu = false;
                }
                catch(Exception ex) { }
            }
            
            // Ana menüyü başlat
            midlet.menuCanvasHolder.resetState();
            // Unlike FIRE, this exit path never writes efektdurumu, so only the music choice takes
            // effect.
            midlet.menuCanvasHolder.setFullScreenMode(true);
            Display display = Display.getDisplay(midlet);
            // exiting was set before setCurrent, so hideNotify, which runs when this screen is
            // replaced, does not stop the music that was just started.
            display.setCurrent(midlet.menuCanvasHolder);
            
            // Ana menüye dön
            midlet.menuCanvasHolder.firstItem = returnMode;
            // Both the menu's first item and its selection go back to the value saved in
            // returnMode.
            midlet.menuCanvasHolder.selectedIndex = returnMode;
            
            // Belleği temizle
            background = null;
            // Images are dropped to free memory. needsReload is set true below, so the next paint
            // loads them again before any of them is dereferenced.
            bottomBar = null;
            weaponImage = null;
            optionImages[0] = null;
            optionImages[1] = null;
            settingsBackground = null;
            titleImage = null;
            fontImage = null;
            needsReload = true;
        }

        // Tuş işlemlerini işle
        switch (getGameAction(keyCode))
        {
        case UP: // Yukarı tuşu
            // Önceki seçimi kaydet
            previousIndex = selectedIndex;
            // The state of the row being left is saved so paint can redraw that row unhighlighted.
            previousStates[previousIndex] = optionStates[selectedIndex];

            // Seçimi değiştir ve sınırları kontrol et
            selectedIndex--;
            if (selectedIndex < 0)
            {
                // Up from the first row wraps to the last one.
                selectedIndex = optionCount - 1;
            }
            // Ekranı yeniden çiz
            repaint();
            break;

        case LEFT: // Sol tuşu
            // Önceki seçimi kaydet
            previousIndex = selectedIndex;
            // Here previousIndex equals selectedIndex, so paint redraws the old value and then
            // overdraws it with the highlighted new one.
            previousStates[previousIndex] = optionStates[selectedIndex];
            // Ayar değerini azalt ve sınırları kontrol et
            optionStates[selectedIndex]--;
            if (optionStates[selectedIndex] < 0)
            {
                // Going below 0 wraps to max-1. With two values, left and right both simply
                // toggle.
                optionStates[selectedIndex] = optionMaxValues[selectedIndex] - 1;
            }
            // Ekranı yeniden çiz
            repaint();
            break;

        case RIGHT: // Sağ tuşu
            // Önceki seçimi kaydet
            previousIndex = selectedIndex;
            previousStates[previousIndex] = optionStates[selectedIndex];
            // Ayar değerini artır ve sınırları kontrol et
            optionStates[selectedIndex]++;
            if (optionStates[selectedIndex] > optionMaxValues[selectedIndex]-1)
            {
                // Going past max-1 wraps back to 0.
                optionStates[selectedIndex] = 0;
            }
            // Ekranı yeniden çiz
            repaint();
            break;

        case DOWN: // Aşağı tuşu
            // Önceki seçimi kaydet
            previousIndex = selectedIndex;
            previousStates[previousIndex] = optionStates[selectedIndex];
            // Seçimi değiştir ve sınırları kontrol et
            selectedIndex++;
            if (selectedIndex > optionCount - 1)
            {
                // Down from the last row wraps to the first one.
                selectedIndex = 0;
            }
            // Ekranı yeniden çiz
            repaint();
            break;
            
        // FIRE applies both choices. efektdurumu is written even if the music calls fail.
        case FIRE: // Seç tuşu (FIRE)
            // Çıkış işlemini başlat
            exiting = true;
            // Ana menüyü aktif et
            midlet.menuCanvasHolder.active = true;
            
            // Müzik ayarı açıksa müziği başlat
            if(optionStates[0]==0)
            {
                try
                {
                    midlet.musicPlayer.setLoopCount(-1);
                    midlet.musicPlayer.start();
                    midlet.muzikdurumu = true;
                }
                catch(Exception ex) { }
            }
            // Müzik kapalıysa durdur
            if(optionStates[0]==1)
            {
                try
                {
                    midlet.musicPlayer.stop();
                    midlet.muzikdurumu = false;
                }
                catch(Exception ex) { }
            }
            // Efekt durumunu güncelle
            if(optionStates[1]==1)
            {
                midlet.efektdurumu = false;
            }
            else
            {
                midlet.efektdurumu = true;
            }

            // Ana menüyü başlat
            midlet.menuCanvasHolder.resetState();
            midlet.menuCanvasHolder.setFullScreenMode(true);
            Display display = Display.getDisplay(midlet);
            display.setCurrent(midlet.menuCanvasHolder);
            
            // Ana menüye dön
            midlet.menuCanvasHolder.firstItem = returnMode;
            midlet.menuCanvasHolder.selectedIndex = returnMode;
            
            // Belleği temizle
            background = null;
            bottomBar = null;
            weaponImage = null;
            optionImages[0] = null;
            optionImages[1] = null;
            settingsBackground = null;
            titleImage = null;
            fontImage = null;
            needsReload = true;
            break;
        }
    }

    /**
     * Cihazın sol soft tuş kodunu tuş adlarından bulur.
     * Bulunamazsa varsayılan olarak -6 kullanılır.
     */
    private void loadSoftKeys()
    {
        // -6 stays unless some key name contains SOFT and 1.
        softKeyLeft = -6;
        int i = -127;
        do
        {
            // Codes -127 to 126 are scanned. getKeyName throws for codes the device does not map,
            // and those codes are skipped.
            if (i >= 127) 
                break;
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
                if (getKeyName(i).indexOf("1") >= 0) 
                { 
                    // A later matching code overwrites an earlier one.
                    softKeyLeft = i;
                }
            }
            i++;
        } while (true);
    }

    /**
      * Ekran görünür olduğunda çağrılır.
      * Ekran durumunu tazeler ve müzik açıksa yeniden başlatır.
    */
    public final void showNotify()
    {
        // This runs only while shown is false. paint clears shown after each reload.
        if (!shown)
        {
            // Syncs the previous row to the current one, so no stale highlight is redrawn.
            previousIndex = selectedIndex;
            previousStates[previousIndex] = optionStates[selectedIndex];
            needsReload = true;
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
            // The music stops only when something other than this screen's own exit hides it.
            if(!exiting)
            {
                try
                {
                    midlet.musicPlayer.stop();
                }
                catch(Exception ex) {}
            }
        }
        // Cleared so that the next hide, if not an exit, stops the music again.
        exiting = false;
    }
}
