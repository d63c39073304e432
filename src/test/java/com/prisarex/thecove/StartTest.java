/*
 * Smoke tests that the app starts under CoveApplication, answers its main, firebase and vibrate
 * channels, and that ScannerActivity inflates its layout.
 */
package com.prisarex.thecove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.prisarex.thecove.start.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndAnswersItsChannels() {
        DartSide d = DartSide.launch(null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoveApplication);
        // Right after launch, the only call to Dart is the resume lifecycle event.
        assertEquals("[dart main ACTIVITY_LIFECYCLE resume]", d.drain().toString());
        assertEquals("reply \"\"", d.call("main", "SEND_REACHED_ON_DASHBOARD", null).toString());
        // Unknown methods answer notImplemented, on the main channel as well as on the vibrate
        // channel.
        assertEquals("notImplemented", d.call("main", "NO_SUCH_METHOD", null).kind);
        assertEquals("reply true", d.call("firebase", "autoInitEnabled", null).toString());
        assertEquals("notImplemented", d.call("vibrate", "NO_SUCH_METHOD", null).kind);
    }

    @Test
    public void vibrateRunsTheVibratorForTheGivenTime() {
        DartSide d = DartSide.launch(null);
        Vibrator vibrator = (Vibrator) d.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals("reply null", d.call("vibrate", "vibrate", Collections.singletonMap("duration", 200)).toString());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // With no duration argument the vibrator runs for 500 ms.
        d.call("vibrate", "vibrate", null);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals("reply true", d.call("vibrate", "canVibrate", null).toString());
    }

    @Test
    public void scannerActivityOpensWithItsLayout() {
        // setup drives the activity through resume; its content view then holds exactly one child,
        // the inflated layout.
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(1, ((android.view.ViewGroup) content).getChildCount());
    }
}
