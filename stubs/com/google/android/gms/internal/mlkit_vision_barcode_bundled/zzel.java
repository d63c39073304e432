/* Stand-in for ML Kit's bundled protobuf-lite ProtobufList (zzc = isModifiable). */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.List;

public interface zzel<E> extends List<E> {
    boolean zzc();
}
