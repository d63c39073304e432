/* Stand-in for zxing-android-embedded's BarcodeCallback: points seen in a frame, and a decoded code. */
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void possibleResultPoints(List<ResultPoint> resultPoints);

    void barcodeResult(BarcodeResult result);
}
