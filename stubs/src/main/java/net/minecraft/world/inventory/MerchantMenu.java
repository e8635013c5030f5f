// Stand-in for Minecraft's MerchantMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * The trading menu: two payment slots filled from the player's inventory for the chosen offer, and
 * the result the player takes.
 */
public class MerchantMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final Merchant merchant;
    private final ItemStack[] payment = {ItemStack.EMPTY, ItemStack.EMPTY};
    private int selected = -1;

    public MerchantMenu(int containerId, Inventory inventory, Merchant merchant) {
        super(containerId);
        this.inventory = inventory;
        this.merchant = merchant;
    }

    public MerchantOffers getOffers() { return merchant.getOffers(); }

    public void setSelectionHint(int index) { this.selected = index; }

    /** Selects the offer and moves what it costs from the inventory into the payment slots. */
    public void tryMoveItems(int index) {
        setSelectionHint(index);
        if (index < 0 || index >= getOffers().size()) return;
        MerchantOffer offer = getOffers().get(index);
        payment[0] = fill(payment[0], offer.getItemCostA(), offer.getCostA().getCount());
        offer.getItemCostB().ifPresent(cost -> payment[1] = fill(payment[1], cost, cost.count()));
    }

    private ItemStack fill(ItemStack slot, ItemCost cost, int wanted) {
        if (!slot.isEmpty() && !cost.test(slot)) return slot;
        int count = slot.getCount();
        for (int i = 0; i < inventory.getContainerSize() && count < wanted; i++) {
            ItemStack stack = inventory.getItem(i);
            if (cost.test(stack)) count += stack.split(wanted - count).getCount();
        }
        return count > 0 ? new ItemStack(cost.item(), count) : ItemStack.EMPTY;
    }

    /** What the result slot shows: the chosen offer's result once the payment covers it. */
    public ItemStack getResult() {
        if (selected < 0 || selected >= getOffers().size()) return ItemStack.EMPTY;
        MerchantOffer offer = getOffers().get(selected);
        return !offer.isOutOfStock() && offer.satisfiedBy(payment[0], payment[1]) ? offer.assemble() : ItemStack.EMPTY;
    }

    /** Takes the result: pays, tells the merchant (which counts the use) and puts the result in the inventory. */
    public ItemStack takeResult(Player player) {
        ItemStack result = getResult();
        if (result.isEmpty()) return ItemStack.EMPTY;
        MerchantOffer offer = getOffers().get(selected);
        offer.take(payment[0], payment[1]);
        merchant.notifyTrade(offer);
        inventory.add(result.copy());
        return result;
    }

    /** Closing gives the payment back and ends the merchant's trading. */
    @Override
    public void removed(Player player) {
        for (int i = 0; i < payment.length; i++) {
            if (!payment[i].isEmpty()) inventory.add(payment[i]);
            payment[i] = ItemStack.EMPTY;
        }
        merchant.setTradingPlayer(null);
    }
}
