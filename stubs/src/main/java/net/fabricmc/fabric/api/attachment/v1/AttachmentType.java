// Stand-in for Fabric API's AttachmentType: its values are kept here, by target (not persisted).
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jspecify.annotations.Nullable;

public final class AttachmentType<A> {
    private final Map<Object, A> values = Collections.synchronizedMap(new WeakHashMap<>());

    AttachmentType() {}

    @Nullable A get(Object target) {
        return values.get(target);
    }

    /** A null value removes it; returns the previous value. */
    @Nullable A set(Object target, @Nullable A value) {
        return value == null ? values.remove(target) : values.put(target, value);
    }

    boolean has(Object target) {
        return values.containsKey(target);
    }
}
