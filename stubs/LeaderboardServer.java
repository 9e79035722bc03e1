/*
 * A stand-in for the game's online leaderboard server, which can't be had. It is a plain HTTP
 * server on this machine that answers the three GET requests LeaderboardClient makes, in the
 * formats the client parses:
 *   /midn                                                       -> "MIDN <player id>"
 *   /leaderboard?ac=SubmitScore&midn=M&gameid=G&name=N&score=S  -> "YES" (in the top 10) or "NO"
 *   /leaderboard?ac=ScoreBoard&midn=M&gameid=G                  -> "OK#name,score#...#" (top 10)
 * The best 10 scores are kept in memory per gameid, sorted from highest to lowest.
 * Run: java stubs/LeaderboardServer.java [port]   (default 8765, as in src/main/resources/app.jad)
 * It stops on Ctrl-C or any other signal that ends the JVM.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LeaderboardServer {
    static final int ROWS = 10;

    record Entry(String name, int score) {}

    final Map<String, List<Entry>> boards = new HashMap<>();
    final AtomicLong nextMidn = new AtomicLong(910000000001L);

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("leaderboard stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the server on localhost (port 0: any free port); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        LeaderboardServer board = new LeaderboardServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/midn", ex -> reply(ex, 200, "MIDN " + board.nextMidn.getAndIncrement()));
        server.createContext("/leaderboard", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String ac = q.getOrDefault("ac", "");
            if (ac.equals("SubmitScore"))
                reply(ex, 200, board.submit(q.getOrDefault("gameid", ""), q.getOrDefault("name", ""), q.getOrDefault("score", "")));
            else if (ac.equals("ScoreBoard"))
                reply(ex, 200, board.top(q.getOrDefault("gameid", "")));
            else
                reply(ex, 400, "unknown ac");
        });
        server.start();
        return server;
    }

    synchronized String submit(String gameid, String name, String score) {
        Entry e;
        try {
            e = new Entry(name.trim(), Integer.parseInt(score.trim()));
        } catch (NumberFormatException x) {
            return "NO";
        }
        List<Entry> list = boards.computeIfAbsent(gameid, k -> new ArrayList<>());
        int i = 0;
        while (i < list.size() && list.get(i).score() >= e.score()) i++;
        list.add(i, e);
        if (list.size() > ROWS) list.remove(ROWS);
        return i < ROWS ? "YES" : "NO";
    }

    synchronized String top(String gameid) {
        StringBuilder sb = new StringBuilder("OK#");
        List<Entry> list = boards.getOrDefault(gameid, List.of());
        for (Entry e : list.subList(0, Math.min(ROWS, list.size())))
            sb.append(e.name()).append(',').append(e.score()).append('#');
        return sb.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
