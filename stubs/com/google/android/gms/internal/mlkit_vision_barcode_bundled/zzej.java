/* Stand-in for ML Kit's bundled protobuf-lite IntList. */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.List;

public interface zzej extends List<Integer> {
}
