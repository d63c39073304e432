/* Stand-in for zxing-android-embedded's BeepManager: made for the scanning activity; nobody asks it to beep, so it holds nothing. */
package com.google.zxing.client.android;

import android.app.Activity;

public final class BeepManager {

    public BeepManager(Activity activity) {
    }
}
