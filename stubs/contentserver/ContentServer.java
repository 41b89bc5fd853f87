// Stand-in for the app's content server (its maker's online host, not available here): the PIP
// online frames, the PIP collage mask zips, the stickers, the story templates and the story API,
// every answer computed from a content folder (default stubs/content). View and download counts
// are kept in memory only.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    private static final int PAGE_SIZE = 4;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern ICON = Pattern.compile("iOnline(\\d+)\\.jpg");
    private static final Pattern COLLAGE = Pattern.compile("/PIPCollage/(\\d+_\\d+)(_preview\\.png|\\.zip)");

    private final File dir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray categories;
    /** Template records as the API answers them; "views" is the live count. */
    private final List<JsonObject> templates = new ArrayList<>();
    private final Map<Integer, Integer> downloads = new HashMap<>();

    private ContentServer(int port, File dir) throws IOException {
        this.dir = dir;
        JsonObject data = JsonParser.parseString(Files.readString(new File(dir, "story/data.json").toPath()))
                .getAsJsonObject();
        categories = data.getAsJsonArray("categories");
        for (JsonElement e : data.getAsJsonArray("templates")) {
            templates.add(e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ContentServer start(int port, File contentDir) {
        try {
            return new ContentServer(port, contentDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/content");
        ContentServer s = start(port, dir);
        System.out.println("Content server at http://127.0.0.1:" + s.getPort() + " serving " + dir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Matcher m = COLLAGE.matcher(path);
            if (path.contains("..")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (path.startsWith("/story/api/")) {
                send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson(api(path.substring(11), body)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/PIPOnline/pipMoreFrames2.json")) {
                send(ex, 200, "application/json; charset=utf-8", frames(ex).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/PIPOnline/")) {
                file(ex, new File(dir, path.substring(1)));
            } else if (m.matches() && m.group(2).endsWith(".zip")) {
                zip(ex, new File(dir, "PIPCollage/" + m.group(1)));
            } else if (m.matches()) {
                file(ex, new File(dir, "PIPCollage/" + m.group(1) + "/" + m.group(1) + m.group(2)));
            } else if (path.startsWith("/story/sticker/")) {
                file(ex, new File(dir, "stickers/" + path.substring(15)));
            } else if (path.startsWith("/story/thumb/")) {
                file(ex, new File(dir, "story/thumbs/" + path.substring(13)));
            } else if (path.startsWith("/story/zip/") && path.endsWith(".zip")) {
                zip(ex, new File(dir, "story/templates/" + path.substring(11, path.length() - 4)));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    /** Frames whose icon, frame and mask files are all present, by number. */
    private String frames(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        List<Integer> numbers = new ArrayList<>();
        for (String name : list(new File(dir, "PIPOnline/icon"))) {
            Matcher m = ICON.matcher(name);
            if (m.matches() && new File(dir, "PIPOnline/frame/onlineFrame" + m.group(1) + ".png").isFile()
                    && new File(dir, "PIPOnline/mask/onlineMask" + m.group(1) + ".png").isFile()) {
                numbers.add(Integer.parseInt(m.group(1)));
            }
        }
        numbers.sort(null);
        JsonArray array = new JsonArray();
        for (int n : numbers) {
            array.add(base + "/PIPOnline/icon/iOnline" + n + ".jpg");
        }
        JsonObject answer = new JsonObject();
        answer.add("array", array);
        return GSON.toJson(answer);
    }

    private synchronized JsonObject api(String name, byte[] body) {
        JsonObject args = new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) {
                args = parsed.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // an unreadable body counts as no arguments
        }
        switch (name) {
            case "category":
                return ok("Categories", categories);
            case "latest":
                return page(sorted(Comparator.comparingInt((JsonObject t) -> -id(t))), args);
            case "populars":
                return page(sorted(Comparator.comparingInt((JsonObject t) -> -t.get("views").getAsInt())
                        .thenComparingInt(ContentServer::id)), args);
            case "storie": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject t : templates) {
                    if (t.get("category").getAsString().equals(arg(args, "category"))) {
                        list.add(t);
                    }
                }
                return page(list, args);
            }
            case "view":
            case "download":
                for (JsonObject t : templates) {
                    if (String.valueOf(id(t)).equals(arg(args, "storie_id"))) {
                        int count;
                        if (name.equals("view")) {
                            count = t.get("views").getAsInt() + 1;
                            t.addProperty("views", count);
                        } else {
                            count = downloads.merge(id(t), 1, Integer::sum);
                        }
                        return ok("Counted", GSON.toJsonTree(count));
                    }
                }
                return fail("Unknown storie_id");
            case "sticker": {
                JsonArray data = new JsonArray();
                for (String category : list(new File(dir, "stickers"))) {
                    File folder = new File(dir, "stickers/" + category);
                    if (folder.isDirectory()) {
                        JsonObject entry = new JsonObject();
                        entry.add(category, GSON.toJsonTree(list(folder)));
                        data.add(entry);
                    }
                }
                return ok("Stickers", data);
            }
            default:
                return fail("Unknown path " + name);
        }
    }

    private List<JsonObject> sorted(Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>(templates);
        list.sort(order);
        return list;
    }

    private static JsonObject page(List<JsonObject> list, JsonObject args) {
        int page;
        try {
            page = Integer.parseInt(arg(args, "page"));
        } catch (NumberFormatException e) {
            return fail("Bad page");
        }
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= list.size()) {
            return fail("No more templates");
        }
        JsonArray data = new JsonArray();
        for (JsonObject t : list.subList(from, Math.min(from + PAGE_SIZE, list.size()))) {
            data.add(t.deepCopy());
        }
        return ok("Templates", data);
    }

    private static int id(JsonObject template) {
        return template.get("id").getAsInt();
    }

    private static String arg(JsonObject args, String key) {
        JsonElement value = args.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("message", message);
        return answer;
    }

    /** Names of the regular files and folders in a folder, sorted; empty when it is missing. */
    private static List<String> list(File folder) {
        String[] names = folder.list((d, n) -> !n.startsWith("."));
        List<String> list = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        list.sort(null);
        return list;
    }

    private static void file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String n = f.getName();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** The folder's files, flat at the zip's root. */
    private static void zip(HttpExchange ex, File folder) throws IOException {
        if (!folder.isDirectory()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : list(folder)) {
                File f = new File(folder, name);
                if (f.isFile()) {
                    zip.putNextEntry(new ZipEntry(name));
                    Files.copy(f.toPath(), zip);
                    zip.closeEntry();
                }
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
