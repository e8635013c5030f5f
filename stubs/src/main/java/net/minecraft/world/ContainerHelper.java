// Stand-in for Minecraft's ContainerHelper.
package net.minecraft.world;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Saving, loading and counting a container's items. */
public final class ContainerHelper {
    private ContainerHelper() {}

    /** Writes every slot (empty ones too) under "Items"; with {@code alwaysPut} false, an all-empty list is left out. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean alwaysPut) {
        if (!alwaysPut && items.stream().allMatch(ItemStack::isEmpty)) return;
        output.store("Items", ItemStack.OPTIONAL_CODEC.listOf(), List.copyOf(items));
    }

    /** Fills the slots present under "Items". */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        input.read("Items", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(list -> {
            for (int slot = 0; slot < list.size() && slot < items.size(); slot++) items.set(slot, list.get(slot));
        });
    }

    /** Counts (and unless {@code simulate} removes) up to {@code max} matching items; max below 0 means all. */
    public static int clearOrCountMatchingItems(Container container, Predicate<ItemStack> filter, int max, boolean simulate) {
        int done = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty() || !filter.test(stack)) continue;
            int take = max < 0 ? stack.getCount() : Math.min(max - done, stack.getCount());
            done += take;
            if (!simulate && take > 0) {
                stack.shrink(take);
                if (stack.isEmpty()) container.setItem(slot, ItemStack.EMPTY);
                container.setChanged();
            }
            if (max >= 0 && done >= max) break;
        }
        return done;
    }
}
