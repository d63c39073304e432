/*
 * Singleton check that accepts an int only when ScanFormat.fromValue maps it to nonzero.
 */
package app.vision.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;

final class ModeVerifier implements zzeh {
    static final zzeh INSTANCE = new ModeVerifier();

    private ModeVerifier() {
    }

    @Override
    public final boolean zza(int i) {
        return ScanFormat.fromValue(i) != 0;
    }
}
