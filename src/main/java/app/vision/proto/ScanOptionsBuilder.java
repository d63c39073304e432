/*
 * Builder for ScanOptions that always starts from ScanOptions.DEFAULT_INSTANCE; ScanOptions.zzg
 * creates it with a null access argument.
 */
package app.vision.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdx;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfp;

public final class ScanOptionsBuilder extends zzdx<ScanOptions, ScanOptionsBuilder> implements zzfp {
    ScanOptionsBuilder(BuilderAccess access) {
        super(ScanOptions.DEFAULT_INSTANCE);
    }
}
