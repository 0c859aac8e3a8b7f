/*
 * Stand-in for the app's own backend server, which can't be had here. It runs in-process on a
 * free loopback port; the JVM's http.proxyHost/http.proxyPort send the app's requests to it, so as
 * a proxy it sees each request's whole URL. A route is keyed by the endpoint string exactly as the
 * app's code writes it: a request belongs to the key that equals the Base64 of a prefix of its URL,
 * and the rest of the URL is that call's suffix. Nothing is decoded. The data comes from
 * catalog.json beside this folder; users and their state live in memory. Any other URL that the
 * catalog names as a picture is answered with a small solid-colour PNG.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    /** The fixed start of the activation SMS, as AuthorizationCode checks it. */
    public static final String SMS_GREETING = "به مهتاب( مهد کتاب ) خوش آمدید!\nکد فعال سازی شما: ";

    interface Route {
        JSONObject answer(String suffix, Map<String, String> params) throws JSONException;
    }

    static class User {
        final String id, mobile, invitationCode;
        String nickname;
        int diamond;
        final Set<Integer> activeBooks = new LinkedHashSet<>(), activeVidios = new LinkedHashSet<>();
        final Set<Integer> favoriteBooks = new LinkedHashSet<>(), favoriteVidios = new LinkedHashSet<>();

        User(String id, String mobile, String nickname) {
            this.id = id;
            this.mobile = mobile;
            this.nickname = nickname;
            this.invitationCode = "M" + (1000 + Integer.parseInt(id));
        }
    }

    private final JSONObject catalog;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> verifiedMobiles = new LinkedHashSet<>();
    private final Set<String> usedPurchaseTokens = new LinkedHashSet<>();
    private final Map<String, User> users = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    private final Random random = new Random();
    private HttpServer server;

    public Backend(File catalogFile) throws IOException, JSONException {
        catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
        addRoutes();
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy setting at it. */
    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The data the routes answer from; a test may change it before the app asks. */
    public JSONObject catalog() {
        return catalog;
    }

    /** The sign-in code last texted to the mobile number; only the phone that has it sees it. */
    public String codeSentTo(String mobile) {
        return tokens.get(mobile);
    }

    /** Every URL asked for so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestURI().toString();
        if (!url.startsWith("http")) {
            url = "http://" + exchange.getRequestHeaders().getFirst("Host") + url;
        }
        synchronized (this) {
            requests.add(url);
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            String path = query == null ? url : url.substring(0, url.indexOf('?'));
            readForm(query, params);
            readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            JSONObject answer = route(path, params);
            if (answer != null) {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (isPicture(path)) {
                type = "image/png";
                body = png(path.hashCode());
            } else {
                status = 404;
                body = "{\"status\":false,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("{\"status\":false,\"message\":" + JSONObject.quote("" + e) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The longest URL prefix whose Base64 is a route key picks the route. */
    private synchronized JSONObject route(String url, Map<String, String> params) throws JSONException {
        Base64.Encoder encoder = Base64.getEncoder();
        for (int end = url.length(); end > 0; end--) {
            String key = encoder.encodeToString(url.substring(0, end).getBytes(StandardCharsets.UTF_8));
            Route route = routes.get(key);
            if (route != null) {
                return route.answer(url.substring(end), params);
            }
        }
        return null;
    }

    private static void readForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ routes

    private void addRoutes() {
        String api = "aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3Rvcnkv";
        routes.put(api + "c21z", (s, p) -> sms(p.get("mobile")));
        routes.put(api + "bG9naW4=", (s, p) -> login(p.get("mobile"), p.get("token")));
        routes.put(api + "cmVnaXN0ZXI=", (s, p) -> register(p.get("mobile"), p.get("name")));
        routes.put(api + "Y2hhbmdlTmlja05hbWU=", (s, p) -> changeNickname(part(s, 0), p.get("nickname")));
        routes.put(api + "YXBwbGljYXRpb24v", (s, p) -> application(user(part(s, 0))));
        routes.put(api + "aG9tZS8=", (s, p) -> home(number(part(s, 0)), user(part(s, 1))));
        routes.put(api + "bmV3SXRlbXMv", (s, p) -> newItems(number(part(s, 0)), user(part(s, 1))));
        routes.put(api + "dGhlbWVz", (s, p) -> new JSONObject().put("result", catalog.getJSONArray("themes")));
        routes.put(api + "Y2F0ZWdvcmllc1BhZ2Uv", (s, p) -> categoriesPage(user(part(s, 0))));
        routes.put(api + "dmlkaW9DYXRlZ29yaWVzLw==", (s, p) -> new JSONObject().put("vidioCategories", catalog.getJSONArray("vidioCategories")));
        routes.put(api + "dmlkaW9zT2ZDYXRlZ29yeS8=", (s, p) -> vidiosOfCategory(part(s, 0), user(part(s, 1))));
        routes.put(api + "Ym9vay8=", (s, p) -> book(item("books", part(s, 0))));
        routes.put(api + "dmlkaW8v", (s, p) -> vidio(item("vidios", part(s, 0))));
        routes.put(api + "Ym9va0luZm9ybWF0aW9uLw==", (s, p) -> bookInformation(item("books", part(s, 0)), user(part(s, 1))));
        routes.put(api + "dmlkaW9JbmZvcm1hdGlvbi8=", (s, p) -> vidioInformation(item("vidios", part(s, 0)), user(part(s, 1))));
        routes.put(api + "Ym9va0NvbW1lbnRzLw==", (s, p) -> comments("feedbackOfThisBook", item("books", part(s, 0))));
        routes.put(api + "dmlkaW9Db21tZW50cy8=", (s, p) -> comments("feedbackOfThisVidio", item("vidios", part(s, 0))));
        routes.put(api + "cmF0ZUJvb2sv", (s, p) -> rate(item("books", part(s, 0)), user(part(s, 1)), p));
        routes.put(api + "cmF0ZVZpZGlvLw==", (s, p) -> rate(item("vidios", part(s, 0)), user(part(s, 1)), p));
        routes.put(api + "YWN0aXZlQm9vay8=", (s, p) -> activate(item("books", part(s, 0)), user(part(s, 1)), true));
        routes.put(api + "YWN0aXZlVmlkaW8v", (s, p) -> activate(item("vidios", part(s, 0)), user(part(s, 1)), false));
        routes.put(api + "ZmF2b3JpdGVCb29rLw==", (s, p) -> favorite(item("books", part(s, 0)), user(part(s, 1)), true));
        routes.put(api + "ZmF2b3JpdGVWaWRpby8=", (s, p) -> favorite(item("vidios", part(s, 0)), user(part(s, 1)), false));
        routes.put(api + "bXlBY3RpdmVCb29rcy8=", (s, p) -> mine("activeBook", user(part(s, 0)), true, true));
        routes.put(api + "bXlBY3RpdmVWaWRpb3Mv", (s, p) -> mine("activeVidio", user(part(s, 0)), false, true));
        routes.put(api + "bXlGYXZvcml0ZUJvb2tzLw==", (s, p) -> mine("favoriteBooks", user(part(s, 0)), true, false));
        routes.put(api + "bXlGYXZvcml0ZVZpZGlvcy8=", (s, p) -> mine("favoriteVidio", user(part(s, 0)), false, false));
        routes.put(api + "c2VhcmNoL2Jvb2sv", (s, p) -> search(user(part(s, 0)), p.get("keyWord"), true));
        routes.put(api + "c2VhcmNoL3ZpZGlvLw==", (s, p) -> search(user(part(s, 0)), p.get("keyWord"), false));
        routes.put(api + "cGFja2FnZXMv", (s, p) -> packages(user(part(s, 0))));
        routes.put(api + "YnV5RGlhbW9uZC8=", (s, p) -> buyDiamond(user(part(s, 0)), p.get("sku"), p.get("token")));
    }

    private static String part(String suffix, int index) {
        String[] parts = suffix.replaceFirst("^/", "").split("/");
        return index < parts.length ? parts[index] : "";
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private User user(String id) {
        return users.get(id);
    }

    private User userWithMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject item(String list, String id) throws JSONException {
        JSONArray items = catalog.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject status(boolean ok, String message) throws JSONException {
        return new JSONObject().put("status", ok).put("message", message);
    }

    // sign-in

    private JSONObject sms(String mobile) throws JSONException {
        String token = String.format("%05d", random.nextInt(100000));
        tokens.put(mobile, token);
        System.out.println("SMS to " + mobile + ":\n" + SMS_GREETING + token);
        return new JSONObject().put("status", true);
    }

    private JSONObject login(String mobile, String token) throws JSONException {
        if (token == null || !token.equals(tokens.get(mobile))) {
            return status(false, "کد وارد شده صحیح نیست.").put("status2", 404);
        }
        verifiedMobiles.add(mobile);
        User user = userWithMobile(mobile);
        if (user != null) {
            return signedIn(user);
        }
        return new JSONObject().put("status", false).put("status2", 400).put("hasBeenInvited", false);
    }

    private JSONObject register(String mobile, String name) throws JSONException {
        if (!verifiedMobiles.contains(mobile)) {
            return status(false, "شماره تایید نشده است.");
        }
        if (userWithMobile(mobile) != null) {
            return status(false, "این شماره قبلا ثبت شده است.");
        }
        if (name == null || name.trim().isEmpty()) {
            return status(false, "نام مستعار را وارد کنید.");
        }
        User user = new User("" + nextUserId.getAndIncrement(), mobile, name.trim());
        users.put(user.id, user);
        return signedIn(user);
    }

    private JSONObject signedIn(User user) throws JSONException {
        JSONObject theme = null;
        JSONArray themes = catalog.getJSONArray("themes");
        for (int i = 0; i < themes.length(); i++) {
            if (themes.getJSONObject(i).getString("id").equals(catalog.getString("defaultTheme"))) {
                theme = themes.getJSONObject(i);
            }
        }
        return new JSONObject().put("status", true).put("currentTime", "" + now()).put("userId", user.id)
                .put("invitationCode", user.invitationCode).put("apiKey", "key-" + user.id)
                .put("nickname", user.nickname).put("defaultTheme", theme);
    }

    private JSONObject changeNickname(String userId, String nickname) throws JSONException {
        User user = user(userId);
        if (user == null || nickname == null || nickname.trim().isEmpty()) {
            return status(false, "نام مستعار تغییر نکرد.");
        }
        user.nickname = nickname.trim();
        return status(true, "");
    }

    // lists

    private JSONObject story(JSONObject book, User user) throws JSONException {
        return new JSONObject().put("storyId", book.getInt("id")).put("storyName", book.getString("faName"))
                .put("coverImage", book.getString("coverImage")).put("gem", "" + book.getInt("gem"))
                .put("isActive", user != null && user.activeBooks.contains(book.getInt("id")))
                .put("ageGroup", book.getInt("ageGroup"));
    }

    private JSONObject video(JSONObject vidio, User user) throws JSONException {
        return new JSONObject().put("vidioId", vidio.getInt("id")).put("vidioName", vidio.getString("faName"))
                .put("faName", vidio.getString("faName")).put("icon", vidio.getString("icon"))
                .put("gem", "" + vidio.getInt("gem"))
                .put("isActive", user != null && user.activeVidios.contains(vidio.getInt("id")));
    }

    private List<JSONObject> books() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray books = catalog.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            list.add(books.getJSONObject(i));
        }
        return list;
    }

    /** suggestions: the catalog's picks; popular: most viewed first; newest: latest added first. */
    private JSONObject homeLists(JSONObject answer, User user) throws JSONException {
        List<JSONObject> books = books();
        JSONArray suggestions = new JSONArray(), popular = new JSONArray(), newest = new JSONArray();
        for (JSONObject book : books) {
            if (book.getBoolean("suggested")) {
                suggestions.put(story(book, user));
            }
        }
        books.sort((a, b) -> b.optInt("viewCount") - a.optInt("viewCount"));
        for (JSONObject book : books) {
            popular.put(story(book, user));
        }
        books.sort((a, b) -> Long.compare(b.optLong("addedAt"), a.optLong("addedAt")));
        for (JSONObject book : books) {
            newest.put(story(book, user));
        }
        return answer.put("suggestions", suggestions).put("popular", popular).put("newest", newest)
                .put("categoryImageUrls", catalog.getJSONArray("categoryImageUrls"))
                .put("animationImageUrls", catalog.getJSONArray("animationImageUrls"));
    }

    private JSONObject application(User user) throws JSONException {
        JSONObject app = catalog.getJSONObject("application");
        JSONObject answer = new JSONObject().put("forceUpgrade", app.getInt("forceUpgrade"))
                .put("recommendUpgrade", app.getInt("recommendUpgrade")).put("versions", app.getJSONArray("versions"))
                .put("banners", app.isNull("banner") ? JSONObject.NULL : app.getJSONObject("banner"));
        JSONArray packagesPictures = new JSONArray(), categoriesPictures = new JSONArray();
        JSONArray packages = catalog.getJSONArray("packages"), categories = catalog.getJSONArray("categories");
        for (int i = 0; i < packages.length(); i++) {
            packagesPictures.put(new JSONObject().put("image", packages.getJSONObject(i).getString("image")));
        }
        for (int i = 0; i < categories.length(); i++) {
            categoriesPictures.put(new JSONObject().put("image", categories.getJSONObject(i).getString("image")));
        }
        return homeLists(answer, user).put("packagesPictures", packagesPictures).put("categoriesPictures", categoriesPictures);
    }

    private JSONObject home(long lastTime, User user) throws JSONException {
        JSONObject news = newItems(lastTime, user);
        return homeLists(new JSONObject(), user).put("newBooks", news.getJSONArray("newBooks").length())
                .put("newVidios", news.getJSONArray("newVidios").length()).put("userData", userData(user))
                .put("currentTime", "" + now());
    }

    private JSONObject newItems(long lastTime, User user) throws JSONException {
        JSONArray newBooks = new JSONArray(), newVidios = new JSONArray();
        for (JSONObject book : books()) {
            if (book.getLong("addedAt") > lastTime) {
                newBooks.put(story(book, user));
            }
        }
        JSONArray vidios = catalog.getJSONArray("vidios");
        for (int i = 0; i < vidios.length(); i++) {
            if (vidios.getJSONObject(i).getLong("addedAt") > lastTime) {
                newVidios.put(video(vidios.getJSONObject(i), user));
            }
        }
        return new JSONObject().put("status", true).put("newBooks", newBooks).put("newVidios", newVidios);
    }

    private static JSONObject userData(User user) throws JSONException {
        return new JSONObject().put("diamond", user == null ? 0 : user.diamond);
    }

    private JSONObject categoriesPage(User user) throws JSONException {
        JSONArray answer = new JSONArray(), categories = catalog.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = new JSONObject(categories.getJSONObject(i).toString());
            JSONArray stories = new JSONArray();
            for (JSONObject book : books()) {
                if (book.getString("categoryId").equals(category.getString("categoryId"))) {
                    stories.put(story(book, user));
                }
            }
            answer.put(category.put("stories", stories));
        }
        return new JSONObject().put("categories", answer);
    }

    private JSONObject vidiosOfCategory(String categoryId, User user) throws JSONException {
        JSONArray answer = new JSONArray(), vidios = catalog.getJSONArray("vidios");
        for (int i = 0; i < vidios.length(); i++) {
            if (vidios.getJSONObject(i).getString("categoryId").equals(categoryId)) {
                answer.put(video(vidios.getJSONObject(i), user));
            }
        }
        return new JSONObject().put("vidios", answer);
    }

    private JSONObject mine(String key, User user, boolean books, boolean active) throws JSONException {
        if (user == null) {
            return status(false, "کاربر یافت نشد.");
        }
        JSONArray answer = new JSONArray();
        for (int id : books ? (active ? user.activeBooks : user.favoriteBooks) : (active ? user.activeVidios : user.favoriteVidios)) {
            JSONObject item = item(books ? "books" : "vidios", "" + id);
            answer.put(books ? story(item, user) : video(item, user));
        }
        return new JSONObject().put("status", true).put(key, answer);
    }

    private JSONObject search(User user, String keyword, boolean books) throws JSONException {
        JSONArray answer = new JSONArray(), items = catalog.getJSONArray(books ? "books" : "vidios");
        String word = keyword == null ? "" : keyword.trim();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!word.isEmpty() && item.getString("faName").contains(word)) {
                answer.put(books ? story(item, user) : video(item, user));
            }
        }
        return new JSONObject().put("status", true).put("result", answer);
    }

    // one book or video

    private JSONObject book(JSONObject book) throws JSONException {
        if (book == null) {
            return null;
        }
        return new JSONObject().put("status", true).put("bookContent", book.getJSONArray("pages"))
                .put("bookFiles", book.getJSONObject("files"));
    }

    private JSONObject vidio(JSONObject vidio) throws JSONException {
        if (vidio == null) {
            return null;
        }
        return new JSONObject().put("vidioInformation", new JSONObject().put("vidioUrl", vidio.getString("vidioUrl")));
    }

    private JSONObject bookInformation(JSONObject book, User user) throws JSONException {
        if (book == null) {
            return null;
        }
        int id = book.getInt("id");
        JSONObject information = new JSONObject().put("authors", book.getString("authors"))
                .put("collectors", book.getString("collectors")).put("announcers", book.getString("announcers"))
                .put("categoryName", categoryName("categories", book)).put("ageGroup", "" + book.getInt("ageGroup"))
                .put("coverImage2", book.getString("coverImage")).put("faName", book.getString("faName"))
                .put("translators", book.getString("translators")).put("language", book.getString("language"))
                .put("viewCount", "" + book.getInt("viewCount")).put("summary", book.getString("summary"))
                .put("numberOfPage", "" + book.getJSONArray("pages").length()).put("gem", book.getInt("gem"))
                .put("rate", averageRate(book));
        return new JSONObject().put("bookInformation", information).put("userData", userData(user))
                .put("isActive", user != null && user.activeBooks.contains(id))
                .put("isFavorite", user != null && user.favoriteBooks.contains(id));
    }

    private JSONObject vidioInformation(JSONObject vidio, User user) throws JSONException {
        if (vidio == null) {
            return null;
        }
        int id = vidio.getInt("id");
        JSONObject information = new JSONObject().put("company", vidio.getString("company"))
                .put("categoryName", categoryName("vidioCategories", vidio)).put("collectors", vidio.getString("collectors"))
                .put("director", vidio.getString("director")).put("dubber", vidio.getString("dubber"))
                .put("ageGroup", "" + vidio.getInt("ageGroup")).put("icon", vidio.getString("icon"))
                .put("faName", vidio.getString("faName")).put("viewCount", "" + vidio.getInt("viewCount"))
                .put("summary", vidio.getString("summary")).put("gem", vidio.getInt("gem")).put("rate", averageRate(vidio));
        return new JSONObject().put("vidioformation", information).put("userData", userData(user))
                .put("isActive", user != null && user.activeVidios.contains(id))
                .put("isFavorite", user != null && user.favoriteVidios.contains(id));
    }

    private String categoryName(String list, JSONObject item) throws JSONException {
        JSONArray categories = catalog.getJSONArray(list);
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("categoryId").equals(item.getString("categoryId"))) {
                return categories.getJSONObject(i).getString("categoryName");
            }
        }
        return "";
    }

    /** The average of the ratings to one decimal, or "" while there are none. */
    private static Object averageRate(JSONObject item) throws JSONException {
        JSONArray feedback = item.getJSONArray("feedback");
        if (feedback.length() == 0) {
            return "";
        }
        double sum = 0;
        for (int i = 0; i < feedback.length(); i++) {
            sum += feedback.getJSONObject(i).getInt("rating");
        }
        return Math.round(sum * 10 / feedback.length()) / 10.0;
    }

    private JSONObject comments(String key, JSONObject item) throws JSONException {
        return item == null ? null : new JSONObject().put(key, item.getJSONArray("feedback"));
    }

    private JSONObject rate(JSONObject item, User user, Map<String, String> params) throws JSONException {
        if (item == null || user == null) {
            return status(false, "یافت نشد.");
        }
        int rating = (int) number(params.get("rate"));
        if (rating < 1 || rating > 5) {
            return status(false, "امتیازی انتخاب نشده است.");
        }
        String comment = params.get("comment") == null ? "" : params.get("comment");
        item.getJSONArray("feedback").put(new JSONObject().put("fullName", user.nickname).put("comment", comment).put("rating", rating));
        return status(true, "").put("rate", averageRate(item));
    }

    private JSONObject activate(JSONObject item, User user, boolean book) throws JSONException {
        if (item == null || user == null) {
            return status(false, "یافت نشد.");
        }
        Set<Integer> active = book ? user.activeBooks : user.activeVidios;
        int gem = item.getInt("gem");
        if (active.contains(item.getInt("id"))) {
            return status(true, "قبلا فعال شده است.");
        }
        if (user.diamond < gem) {
            return status(false, "الماس شما کافی نیست.");
        }
        user.diamond -= gem;
        active.add(item.getInt("id"));
        return status(true, "با موفقیت فعال شد.").put("diamond", user.diamond);
    }

    private JSONObject favorite(JSONObject item, User user, boolean book) throws JSONException {
        if (item == null || user == null) {
            return status(false, "یافت نشد.");
        }
        Set<Integer> favorites = book ? user.favoriteBooks : user.favoriteVidios;
        Integer id = item.getInt("id");
        if (!favorites.remove(id)) {
            favorites.add(id);
        }
        return status(true, "").put("isFavorite", favorites.contains(id));
    }

    // diamonds

    private JSONObject packages(User user) throws JSONException {
        return new JSONObject().put("packages", catalog.getJSONArray("packages")).put("userData", userData(user));
    }

    /** A paid purchase, reported once with the store's token, credits its package's diamonds. */
    private JSONObject buyDiamond(User user, String sku, String token) throws JSONException {
        JSONArray packages = catalog.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject pack = packages.getJSONObject(i);
            if (user != null && pack.getString("sku").equals(sku) && token != null && !token.isEmpty()
                    && usedPurchaseTokens.add(token)) {
                user.diamond += pack.getInt("diamond");
                return status(true, pack.getInt("diamond") + " الماس اضافه شد.").put("diamond", user.diamond);
            }
        }
        return status(false, "خرید تایید نشد.");
    }

    // pictures

    private boolean isPicture(String url) {
        return url.endsWith(".png") && catalog.toString().replace("\\/", "/").contains(url);
    }

    /** A 16 x 16 PNG of one colour, chosen by the seed. */
    static byte[] png(int seed) throws IOException {
        int rgb = (64 + (seed & 0x7f)) << 16 | (64 + ((seed >> 8) & 0x7f)) << 8 | (64 + ((seed >> 16) & 0x7f));
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
