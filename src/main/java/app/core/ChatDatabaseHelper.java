package app.core;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import app.session.Conversation;

/**
 * The chat database that the Dart side writes: conversations (with their session keys) and the
 * push messages that arrived while the app was in the background.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "chat.db";

    public ChatDatabaseHelper(Application application) {
        super(application, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE conversation (number TEXT PRIMARY KEY, name TEXT, mySessionKeys TEXT,"
                + " recipientSessionKeys TEXT, isNotificationOn INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE push_message (id INTEGER PRIMARY KEY AUTOINCREMENT, payload TEXT NOT NULL,"
                + " decrypted INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The conversation whose number is sender, or null when there is none. */
    public Conversation getConversation(String sender) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM conversation WHERE number = ?", new String[]{sender})) {
            return cursor.moveToFirst() ? Conversation.fromCursor(cursor) : null;
        } finally {
            close();
        }
    }

    /** Stores the message's data map as JSON, flagged as decrypted when the app could read it. */
    public void insertPushMessage(RemoteMessage remoteMessage, boolean decrypted) {
        ContentValues values = new ContentValues();
        values.put("payload", new JSONObject(remoteMessage.getData()).toString());
        values.put("decrypted", decrypted ? 1 : 0);
        try {
            getWritableDatabase().insertOrThrow("push_message", null, values);
        } finally {
            close();
        }
    }
}
