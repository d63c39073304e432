package app.vision.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdx;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfp;

public final class ScanOptionsBuilder extends zzdx<ScanRequest, ScanOptionsBuilder> implements zzfp {
    ScanOptionsBuilder(BuilderAccess access) {
        super(ScanRequest.DEFAULT_INSTANCE);
    }
}
