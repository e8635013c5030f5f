// Stand-in for Minecraft's MerchantOffer.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** One trade: what it costs, what it gives, how often it can be made and its special price. */
public class MerchantOffer {
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffer> STREAM_CODEC =
            StreamCodec.of((buf, offer) -> offer.write(buf), MerchantOffer::read);

    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private int specialPriceDiff;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, 0, maxUses, 0, priceMultiplier, xp);
    }

    private MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses,
                          int specialPriceDiff, float priceMultiplier, int xp) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.specialPriceDiff = specialPriceDiff;
        this.priceMultiplier = priceMultiplier;
        this.xp = xp;
    }

    public ItemStack getBaseCostA() { return baseCostA.itemStack(); }

    /** The first cost with the special price applied, between 1 and a full stack. */
    public ItemStack getCostA() {
        if (baseCostA.count() <= 0) return ItemStack.EMPTY;
        ItemStack base = getBaseCostA();
        // Minecraft's cost also adds a demand surcharge scaled by priceMultiplier, which this stub
        // leaves out; here a base of 10 with diff -3 gives 7, and diff -20 clamps to 1.
        return base.copyWithCount(Math.clamp(base.getCount() + specialPriceDiff, 1, base.getMaxStackSize()));
    }

    public ItemCost getItemCostA() { return baseCostA; }

    public ItemStack getCostB() { return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY); }

    public Optional<ItemCost> getItemCostB() { return costB; }

    public ItemStack getResult() { return result; }

    public ItemStack assemble() { return result.copy(); }

    public void addToSpecialPriceDiff(int diff) { specialPriceDiff += diff; }

    public void resetSpecialPriceDiff() { specialPriceDiff = 0; }

    public int getSpecialPriceDiff() { return specialPriceDiff; }

    public void setSpecialPriceDiff(int diff) { specialPriceDiff = diff; }

    public float getPriceMultiplier() { return priceMultiplier; }

    public int getXp() { return xp; }

    public int getUses() { return uses; }

    public int getMaxUses() { return maxUses; }

    public void increaseUses() { uses++; }

    public void resetUses() { uses = 0; }

    public void setToOutOfStock() { uses = maxUses; }

    public boolean isOutOfStock() { return uses >= maxUses; }

    public boolean needsRestock() { return uses > 0; }

    /** Whether the two payment stacks cover both costs. */
    public boolean satisfiedBy(ItemStack paymentA, ItemStack paymentB) {
        ItemStack costA = getCostA();
        if (!baseCostA.test(paymentA) || paymentA.getCount() < costA.getCount()) return false;
        return costB.isEmpty() ? paymentB.isEmpty()
                : costB.get().test(paymentB) && paymentB.getCount() >= costB.get().count();
    }

    /** Takes the costs out of the payment stacks if they cover them. */
    public boolean take(ItemStack paymentA, ItemStack paymentB) {
        if (!satisfiedBy(paymentA, paymentB)) return false;
        paymentA.shrink(getCostA().getCount());
        costB.ifPresent(cost -> paymentB.shrink(cost.count()));
        return true;
    }

    public MerchantOffer copy() {
        return new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, specialPriceDiff, priceMultiplier, xp);
    }

    /**
     * The field order and types differ from Minecraft's, which writes both costs as ItemCost, an
     * out-of-stock flag and a demand value, so only this class's read decodes these bytes.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        ItemStack.STREAM_CODEC.encode(buf, getBaseCostA());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, getCostB());
        ItemStack.STREAM_CODEC.encode(buf, result);
        buf.writeInt(uses);
        buf.writeInt(maxUses);
        buf.writeInt(specialPriceDiff);
        buf.writeFloat(priceMultiplier);
        buf.writeInt(xp);
    }

    private static MerchantOffer read(RegistryFriendlyByteBuf buf) {
        ItemStack a = ItemStack.STREAM_CODEC.decode(buf);
        ItemStack b = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
        // Costs are rebuilt from item and count alone, so any component conditions that
        // Minecraft's ItemCost can carry are lost.
        Optional<ItemCost> costB = b.isEmpty() ? Optional.empty() : Optional.of(new ItemCost(b.getItem(), b.getCount()));
        return new MerchantOffer(new ItemCost(a.getItem(), a.getCount()), costB, result, buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readFloat(), buf.readInt());
    }
}
