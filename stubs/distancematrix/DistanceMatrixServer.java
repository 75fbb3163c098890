/*
 * Stand-in for the Google Distance Matrix web API, a server that can't be had here: a small HTTPS
 * proxy on 127.0.0.1 that takes the CONNECT to the API's host, speaks TLS there with a certificate
 * made for that host at start (by the JDK's keytool), and answers /maps/api/distancematrix/json
 * from its origins and destinations ("lat,lng") with the great-circle distance and the driving
 * time at a set speed. start() points the JVM's https.proxyHost/https.proxyPort at it and lets this
 * process's HTTPS connections trust that one certificate, so the URL in the app stays as it is.
 */
package distancematrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Unlike the Google service, answers come from arithmetic on one origin and one destination given
 * as coordinates, with no API key check and no geocoding of addresses.
 */
public class DistanceMatrixServer {
    /** The driving speed, in km/h. */
    public static final double SPEED_KMH = 50.0;
    private static final double EARTH_RADIUS_KM = 6371.0;
    static final String HOST = "maps.googleapis.com";
    private static ServerSocket server;
    private static SSLContext serverTls, clientTls;

    public static synchronized void start() throws Exception {
        if (server == null) {
            certificate();
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket socket = server.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            }).start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, "DistanceMatrixServer");
            accept.setDaemon(true);
            accept.start();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** A key and self-signed certificate for HOST; the server shows it and clients trust it. */
    private static void certificate() throws Exception {
        File store = new File(Files.createTempDirectory("distancematrix").toFile(), "server.p12");
        String password = "distancematrix";
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        Files.delete(store.toPath());
        Files.delete(store.getParentFile().toPath());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, trustManagers.getTrustManagers(), null);
    }

    /** One proxied exchange: CONNECT, then a GET over TLS answered and closed. */
    static void serve(Socket socket) {
        try (Socket plain = socket) {
            OutputStream out = plain.getOutputStream();
            String[] connect = head(plain.getInputStream()).split(" ");
            if (connect.length < 2 || !connect[0].equals("CONNECT") || !connect[1].startsWith(HOST + ":")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(plain, null, plain.getPort(), false)) {
                tls.setUseClientMode(false);
                String[] request = head(tls.getInputStream()).split(" ");
                String target = request.length < 2 ? "" : request[1];
                int mark = target.indexOf('?');
                String path = mark < 0 ? target : target.substring(0, mark);
                byte[] body = path.equals("/maps/api/distancematrix/json")
                        ? answer(mark < 0 ? null : target.substring(mark + 1)).getBytes(StandardCharsets.UTF_8) : new byte[0];
                String status = body.length > 0 ? "200 OK" : "404 Not Found";
                tls.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tls.getOutputStream().write(body);
                tls.getOutputStream().flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Reads a request's head byte by byte, up to its blank line, and returns its first line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n")) return text.substring(0, text.indexOf("\r\n"));
        }
        throw new IOException("request cut short");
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
            // A single "lat,lng" pair is required on each side; several pipe-separated origins or
            // an address make parsing fail and give INVALID_REQUEST, where the Google API returns
            // a row per origin or geocodes the address.
            String[] from = parameters.get("origins").split(",");
            String[] to = parameters.get("destinations").split(",");
            double lat1 = Math.toRadians(Double.parseDouble(from[0])), lng1 = Math.toRadians(Double.parseDouble(from[1]));
            double lat2 = Math.toRadians(Double.parseDouble(to[0])), lng2 = Math.toRadians(Double.parseDouble(to[1]));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            // Straight great-circle (haversine) distance rather than the Google API's road
            // distance, so it is never longer than a driving route between the same points.
            double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
            // At 50 km/h, 25 km gives round(25 / 50 * 60) = 30 minutes, reported as 1800 seconds.
            long minutes = Math.round(km / SPEED_KMH * 60);
            // Always plural: 70 minutes gives "1 hours 10 mins", where the Google API writes "1
            // hour 10 mins".
            String duration = minutes < 60 ? minutes + " mins" : minutes / 60 + " hours " + minutes % 60 + " mins";
            return String.format(Locale.US, "{\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"%.1f km\",\"value\":%d},"
                    + "\"duration\":{\"text\":\"%s\",\"value\":%d},\"status\":\"OK\"}]}],\"status\":\"OK\"}",
                    km, Math.round(km * 1000), duration, minutes * 60);
        } catch (RuntimeException e) {
            return "{\"rows\":[],\"status\":\"INVALID_REQUEST\"}";
        }
    }
}
