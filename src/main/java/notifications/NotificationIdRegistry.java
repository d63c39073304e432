package notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives each sender one notification id, so a sender's newer message replaces its older
 * notification. The ids are kept in SharedPreferences and survive restarts.
 */
public class NotificationIdRegistry {
    private static final String PREFS = "notification_ids";
    private static final String NEXT_ID = "next_id";
    private static final int FIRST_ID = 1000;

    public int idFor(Context context, String sender) {
        synchronized (NotificationIdRegistry.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "sender:" + sender;
            if (prefs.contains(key)) {
                return prefs.getInt(key, 0);
            }
            int id = prefs.getInt(NEXT_ID, FIRST_ID);
            prefs.edit().putInt(key, id).putInt(NEXT_ID, id + 1).commit();
            return id;
        }
    }
}
