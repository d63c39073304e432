/*
 * Stand-in for zxing-android-embedded's DecoratedBarcodeView (inflated from layout qr_camera): a
 * BarcodeView under a status line.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DecoratedBarcodeView extends FrameLayout {
    private final BarcodeView barcodeView;
    private final TextView statusView;

    public DecoratedBarcodeView(Context context) {
        this(context, null);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barcodeView = new BarcodeView(context);
        addView(barcodeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView = new TextView(context);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public BarcodeView getBarcodeView() {
        return barcodeView;
    }

    /** Initialises from a scan intent: its "PROMPT_MESSAGE" extra becomes the status text. */
    public void initializeFromIntent(Intent intent) {
        String prompt = intent.getStringExtra("PROMPT_MESSAGE");
        if (prompt != null) {
            setStatusText(prompt);
        }
    }

    /** Decodes continuously: every code found is handed to the callback. */
    public void decodeContinuous(BarcodeCallback callback) {
        barcodeView.decodeContinuous(callback);
    }

    /** Pauses the camera: frames are no longer decoded. */
    public void pause() {
        barcodeView.pause();
    }

    /** Resumes the camera. */
    public void resume() {
        barcodeView.resume();
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }
}
