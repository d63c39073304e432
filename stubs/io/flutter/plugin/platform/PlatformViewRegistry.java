/*
 * Stand-in for the Flutter embedding's platform-view registry. createView is what Dart's
 * creation of a platform view does: the factory builds the view and it is attached.
 */
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public PlatformViewRegistry(Context context) {
        this.context = context;
    }

    /** Returns false when the view type already has a factory. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) return false;
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Builds and attaches a view of that type; an unknown type is an IllegalStateException. */
    public PlatformView createView(String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) throw new IllegalStateException("No factory for view type " + viewTypeId);
        PlatformView platformView = factory.create(context, viewId, args);
        View view = platformView.getView();
        platformView.onFlutterViewAttached(view);
        return platformView;
    }
}
