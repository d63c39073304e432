/* Stand-in for an ML Kit bundled proto message (zzb = getDefaultInstance). */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class zzci {
    private static final zzci DEFAULT_INSTANCE = new zzci();

    private zzci() {
    }

    public static zzci zzb() {
        return DEFAULT_INSTANCE;
    }
}
