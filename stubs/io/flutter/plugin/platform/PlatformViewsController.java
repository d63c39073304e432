/* Stand-in for the Flutter embedding's PlatformViewsController: it holds the registry. */
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {
    private final PlatformViewRegistry registry;

    public PlatformViewsController(Context context) {
        registry = new PlatformViewRegistry(context);
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
