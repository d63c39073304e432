package helpers;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands content changes to a listener on the main thread.
 */
public class ContactsObserver extends ContentObserver {
    public interface Listener {
        void onChange(Uri uri);
    }

    private final Listener listener;

    public ContactsObserver(Listener listener) {
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        listener.onChange(uri);
    }
}
