// Stand-in for NeoForge's IAttachmentHolder (implemented by Entity, BlockEntity and Level).
package net.neoforged.neoforge.attachment;

import org.jspecify.annotations.Nullable;

public interface IAttachmentHolder {
    default boolean hasData(AttachmentType<?> type) {
        return type.has(this);
    }

    default <T> @Nullable T getExistingDataOrNull(AttachmentType<T> type) {
        return type.get(this);
    }

    /**
     * Null removes the value here; NeoForge's setData throws on it.
     */
    default <T> @Nullable T setData(AttachmentType<T> type, T data) {
        return type.set(this, data);
    }

    default <T> @Nullable T removeData(AttachmentType<T> type) {
        return type.set(this, null);
    }
}
