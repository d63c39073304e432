/*
 * Singleton check that accepts an int only when ScanMode.fromValue maps it to nonzero; ScanOptions
 * passes it to zzR.
 */
package app.vision.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeh;

final class VersionVerifier implements zzeh {
    static final zzeh INSTANCE = new VersionVerifier();

    private VersionVerifier() {
    }

    @Override
    public final boolean zza(int i) {
        return ScanMode.fromValue(i) != 0;
    }
}
