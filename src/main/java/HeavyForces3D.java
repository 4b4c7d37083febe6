/*
 * The MIDlet creates every screen object, owns the music player those screens share, and keeps a
 * suspended game across runs in two record stores. startApp, which also runs on each resume,
 * prepares the player, runs durdurmaKontrolu and shows the title canvas. durdurmaKontrolu reads
 * the flag in "DurdurulanOyun". When the flag is "1" it loads the snapshot from "DurdurmaVerileri"
 * into alinandurdurmaverisi, and in every case it resets the flag to "0". pauseApp sets the flag
 * back to "1" in two cases, and writes a fresh snapshot only when oyunoynaniyor and
 * yenioyunbasladi are both true. destroyApp releases the player.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HeavyForces3D extends MIDlet {

    /**
     * Kept in a field so muzikcalariHazirla can close it along with the player it feeds.
     */
    public InputStream musicStream;
    public Player musicPlayer;
    
    public ImageUtil menuCanvasHolder;
    public GameState gameCanvas;

    public AboutCanvas aboutCanvas;
    public HelpCanvas helpCanvas;
    public OptionsCanvas optionsCanvas;
    public MusicPromptCanvas titleCanvas;
    public NameEntryCanvas uploadCanvas;
    public HighScoreCanvas scoreCanvas;
    public SettingsCanvas settingsCanvas;
    public PauseCanvas pauseCanvas;
    
    /**
     * Read by the About and Help canvases: while it is true, they restart musicPlayer when shown
     * and stop it when hidden.
     */
    public boolean muzikdurumu = false;
    public boolean efektdurumu = true;
    
    /**
     * Together with yenioyunbasladi, decides what pauseApp writes; durdurmaKontrolu sets this to
     * true and yenioyunbasladi to false.
     */
    public boolean oyunoynaniyor;
    public boolean yenioyunbasladi;

    private RecordStore suspendStore = null;
    private RecordStore suspendCheckStore = null;
    private RecordStore suspendDataStore = null;
    
    /**
     * Opened and closed around each read or write of the flag, so no store stays open between
     * calls.
     */
    public RecordStore durdurulanoyun = null;
    public String durdurmakaydi;
    public String alinandurdurmaverisi;
    public InputStream is;
    
    public HeavyForces3D() {
        // Built before the other canvases because HelpCanvas and AboutCanvas read
        // menuCanvasHolder.firstItem in their constructors.
        menuCanvasHolder = new ImageUtil(this);
        gameCanvas = new GameState(this);
        aboutCanvas = new AboutCanvas(this);
        helpCanvas = new HelpCanvas(this);
        optionsCanvas = new OptionsCanvas(this);
        uploadCanvas = new NameEntryCanvas(this);
        titleCanvas = new MusicPromptCanvas(this);
        scoreCanvas = new HighScoreCanvas(this);
        settingsCanvas = new SettingsCanvas(this);
        pauseCanvas = new PauseCanvas(this);
        oyunoynaniyor = false;
        yenioyunbasladi = false;
    }
    
    public void startApp() {

        muzikcalariHazirla();

        durdurmaKontrolu();
        
        titleCanvas.setFullScreenMode(true);
        titleCanvas.open();
        Display.getDisplay(this).setCurrent(titleCanvas);
        
    }

    public void muzikcalariHazirla(){
        try {
            // startApp runs again on each resume: the player and stream made before are let go.
            if (musicPlayer != null) {
                musicPlayer.close();
                musicStream.close();
            }
            musicStream = getClass().getResourceAsStream("/sesler/muzik.mid");
            musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
            // realize and prefetch get the player ready before its first start call. Any failure,
            // such as a missing resource, is swallowed and leaves the player unprepared.
            musicPlayer.realize();
            musicPlayer.prefetch();
        } catch (Exception ex) {}
    }

    public void durdurmaKontrolu(){
        // Defaults to "0", so a missing store or record reads as no suspended game; opening with
        // false throws when the store does not exist, and the catch absorbs it.
        durdurmakaydi = "0";
        try {
            suspendCheckStore = RecordStore.openRecordStore("DurdurulanOyun",false);
            byte[] record = suspendCheckStore.getRecord(1);
            durdurmakaydi = new String(record,0,record.length);
            suspendCheckStore.closeRecordStore();
        } catch (RecordStoreException ex) {}

        // Only a value of 1 loads the snapshot below; the flag text must parse as an integer.
        int pauseFlag =  Integer.parseInt(durdurmakaydi);

        if (pauseFlag == 1) {
            try {
                suspendDataStore = RecordStore.openRecordStore("DurdurmaVerileri",false);
                byte[] record2 = suspendDataStore.getRecord(1);
                alinandurdurmaverisi = new String(record2,0,record2.length);
                suspendDataStore.closeRecordStore();

            } catch (RecordStoreException ex) {}
        }
        
        // Resets the flag so a later start finds no suspension unless pauseApp sets it again. If
        // the store or record 1 is missing, the exception leads to creating the store and adding
        // the record, which gets ID 1 in a new store.
        try{
            durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", false);
            String resetValue ="0";
            byte[] bytes = resetValue.getBytes();
            durdurulanoyun.setRecord(1, bytes, 0, bytes.length);
            durdurulanoyun.closeRecordStore();
        } catch(RecordStoreException e){
            try{
                durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", true);
                String resetValue ="0";
                byte[] bytes = resetValue.getBytes();
                durdurulanoyun.addRecord(bytes, 0, bytes.length);
                durdurulanoyun.closeRecordStore();
            } catch(RecordStoreException d){}
        }
        
        // From here pauseApp treats the app as in play with no new game begun, so until
        // yenioyunbasladi is set, only the branch that re-marks an earlier suspension can run.
        oyunoynaniyor = true;
        yenioyunbasladi = false;
        
    }
    
    public void pauseApp() {

        // A game was begun in this run: set the flag to "1", then store its state. The
        // open-with-false, then create-and-add pattern is the same as in durdurmaKontrolu.
        if (oyunoynaniyor == true && yenioyunbasladi == true){
            
            try{
                durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", false);
                String newstring ="1";
                byte[] bytes = newstring.getBytes();
                durdurulanoyun.setRecord(1, bytes, 0, bytes.length);
                durdurulanoyun.closeRecordStore();
            } catch(RecordStoreException e){
                try{
                    durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", true);
                    String newstring ="1";
                    byte[] bytes = newstring.getBytes();
                    durdurulanoyun.addRecord(bytes, 0, bytes.length);
                    durdurulanoyun.closeRecordStore();
                } catch(RecordStoreException d){}
            }

            // Zero-padded: level (2), health (3), ammo (3), lives, score (4)
            String stringlevel = ""+gameCanvas.seviyedurum;
            // Padding keeps fixed widths only inside the stated ranges: level 0-99, health and
            // ammo 0-999, score 0-9999. Example: level 3, health 75, ammo 8, lives 1, score 42
            // gives "030750081" followed by "0042".
            if(gameCanvas.seviyedurum < 10) stringlevel = "0"+gameCanvas.seviyedurum;
            String stringhealth = ""+gameCanvas.can;
            if(gameCanvas.can < 100) stringhealth = "0"+gameCanvas.can;
            if(gameCanvas.can < 10) stringhealth = "00"+gameCanvas.can;
            String stringammo = ""+gameCanvas.silah;
            if(gameCanvas.silah < 100) stringammo = "0"+gameCanvas.silah;
            if(gameCanvas.silah < 10) stringammo = "00"+gameCanvas.silah;
            // Lives is not padded, so any value above 9 shifts the score field for a fixed-offset
            // reader.
            String stringlives = ""+gameCanvas.kayitdurum;
            String stringscore = ""+gameCanvas.puan;
            if(gameCanvas.puan < 1000) stringscore = "0"+gameCanvas.puan;
            if(gameCanvas.puan < 100) stringscore = "00"+gameCanvas.puan;
            if(gameCanvas.puan < 10) stringscore = "000"+gameCanvas.puan;
            // The fields are joined with no separators, so the total is 13 characters when every
            // value is in range and lives has one digit.
            String durdurulmaverileri = stringlevel+stringhealth+stringammo+stringlives+stringscore;
            try{
                // Replaces record 1 of the snapshot store; if that fails, creates the store and
                // adds the snapshot as its record.
                suspendStore = RecordStore.openRecordStore("DurdurmaVerileri", false);
                byte[] bytes = durdurulmaverileri.getBytes();
                suspendStore.setRecord(1, bytes, 0, bytes.length);
                suspendStore.closeRecordStore();
            } catch(RecordStoreException rs){
                try{
                    suspendStore = RecordStore.openRecordStore("DurdurmaVerileri", true);
                    byte[] bytes = durdurulmaverileri.getBytes();
                    suspendStore.addRecord(bytes, 0, bytes.length);
                    suspendStore.closeRecordStore();
                } catch(RecordStoreException d){}
            }
        }

        // No game was begun since startup, but a suspension was found then. The flag that
        // durdurmaKontrolu reset is set back to "1", so the stored snapshot is still offered on
        // the next start.
        if (oyunoynaniyor == true && yenioyunbasladi == false && durdurmakaydi.equals("1")){

            try{
                durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", false);
                String newstringon ="1";
                byte[] bytes = newstringon.getBytes();
                durdurulanoyun.setRecord(1, bytes, 0, bytes.length);
                durdurulanoyun.closeRecordStore();
            } catch(RecordStoreException e){
                try{
                    durdurulanoyun = RecordStore.openRecordStore("DurdurulanOyun", true);
                    String newstringon ="1";
                    byte[] bytes = newstringon.getBytes();
                    durdurulanoyun.addRecord(bytes, 0, bytes.length);
                    durdurulanoyun.closeRecordStore();
                } catch(RecordStoreException d){}
            }
        }
    }
    
    public void destroyApp(boolean unconditional) {
        // The player is released whether music is on or off; the menu's exit item may have
        // released it already.
        if (musicPlayer != null) {
            try {
                // If stop or close throws, the empty catch leaves musicPlayer and muzikdurumu
                // unchanged.
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer = null;
                muzikdurumu = false;
            } catch (Exception ex) {}
        }
    }
    
}
