package app.core;

import android.content.Intent;

/**
 * Strips the share content from an intent, so that reopening the app from recents shares nothing
 * again.
 */
public final class UploadIntentSanitizer {
    private UploadIntentSanitizer() {
    }

    public static void sanitizeIntent(Intent intent) {
        intent.setAction(null);
        intent.removeExtra(Intent.EXTRA_STREAM);
        intent.setData(null);
    }
}
