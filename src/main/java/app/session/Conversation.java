/*
 * Builds a conversation from one database cursor row, decoding the two JSON key columns through
 * KeyRing.parseKeys, and later picks the recipient key that covers a given message sequence.
 * fromCursor reads the cursor's current row and never moves it, so the caller must position the
 * cursor first.
 */
package app.session;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    public String contactName;
    public String phoneNumber;
    public int notificationsOn;
    public List<SessionKey> mySessionKeys;
    public List<SessionKey> recipientSessionKeys;

    /**
     * Columns are looked up by name, so all five named columns must be in the query's projection.
     */
    public static Conversation fromCursor(Cursor cursor) {
        Conversation conversation = new Conversation();
        String myKeysJson = cursor.getString(cursor.getColumnIndex("mySessionKeys"));
        String recipientKeysJson = cursor.getString(cursor.getColumnIndex("recipientSessionKeys"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
        Integer notificationOn = cursor.getInt(cursor.getColumnIndex("isNotificationOn"));
        // Bad JSON gives an empty or partial key list instead of an exception, as
        // KeyRing.parseKeys swallows JSONException.
        KeyRing myKeys = KeyRing.parseKeys(myKeysJson);
        KeyRing recipientKeys = KeyRing.parseKeys(recipientKeysJson);

        conversation.mySessionKeys = myKeys.keys;

        conversation.recipientSessionKeys = recipientKeys.keys;

        conversation.contactName = name;
        conversation.phoneNumber = phoneNumber;
        conversation.notificationsOn = notificationOn == null ? 1 : notificationOn;

        return conversation;
    }

    /**
     * The swapped argument order sorts by descending fromSequence, so the largest start sequence
     * comes first.
     */
    private static int compareNewestFirst(SessionKey a, SessionKey b) {
        return Long.compare(b.fromSequence, a.fromSequence);
    }

    /**
     * Example: recipient keys starting at 0, 100 and 200 with sequence 150 keep 0 and 100, sort to
     * 100 then 0, and return the key starting at 100.
     */
    public String findSessionKey(long sequence) {
        int i = 0;


        if (recipientSessionKeys == null) return null;

        List<SessionKey> keys = new ArrayList();

        for (i = 0; i < recipientSessionKeys.size(); i++) {
            if (recipientSessionKeys.get(i).fromSequence <= sequence) {
                keys.add(recipientSessionKeys.get(i));
            }
        }

        // Collections.sort is stable, so for equal fromSequence values the key listed first wins.
        Collections.sort(keys, (a, b) -> compareNewestFirst(a, b));

        if (keys.size() > 0) return keys.get(0).getKey();

        return null;
    }
}
