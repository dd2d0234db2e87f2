package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the school platform's server, which can't be had: a small working replacement on
 * loopback, built on MockWebServer. Every answer is computed from the JSON files of the data folder
 * (default stubs/data, all merged into one object, changed in memory only) and the request.
 * Answers are {"code":200,"msg":"...","data":...}; a failure has another code, an empty list data null.
 * Paths are served bare (/cloud/member/login); other code adds endpoints (e.g. a web-socket relay)
 * with {@link #register}, a path ending in "*" matching every path under it.
 */
public class PlatformServer {

    public interface Handler {
        MockResponse handle(PlatformServer server, RecordedRequest request) throws Exception;
    }

    /** A handler that needs the school identity of the request's k12token header. */
    interface SchoolHandler {
        MockResponse handle(PlatformServer server, RecordedRequest request, JsonObject session) throws Exception;
    }

    public static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static void register(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    static {
        register("/api/route", PlatformServer::route);
        register("/cloud/member/login", PlatformServer::login);
        register("/cloud/invite_notice", PlatformServer::invites);
        register("/cloud/handle_invite_notice", PlatformServer::handleInvite);
        register("/cloud/index_relation_list", PlatformServer::relations);
        register("/school/identity/login", PlatformServer::identityLogin);
        register("/school_public/login_app", school((p, r, s) -> s.get("school_code").getAsString().equals(r.getHeader("k12code"))
                ? ok(obj("school_code", s.get("school_code"), "user_id", s.get("user_id"))) : fail(401, "学校身份校验失败")));
        register("/school_public/my_info", school(PlatformServer::myInfo));
        register("/school_public/reg_jpush", school(PlatformServer::regPush));
        register("/3in1/public/home_ad", school(PlatformServer::adverts));
        register("/3in1/public/home_app_new", school(PlatformServer::apps));
        register("/3in1/public/home_notice", school((p, r, s) -> list(p.unread(p.forType("notices", s), s))));
        register("/pm/set_all_model", school(PlatformServer::markRead));
        register("/3in1/public/app_url", school(PlatformServer::appUrl));
        register("/exercise/course_list", school((p, r, s) -> list(p.errorBook(s, "courses", null))));
        register("/lesson_new/error_book/list_app", school((p, r, s) -> ok(cursorPage(p.errorBook(s, "lessons", r), "lesson_id", param(r, "last_id")))));
        register("/exam_new/toc/student_error_book_list", school(PlatformServer::exams));
        register("/exercise/errorbook_list", school(PlatformServer::exercises));
        register("/files/*", PlatformServer::file);
        ImRelay.register();
    }

    public final JsonObject db = new JsonObject();
    /** Token -> session: {kid} for a cloud token, the relation plus child and identity for a school token. */
    public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    final Set<String> read = ConcurrentHashMap.newKeySet();
    final File dir;
    final MockWebServer server = new MockWebServer();

    PlatformServer(String dataDir) throws IOException {
        dir = new File(dataDir);
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files)
            try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : GSON.fromJson(in, JsonObject.class).entrySet())
                    db.add(e.getKey(), e.getValue());
            }
    }

    public static PlatformServer start(String dataDir) {
        return start(dataDir, 0);
    }

    public static PlatformServer start(String dataDir, int port) {
        try {
            PlatformServer p = new PlatformServer(dataDir == null ? "stubs/data" : dataDir);
            p.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return p.dispatch(request);
                }
            });
            p.server.start(InetAddress.getByName("127.0.0.1"), port);
            return p;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? args[0] : null, args.length > 1 ? Integer.parseInt(args[1]) : 0).url());
    }

    synchronized MockResponse dispatch(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        Handler h = ROUTES.get(path);
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            String k = e.getKey();
            if (h == null && k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))) h = e.getValue();
        }
        try {
            return h == null ? fail(404, "接口不存在: " + path).setResponseCode(404) : h.handle(this, r);
        } catch (Exception e) {
            return fail(500, String.valueOf(e));
        }
    }

    // ---- helpers ----

    public static MockResponse ok(Object data) {
        return answer(200, data == null ? "暂无数据" : "成功", data);
    }

    public static MockResponse fail(int code, String msg) {
        return answer(code, msg, null);
    }

    static MockResponse answer(int code, String msg, Object data) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(obj("code", code, "msg", msg, "data", data)));
    }

    /** {"list":[...]}, or no data for an empty list. */
    static MockResponse list(JsonArray a) {
        return ok(a.size() == 0 ? null : obj("list", a));
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o.get(k));
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A form-body or query-string parameter. */
    public static String param(RecordedRequest r, String key) {
        String v = r.getRequestUrl().queryParameter(key);
        HttpUrl body = HttpUrl.parse("http://h/?" + r.getBody().clone().readUtf8());
        return v != null || body == null ? v : body.queryParameter(key);
    }

    JsonArray arr(String table) {
        return db.getAsJsonArray(table);
    }

    /** Letters and digits, starting with a letter: the app reads the school token back through org.json. */
    static String token() {
        return "t" + UUID.randomUUID().toString().replace("-", "");
    }

    JsonObject session(RecordedRequest r, boolean school) {
        JsonObject s = sessions.get(String.valueOf(r.getHeader("k12token")));
        return s != null && s.has("school_code") == school ? s : null;
    }

    static Handler school(SchoolHandler h) {
        return (p, r) -> {
            JsonObject s = p.session(r, true);
            return s == null ? fail(401, "登录已失效，请重新登录") : h.handle(p, r, s);
        };
    }

    /** Copies of the rows of a table whose user_types hold the session's user type. */
    JsonArray forType(String table, JsonObject s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(table))
            if (e.getAsJsonObject().getAsJsonArray("user_types").contains(s.get("user_type"))) out.add(e.deepCopy());
        return out;
    }

    String readKey(JsonObject s, String functionId) {
        return str(s, "school_code") + "/" + str(s, "user_id") + "/" + str(s, "child") + "#" + functionId;
    }

    /** Items without user_types; unread 0 where the session's user has read the function. */
    JsonArray unread(JsonArray items, JsonObject s) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            o.remove("user_types");
            if (read.contains(readKey(s, str(o, "function_id")))) o.addProperty("unread", 0);
        }
        return items;
    }

    JsonObject member(String schoolCode, String userId) {
        for (JsonElement e : arr("members"))
            if (schoolCode.equals(str(e.getAsJsonObject(), "school_code")) && userId.equals(str(e.getAsJsonObject(), "user_id")))
                return e.getAsJsonObject();
        return new JsonObject();
    }

    /** A table of the error book of the session's student; per course when r is given. */
    JsonArray errorBook(JsonObject s, String table, RecordedRequest r) {
        JsonElement e = db.getAsJsonObject("errorbook").get(str(s, "school_code") + "/" + str(s, "child"));
        if (e != null) e = e.getAsJsonObject().get(table);
        if (e != null && r != null) e = e.getAsJsonObject().get(String.valueOf(param(r, "course_id")));
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** Ten rows after the row whose idKey is lastId (from the start for 0); last_id -1 at the end. */
    static JsonObject cursorPage(JsonArray all, String idKey, String lastId) {
        int from = lastId == null || lastId.equals("0") ? 0 : all.size();
        for (int i = 0; i < all.size(); i++) if (str(all.get(i).getAsJsonObject(), idKey).equals(lastId)) from = i + 1;
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && page.size() < 10; i++) page.add(all.get(i));
        if (page.size() == 0) return null;
        return obj("list", page, "last_id", from + 10 < all.size() ? page.get(9).getAsJsonObject().get(idKey) : -1);
    }

    // ---- endpoints ----

    MockResponse route(RecordedRequest r) {
        JsonElement region = db.getAsJsonObject("regions").get(String.valueOf(param(r, "region_id")));
        return region == null ? fail(404, "区域不存在") : ok(region);
    }

    MockResponse login(RecordedRequest r) {
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equals(param(r, "username")) && str(u, "password").equals(param(r, "password"))) {
                String t = token();
                sessions.put(t, obj("kid", u.get("kid")));
                return ok(obj("kid", u.get("kid"), "token", t, "name", u.get("name"), "details", pick(u, "grade_id")));
            }
        }
        return fail(400, "用户名或密码错误");
    }

    MockResponse invites(RecordedRequest r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("invites"))
            if (str(e.getAsJsonObject(), "kid").equals(param(r, "kid")))
                out.add(pick(e.getAsJsonObject(), "id", "mobile", "child_name", "school_name", "child_avatar"));
        return list(out);
    }

    MockResponse handleInvite(RecordedRequest r) {
        JsonArray all = arr("invites");
        for (int i = 0; i < all.size(); i++) {
            JsonObject v = all.get(i).getAsJsonObject();
            if (!str(v, "id").equals(param(r, "invite_id")) || !str(v, "kid").equals(param(r, "kid"))) continue;
            all.remove(i);
            if ("1".equals(param(r, "handle_type"))) {
                String name = "";
                for (JsonElement u : arr("users")) if (str(v, "kid").equals(str(u.getAsJsonObject(), "kid"))) name = str(u.getAsJsonObject(), "name");
                arr("relations").add(obj("kid", v.get("kid"), "school_code", v.get("school_code"), "school_name", v.get("school_name"),
                        "user_id", v.get("user_id"), "user_type", 2, "name", name,
                        "child_list", obj("name", v.get("child_name"), "aliases", v.get("aliases"), "user_id", v.get("child_user_id"))));
            }
            return ok(obj("invite_id", v.get("id"), "handle_type", param(r, "handle_type")));
        }
        return fail(404, "邀请不存在或已处理");
    }

    MockResponse relations(RecordedRequest r) {
        JsonObject c = session(r, false);
        if (c == null || !str(c, "kid").equals(param(r, "kid"))) return fail(401, "登录已失效，请重新登录");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("relations"))
            if (str(c, "kid").equals(str(e.getAsJsonObject(), "kid")))
                out.add(pick(e.getAsJsonObject(), "school_code", "school_name", "user_id", "user_type", "name", "child_list"));
        return list(out);
    }

    MockResponse identityLogin(RecordedRequest r) {
        JsonObject c = session(r, false);
        if (c == null) return fail(401, "登录已失效，请重新登录");
        for (JsonElement e : arr("relations")) {
            JsonObject rel = e.getAsJsonObject();
            boolean parent = rel.get("user_type").getAsInt() == 2;
            JsonObject child = rel.getAsJsonObject("child_list");
            if (str(c, "kid").equals(str(rel, "kid")) && str(rel, "school_code").equals(param(r, "school_code"))
                    && str(rel, "user_id").equals(param(r, "user_id")) && (!parent || str(child, "user_id").equals(param(r, "child_user_id")))) {
                JsonObject s = rel.deepCopy();
                s.add("child", parent ? child.get("user_id") : rel.get("user_id"));
                s.add("identity", parent ? child.get("aliases") : GSON.toJsonTree(0));
                s.addProperty("type", param(r, "type"));
                String t = token();
                sessions.put(t, s);
                return ok(obj("school_token", t));
            }
        }
        return fail(403, "该身份不存在");
    }

    MockResponse myInfo(RecordedRequest r, JsonObject s) {
        JsonObject details = pick(member(str(s, "school_code"), str(s, "child")),
                "name", "sex", "avatar", "student_id", "student_no", "student_easemob_account");
        details.add("identity", s.get("identity"));
        return ok(obj("school_name", s.get("school_name"), "kid", s.get("kid"), "user_id", s.get("user_id"), "details", details));
    }

    MockResponse regPush(RecordedRequest r, JsonObject s) {
        String id = param(r, "registration_id");
        if (id == null || id.isEmpty()) return fail(400, "registration_id不能为空");
        s.addProperty("registration_id", id);
        s.addProperty("push_platform", param(r, "platform"));
        s.addProperty("push_type", param(r, "type"));
        return ok(obj("registration_id", id));
    }

    MockResponse adverts(RecordedRequest r, JsonObject s) {
        String place = param(r, "type") == null ? "0" : param(r, "type");
        JsonArray out = new JsonArray();
        for (JsonElement e : forType("ads", s))
            if (place.equals(str(e.getAsJsonObject(), "type")))
                out.add(pick(e.getAsJsonObject(), "pic_url", "event", "android_package", "package_parameter", "name", "parameter", "url"));
        return list(out);
    }

    MockResponse apps(RecordedRequest r, JsonObject s) {
        JsonArray groups = forType("app_groups", s);
        for (JsonElement g : groups) {
            g.getAsJsonObject().remove("user_types");
            unread(g.getAsJsonObject().getAsJsonArray("app"), s);
        }
        return ok(groups.size() == 0 ? null : obj("group", groups));
    }

    MockResponse markRead(RecordedRequest r, JsonObject s) {
        String id = param(r, "function_id");
        if (id == null || id.isEmpty()) return fail(400, "function_id不能为空");
        read.add(readKey(s, id));
        return ok(obj("function_id", id));
    }

    MockResponse appUrl(RecordedRequest r, JsonObject s) {
        JsonElement url = db.getAsJsonObject("app_urls").get(String.valueOf(param(r, "function_id")));
        return url == null ? fail(404, "应用不存在") : ok(obj("url", url));
    }

    MockResponse exams(RecordedRequest r, JsonObject s) {
        String type = param(r, "exam_type");
        JsonArray rows = new JsonArray();
        for (JsonElement e : errorBook(s, "exams", r))
            if (type == null || type.isEmpty() || type.equals("0") || type.equals(str(e.getAsJsonObject(), "exam_type"))) rows.add(e);
        JsonObject page = cursorPage(rows, "exam_paper_id", param(r, "last_id"));
        if (page != null) page.add("pagenation", obj("last_id", page.remove("last_id")));
        return ok(page);
    }

    MockResponse exercises(RecordedRequest r, JsonObject s) {
        JsonArray all = errorBook(s, "exercises", r), out = new JsonArray();
        int page = param(r, "page") == null ? 1 : Integer.parseInt(param(r, "page"));
        for (int i = Math.max(0, (page - 1) * 30); i < all.size() && out.size() < 30; i++) out.add(all.get(i));
        return ok(out.size() == 0 ? null : obj("list", out, "pagenation", obj("page", page, "total", all.size())));
    }

    MockResponse file(RecordedRequest r) throws IOException {
        List<String> segments = r.getRequestUrl().pathSegments();
        File f = new File(dir, "files/" + segments.get(segments.size() - 1));
        if (segments.size() != 2 || !f.isFile()) return fail(404, "文件不存在").setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(Files.readAllBytes(f.toPath())));
    }
}
