/* Stand-in for ML Kit's bundled protobuf-lite EnumVerifier (zza = isInRange). */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface zzeh {
    boolean zza(int number);
}
