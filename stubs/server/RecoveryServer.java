// Stand-in for the app maker's download servers, which cannot be had here: the new one
// (http://download.appserver.example/json.php and download.php) and the old lookup server
// (https://goo.im/json3&action=...). One small server on a loopback address serves the folder of
// recovery images given as its first argument (one folder a device: its "device" file and its
// images), computing each image's md5 and the device's install command. It writes the hosts file
// that points the servers' names at it (second argument) once it serves.
// Run: java RecoveryServer.java FOLDER OUT (stubs/server/start does, with OUT/server.p12 made).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RecoveryServer {
    static Path folder;

    public static void main(String[] args) throws Exception {
        folder = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(out.resolve("server.p12").toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        // 127.0.0.1, or the next loopback address when another run holds its ports 80 and 443.
        for (int host = 1; ; host++) {
            InetAddress address = InetAddress.getByName("127.0.0." + host);
            HttpServer http = null;
            try {
                http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                http.createContext("/json.php", RecoveryServer::newJson);
                http.createContext("/download.php", RecoveryServer::newDownload);
                https.createContext("/", RecoveryServer::old);
                http.setExecutor(Executors.newCachedThreadPool());
                https.setExecutor(Executors.newCachedThreadPool());
                http.start();
                https.start();
            } catch (BindException busy) {
                if (http != null) {
                    http.stop(0);
                }
                continue;
            }
            Path hosts = out.resolve("hosts.new");
            Files.write(hosts, (address.getHostAddress() + " download.appserver.example goo.im\n"
                    + "127.0.0.1 localhost " + InetAddress.getLocalHost().getHostName() + "\n").getBytes());
            Files.move(hosts, out.resolve("hosts"), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("serving " + folder + " on " + address.getHostAddress());
            return;
        }
    }

    /** json.php: the devices; ?dev=X its images, newest first; ?file=X/IMAGE&dev=X the image's md5, device and install command. */
    static void newJson(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery(), "&");
        String body;
        if (query.containsKey("file")) {
            String dev = query.get("dev");
            Properties device = device(dev);
            body = "{\"md5\":" + quote(md5(query.get("file"))) + ",\"dev_info\":["
                    + (device == null ? "" : deviceJson(dev, device)) + "],\"install\":"
                    + quote(device == null ? "" : installCommand(device)) + "}";
        } else if (query.containsKey("dev")) {
            body = "{\"files\":[" + images(query.get("dev")).stream().map(RecoveryServer::quote).collect(Collectors.joining(",")) + "]}";
        } else {
            List<String> devices = new ArrayList<>();
            for (Path dir : list(folder)) {
                Properties device = device(dir.getFileName().toString());
                if (device != null) {
                    devices.add(deviceJson(dir.getFileName().toString(), device));
                }
            }
            body = "{\"devices\":[" + String.join(",", devices) + "]}";
        }
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), "application/json", null);
    }

    /** download.php?file=X/IMAGE: the image as an attachment, which a browser downloads. */
    static void newDownload(HttpExchange exchange) throws IOException {
        sendImage(exchange, params(exchange.getRequestURI().getRawQuery(), "&").get("file"));
    }

    /** goo.im: /json3&action=recovery&ro_board=X (the board's images, or false), action=get_install_command, and /devs/X/IMAGE. */
    static void old(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith("/devs/")) {
            sendImage(exchange, path.substring("/devs/".length()));
            return;
        }
        Map<String, String> query = params(path.substring(path.indexOf('&') + 1), "&");
        String board = query.get("ro_board");
        Properties device = device(board);
        String body = "false";
        if (device != null && "recovery".equals(query.get("action"))) {
            List<String> list = new ArrayList<>();
            for (String image : images(board)) {
                list.add("{\"filename\":" + quote(image) + ",\"path\":" + quote("https://goo.im/devs/" + board + "/" + image)
                        + ",\"md5\":" + quote(md5(board + "/" + image)) + "}");
            }
            body = "{\"ro_board\":" + quote(board) + ",\"list\":[" + String.join(",", list) + "]}";
        } else if (device != null && "get_install_command".equals(query.get("action"))) {
            body = installCommand(device);
        }
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), "text/plain", null);
    }

    /** The device's install command: the image (#FILE#, the app puts its path in) written to its recovery partition. */
    static String installCommand(Properties device) {
        return "dd if=#FILE# of=" + device.getProperty("recovery");
    }

    static Properties device(String codename) throws IOException {
        Path file = folder.resolve(codename == null ? "" : codename).resolve("device");
        if (codename == null || codename.isEmpty() || !Files.isRegularFile(file)) {
            return null;
        }
        Properties device = new Properties();
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            device.load(in);
        }
        return device;
    }

    static String deviceJson(String codename, Properties device) {
        return "{\"name\":" + quote(device.getProperty("name")) + ",\"codename\":" + quote(codename)
                + ",\"recovery\":" + quote(device.getProperty("recovery")) + "}";
    }

    static List<String> images(String codename) throws IOException {
        List<String> images = new ArrayList<>();
        if (device(codename) != null) {
            for (Path file : list(folder.resolve(codename))) {
                if (file.getFileName().toString().endsWith(".img")) {
                    images.add(file.getFileName().toString());
                }
            }
        }
        images.sort((a, b) -> b.compareTo(a));
        return images;
    }

    /**
     * The image's md5, computed from its bytes; an image whose md5 was published beside it
     * (IMAGE.md5, taken before the copy here was damaged) gets the published one. "" for none.
     */
    static String md5(String image) throws IOException {
        Path file = folder.resolve(image);
        Path published = folder.resolve(image + ".md5");
        if (Files.isRegularFile(published)) {
            return new String(Files.readAllBytes(published), StandardCharsets.UTF_8).trim().split("\\s+")[0];
        }
        if (!Files.isRegularFile(file)) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static void sendImage(HttpExchange exchange, String image) throws IOException {
        Path file = folder.resolve(image == null ? "" : image);
        if (image == null || !file.getFileName().toString().endsWith(".img") || !Files.isRegularFile(file)) {
            send(exchange, 404, "no such image".getBytes(), "text/plain", null);
        } else {
            send(exchange, 200, Files.readAllBytes(file), "application/octet-stream", file.getFileName().toString());
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type, String attachment) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (attachment != null) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + attachment + "\"");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(status + " " + exchange.getRequestURI());
    }

    static Map<String, String> params(String query, String separator) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static List<Path> list(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            return files.sorted().collect(Collectors.toList());
        }
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
