// Stand-in for Fabric API's AttachmentRegistry.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Set<Identifier> IDS = new HashSet<>();

    private AttachmentRegistry() {}

    public static <A> AttachmentType<A> create(Identifier id) {
        return create(id, builder -> {});
    }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
        Builder<A> builder = new Builder<>();
        setup.accept(builder);
        synchronized (IDS) {
            if (!IDS.add(id)) throw new IllegalArgumentException("Attachment " + id + " already registered");
        }
        return new AttachmentType<>();
    }

    /** The stand-in keeps attachments in memory only, so a persistence codec is accepted and not used. */
    public static final class Builder<A> {
        private Builder() {}

        public Builder<A> persistent(Codec<A> codec) {
            return this;
        }
    }
}
