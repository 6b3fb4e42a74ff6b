/*
 * Stand-in for the museum API server (the app's ApiService) and for the media files the app
 * downloads: not the real server. It answers from the data file museums.json in its data folder,
 * read again on every request so a changed file takes effect at once, and serves the files in the
 * folder's media/ subfolder. Posts are kept in memory (received) and appended to a log file.
 *
 * Data file: {"museums": [...], "artworks": [...]}, each entry with the app's JSON field names
 * (core/Museum, core/ArtWork, core/Multimedia). Besides those, a museum has "languages" (codes,
 * the first is the fallback), "texts" (per language code, the fields that change with the
 * language) and "top" (artwork ids); an artwork has "texts", "multimedia" (its Multimedia items)
 * and "related" (artwork ids). A string value starting with "/media/" is sent as an absolute URL
 * on this server's host and port.
 *
 * Run: java apistub.ApiStubServer [port=8089] [dataDir=stubs/server/data] [log=target/apistub-posts.log]
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiStubServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String DATA_FILE = "museums.json";
    /** Keys of the data file that are not app fields: never sent as they are. */
    private static final Set<String> DATA_ONLY_KEYS = new HashSet<>(Arrays.asList("languages", "texts", "top", "multimedia", "related"));
    private static final Map<String, String> MEDIA_TYPES = new HashMap<>();

    static {
        MEDIA_TYPES.put("png", "image/png");
        MEDIA_TYPES.put("wav", "audio/wav");
        MEDIA_TYPES.put("mp4", "video/mp4");
        MEDIA_TYPES.put("html", "text/html; charset=utf-8");
        MEDIA_TYPES.put("pdf", "application/pdf");
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final File logFile;
    private final Gson gson = new Gson();
    /** Each post as {path, body}, in arrival order. */
    private final List<String[]> posts = new ArrayList<>();

    private ApiStubServer(int port, File dataDir, File logFile) throws IOException {
        this.dataDir = dataDir;
        this.logFile = logFile;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ApiStubServer.this.handle(exchange);
            }
        });
    }

    /** Starts on the given port (0: any free one), posts logged to target/apistub-posts.log. */
    public static ApiStubServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, new File("target", "apistub-posts.log"));
    }

    public static ApiStubServer start(int port, File dataDir, File logFile) throws IOException {
        ApiStubServer stub = new ApiStubServer(port, dataDir, logFile);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Bodies of the posts whose path ends with the given segments (e.g. "metric/multimedia",
     * "save/email"), in arrival order: JSON for the metric posts, form-encoded text for the others.
     */
    public List<String> received(String pathSuffix) {
        String suffix = pathSuffix.startsWith("/") ? pathSuffix : "/" + pathSuffix;
        List<String> bodies = new ArrayList<>();
        synchronized (posts) {
            for (String[] post : posts) {
                if (post[0].endsWith(suffix))
                    bodies.add(post[1]);
            }
        }
        return bodies;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File logFile = new File(args.length > 2 ? args[2] : "target/apistub-posts.log");
        ApiStubServer stub = start(port, dataDir, logFile);
        System.out.println("Museum API stub on http://localhost:" + stub.getPort() + "/ with data "
                + dataDir.getAbsolutePath() + ", posts logged to " + logFile.getAbsolutePath());
    }

    /* REQUESTS */

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.substring(1).split("/");
            if ("POST".equals(exchange.getRequestMethod())) {
                post(exchange, path, segments);
            } else if (segments[0].equals("media") && segments.length == 2) {
                media(exchange, segments[1]);
            } else {
                get(exchange, segments);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * GET /{language}/... : the language segment picks the texts, falling back to the museum's
     * first language.
     */
    private void get(HttpExchange exchange, String[] s) throws IOException {
        JsonObject data = loadData();
        String base = baseUrl(exchange);
        String lang = s[0];
        String route = s.length > 1 ? s[1] : "";
        JsonElement answer = null;

        if (route.equals("museumsToUpdate") && s.length == 2) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("museums")) {
                JsonObject status = new JsonObject();
                status.add("museumId", e.getAsJsonObject().get("museumId"));
                status.add("update", e.getAsJsonObject().get("update"));
                list.add(status);
            }
            answer = list;
        } else if (route.equals("museums") && s.length == 3) {
            JsonObject museum = museum(data, toInt(s[2]));
            if (museum != null)
                answer = museumOut(museum, lang, base);
        } else if (route.equals("museums") && s.length == 4 && s[3].equals("availableLanguages")) {
            JsonObject museum = museum(data, toInt(s[2]));
            if (museum != null) {
                JsonArray list = new JsonArray();
                for (JsonElement code : museum.getAsJsonArray("languages")) {
                    JsonObject language = new JsonObject();
                    language.add("language", code);
                    list.add(language);
                }
                answer = list;
            }
        } else if (route.equals("top") && s.length == 4 && s[2].equals("artworks")) {
            JsonObject museum = museum(data, toInt(s[3]));
            if (museum != null) {
                JsonArray list = new JsonArray();
                if (museum.has("top")) {
                    for (JsonElement id : museum.getAsJsonArray("top")) {
                        JsonObject artwork = artwork(data, id.getAsInt());
                        if (artwork == null)
                            continue;
                        JsonObject full = artworkOut(data, artwork, lang, base);
                        JsonObject top = new JsonObject();
                        top.add("artWorkId", full.get("artWorkId"));
                        top.add("name", full.get("name"));
                        top.add("icon", full.get("icon"));
                        top.add("technic", full.get("technic"));
                        list.add(top);
                    }
                }
                answer = list;
            }
        } else if (route.equals("related") && s.length == 3) {
            JsonObject artwork = artwork(data, toInt(s[2]));
            if (artwork != null) {
                JsonArray list = new JsonArray();
                if (artwork.has("related")) {
                    for (JsonElement id : artwork.getAsJsonArray("related")) {
                        JsonObject other = artwork(data, id.getAsInt());
                        if (other == null)
                            continue;
                        JsonObject full = artworkOut(data, other, lang, base);
                        JsonObject related = new JsonObject();
                        related.add("artWorkId", full.get("artWorkId"));
                        related.add("name", full.get("name"));
                        related.add("author", full.get("nameAuthor"));
                        related.add("date", full.get("date"));
                        related.add("icon", full.get("icon"));
                        list.add(related);
                    }
                }
                answer = list;
            }
        } else if (route.equals("artworkByMinorAndMuseumIdAndLanguage") && s.length == 4) {
            int minor = toInt(s[2]);
            int museumId = toInt(s[3]);
            if (museum(data, museumId) != null) {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("artworks")) {
                    JsonObject artwork = e.getAsJsonObject();
                    if (artwork.get("museumId").getAsInt() == museumId && artwork.get("minorId").getAsInt() == minor)
                        list.add(artworkOut(data, artwork, lang, base));
                }
                answer = list;
            }
        } else if (route.equals("artWorks") && s.length == 3) {
            int museumId = toInt(s[2]);
            if (museum(data, museumId) != null) {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("artworks")) {
                    JsonObject artwork = e.getAsJsonObject();
                    if (artwork.get("museumId").getAsInt() == museumId)
                        list.add(artworkOut(data, artwork, lang, base));
                }
                answer = list;
            }
        } else if (route.equals("artWorkByArtWorkId") && s.length == 3) {
            JsonObject artwork = artwork(data, toInt(s[2]));
            if (artwork != null)
                answer = artworkOut(data, artwork, lang, base);
        } else if (route.equals("artworkMultimediaByartWorkIdAndLanguage") && s.length == 3) {
            JsonObject artwork = artwork(data, toInt(s[2]));
            if (artwork != null) {
                JsonArray list = new JsonArray();
                if (artwork.has("multimedia")) {
                    for (JsonElement e : artwork.getAsJsonArray("multimedia")) {
                        JsonObject multimedia = copy(e.getAsJsonObject(), base);
                        multimedia.add("idArtWork", artwork.get("artWorkId"));
                        list.add(multimedia);
                    }
                }
                answer = list;
            }
        } else if (route.equals("ticket") && s.length == 4) {
            // Purchase check: no ticket is ever paid here.
            JsonObject ticket = new JsonObject();
            ticket.addProperty("valor", 0);
            answer = ticket;
        }

        if (answer == null)
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
        else
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
    }

    /**
     * POST /{language}/... : every post is kept. Metrics and the tour e-mail get 201, the PDF
     * request 200 (404 for an unknown artwork), tickets 404 "invalid".
     */
    private void post(HttpExchange exchange, String path, String[] s) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), UTF_8);
        keep(path, body);

        String route = join(s, 1);
        if (route.equals("visits/metric/v2") || route.equals("metric/multimedia") || route.equals("metric/multimedia/videos")
                || route.equals("save/email")) {
            send(exchange, 201, null, null);
        } else if (route.equals("send/information/pdf")) {
            String artWorkId = form(body).get("artWorkId");
            if (artWorkId != null && artwork(loadData(), toInt(artWorkId)) != null)
                send(exchange, 200, null, null);
            else
                send(exchange, 404, "text/plain; charset=utf-8", "unknown artwork".getBytes(UTF_8));
        } else if (route.equals("ticket") || route.equals("validate_ticket")) {
            send(exchange, 404, "text/plain; charset=utf-8", "invalid".getBytes(UTF_8));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
        }
    }

    private void media(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(dataDir, "media"), name);
        String type = MEDIA_TYPES.get(name.substring(name.lastIndexOf('.') + 1));
        if (name.contains("..") || type == null || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            send(exchange, 200, type, readAll(in));
        } finally {
            in.close();
        }
    }

    /* DATA */

    private JsonObject loadData() throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, DATA_FILE)), UTF_8);
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    private static JsonObject museum(JsonObject data, int museumId) {
        return find(data.getAsJsonArray("museums"), "museumId", museumId);
    }

    private static JsonObject artwork(JsonObject data, int artWorkId) {
        return find(data.getAsJsonArray("artworks"), "artWorkId", artWorkId);
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id)
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The requested language when the museum has it, else the museum's first one. */
    private static String language(JsonObject museum, String requested) {
        JsonArray languages = museum.getAsJsonArray("languages");
        for (JsonElement code : languages) {
            if (code.getAsString().equals(requested))
                return requested;
        }
        return languages.get(0).getAsString();
    }

    private static JsonObject museumOut(JsonObject museum, String lang, String base) {
        JsonObject out = copy(museum, base);
        addTexts(out, museum, language(museum, lang), base);
        return out;
    }

    private static JsonObject artworkOut(JsonObject data, JsonObject artwork, String lang, String base) {
        JsonObject out = copy(artwork, base);
        JsonObject museum = museum(data, artwork.get("museumId").getAsInt());
        String chosen = museum != null ? language(museum, lang) : lang;
        addTexts(out, artwork, chosen, base);
        return out;
    }

    private static void addTexts(JsonObject out, JsonObject entry, String lang, String base) {
        JsonObject texts = entry.getAsJsonObject("texts");
        if (texts != null && texts.has(lang)) {
            for (Map.Entry<String, JsonElement> field : copy(texts.getAsJsonObject(lang), base).entrySet())
                out.add(field.getKey(), field.getValue());
        }
    }

    /** The entry's app fields, with "/media/..." strings made absolute. */
    private static JsonObject copy(JsonObject entry, String base) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
            if (DATA_ONLY_KEYS.contains(field.getKey()))
                continue;
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("/media/"))
                value = new JsonPrimitive(base + value.getAsString());
            out.add(field.getKey(), value);
        }
        return out;
    }

    /* HELPERS */

    /** http://host:port as the client reached this server. */
    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + getPort());
    }

    private void keep(String path, String body) throws IOException {
        synchronized (posts) {
            posts.add(new String[] { path, body });
            File dir = logFile.getAbsoluteFile().getParentFile();
            if (dir != null)
                dir.mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(logFile, true), UTF_8);
            try {
                writer.write("POST " + path + " " + body.replace("\n", " ") + "\n");
            } finally {
                writer.close();
            }
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static String join(String[] segments, int from) {
        StringBuilder route = new StringBuilder();
        for (int i = from; i < segments.length; i++) {
            if (i > from)
                route.append('/');
            route.append(segments[i]);
        }
        return route.toString();
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A null body sends no body at all (Content-length 0). */
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
