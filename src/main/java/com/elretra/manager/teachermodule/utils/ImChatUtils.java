/*
 * The teacher's IM store, made of static methods only. Contacts are read lazily from
 * SharedPreferences and kept parsed until the stored JSON string changes. A second saveContacts is
 * therefore seen on the next read. The SQLite helper is built once per application context. The
 * recent table holds one row per contact id, with its role, unread count and time. The message
 * table holds one row per msg_id, with its owner, contact, created time and the whole model as
 * JSON. saveReceived writes a message and updates its recent entry. Screens see changes by
 * rereading through getMessages or getRecentList.
 */
package com.elretra.manager.teachermodule.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.teachermodule.response.ClassModel;
import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.response.ImRecentModel;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM store. Contacts are the server's last answer, kept as JSON; recent conversations and
 * messages live in SQLite, one thread per contact id (a teacher's, or a student's for its parents).
 * A recent entry's role is the chat type: 1 a teacher, 2 the parents of a student of an
 * administrative class, 3 those of a layered class's student.
 */
public class ImChatUtils {
    private static final Gson GSON = new Gson();
    /**
     * The JSON the cached contacts were parsed from. A different stored string causes a reparse.
     */
    private static String contactsJson;
    private static TeacherModel contacts;
    private static Context dbContext;
    private static SQLiteOpenHelper helper;

    public static void saveContacts(Context context, TeacherModel model) {
        SpUtils.put(context, "ImContacts", model);
    }

    private static TeacherModel contacts(Context context) {
        // With nothing saved this is "{}", which parses to a TeacherModel whose lists are all
        // empty.
        String json = SpUtils.getString(context, "ImContacts", "{}");
        if (!json.equals(contactsJson)) {
            contacts = GSON.fromJson(json, TeacherModel.class);
            contactsJson = json;
        }
        return contacts;
    }

    public static List<ClassModel> getClassList(Context context) {
        // Copied, so a caller can sort or change the list without touching the cached contacts.
        return new ArrayList<>(contacts(context).getClasses());
    }

    public static List<ClassModel> getLayeredClassList(Context context) {
        return new ArrayList<>(contacts(context).getLayered_classes());
    }

    public static List<ImParentModel.ParentModel> getParentList(Context context, String classId, String classType) {
        ArrayList<ImParentModel.ParentModel> list = new ArrayList<>();
        for (ImParentModel.ParentModel student : contacts(context).getStudents()) {
            // Both the id and the type must match, so an administrative class and a layered class
            // with the same id stay apart.
            if (student.getClass_id().equals(classId) && student.getClass_type().equals(classType)) {
                list.add(student);
            }
        }
        return list;
    }

    private static ImParentModel.ParentModel student(Context context, String studentId) {
        for (ImParentModel.ParentModel student : contacts(context).getStudents()) {
            if (student.getId().equals(studentId)) {
                return student;
            }
        }
        return null;
    }

    /**
     * The parents bound to a student: all of them for parentType 0, else those of that type.
     */
    public static List<ImParentModel.ParentModel> getBoundParents(Context context, String studentId, int parentType) {
        List<ImParentModel.ParentModel> list = new ArrayList<>();
        ImParentModel.ParentModel student = student(context, studentId);
        // For an unknown student the loop runs over the empty result list and returns it empty.
        // For example, parentType 2 over parents of types 1, 2 and 3 keeps only the type-2 parent.
        for (ImParentModel.ParentModel parent : student == null ? list : student.getParents()) {
            if (parentType == 0 || parent.getParent_type() == parentType) {
                list.add(parent);
            }
        }
        return list;
    }

    /**
     * Whether a student's parents are contacts of this role (2 or 3, by the student's classes).
     */
    public static boolean isContactOfRole(Context context, String studentId, String role) {
        for (ImParentModel.ParentModel student : contacts(context).getStudents()) {
            // A student row in a layered class (class_type "2") gives role "3"; any other class
            // gives role "2". For example, class_type "1" matches only role "2". Each matching row
            // is checked, so a student listed under both kinds of class matches either role.
            if (student.getId().equals(studentId) && role.equals("2".equals(student.getClass_type()) ? "3" : "2")) {
                return true;
            }
        }
        return false;
    }

    public static List<TeacherModel.TeacherEntity> getTeacherList(Context context) {
        return new ArrayList<>(contacts(context).getTeachers());
    }

    private static SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity: the helper is rebuilt only when a different application context is
        // seen.
        if (app != dbContext) {
            dbContext = app;
            // Both tables are created on the first open of im_chat.db. At version 1, onUpgrade
            // does nothing.
            helper = new SQLiteOpenHelper(app, "im_chat.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // In recent, id is the primary key and time is used only for ordering. In
                    // message, the whole model sits in json, and created is copied out so threads
                    // can be sorted.
                    db.execSQL("CREATE TABLE recent (id TEXT PRIMARY KEY, role INTEGER, unread INTEGER, time INTEGER)");
                    db.execSQL("CREATE TABLE message (msg_id TEXT PRIMARY KEY, my_id TEXT, other_id TEXT, created INTEGER, json TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // SQLiteOpenHelper opens the database on the first call and returns the same open database
        // afterwards.
        return helper.getWritableDatabase();
    }

    public static boolean isRecentContact(Context context, String id) {
        return DatabaseUtils.longForQuery(db(context), "SELECT COUNT(*) FROM recent WHERE id=?", new String[]{id}) > 0;
    }

    public static void addRecent(Context context, String id, int role, int unread, String time) {
        // INSERT OR REPLACE on the id key: adding a contact that exists overwrites its role,
        // unread count and time.
        db(context).execSQL("INSERT OR REPLACE INTO recent VALUES (?,?,?,?)", new Object[]{id, role, unread, time});
    }

    public static void updateRecent(Context context, String id, String unread, String time) {
        // unread arrives as text, for example "0" from the chat screen. The column's INTEGER
        // affinity stores it as a number, so isAllRead's unread>0 still compares numbers. An
        // unknown id changes no row.
        db(context).execSQL("UPDATE recent SET unread=?, time=? WHERE id=?", new Object[]{unread, time, id});
    }

    public static void deleteRecent(Context context, String id) {
        db(context).execSQL("DELETE FROM recent WHERE id=?", new Object[]{id});
    }

    public static boolean isAllRead(Context context) {
        return DatabaseUtils.longForQuery(db(context), "SELECT COUNT(*) FROM recent WHERE unread>0", null) == 0;
    }

    /**
     * The recent conversations, the latest first.
     */
    public static List<ImRecentModel> getRecentList(Context context) {
        List<ImRecentModel> list = new ArrayList<>();
        // time holds message times in milliseconds, so the newest conversation comes first.
        // Entries with equal times have no set order.
        try (Cursor cursor = db(context).rawQuery("SELECT id, role, unread FROM recent ORDER BY time DESC", null)) {
            while (cursor.moveToNext()) {
                list.add(new ImRecentModel(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)));
            }
        }
        return list;
    }

    public static void saveMessage(Context context, String myId, String otherId, SocketMsgModel message) {
        // The same msg_id replaces the earlier row. msg_created goes into the INTEGER column
        // created, so threads sort by number.
        db(context).execSQL("INSERT OR REPLACE INTO message VALUES (?,?,?,?,?)",
                new Object[]{message.getMsg_id(), myId, otherId, message.getMsg_created(), GSON.toJson(message)});
    }

    private static ArrayList<SocketMsgModel> messages(Context context, String sql, String... args) {
        ArrayList<SocketMsgModel> list = new ArrayList<>();
        // sql is appended as written; values are bound only through args.
        try (Cursor cursor = db(context).rawQuery("SELECT json FROM message " + sql, args)) {
            while (cursor.moveToNext()) {
                list.add(GSON.fromJson(cursor.getString(0), SocketMsgModel.class));
            }
        }
        return list;
    }

    /**
     * The thread of this user with a contact, the oldest first.
     */
    public static ArrayList<SocketMsgModel> getMessages(Context context, String myId, String otherId) {
        // rowid breaks ties between messages created in the same millisecond.
        return messages(context, "WHERE my_id=? AND other_id=? ORDER BY created, rowid", myId, otherId);
    }

    /**
     * The thread's last message (an empty one before the first) under the contact's name, sex and
     * avatar; without the contact the name stays empty.
     */
    private static SocketMsgModel lastMessage(Context context, String myId, String otherId, String name, String sex, String avatar) {
        List<SocketMsgModel> list = messages(context, "WHERE my_id=? AND other_id=? ORDER BY created DESC, rowid DESC LIMIT 1", myId, otherId);
        // A new SocketMsgModel has null content and msg_created, which ImRecentAdapter shows as an
        // empty row with no time.
        SocketMsgModel message = list.isEmpty() ? new SocketMsgModel() : list.get(0);
        message.setContact(name, sex, avatar);
        return message;
    }

    public static SocketMsgModel getTeacherMessage(Context context, String myId, String teacherId) {
        for (TeacherModel.TeacherEntity teacher : contacts(context).getTeachers()) {
            // user_id is an int, turned into text to compare with the string id.
            if (String.valueOf(teacher.getUser_id()).equals(teacherId)) {
                return lastMessage(context, myId, teacherId, teacher.getName(), teacher.getSex() + "", teacher.getAvatar());
            }
        }
        // An unknown teacher gives an empty model with no contact set.
        return new SocketMsgModel();
    }

    public static SocketMsgModel getParentMessage(Context context, String myId, String studentId) {
        // Threads with parents are stored under the student's id, so the contact shown is the
        // student. getClassParentMessage gives the same result.
        return studentMessage(context, myId, studentId);
    }

    public static SocketMsgModel getClassParentMessage(Context context, String myId, String studentId) {
        return studentMessage(context, myId, studentId);
    }

    private static SocketMsgModel studentMessage(Context context, String myId, String studentId) {
        ImParentModel.ParentModel student = student(context, studentId);
        return student == null ? new SocketMsgModel()
                : lastMessage(context, myId, studentId, student.getName(), student.getSex(), student.getAvartar());
    }

    public static void markVoiceRead(Context context, String msgId) {
        // msg_id is the key, so there is at most one row. Only its json column is rewritten, now
        // with is_read true.
        for (SocketMsgModel message : messages(context, "WHERE msg_id=?", msgId)) {
            message.setIs_read(true);
            db(context).execSQL("UPDATE message SET json=? WHERE msg_id=?", new Object[]{GSON.toJson(message), msgId});
        }
    }

    /**
     * Stores a message that came in and counts it unread in its conversation, which it starts
     * (role = its chat type) or brings to the top.
     */
    public static void saveReceived(Context context, SocketMsgModel message) {
        String id = message.getFrom_id();
        // The owner is the logged-in user's id; the contact is the sender.
        saveMessage(context, String.valueOf(TeacherUtils.getLoginInfo(context).getUser_id()), id, message);
        // An existing conversation gets unread +1 and moves to the top. A new one takes the
        // message's type as its role and starts with unread 1. For example, two messages from a
        // new id leave the row (id, type, 2, time of the second).
        if (isRecentContact(context, id)) {
            db(context).execSQL("UPDATE recent SET unread=unread+1, time=? WHERE id=?", new Object[]{message.getMsg_created(), id});
        } else {
            addRecent(context, id, message.getType(), 1, message.getMsg_created());
        }
    }
}
