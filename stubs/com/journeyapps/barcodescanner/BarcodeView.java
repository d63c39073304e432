/*
 * Stand-in for zxing-android-embedded's BarcodeView. There is no camera: whoever plays the camera
 * hands frames to decodeFrame, which decodes them with zxing core while the view is resumed.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;

public class BarcodeView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DefaultDecoderFactory decoderFactory;
    private BarcodeCallback callback;
    private boolean resumed;

    public BarcodeView(Context context) {
        super(context);
    }

    public void setDecoderFactory(DefaultDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
    }

    void pause() {
        resumed = false;
    }

    void resume() {
        resumed = true;
    }

    /** The camera shows a frame: a code found in it reaches the callback on the main thread. */
    public void decodeFrame(Bitmap frame) {
        if (!resumed || callback == null || decoderFactory == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new MultiFormatReader().decode(bitmap, decoderFactory.hints());
        } catch (ReaderException e) {
            return;
        }
        mainHandler.post(() -> {
            if (resumed && callback != null) {
                callback.possibleResultPoints(Arrays.asList(result.getResultPoints()));
                callback.barcodeResult(new BarcodeResult(result));
            }
        });
    }
}
