/*
 * Stand-in for Twitter's servers, for tests and the start: a small working replacement of the REST API v1.1
 * (search/tweets, statuses/show, statuses/user_timeline), the OAuth 1.0a sign-in (no signature checking) and
 * the media hosts, enough for twitter4j-core 4.0.4 as this app calls it. It serves the invented sample data in
 * data/tweets.json and data/media/ (on the test class path under /twitterstandin/) on 127.0.0.1:18431 only.
 */
package twitterstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

public final class TwitterStandIn {
    private static final int PORT = 18431;
    private static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String JSON = "application/json;charset=utf-8";
    private static final String FORM = "text/plain;charset=utf-8";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    private static final Pattern TERM = Pattern.compile("-?\"[^\"]*\"|\\S+");
    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /** The account every sign-in gets. */
    private static final String SIGNED_IN = "tora_cafe";
    private static boolean started;

    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<Long, JSONObject> compact = new HashMap<>();
    private final Map<Long, JSONObject> tweets = new HashMap<>();
    private final List<JSONObject> newest = new ArrayList<>();
    /** Request token -> {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();

    private TwitterStandIn() {
    }

    /**
     * Starts the stand-in once per JVM and returns its base URL. When another class loader's copy of this class
     * already runs it (the port is taken), the base URL is returned as well.
     */
    public static synchronized String start() {
        if (!started) {
            Exception[] failure = new Exception[1];
            // Threads made by a daemon thread are daemons too, the server's dispatcher included.
            Thread starter = new Thread(() -> {
                try {
                    new TwitterStandIn().serve();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null && !(failure[0] instanceof BindException)) {
                throw new IllegalStateException(failure[0]);
            }
            started = true;
        }
        return BASE;
    }

    private void serve() throws Exception {
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "twitter-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---- data ----

    private void load() throws Exception {
        String text;
        try (InputStream in = TwitterStandIn.class.getResourceAsStream("/twitterstandin/tweets.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", BASE);
        }
        JSONObject doc = new JSONObject(text);
        JSONArray list = doc.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            u.put("id_str", String.valueOf(u.getLong("id")));
            u.put("profile_image_url_https", u.getString("profile_image_url"));
            u.put("created_at", date(u.getString("created_at")));
            users.put(lower(u.getString("screen_name")), u);
        }
        list = doc.getJSONArray("tweets");
        for (int i = 0; i < list.length(); i++) {
            compact.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        }
        for (long id : compact.keySet()) {
            newest.add(expand(id));
        }
        newest.sort(Comparator.comparingLong(t -> -num(t, "id")));
    }

    /** Turns a compact tweet of tweets.json into v1.1 JSON. */
    private JSONObject expand(long id) throws Exception {
        JSONObject t = tweets.get(id);
        if (t != null) {
            return t;
        }
        JSONObject c = compact.get(id);
        t = new JSONObject();
        t.put("id", id).put("id_str", String.valueOf(id)).put("created_at", date(c.getString("created_at")));
        t.put("user", users.get(lower(c.getString("user"))));
        t.put("source", "<a href=\"" + BASE + "\">Twitter stand-in</a>");
        t.put("truncated", false).put("favorited", false).put("retweeted", false);
        t.put("retweet_count", num(c, "retweet_count")).put("favorite_count", num(c, "favorite_count"));
        // A retweet takes its text, language and entities from the retweeted tweet.
        JSONObject src = c;
        String text;
        String extraMention = null;
        if (c.has("retweeted_status")) {
            t.put("retweeted_status", expand(c.getLong("retweeted_status")));
            src = compact.get(c.getLong("retweeted_status"));
            extraMention = src.getString("user");
            text = "RT @" + extraMention + ": " + src.getString("text");
        } else {
            text = c.getString("text");
        }
        t.put("text", text).put("lang", src.getString("lang"));
        entities(t, text, src, extraMention);
        if (c.has("in_reply_to_status_id")) {
            long to = c.getLong("in_reply_to_status_id");
            JSONObject u = users.get(lower(compact.get(to).getString("user")));
            t.put("in_reply_to_status_id", to).put("in_reply_to_status_id_str", String.valueOf(to));
            t.put("in_reply_to_user_id", u.getLong("id")).put("in_reply_to_user_id_str", u.getString("id_str"));
            t.put("in_reply_to_screen_name", u.getString("screen_name"));
        } else {
            for (String k : new String[]{"in_reply_to_status_id", "in_reply_to_status_id_str", "in_reply_to_user_id",
                    "in_reply_to_user_id_str", "in_reply_to_screen_name"}) {
                t.put(k, JSONObject.NULL);
            }
        }
        t.put("is_quote_status", c.has("quoted_status"));
        if (c.has("quoted_status")) {
            long q = c.getLong("quoted_status");
            t.put("quoted_status", expand(q)).put("quoted_status_id", q).put("quoted_status_id_str", String.valueOf(q));
        }
        tweets.put(id, t);
        return t;
    }

    /** Fills entities and extended_entities of t from the compact tweet src, with indices found in text. */
    private void entities(JSONObject t, String text, JSONObject src, String extraMention) throws Exception {
        JSONObject ent = src.has("entities") ? src.getJSONObject("entities") : new JSONObject();
        JSONObject e = new JSONObject();
        JSONArray tags = new JSONArray();
        for (Object h : array(ent, "hashtags")) {
            tags.put(new JSONObject().put("text", h).put("indices", at(text, "#" + h)));
        }
        List<Object> names = array(ent, "user_mentions");
        if (extraMention != null) {
            names.add(0, extraMention);
        }
        JSONArray mentions = new JSONArray();
        for (Object n : names) {
            JSONObject u = users.get(lower((String) n));
            mentions.put(new JSONObject().put("screen_name", n).put("name", u.getString("name"))
                    .put("id", u.getLong("id")).put("id_str", u.getString("id_str")).put("indices", at(text, "@" + n)));
        }
        JSONArray urls = new JSONArray();
        for (Object o : array(ent, "urls")) {
            JSONObject u = new JSONObject(o.toString());
            urls.put(u.put("indices", at(text, u.getString("url"))));
        }
        e.put("hashtags", tags).put("user_mentions", mentions).put("urls", urls).put("symbols", new JSONArray());
        List<Object> media = array(src, "media");
        JSONArray extended = new JSONArray();
        for (int i = 0; i < media.size(); i++) {
            JSONObject m = new JSONObject(media.get(i).toString());
            String url = m.getString("url");
            m.put("id_str", String.valueOf(m.getLong("id"))).put("media_url_https", m.getString("media_url"));
            m.put("expanded_url", "https://twitter.com/" + src.getString("user") + "/status/" + src.getLong("id")
                    + ("video".equals(m.getString("type")) ? "/video/" : "/photo/") + (i + 1));
            m.put("display_url", "pic.twitter.com/" + url.substring(url.lastIndexOf('/') + 1));
            // sizes is left empty here, whereas Twitter lists thumb, small, medium and large sizes
            // for each medium.
            m.put("sizes", new JSONObject()).put("indices", at(text, url));
            extended.put(m);
        }
        if (extended.length() > 0) {
            // Like Twitter, entities.media holds the first medium only, as a photo (a video's thumbnail).
            JSONObject first = new JSONObject(extended.get(0).toString()).put("type", "photo");
            first.remove("video_info");
            e.put("media", new JSONArray().put(first));
            t.put("extended_entities", new JSONObject().put("media", extended));
        }
        t.put("entities", e);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/oauth/")) {
                oauth(ex, path, p);
            } else if (path.equals("/1.1/search/tweets.json")) {
                send(ex, 200, JSON, search(p).toString());
            } else if (path.matches("/1.1/statuses/show/\\d+\\.json")) {
                JSONObject t = tweets.get(Long.parseLong(path.substring(19, path.length() - 5)));
                if (t == null) {
                    error(ex, 404, 144, "No status found with that ID.");
                } else {
                    send(ex, 200, JSON, t.toString());
                }
            } else if (path.equals("/1.1/statuses/user_timeline.json")) {
                timeline(ex, p);
            } else if (path.startsWith("/media/") || path.startsWith("/ext_tw_video/")) {
                media(ex, path);
            } else {
                error(ex, 404, 34, "Sorry, that page does not exist.");
            }
        } catch (Exception e) {
            error(ex, 500, 131, "Internal error: " + e);
        } finally {
            ex.close();
        }
    }

    private void oauth(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        // twitter4j sends oauth_callback and oauth_verifier in the form body, oauth_token in the header.
        Map<String, String> a = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            for (Matcher m = HEADER_PARAM.matcher(header); m.find(); ) {
                a.put(m.group(1), decode(m.group(2)));
            }
        }
        if (path.equals("/oauth/request_token")) {
            String token = random();
            String secret = random();
            requestTokens.put(token, new String[]{secret, a.get("oauth_callback"), null});
            send(ex, 200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
            String[] r = requestTokens.get(String.valueOf(p.get("oauth_token")));
            if (r == null || r[1] == null) {
                send(ex, 401, FORM, "Invalid request token.");
                return;
            }
            // Twitter shows a sign-in and consent page at this step; here the request token is
            // approved at once, and the browser is redirected straight to the callback with a new
            // verifier.
            r[2] = random();
            ex.getResponseHeaders().set("Location", r[1] + (r[1].contains("?") ? "&" : "?")
                    + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + r[2]);
            ex.sendResponseHeaders(302, -1);
        } else if (path.equals("/oauth/access_token")) {
            String[] r = requestTokens.get(String.valueOf(a.get("oauth_token")));
            if (r == null || r[2] == null || !r[2].equals(a.get("oauth_verifier"))) {
                send(ex, 401, FORM, "Error processing your OAuth request: Invalid oauth_verifier parameter");
                return;
            }
            requestTokens.remove(a.get("oauth_token"));
            JSONObject u = users.get(SIGNED_IN);
            send(ex, 200, FORM, "oauth_token=" + str(u, "id_str") + "-" + random() + "&oauth_token_secret=" + random()
                    + "&user_id=" + str(u, "id_str") + "&screen_name=" + str(u, "screen_name"));
        } else {
            error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private JSONObject search(Map<String, String> p) throws Exception {
        String q = p.getOrDefault("q", "");
        String type = p.getOrDefault("result_type", "mixed");
        int count = Integer.parseInt(p.getOrDefault("count", "15"));
        // Only q, result_type, count and max_id are read; since_id, until and Twitter's other
        // search parameters are ignored, and count has no cap, unlike Twitter's limit of 100.
        long maxId = Long.parseLong(p.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));
        // Terms joined by OR form one clause; every clause must match.
        List<List<String>> clauses = new ArrayList<>();
        boolean or = false;
        for (Matcher m = TERM.matcher(q); m.find(); ) {
            if (m.group().equals("OR") && !clauses.isEmpty()) {
                or = true;
            } else {
                if (!or) {
                    clauses.add(new ArrayList<>());
                }
                clauses.get(clauses.size() - 1).add(m.group());
                or = false;
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : newest) {
            // Every loaded tweet is searchable regardless of age, while Twitter's standard search
            // covers only about the last week.
            if (num(t, "id") <= maxId && clauses.stream().allMatch(c -> c.stream().anyMatch(term -> matches(t, term)))) {
                found.add(t);
            }
        }
        // Popular: most retweets plus favorites first, all in one page; recent and mixed: newest first.
        boolean popular = type.equals("popular");
        if (popular) {
            found.sort(Comparator.comparingLong(t -> -num(t, "retweet_count") - num(t, "favorite_count")));
        }
        List<JSONObject> page = found.subList(0, Math.min(count, found.size()));
        String encoded = URLEncoder.encode(q, StandardCharsets.UTF_8).replace("+", "%20");
        long top = page.isEmpty() ? 0 : num(page.get(0), "id");
        JSONObject meta = new JSONObject().put("completed_in", 0.01).put("max_id", top).put("max_id_str", String.valueOf(top))
                .put("since_id", 0).put("since_id_str", "0").put("query", encoded).put("count", count)
                .put("refresh_url", "?since_id=" + top + "&q=" + encoded + "&include_entities=1");
        if (!popular && found.size() > count) {
            meta.put("next_results", "?max_id=" + (num(page.get(count - 1), "id") - 1) + "&q=" + encoded + "&count=" + count
                    + "&include_entities=1&result_type=" + type);
        }
        return new JSONObject().put("statuses", new JSONArray(page)).put("search_metadata", meta);
    }

    private boolean matches(JSONObject t, String term) {
        boolean not = term.length() > 1 && term.startsWith("-");
        String s = lower(not ? term.substring(1) : term);
        boolean retweet = t.has("retweeted_status");
        JSONObject c = retweet ? (JSONObject) t.opt("retweeted_status") : t;
        String text = lower(str(c, "text"));
        boolean r;
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            r = text.contains(s.substring(1, s.length() - 1));
        } else if (s.startsWith("from:")) {
            r = author(t).equals(s.substring(5));
        } else if (s.startsWith("lang:")) {
            r = str(c, "lang").equals(s.substring(5));
        } else if (s.equals("exclude:retweets")) {
            r = !retweet;
        } else if (s.equals("filter:links")) {
            r = !array((JSONObject) c.opt("entities"), "urls").isEmpty();
        } else if (s.equals("filter:images") || s.equals("filter:videos")) {
            r = String.valueOf(c.opt("extended_entities")).contains("\"type\":\"" + (s.endsWith("images") ? "photo" : "video") + "\"");
        } else {
            r = text.contains(s);
        }
        return r != not;
    }

    private void timeline(HttpExchange ex, Map<String, String> p) throws IOException {
        String name = lower(String.valueOf(p.get("screen_name")));
        if (!users.containsKey(name)) {
            error(ex, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        // Only screen_name, count and page are read; user_id, since_id, max_id, exclude_replies
        // and include_rts are ignored, and count is not capped at Twitter's 200.
        int count = Integer.parseInt(p.getOrDefault("count", "20"));
        int skip = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
        JSONArray a = new JSONArray();
        for (JSONObject t : newest) {
            if (author(t).equals(name) && skip-- <= 0 && a.length() < count) {
                a.put(t);
            }
        }
        send(ex, 200, JSON, a.toString());
    }

    private void media(HttpExchange ex, String path) throws IOException {
        // Profile icons are asked for as name_normal/_bigger/_mini.png; every video URL plays the one clip.
        String name = path.startsWith("/ext_tw_video/") ? "clip.mp4"
                : path.substring(7).replaceAll("_(normal|bigger|mini)(\\.\\w+)$", "$2");
        try (InputStream in = TwitterStandIn.class.getResourceAsStream("/twitterstandin/media/" + name)) {
            if (in == null) {
                error(ex, 404, 34, "Sorry, that page does not exist.");
                return;
            }
            String ext = name.substring(name.lastIndexOf('.') + 1);
            send(ex, 200, ext.equals("mp4") ? "video/mp4" : ext.equals("png") ? "image/png" : "image/jpeg", in.readAllBytes());
        }
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        send(ex, status, JSON, "{\"errors\":[{\"message\":" + JSONObject.quote(message) + ",\"code\":" + code + "}]}");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        // Twitter also sends x-rate-limit-limit, -remaining and -reset headers on API responses;
        // none are sent here.
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // ---- helpers ----

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static String date(String iso) {
        return DATE.format(OffsetDateTime.parse(iso));
    }

    private static String random() {
        return Long.toHexString(ThreadLocalRandom.current().nextLong() & Long.MAX_VALUE);
    }

    private static long num(JSONObject o, String key) {
        return o.opt(key) instanceof Number n ? n.longValue() : 0;
    }

    private static String author(JSONObject tweet) {
        return lower(str((JSONObject) tweet.opt("user"), "screen_name"));
    }

    private static String str(JSONObject o, String key) {
        return o.opt(key) instanceof String s ? s : "";
    }

    private static List<Object> array(JSONObject o, String key) {
        List<Object> list = new ArrayList<>();
        if (o.opt(key) instanceof JSONArray a) {
            for (int i = 0; i < a.length(); i++) {
                list.add(a.opt(i));
            }
        }
        return list;
    }

    /**
     * Indices are UTF-16 positions of the first occurrence, whereas Twitter counts code points, so
     * they differ after any character outside the BMP. A repeated token gets the first
     * occurrence's indices each time, and a token missing from text gives [-1, length - 1].
     */
    private static JSONArray at(String text, String token) {
        int i = text.indexOf(token);
        return new JSONArray().put(i).put(i + token.length());
    }
}
