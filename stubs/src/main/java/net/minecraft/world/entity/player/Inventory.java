// Stand-in for Minecraft's Inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar) and which hotbar slot is selected. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    public final Player player;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * 36 here; Minecraft's player inventory also counts armor and offhand slots, for 41.
     */
    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < items.length) items[slot] = stack; }

    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < 9) selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }
    public void setSelectedItem(ItemStack stack) { items[selected] = stack; }

    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    /** Puts the stack onto matching stacks, then into empty slots; what fits leaves the given stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack held = items[i];
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                // The whole rest goes into one slot, even past its max stack size; Minecraft caps
                // each slot at it.
                items[i] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }
}
