/* Stand-in for ML Kit's bundled protobuf-lite ByteString (zzb = EMPTY). */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class zzdb {
    public static final zzdb zzb = new zzdb();

    private zzdb() {
    }
}
