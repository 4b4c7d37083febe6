/*
 * Runs each test against its own score server process, started from stubs/ScoreServer.java on a
 * free local port. Setup points the JVM's HTTP proxy at that port, so HTTP requests made in this
 * JVM for other hosts go to the server. The call helper talks to the server directly, to register
 * users, send records or read the list the way another phone would. Each test drives the game
 * through Phone key presses, then checks record stores, canvas fields and the server's answers.
 * The hall of fame test kills the server partway through to see what the phone keeps when a
 * download fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 8 and 9: uploading scores and downloading the hall of fame, against the stand-in server. */
public class ScoreServerTest {

    private Process server;
    private int port;

    @Before
    public void startServerAsTheReadmeDoes() throws Exception {
        // Port 0 makes the system pick a free port. The socket is closed at once so the server
        // process can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Uses the java launcher of the JVM running the tests, which can run the single source
        // file directly without a separate compile step.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Standard error is merged into standard output. If the server fails to start, its error
        // text is the line read next and appears in the assertion message.
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port).redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, which it does only after its
        // HttpServer has started, so no request is sent before the port is bound.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("server started: " + line, line != null && line.contains("listening"));
        // These properties are set for the whole JVM and are not cleared afterwards; each test
        // overwrites them with its own port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @After
    public void stopServer() {
        // In the hall of fame test the process has already ended by this point, and destroy then
        // has nothing to stop.
        server.destroy();
    }

    private String call(String request) throws Exception {
        // The path prefix is the context the server handles. The body is decoded as ISO-8859-1,
        // the charset the server encodes its answers in.
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/products/hf3d/" + request).openStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    @Test
    public void uploadRegistersAFreeUserIdThenSendsTheScores() throws Exception {
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        phone.newGame();
        // POUND in a new game ends it at once with 1000 under the code 001, hence the record
        // 0011000, which the upload below sends.
        phone.press(Phone.POUND);
        phone.waitForScreen(m.optionsCanvas);
        assertEquals("0011000", Phone.record("Skorlar", 1));

        // Another phone holds AAAAAAAA, the name the arrows start from.
        assertTrue(call("getusername.php?uid=AAAAAAAA").startsWith("1|AAAAAAAA|"));
        // POUND on the score screen opens the upload screen, whose name starts as AAAAAAAA.
        phone.press(Phone.POUND);
        phone.waitForScreen(m.uploadCanvas);
        // FIRE sends the name. The server answers 0|AAAAAAAA| because the name is taken, so the
        // canvas shows the message and neither KullaniciAdi nor Sifre is written.
        phone.press(Phone.FIRE);
        phone.waitFor("UID ALREADY TAKEN", () -> "UID ALREADY TAKEN".equals(Phone.field(m.uploadCanvas, "message")));
        assertNull(Phone.record("KullaniciAdi", 1));
        assertNull(Phone.record("Sifre", 1));

        // DOWN turns the letter under the cursor, RIGHT moves the cursor: BCAAAAAA.
        phone.press(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForScreen(m.optionsCanvas);
        // The name is stored only once the server has accepted it. Sifre takes the password from
        // that answer, eight characters long as the server makes them.
        assertEquals("BCAAAAAA", Phone.record("KullaniciAdi", 1));
        assertEquals(8, Phone.record("Sifre", 1).length());
        // BCAAAAAA is the only user with records, so its uploaded record leads the list: name,
        // code 001, score 1000.
        assertTrue(call("getrecords.php").startsWith("BCAAAAAA|001|1000="));
        phone.close();
    }

    @Test
    public void hallOfFameDownloadsTheTopFiveAndKeepsThemWithoutAServer() throws Exception {
        // ALICEAAA sends two records in one 14-character run, 0031500 and 0011110, and BOBAAAAA
        // sends one. The top five are therefore 1500, 1250 and 1110, followed by two empty places.
        call("getusername.php?uid=ALICEAAA");
        call("sendrecords.php?records=00315000011110&uid=ALICEAAA");
        call("getusername.php?uid=BOBAAAAA");
        call("sendrecords.php?records=0021250&uid=BOBAAAAA");
        Phone phone = Phone.atMenu(Phone.fresh());
        HeavyForces3D m = phone.midlet;
        phone.openMenuItem(2);
        phone.waitForScreen(m.scoreCanvas);
        // Before any download the first Rekorlar record is blank: eleven spaces and 0000, as long
        // as an eight-letter name, a three-character code and a four-digit score.
        assertEquals("           0000", Phone.record("Rekorlar", 1));

        phone.press(Phone.POUND);
        // Only the first record is waited on, because the saving thread may still be writing the
        // later ones. The threads are joined before records 2 to 5 are read.
        phone.waitFor("the download", () -> "ALICEAAA0031500".equals(Phone.record("Rekorlar", 1)));
        waitForTheDownloadThreads();
        assertEquals("BOBAAAAA0021250", Phone.record("Rekorlar", 2));
        // Each Rekorlar record joins the name, code and score of one getrecords entry, so
        // ALICEAAA|001|1110= becomes ALICEAAA0011110.
        assertEquals("ALICEAAA0011110", Phone.record("Rekorlar", 3));
        assertEquals("           0000", Phone.record("Rekorlar", 4));
        assertEquals("           0000", Phone.record("Rekorlar", 5));
        String[] lines = (String[]) Phone.field(m.scoreCanvas, "displayLines");
        assertEquals("ALICEAAA.0500", lines[0]);
        assertEquals("        .0000", lines[4]);

        server.destroy();
        // Waiting makes sure the process has ended and its port is closed before the next POUND
        // starts another download, which then fails.
        server.waitFor();
        phone.press(Phone.POUND);
        waitForTheDownloadThreads();
        // After the failed download, the records saved before are kept unchanged.
        assertEquals("ALICEAAA0031500", Phone.record("Rekorlar", 1));
        assertEquals("BOBAAAAA0021250", Phone.record("Rekorlar", 2));
        phone.close();
    }

    // HighScoreCanvas downloads and saves on threads named "Timer". The download thread starts
    // the saving one and may end before it is looked at, so another look follows every one that
    // saw a Timer thread.
    private static void waitForTheDownloadThreads() throws InterruptedException {
        // Passes repeat until one finds no thread named Timer. join blocks until the found thread
        // ends, so a thread that never ended would stall the test here.
        boolean running = true;
        while (running) {
            running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("Timer")) {
                    running = true;
                    t.join();
                }
            }
        }
    }
}
