/*
 * Registers a platform view factory under a fixed view type and gives it the engine's binary
 * messenger and the activity. Each view the factory creates opens a method channel with that same
 * name.
 */
package app.qrcamera;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The engine callbacks do nothing. Views exist only once registerViewFactory has been called.
 */
public class QrCameraPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }


    /**
     * Needs an existing engine and activity from the host. Each call builds and registers a new
     * factory.
     */
    public static void registerViewFactory(FlutterEngine flutterEngine, Activity activity) {
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("thecove.prisarex.com/qr_camera",
                new QrCameraViewFactory(flutterEngine.getDartExecutor().getBinaryMessenger(),activity));
    }


}
