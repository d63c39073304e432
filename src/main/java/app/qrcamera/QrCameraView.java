/*
 * Embeds a continuous, QR-only barcode scanner as a Flutter platform view and links it to Dart
 * through one method channel. getView inflates the layout once, sets up the decoder and callback,
 * and schedules a delayed resume. After that, Dart can pause or resume the scanner with
 * STOP_SCANNING and RESUME_SCANNING. Each decoded text goes back as QR_RESULT, and a repeat of the
 * last text is dropped until a pause, resume or dispose clears it. A static field tracks which
 * view owns the shared channel handler, so only the most recently constructed view detaches it on
 * dispose.
 */
package app.qrcamera;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.prisarex.thecove.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Collections;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;

import com.google.zxing.client.android.BeepManager;

class QrCameraView implements PlatformView, MethodChannel.MethodCallHandler {

    Context context;
    Activity activity;
    final MethodChannel channel;
    View view = null;
    BinaryMessenger messenger;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * The last text sent to Dart. Pause, resume and dispose each reset it to empty, so a code that
     * is still in front of the camera is reported again after any of them.
     */
    private String lastResult = "";
    // The view whose handler the shared channel holds, until it is disposed.
    private static QrCameraView handlerView;
    /**
     * In continuous mode this runs for every decode. Possible result points are ignored.
     */
    private BarcodeCallback scanCallback = new  BarcodeCallback(){
        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
        @Override
        public void barcodeResult(BarcodeResult result) {
            if(result.getText()==null) {
                return;
            }
            // The comparison ignores case, so a code that differs from the last one only in letter
            // case is not sent again.
            if( result.getText().equalsIgnoreCase(lastResult) ) {
                return;
            }
            lastResult = result.getText();
            channel.invokeMethod("QR_RESULT",lastResult );
        }
    };


    private void resumeDelayed() {
        // A view disposed before the delay ends stays paused.
        if (view == null) {
            return;
        }
        try {
            resumeScanning();
        } catch(Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing lastResult here means that after a later resume the same code is reported again.
     */
    private void stopScanning() {
        barcodeView.pause();
        lastResult = "";
    }
    private void resumeScanning() {
        barcodeView.resume();
        lastResult = "";
    }

    public QrCameraView(Context context,BinaryMessenger messenger, int viewId,Activity activity) {
        this.context = context;
        this.activity = activity;
        this.messenger = messenger;
        // Every view uses the same channel name on the messenger, so setting this handler replaces
        // the handler of any earlier view that is still alive.
        channel = new MethodChannel(messenger, "thecove.prisarex.com/qr_camera");
        channel.setMethodCallHandler(this);
        handlerView = this;
    }

    @Override
    public void dispose() {
        // Pauses the camera before the view is dropped, so the scanner stops decoding.
        barcodeView.pause();
        this.lastResult = "";
        // With view null, a pending delayed resume does nothing, and a later getView inflates a
        // fresh layout.
        view = null;
        // A newer view's handler stays on the channel.
        if (handlerView == this) {
            channel.setMethodCallHandler(null);
            handlerView = null;
        }
    }

    @Override
    public View getView() {
        // The view is built once and the cached instance is returned afterwards.
        if(view!=null) {
            return view;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.qr_camera,null);
        barcodeView = view.findViewById(R.id.app_barcode_scanner);
        // A one-element list limits decoding to QR codes only.
        List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Applies any scanner settings carried by the activity's launch intent.
        barcodeView.initializeFromIntent(activity.getIntent());
        // The callback keeps firing for each result, instead of stopping after the first decode.
        barcodeView.decodeContinuous(scanCallback);
        barcodeView.setStatusText("");
        beepManager = new BeepManager(activity);

        // tag the view with its creation time
        this.view.setTag(""+System.currentTimeMillis());
        // Resumes 400 ms later on the looper of the thread that called getView, unless the view
        // was disposed by then. Errors are printed, not rethrown.
        new Handler().postDelayed(() -> resumeDelayed(),400);
        return this.view;
    }

    /**
     * This override and the three after it only forward to the interface defaults.
     */
    @Override
    public void onFlutterViewAttached(@NonNull View flutterView) {
        PlatformView.super.onFlutterViewAttached(flutterView);
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Other method names answer notImplemented. Errors from the scanner are printed and
        // answered as errors.
        if (call.method.equals("STOP_SCANNING")) {
            // Only Error is caught here, so any other exception thrown by the scanner reaches the
            // channel instead of being answered here.
            try {
                stopScanning();
                result.success(null);
            } catch (Error e) {
                e.printStackTrace();
                result.error(e.toString(), null, null);
            }
        } else if (call.method.equals("RESUME_SCANNING")) {
            try {
                resumeScanning();
                result.success(null);
            } catch (Error e) {
                e.printStackTrace();
                result.error(e.toString(), null, null);
            }
        } else {
            result.notImplemented();
        }
    }


}
