/*
 * Stand-in for the game's coupon server, which can't be had here. GET /coupon?game=<id>&coupon=<code>
 * answers, as text, what the table it is given holds for that coupon (its amount), once per game;
 * an unknown or already used coupon answers "0". Listens on loopback only.
 * Start: java stubs/robolectric/java/couponserver/CouponServer.java <port> <CODE=amount>...
 */
package couponserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CouponServer {
    private final HttpServer server;
    private final Map<String, String> table;
    private final Set<String> used = new HashSet<>();

    /** Starts at once; port 0 takes a free port. */
    public CouponServer(int port, Map<String, String> table) throws IOException {
        this.table = new HashMap<>(table);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/coupon", this::answer);
        server.start();
    }

    /** The address to give Reward.serverUrl. */
    public String url() {
        InetSocketAddress at = server.getAddress();
        return "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/coupon";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String coupon = query.get("coupon");
        String amount = "0";
        synchronized (used) {
            if (table.containsKey(coupon) && used.add(query.get("game") + "\n" + coupon)) amount = table.get(coupon);
        }
        byte[] body = amount.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> table = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            table.put(kv[0], kv[1]);
        }
        System.out.println("coupon server at " + new CouponServer(Integer.parseInt(args[0]), table).url());
    }
}
