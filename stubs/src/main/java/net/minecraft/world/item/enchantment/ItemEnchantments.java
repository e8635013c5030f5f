// Stand-in for Minecraft's ItemEnchantments.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The enchantments on an item with their levels; immutable, changed through {@link Mutable}. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    /**
     * Decodes to holders wrapped from BuiltInRegistries, while Minecraft's enchantments are looked
     * up through the buffer's registry access.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Holder<Enchantment>> HOLDER =
            ByteBufCodecs.registry(Registries.ENCHANTMENT).map(e -> BuiltInRegistries.ENCHANTMENT.wrapAsHolder(e), Holder::value);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = StreamCodec.of(
            (buf, enchantments) -> {
                ByteBufCodecs.VAR_INT.encode(buf, enchantments.size());
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                    HOLDER.encode(buf, entry.getKey());
                    ByteBufCodecs.VAR_INT.encode(buf, entry.getIntValue());
                }
            },
            buf -> {
                Mutable mutable = new Mutable(EMPTY);
                for (int i = ByteBufCodecs.VAR_INT.decode(buf); i > 0; i--) {
                    // Levels pass through set, so a decoded 300 is stored as 255 and a 0 drops the
                    // entry; Minecraft's map rejects levels outside 0 to 255 instead.
                    mutable.set(HOLDER.decode(buf), ByteBufCodecs.VAR_INT.decode(buf));
                }
                return mutable.toImmutable();
            });

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) { this.levels = levels; }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return Object2IntMaps.unmodifiable(levels).object2IntEntrySet();
    }

    public int size() { return levels.size(); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemEnchantments other && levels.equals(other.levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

        public Mutable(ItemEnchantments from) { this.levels = new Object2IntLinkedOpenHashMap<>(from.levels); }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) levels.removeInt(enchantment);
            else levels.put(enchantment, Math.min(level, 255));
        }

        /** Raises the level to the given one if it is higher. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > levels.getInt(enchantment)) set(enchantment, level);
        }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels)); }
    }
}
