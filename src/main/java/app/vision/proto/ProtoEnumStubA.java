/*
 * Empty class implementing zzeg; it adds no members or behaviour.
 */
package app.vision.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzeg;

final class ProtoEnumStubA implements zzeg {
}
