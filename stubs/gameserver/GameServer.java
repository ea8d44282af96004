/*
 * Stand-in for the game's server (api.game.example:3000 and cdn.game.example:80, pointed at
 * 127.0.0.1 by stubs/hosts). It serves root/games/<name>/<version>/, whose newest version is the
 * current one for every mode:
 *   /version?name=N               {"live": v, "onestore": v}
 *   /get-client?name=N&mode=M     the current version's files as a zip
 *   /structure?name=N&mode=M      {"relative/path": CRC32 in decimal, ...}
 *   /games/N/V/path               one file
 * An unknown game or file is 404.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private final File root;
    private final HttpServer[] servers = new HttpServer[2];
    /** Each request served, "GET uri status", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public GameServer(File root) {
        this.root = root;
    }

    /** Listens on 127.0.0.1:3000 (api) and 127.0.0.1:80 (cdn). */
    public GameServer start() throws IOException {
        int[] ports = {3000, 80};
        for (int i = 0; i < ports.length; i++) {
            servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", ports[i]), 0);
            servers[i].createContext("/", this::handle);
            servers[i].start();
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (body == null ? 404 : 200));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] answer(String path, Map<String, String> query) throws IOException, JSONException {
        if (path.startsWith("/games/")) {
            File file = new File(root, path).getCanonicalFile();
            boolean inside = file.getPath().startsWith(new File(root, "games").getCanonicalPath() + File.separator);
            return inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        File game = new File(root, "games/" + query.get("name"));
        String version = newestVersion(game);
        if (version == null) {
            return null;
        }
        Path client = new File(game, version).toPath();
        switch (path) {
            case "/version":
                return new JSONObject().put("live", version).put("onestore", version).toString().getBytes(StandardCharsets.UTF_8);
            case "/structure":
                JSONObject structure = new JSONObject();
                for (Path file : files(client)) {
                    CRC32 crc = new CRC32();
                    crc.update(Files.readAllBytes(file));
                    structure.put(relative(client, file), crc.getValue());
                }
                return structure.toString().getBytes(StandardCharsets.UTF_8);
            case "/get-client":
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    for (Path file : files(client)) {
                        out.putNextEntry(new ZipEntry(relative(client, file)));
                        out.write(Files.readAllBytes(file));
                        out.closeEntry();
                    }
                }
                return zip.toByteArray();
            default:
                return null;
        }
    }

    /** The version folder whose dotted numbers are the highest, or null for an unknown game. */
    private static String newestVersion(File game) {
        String[] versions = game.list();
        if (versions == null || versions.length == 0) {
            return null;
        }
        String newest = versions[0];
        for (String version : versions) {
            String[] a = version.split("\\."), b = newest.split("\\.");
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                if (Integer.parseInt(a[i]) != Integer.parseInt(b[i])) {
                    if (Integer.parseInt(a[i]) > Integer.parseInt(b[i])) {
                        newest = version;
                    }
                    break;
                }
            }
        }
        return newest;
    }

    private static List<Path> files(Path client) throws IOException {
        try (Stream<Path> walk = Files.walk(client)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static String relative(Path client, Path file) {
        return client.relativize(file).toString().replace(File.separatorChar, '/');
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
