package helpers;

import android.content.Context;

import core.AppPrefs;

/** Stores the server URL that Dart sends with SET_FIREBASE_URL. */
public class FirebaseUrlConfig {
    public static void apply(Context context, String url) {
        AppPrefs.putString(context, AppPrefs.SERVER_URL, url);
    }
}
