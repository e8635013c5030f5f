// Stand-in for Fabric API's AttachmentTarget (implemented by Entity, BlockEntity and Level).
package net.fabricmc.fabric.api.attachment.v1;

import org.jspecify.annotations.Nullable;

public interface AttachmentTarget {
    default <A> @Nullable A getAttached(AttachmentType<A> type) {
        return type.get(this);
    }

    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return type.set(this, value);
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return type.has(this);
    }
}
