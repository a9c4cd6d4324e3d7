/*
 * Stand-in for the two servers that can't be reached from here, answering from the small tag list
 * below: the tag search's general-search JSON (GET /web/search/topsearch/?query=%23keyword) and the
 * app's API server (POST /insta/{version}/searchTag, form field tag, apikey header). Plain JDK:
 *   java stubs/server/TagServer.java [port]      (port 8080 unless given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers both routes from TAGS alone, keeping each name that contains the searched text, in list
 * order, so an empty or absent query returns all twenty. The search route drops one leading '#'
 * from query first. The API route gives 404 for other paths or methods and 401 without an apikey
 * header; otherwise MESSAGE is "#a  #b" and DATA lists the names.
 */
public class TagServer {

    static final String[] TAGS = {"travel", "travelgram", "traveltheworld", "trip", "food", "foodie",
            "foodstagram", "seoul", "seoulfood", "coffee", "coffeetime", "cafe", "daily", "dailylook",
            "ootd", "photo", "photography", "photooftheday", "love", "instagood"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/web/search/topsearch/", exchange -> {
            List<String> names = matching(param(exchange.getRequestURI().getRawQuery(), "query").replaceFirst("^#", ""));
            List<String> hashtags = new ArrayList<>();
            for (String name : names) hashtags.add("{\"hashtag\":{\"name\":\"" + name + "\"}}");
            send(exchange, 200, "{\"hashtags\":[" + String.join(",", hashtags) + "]}");
        });
        server.createContext("/insta/", exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith("/searchTag") || !"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "{}");
            } else if (exchange.getRequestHeaders().getFirst("apikey") == null) {
                send(exchange, 401, "{}");
            } else {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                List<String> data = new ArrayList<>();
                StringBuilder message = new StringBuilder();
                for (String name : matching(param(form, "tag"))) {
                    data.add("\"" + name + "\"");
                    message.append(message.length() > 0 ? "  #" : "#").append(name);
                }
                send(exchange, 200, "{\"MESSAGE\":\"" + message + "\",\"DATA\":[" + String.join(",", data) + "]}");
            }
        });
        server.start();
        System.out.println("tag stand-in listening on http://127.0.0.1:" + port);
    }

    /** The names from TAGS that contain text, in list order. */
    static List<String> matching(String text) {
        List<String> names = new ArrayList<>();
        for (String name : TAGS) {
            if (name.contains(text)) names.add(name);
        }
        return names;
    }

    /** The decoded value of name in a query string or form body; "" when absent. */
    static String param(String encoded, String name) {
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (pair.startsWith(name + "="))
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
