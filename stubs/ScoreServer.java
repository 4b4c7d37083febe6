/*
 * Stand-in for the game's online score server (scores.example and www.highscores.example,
 * /products/hf3d/...), which cannot be had. It keeps users and records in memory only.
 * Start: java stubs/ScoreServer.java PORT, then run the phone with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT so the MIDlet's requests reach it.
 *
 *   getusername.php?uid=NAME             registers a free NAME: "1|NAME|PASSWORD"; taken: "0|NAME|"
 *   sendrecords.php?records=R&uid=NAME   R, 7-character records (3-character code, 4-digit
 *                                        score), replaces NAME's records: "1"; unknown NAME: "0"
 *   getrecords.php                       the five best records of all users, best first, each
 *                                        "NAME|code|score=", empty places "        |   |0000="
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> records = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/products/hf3d/", scores::handle);
        server.start();
        System.out.println("score server listening on 127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String answer;
        int status = 200;
        if (path.endsWith("/getusername.php")) {
            answer = register(query.getOrDefault("uid", ""));
        } else if (path.endsWith("/sendrecords.php")) {
            answer = store(query.getOrDefault("uid", ""), query.getOrDefault("records", ""));
        } else if (path.endsWith("/getrecords.php")) {
            answer = topFive();
        } else {
            answer = "not found";
            status = 404;
        }
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String register(String name) {
        if (name.isEmpty() || passwords.containsKey(name)) {
            return "0|" + name + "|";
        }
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        passwords.put(name, password.toString());
        return "1|" + name + "|" + password;
    }

    private String store(String name, String run) {
        if (!passwords.containsKey(name)) {
            return "0";
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i + 7 <= run.length(); i += 7) {
            list.add(run.substring(i, i + 7));
        }
        records.put(name, list);
        return "1";
    }

    private String topFive() {
        List<String[]> all = new ArrayList<>();
        for (Map.Entry<String, List<String>> user : records.entrySet()) {
            for (String record : user.getValue()) {
                all.add(new String[] {user.getKey(), record.substring(0, 3), record.substring(3)});
            }
        }
        all.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            String[] r = i < all.size() ? all.get(i) : new String[] {"        ", "   ", "0000"};
            answer.append(r[0]).append('|').append(r[1]).append('|').append(r[2]).append('=');
        }
        return answer.toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
                }
            }
        }
        return query;
    }
}
