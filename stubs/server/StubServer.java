// Replacement server for the hosts the app calls and that can't be reached here: the blog's JSON
// API (www.blog-site.example, www.blog.example), the Facebook Graph API (graph.facebook.com), Google's
// home page (www.google.co.in) and the YouTube Data API (www.googleapis.com, thumbnails on
// i.ytimg.com). It listens on 127.0.0.1 ports 80 and 443; stubs/hosts sends those names here. It is
// a JUnit RunListener, so surefire starts it before the first test (see pom.xml), for the tests and
// the start alike. Answers are computed from the data below.
//
// Tests reach it through two JVM-wide objects, as the Robolectric sandbox loads its own copy of
// every class: System property "stub.offline" = "true" drops every connection (the hosts can't be
// reached), System.getProperties().get("stub.requests") is the list of requests received, and
// System property "stub.newest" = an id makes the newer posts not yet published in the latest posts.

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServer extends RunListener {
    static final String BLOG = "http://www.blog-site.example";
    static final String PAGE = "examplepage.page";
    static final String CHANNEL = "YOUR_CHANNEL_ID";
    static final String TIMELINE = "337220793066113";

    /** Blog categories: id, name; the last three are the language categories. */
    static final Object[][] CATEGORIES = {{28, "Current Affairs"}, {741, "Dr. Nikola Tesla"},
            {36, "Shree Saisatcharit"}, {32, "Marathi"}, {37, "Hindi"}, {4575, "English"}};
    static final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    static final Map<Integer, Integer> postCategory = new HashMap<>();
    static final Map<Integer, Integer> postLanguage = new HashMap<>();
    static final List<JSONObject> comments = new ArrayList<>();
    static final List<JSONObject> albums = new ArrayList<>();
    static final List<JSONObject> videos = new ArrayList<>();
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    static {
        // 45 posts, newest (highest id) first; pages 2, 3, 4 and 6 are the About pages.
        for (int n = 45; n >= 1; n--) {
            addPost(1000 + n, "Blog post " + n, "<p>Text of blog post " + n + ".</p><img src=\"" + BLOG
                    + "/images/inline-" + n + ".png\"/>", LocalDate.of(2026, 1, 1).plusDays(n).toString());
            postCategory.put(1000 + n, (Integer) CATEGORIES[n % 3][0]);
            postLanguage.put(1000 + n, (Integer) CATEGORIES[3 + n % 3][0]);
        }
        String[] about = {"2", "About Me", "3", "Privacy Policy", "4", "Terms and Conditions", "6", "My Mentor"};
        for (int i = 0; i < about.length; i += 2) {
            addPost(Integer.parseInt(about[i]), about[i + 1], "<p>" + about[i + 1] + " of the blog.</p>", "2025-12-01");
        }
        for (int n = 45; n >= 43; n--) {
            for (int c = 1; c <= 2; c++) {
                comments.add(o("id", n * 10 + c, "post", 1000 + n, "status", "approved", "author_name", "Reader " + c,
                        "content", o("rendered", "<p>Comment " + c + " on blog post " + n + "</p>")));
            }
        }
        // 13 albums of the page, the timeline album among them
        for (int a = 1; a <= 13; a++) {
            String id = a == 3 ? TIMELINE : String.valueOf(5000 + a);
            albums.add(o("id", id, "name", a == 3 ? "Timeline Photos" : "Album " + a, "count", 20 + a * 3));
        }
        // 45 videos on the channel, newest first
        for (int v = 45; v >= 1; v--) {
            videos.add(o("id", o("videoId", "vid" + v), "snippet", o("title", (v % 2 == 0 ? "Discourse " : "Bhajan ") + v,
                    "description", "Video " + v + " of the channel",
                    "publishedAt", LocalDate.of(2026, 1, 1).plusDays(v) + "T10:00:00Z",
                    "thumbnails", o("default", o("url", "https://i.ytimg.com/vi/vid" + v + "/default.png")))));
        }
    }

    static void addPost(int id, String title, String content, String day) {
        posts.put(id, o("id", id, "status", "publish", "title", title, "content", content, "date", day + " 09:00:00",
                "modified", day + " 10:00:00", "url", BLOG + "/post-" + id + "/",
                "thumbnail", BLOG + "/images/thumb-" + id + ".png"));
    }

    /** A JSON object of the given keys and values (Android's org.json throws checked exceptions). */
    static JSONObject o(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (System.getProperties().get("stub.requests") != null) {
            return;
        }
        System.getProperties().put("stub.requests", requests);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub-key.p12")) {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // a plain socket server: the JDK's HttpServer refuses the '|' of the Graph API's access tokens
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        for (ServerSocket server : new ServerSocket[]{new ServerSocket(80, 50, local),
                ssl.getServerSocketFactory().createServerSocket(443, 50, local)}) {
            pool.execute(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        pool.execute(() -> serve(socket));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        // One TLS round trip now, before Robolectric installs Conscrypt, sets up the JDK's TLS classes.
        HttpsURLConnection warm = (HttpsURLConnection) new URL("https://www.google.co.in/").openConnection();
        warm.getResponseCode();
        warm.disconnect();
        requests.clear();
    }

    /** Answers one request and closes the connection. */
    static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] line = in.readLine().split(" ");
            String host = "";
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                if (header.toLowerCase().startsWith("host:")) {
                    host = header.substring(5).trim().replaceAll(":\\d+$", "");
                }
            }
            String target = line[1];
            requests.add(line[0] + " " + host + target);
            if ("true".equals(System.getProperty("stub.offline"))) {
                return;
            }
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            Map<String, String> q = new HashMap<>();
            if (mark >= 0) {
                for (String pair : target.substring(mark + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            Object body;
            try {
                body = answer(host, path, q);
            } catch (RuntimeException e) {
                body = null;
            }
            byte[] bytes;
            String type = "application/json; charset=utf-8";
            if (body instanceof byte[]) {
                bytes = (byte[]) body;
                // Not image/*: the JDK's URLConnection.getContent() then gives a stream, as Android does
                type = "application/octet-stream";
            } else {
                bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    static Object answer(String host, String path, Map<String, String> q) throws IOException {
        if (path.endsWith(".png") || path.endsWith("/picture")) {
            return png(path);
        }
        switch (host) {
            case "www.blog-site.example":
            case "www.blog.example":
                return blog(path, q);
            case "graph.facebook.com":
                return graph(path, q);
            case "www.googleapis.com":
                // No API key is checked. The real YouTube Data API refuses a search without a
                // valid key, while this server answers any query on this path.
                return path.equals("/youtube/v3/search") ? youtube(q) : null;
            case "www.google.co.in":
                return "<html><body>Google</body></html>";
            default:
                return null;
        }
    }

    static Object blog(String path, Map<String, String> q) {
        if (path.equals("/wp-json/wp/v2/categories")) {
            // per_page has no upper bound here. The WordPress REST API rejects values above 100
            // with a 400, so a client asking for more gets a bigger page from this server than
            // from a real blog.
            int perPage = Integer.parseInt(q.getOrDefault("per_page", "10"));
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * perPage; i < Math.min(CATEGORIES.length, page * perPage); i++) {
                out.put(o("id", CATEGORIES[i][0], "name", CATEGORIES[i][1], "parent", 0));
            }
            return out;
        }
        if (path.equals("/wp-json/wp/v2/comments")) {
            int post = Integer.parseInt(q.get("post"));
            return new JSONArray(comments.stream().filter(c -> c.optInt("post") == post
                    && c.optString("status").equals("approved")).collect(Collectors.toList()));
        }
        String json = q.getOrDefault("json", "");
        if (json.equals("get_post")) {
            JSONObject p = posts.get(Integer.parseInt(q.get("post_id")));
            if (p == null) {
                return null;
            }
            return o("id", p.opt("id"), "date", p.opt("date"), "modified", p.opt("modified"), "link", p.opt("url"),
                    "title", o("rendered", p.opt("title")), "content", o("rendered", p.opt("content")),
                    "custom_thumbnail_url", new JSONArray().put(p.opt("thumbnail")));
        }
        if (json.equals("submit_comment")) {
            int post = Integer.parseInt(q.get("post_id"));
            if (!posts.containsKey(post)) {
                return o("status", "error", "error", "Post not found.");
            }
            // held for moderation: stored, not listed
            comments.add(o("id", 100000 + comments.size(), "post", post, "status", "hold", "author_name", q.get("cookie"),
                    "content", o("rendered", q.get("content"))));
            return o("status", "ok");
        }
        Predicate<Integer> filter;
        if (json.equals("get_recent_posts")) {
            filter = id -> id > 1000 && id <= Integer.getInteger("stub.newest", Integer.MAX_VALUE);
        } else if (json.equals("get_category_posts")) {
            int cat = Integer.parseInt(q.get("id"));
            filter = id -> id > 1000 && (postCategory.get(id) == cat || postLanguage.get(id) == cat);
        } else if (json.equals("get_search_results")) {
            String text = q.get("search").toLowerCase();
            filter = id -> id > 1000 && (posts.get(id).optString("title") + posts.get(id).optString("content"))
                    .toLowerCase().contains(text);
        } else {
            return null;
        }
        List<JSONObject> found = posts.values().stream().filter(p -> filter.test(p.optInt("id")))
                .collect(Collectors.toList());
        int count = Integer.parseInt(q.getOrDefault("count", "10"));
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
            JSONObject p = found.get(i);
            JSONObject post = o("title_plain", p.opt("title"), "custom_fields", new JSONObject());
            for (String key : new String[]{"id", "status", "content", "date", "modified", "url", "thumbnail"}) {
                post = with(post, key, p.opt(key));
            }
            out.put(post);
        }
        int pages = (found.size() + count - 1) / count;
        return o("status", "ok", "count", out.length(), "pages", String.valueOf(pages), "posts", out);
    }

    /** Graph API: a page's albums and an album's photos, paged by cursors ("c" + index). */
    static Object graph(String path, Map<String, String> q) {
        String[] parts = path.split("/");
        if (parts.length != 4) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        if (parts[3].equals("albums") && parts[2].equals(PAGE)) {
            items = albums;
        } else if (parts[3].equals("photos")) {
            JSONObject album = albums.stream().filter(a -> a.optString("id").equals(parts[2])).findFirst().orElse(null);
            if (album == null) {
                return null;
            }
            for (int i = 1; i <= album.optInt("count"); i++) {
                String id = parts[2] + "_" + i;
                items.add(o("id", id, "source", "https://graph.facebook.com/photos/" + id + ".png"));
            }
        } else {
            return null;
        }
        int limit = Integer.parseInt(q.getOrDefault("limit", "25"));
        int from = 0;
        int to = Math.min(items.size(), limit);
        if (q.containsKey("after")) {
            // Cursors here are "c" plus a list index, so after=c24 starts at index 25. Graph API
            // cursors are opaque strings, so only cursors issued by this server parse; any other
            // value throws and ends as a 404.
            from = Integer.parseInt(q.get("after").substring(1)) + 1;
            to = Math.min(items.size(), from + limit);
        } else if (q.containsKey("before")) {
            to = Integer.parseInt(q.get("before").substring(1));
            from = Math.max(0, to - limit);
        }
        JSONObject out = o("data", new JSONArray(items.subList(Math.min(from, to), to)));
        if (from < to) {
            out = with(out, "paging", o("cursors", o("before", "c" + from, "after", "c" + (to - 1))));
        }
        return out;
    }

    /** YouTube Data API search: the channel's videos, newest first or, with q, by relevance. */
    static Object youtube(Map<String, String> q) {
        String text = q.getOrDefault("q", "").toLowerCase();
        List<JSONObject> found = videos.stream().filter(v -> CHANNEL.equals(q.get("channelId"))
                && title(v).contains(text)).collect(Collectors.toList());
        found.sort((a, b) -> b.optJSONObject("snippet").optString("publishedAt")
                .compareTo(a.optJSONObject("snippet").optString("publishedAt")));
        if ("relevance".equals(q.get("order"))) {
            // Relevance here only brings titles with an earlier match to the front, by the
            // position of the query in the title, and the stable sort keeps newest first among
            // ties. With no q every index is 0, so the order stays by date, whereas YouTube ranks
            // relevance by its own measures.
            found.sort((a, b) -> Integer.compare(title(a).indexOf(text), title(b).indexOf(text)));
        }
        int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
        String token = q.getOrDefault("pageToken", "");
        // Page tokens here are "PT" plus the start index: PT5 with maxResults 5 gives items 5 to 9
        // and prevPageToken PT0. Real YouTube page tokens are opaque strings, so a token from the
        // real service gives a parse failure here.
        int from = token.startsWith("PT") ? Integer.parseInt(token.substring(2)) : 0;
        int to = Math.min(found.size(), from + max);
        JSONObject out = o("items", new JSONArray(found.subList(Math.min(from, to), to)),
                "pageInfo", o("totalResults", found.size(), "resultsPerPage", max));
        if (from > 0) {
            out = with(out, "prevPageToken", "PT" + Math.max(0, from - max));
        }
        if (to < found.size()) {
            out = with(out, "nextPageToken", "PT" + to);
        }
        return out;
    }

    static String title(JSONObject video) {
        return video.optJSONObject("snippet").optString("title").toLowerCase();
    }

    static JSONObject with(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A solid image whose colour follows its path. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
