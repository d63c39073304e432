package core;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's SharedPreferences; a missing string reads as "". */
public class AppPrefs {
    public static final String SERVER_URL = "SERVER_URL";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The server URL set by SET_FIREBASE_URL; request paths are appended to it as is. */
    public static String getServerUrl(Context context) {
        return getString(context, SERVER_URL);
    }
}
