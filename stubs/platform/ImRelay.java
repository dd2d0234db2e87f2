package platform;

import static platform.PlatformServer.fail;
import static platform.PlatformServer.obj;
import static platform.PlatformServer.ok;
import static platform.PlatformServer.pick;
import static platform.PlatformServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The platform's instant messaging, part of the server replacement: a teacher's contacts
 * (im/teacher_contacts, from the data's im_classes, im_teachers, members and parent relations) and
 * the web socket (im/socket, school token) that relays messages between connected users.
 * A user sends {"cmd":"toMsg", to_id, type (1 teacher, 2/3 a student's parents), msg_type, content,
 * voice_length, msg_id}; each connected receiver gets it as {"cmd":"fromMsg", from_id, name, sex,
 * avatar, parent_type, msg_created (ms), ...}. A parent's messages come from (and go to) the child's id.
 */
public class ImRelay extends WebSocketListener {
    public static final Map<WebSocket, JsonObject> ONLINE = new ConcurrentHashMap<>();
    final PlatformServer server;
    final JsonObject session;

    ImRelay(PlatformServer server, JsonObject session) {
        this.server = server;
        this.session = session;
    }

    static void register() {
        PlatformServer.register("/im/teacher_contacts", PlatformServer.school(ImRelay::contacts));
        PlatformServer.register("/im/socket", PlatformServer.school((p, r, s) -> new MockResponse().withWebSocketUpgrade(new ImRelay(p, s))));
    }

    static MockResponse contacts(PlatformServer p, RecordedRequest r, JsonObject s) {
        if (s.get("user_type").getAsInt() != 1) return fail(403, "仅教师可查看通讯录");
        String school = str(s, "school_code"), me = str(s, "user_id");
        JsonArray classes = new JsonArray(), layered = new JsonArray(), students = new JsonArray(), teachers = new JsonArray();
        for (JsonElement e : p.arr("im_classes")) {
            JsonObject c = e.getAsJsonObject();
            if (!school.equals(str(c, "school_code")) || !me.equals(str(c, "teacher_id"))) continue;
            ("2".equals(str(c, "type")) ? layered : classes).add(pick(c, "id", "name", "type"));
            for (JsonElement id : c.getAsJsonArray("students")) {
                JsonObject student = pick(p.member(school, id.getAsString()), "name", "sex", "avatar");
                student.add("id", id);
                student.add("class_id", c.get("id"));
                student.add("class_type", c.get("type"));
                student.add("parents", parents(p, school, id.getAsString()));
                students.add(student);
            }
        }
        for (JsonElement e : p.arr("im_teachers"))
            if (school.equals(str(e.getAsJsonObject(), "school_code")) && !me.equals(str(e.getAsJsonObject(), "user_id")))
                teachers.add(pick(e.getAsJsonObject(), "user_id", "name", "sex", "avatar", "first_letter"));
        return ok(obj("classes", classes, "layered_classes", layered, "students", students, "teachers", teachers));
    }

    /** The parents bound to a student: parent relations of that school whose child it is. */
    static JsonArray parents(PlatformServer p, String school, String child) {
        JsonArray out = new JsonArray();
        for (JsonElement e : p.arr("relations")) {
            JsonObject rel = e.getAsJsonObject(), c = rel.getAsJsonObject("child_list");
            if (rel.get("user_type").getAsInt() == 2 && school.equals(str(rel, "school_code")) && child.equals(str(c, "user_id")))
                out.add(obj("id", rel.get("user_id"), "name", rel.get("name"), "parent_type", c.get("aliases")));
        }
        return out;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        ONLINE.put(webSocket, session);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        if (!"toMsg".equals(str(m, "cmd"))) return;
        boolean fromParent = session.get("user_type").getAsInt() == 2, toTeacher = fromParent || "1".equals(str(m, "type"));
        String school = str(session, "school_code"), from = str(session, "child");
        JsonObject out = pick(m, "type", "msg_type", "content", "voice_length", "msg_id");
        JsonObject who = new JsonObject();
        synchronized (server) {
            for (JsonElement e : server.arr(fromParent ? "members" : "im_teachers"))
                if (school.equals(str(e.getAsJsonObject(), "school_code")) && from.equals(str(e.getAsJsonObject(), "user_id")))
                    who = e.getAsJsonObject();
        }
        out.addProperty("cmd", "fromMsg");
        out.addProperty("from_id", from);
        out.add("name", who.get("name"));
        out.add("sex", who.get("sex"));
        out.add("avatar", who.get("avatar"));
        out.add("parent_type", session.get("identity"));
        out.addProperty("msg_created", String.valueOf(System.currentTimeMillis()));
        for (Map.Entry<WebSocket, JsonObject> e : ONLINE.entrySet()) {
            JsonObject to = e.getValue();
            if (school.equals(str(to, "school_code")) && to.get("user_type").getAsInt() == (toTeacher ? 1 : 2)
                    && String.valueOf(str(m, "to_id")).equals(str(to, "child")))
                e.getKey().send(out.toString());
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        ONLINE.remove(webSocket);
        webSocket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        ONLINE.remove(webSocket);
    }
}
