/*
 * Stand-in for the Google Distance Matrix web API, a server that can't be had here: a small HTTP
 * server on 127.0.0.1 answering /maps/api/distancematrix/json from its origins and destinations
 * ("lat,lng") with the great-circle distance and the driving time at a set speed. start() points
 * the JVM's http.proxyHost/http.proxyPort at it, so the URL in the app stays as it is.
 */
package distancematrix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DistanceMatrixServer {
    /** The driving speed, in km/h. */
    public static final double SPEED_KMH = 50.0;
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/maps/api/distancematrix/json", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            });
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static String answer(String query) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            String[] from = parameters.get("origins").split(",");
            String[] to = parameters.get("destinations").split(",");
            double lat1 = Math.toRadians(Double.parseDouble(from[0])), lng1 = Math.toRadians(Double.parseDouble(from[1]));
            double lat2 = Math.toRadians(Double.parseDouble(to[0])), lng2 = Math.toRadians(Double.parseDouble(to[1]));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
            long minutes = Math.round(km / SPEED_KMH * 60);
            String duration = minutes < 60 ? minutes + " mins" : minutes / 60 + " hours " + minutes % 60 + " mins";
            return String.format(Locale.US, "{\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"%.1f km\",\"value\":%d},"
                    + "\"duration\":{\"text\":\"%s\",\"value\":%d},\"status\":\"OK\"}]}],\"status\":\"OK\"}",
                    km, Math.round(km * 1000), duration, minutes * 60);
        } catch (RuntimeException e) {
            return "{\"rows\":[],\"status\":\"INVALID_REQUEST\"}";
        }
    }
}
