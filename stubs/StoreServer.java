package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a story store, the web servers that the app's built-in stores and its Sync entry
 * (port 7311) reach, which can't be reached here. It serves a folder of story folders (each with
 * metadata.json, nodes.json, title.png, title.mp3, images/ and audios/) on the loopback address,
 * and computes every answer from that folder:
 * - "/": the store's JSON, a banner and one entry per story folder, read from its metadata.json;
 * - "/NAME.zip": the folder NAME zipped when asked, its entries under "NAME/";
 * - "/NAME/FILE": a file of a story folder, such as its title.png.
 * Built with the tests (org.json comes from android-all); the README gives the command that runs it
 * with a FOLDER and a PORT, 7311 by default.
 */
public class StoreServer {

    public static final int DEFAULT_PORT = 7311;

    private final File folder;
    private final Map<String, Integer> downloadCounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StoreServer(File folder, int port) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getPath(), StandardCharsets.UTF_8.name());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/")) {
                this.send(exchange, 200, "application/json", this.storeJson(base).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(1);
            File file = new File(this.folder, name);
            File story = new File(this.folder, name.replaceAll("\\.zip$", ""));
            boolean inside = file.getCanonicalPath().startsWith(this.folder.getCanonicalPath() + File.separator);
            if (inside && !file.exists() && name.endsWith(".zip") && story.getParentFile().equals(this.folder) && story.isDirectory()) {
                this.downloadCounts.merge(story.getName(), 1, Integer::sum);
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, 0);
                try (ZipOutputStream zip = new ZipOutputStream(exchange.getResponseBody())) {
                    this.zip(zip, story, story.getName() + "/");
                }
            } else if (inside && file.isFile()) {
                this.send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                this.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private File[] stories() {
        File[] stories = this.folder.listFiles(file -> new File(file, "metadata.json").isFile());
        if (stories == null) {
            return new File[0];
        }
        Arrays.sort(stories);
        return stories;
    }

    private JSONObject storeJson(String base) throws Exception {
        JSONArray data = new JSONArray();
        String[] fields = {"uuid", "version", "title", "description", "age", "author", "voice", "designer",
                "publisher", "category", "license", "created_at", "updated_at"};
        File[] stories = this.stories();
        for (File story : stories) {
            JSONObject metadata = new JSONObject(new String(Files.readAllBytes(new File(story, "metadata.json").toPath()), StandardCharsets.UTF_8));
            JSONObject entry = new JSONObject();
            for (String field : fields) {
                if (metadata.has(field)) {
                    entry.put(field, metadata.get(field));
                }
            }
            entry.put("download", base + encode(story.getName()) + ".zip");
            entry.put("download_count", this.downloadCounts.getOrDefault(story.getName(), 0));
            entry.put("thumbs", new JSONObject().put("medium", base + encode(story.getName()) + "/title.png"));
            data.put(entry);
        }
        JSONObject banner = new JSONObject()
                .put("image", stories.length > 0 ? base + encode(stories[0].getName()) + "/title.png" : "")
                .put("background", "#2a1b47")
                .put("link", base);
        return new JSONObject().put("banner", banner).put("data", data);
    }

    private static String encode(String name) throws IOException {
        return URLEncoder.encode(name, StandardCharsets.UTF_8.name()).replace("+", "%20");
    }

    private void zip(ZipOutputStream zip, File file, String entryName) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        if (file.isDirectory()) {
            zip.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    this.zip(zip, child, entryName + child.getName() + (child.isDirectory() ? "/" : ""));
                }
            }
        } else {
            Files.copy(file.toPath(), zip);
            zip.closeEntry();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: StoreServer FOLDER [PORT]");
            System.exit(2);
        }
        StoreServer server = new StoreServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("Store of " + args[0] + " served at http://127.0.0.1:" + server.getPort() + "/");
    }
}
