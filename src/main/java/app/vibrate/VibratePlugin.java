/*
 * Connects a Dart channel named vibrate to a VibrateCallHandler that wraps the system Vibrator,
 * for as long as the plugin is attached to an engine.
 */
package app.vibrate;

import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class VibratePlugin implements FlutterPlugin {

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {

        Context applicationContext = binding.getApplicationContext();

        BinaryMessenger messenger = binding.getBinaryMessenger();

        Vibrator vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);

        VibrateCallHandler vibrateCallHandler = new VibrateCallHandler(vibrator);

         // The channel is kept in a field so that detaching can later clear its handler.
         channel = new MethodChannel(messenger, "vibrate");

        channel.setMethodCallHandler(vibrateCallHandler);

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Removing the handler before the channel is dropped stops Dart calls from reaching the
        // vibrator after the plugin detaches.
        channel.setMethodCallHandler(null);
        channel = null;

    }
}
