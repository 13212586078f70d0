// A plain stand-in for the SDK's ad service, which can't be had here; not the real server.
// Run: java stubs/AdServer.java PORT ADS_JSON IMAGE_DIR   (PORT 0 takes a free port)
// POST .../api/getAd answers the ads of ADS_JSON whose adType is the request's adType,
// POST .../api/uploadEvent prints the event, GET .../NAME serves IMAGE_DIR/NAME.
// It routes by the request path, so absolute-form (proxy) targets work too.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    private static final Pattern AD_TYPE = Pattern.compile("\"adType\"\\s*:\\s*\"?(-?\\d+)");

    public static void main(String[] args) throws IOException {
        List<String> ads = splitObjects(Files.readString(Path.of(args[1])));
        Path images = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, ads, images);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("AdServer listening on port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange, List<String> ads, Path images) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println(exchange.getRequestMethod() + " " + path + " adType=" + params.get("adType")
                + " appId=" + params.get("appId"));
        if (path.endsWith("/api/getAd")) {
            List<String> matched = new ArrayList<>();
            for (String ad : ads) {
                Matcher m = AD_TYPE.matcher(ad);
                if (m.find() && m.group(1).equals(params.get("adType"))) {
                    matched.add(ad);
                }
            }
            if (matched.isEmpty()) {
                send(exchange, 200, "{\"code\":\"1\",\"message\":\"no ad\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                String data = matched.size() == 1 ? matched.get(0) : "[" + String.join(",", matched) + "]";
                send(exchange, 200, ("{\"code\":\"0\",\"message\":\"ok\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.endsWith("/api/uploadEvent")) {
            System.out.println("event id=" + params.get("id") + " adType=" + params.get("adType")
                    + " adTypeId=" + params.get("adTypeId") + " eventId=" + params.get("eventId"));
            send(exchange, 200, "{\"code\":\"0\",\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = images.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The top-level objects of a JSON array, each as its own text. */
    private static List<String> splitObjects(String json) {
        List<String> objects = new ArrayList<>();
        int depth = 0, start = -1;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(json.substring(start, i + 1));
            }
        }
        return objects;
    }
}
