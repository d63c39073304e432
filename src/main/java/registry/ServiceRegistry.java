package registry;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the running activity for the parts of the app that have no activity of their own.
 */
public final class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
