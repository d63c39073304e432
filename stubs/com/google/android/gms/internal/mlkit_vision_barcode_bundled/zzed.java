/* Stand-in for ML Kit's bundled protobuf-lite GeneratedMessageLite: default-instance registry, lists and message info. */
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class zzed implements zzfp {
    private static final Map<Class<?>, zzed> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    /** dynamicMethod: the message's generated dispatcher. */
    protected abstract Object zzg(int method, Object arg0, Object arg1);

    /** registerDefaultInstance. */
    protected static void zzU(Class<?> type, zzed defaultInstance) {
        DEFAULT_INSTANCES.put(type, defaultInstance);
    }

    /** emptyIntList. */
    protected static zzej zzN() {
        return new IntList();
    }

    /** emptyProtobufList. */
    protected static <E> zzel<E> zzO() {
        return new ProtoList<>(new ArrayList<>(), false);
    }

    /** mutableCopy. */
    protected static <E> zzel<E> zzP(zzel<E> list) {
        return new ProtoList<>(list, true);
    }

    /** newMessageInfo. */
    protected static Object zzR(zzfp defaultInstance, String info, Object[] objects) {
        return new Object[]{defaultInstance, info, objects};
    }

    private static final class IntList extends ArrayList<Integer> implements zzej {
    }

    /**
     * add and remove still work when zzc is false, whereas protobuf-lite's immutable lists throw
     * UnsupportedOperationException.
     */
    private static final class ProtoList<E> extends ArrayList<E> implements zzel<E> {
        private final boolean modifiable;

        ProtoList(Collection<? extends E> items, boolean modifiable) {
            super(items);
            this.modifiable = modifiable;
        }

        @Override
        public boolean zzc() {
            return modifiable;
        }
    }
}
