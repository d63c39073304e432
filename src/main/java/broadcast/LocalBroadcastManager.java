package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: one manager per Application, delivering each intent on the main thread
 * to the receivers whose filter matches it.
 */
public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        registrations.removeIf(r -> r.receiver == receiver);
    }

    /** Queues the intent for its matching receivers; false when none matches. */
    public synchronized boolean sendBroadcast(Intent intent) {
        List<Registration> targets = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.filter.match(appContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                targets.add(r);
            }
        }
        if (targets.isEmpty()) return false;
        mainHandler.post(() -> deliver(targets, intent));
        return true;
    }

    private void deliver(List<Registration> targets, Intent intent) {
        for (Registration r : targets) {
            boolean registered;
            synchronized (this) {
                registered = registrations.contains(r);
            }
            if (registered) r.receiver.onReceive(appContext, intent);
        }
    }
}
