// Stand-in for NeoForge's NeoForgeRegistries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    /**
     * Plain MappedRegistry here; NeoForge builds it through RegistryBuilder.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "attachment_types")));

    private NeoForgeRegistries() {}
}
