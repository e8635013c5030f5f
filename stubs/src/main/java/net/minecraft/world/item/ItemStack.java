// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    static final Object REMOVED = new Object();
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Saved form of a stack that may be empty (an empty map): id, count, damage and the changed components. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = ItemStackCodec.optionalCodec();
    /** A stack that may be empty. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStackCodec::encode, ItemStackCodec::decode);
    /** A stack that must not be empty. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                ItemStackCodec.encode(buf, stack);
            },
            buf -> {
                ItemStack stack = ItemStackCodec.decode(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    private final Item item;
    private int count;
    /**
     * Kept outside the components, so get and has never see a damage component, unlike Minecraft,
     * where damage is stored as that component.
     */
    private int damage;
    /** This stack's changes to its item's default components; REMOVED marks a removed one. */
    final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return isSameItem(a, b) && a.damage == b.damage && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    /** Shrinks the stack unless the entity is a player with infinite materials. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.hasInfiniteMaterials()) shrink(amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.patch.putAll(patch);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Object value = patch.containsKey(type) ? patch.get(type) : item.components.get(type);
        return value == REMOVED ? null : (T) value;
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (value == null) remove(type);
        else patch.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (!isEmpty() && item.components.containsKey(type)) patch.put(type, REMOVED);
        else patch.remove(type);
        return old;
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    /**
     * Checks only for a max damage above zero, unlike Minecraft, which also rules out stacks with
     * the unbreakable component.
     */
    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    public int getDamageValue() { return damage; }

    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(damage, getMaxDamage())); }

    /** Adds the enchantment (stored enchantments on a book). */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        DataComponentType<ItemEnchantments> type = is(Items.ENCHANTED_BOOK)
                ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getOrDefault(type, ItemEnchantments.EMPTY));
        mutable.upgrade(enchantment, level);
        set(type, mutable.toImmutable());
    }

    /** The custom name if set, else the item name component, else the item's name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName();
    }

    int damage() { return damage; }

    void damage(int damage) { this.damage = damage; }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
