/* Stand-in for zxing-android-embedded's BarcodeCallback: a(points seen in a frame), b(a decoded code). */
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void a(List<ResultPoint> resultPoints);

    void b(BarcodeResult result);
}
