package app.vibrate;

import android.os.Vibrator;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the "vibrate" channel: "vibrate" runs the vibrator for the "duration" argument in
 * milliseconds (500 when none is given), "canVibrate" answers whether the device has a vibrator.
 */
class VibrateCallHandler implements MethodChannel.MethodCallHandler {
    private static final int DEFAULT_DURATION_MS = 500;

    private final Vibrator vibrator;

    VibrateCallHandler(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("vibrate")) {
            Integer duration = call.argument("duration");
            vibrator.vibrate(duration == null ? DEFAULT_DURATION_MS : duration);
            result.success(null);
        } else if (call.method.equals("canVibrate")) {
            result.success(vibrator.hasVibrator());
        } else {
            result.notImplemented();
        }
    }
}
