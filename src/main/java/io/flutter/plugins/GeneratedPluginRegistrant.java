package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

import app.vibrate.VibratePlugin;

/**
 * Registers the app's plugins on the engine, as Flutter's tool writes it into an app.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new VibratePlugin());
    }
}
