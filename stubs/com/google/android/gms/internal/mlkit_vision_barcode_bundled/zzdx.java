/* Stand-in for ML Kit's bundled protobuf-lite GeneratedMessageLite.Builder. */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public abstract class zzdx<MessageType extends zzed, BuilderType extends zzdx<MessageType, BuilderType>> {
    protected final MessageType defaultInstance;

    protected zzdx(MessageType defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
