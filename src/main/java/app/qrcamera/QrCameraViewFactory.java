/*
 * Builds a new QrCameraView for each platform view request, passing the messenger and activity
 * stored when the factory was made. The view does not keep the id or use the args.
 */
package app.qrcamera;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class QrCameraViewFactory extends PlatformViewFactory {

    BinaryMessenger messenger;
    Activity activity;

    public QrCameraViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        return new QrCameraView(context, this.messenger,id,activity);
    }

}
