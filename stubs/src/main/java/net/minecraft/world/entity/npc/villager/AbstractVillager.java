// Stand-in for Minecraft's AbstractVillager.
package net.minecraft.world.entity.npc.villager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** A mob that trades: its offers, the player trading with it, and what a trade does. */
public abstract class AbstractVillager extends AgeableMob implements Merchant {
    protected MerchantOffers offers;
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** The offers, made by {@link #updateTrades} the first time they are asked for. */
    @Override
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            if (level() instanceof ServerLevel server) updateTrades(server);
        }
        return offers;
    }

    protected abstract void updateTrades(ServerLevel level);

    /** Adds to {@code offers} as many offers as the trade set rolls, picked at random from its trades. */
    protected void addOffersFromTradeSet(ServerLevel level, MerchantOffers offers, ResourceKey<TradeSet> key) {
        Optional<TradeSet> set = level.registryAccess().lookupOrThrow(Registries.TRADE_SET).getOptional(key);
        if (set.isEmpty()) return;
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED, Unit.INSTANCE)
                .create(LootContextParamSets.VILLAGER_TRADE);
        LootContext context = new LootContext.Builder(params).create(set.get().randomSequence());
        List<Holder<VillagerTrade>> trades = new ArrayList<>();
        set.get().trades().forEach(trades::add);
        Collections.shuffle(trades, new java.util.Random(getRandom().nextLong()));
        int wanted = set.get().calculateNumberOfTrades(context);
        for (Holder<VillagerTrade> trade : trades) {
            if (wanted <= 0) break;
            MerchantOffer offer = trade.value().getOffer(context);
            if (offer != null) {
                offers.add(offer);
                wanted--;
            }
        }
    }

    protected abstract void rewardTradeXp(MerchantOffer offer);

    /** A trade was taken from the menu. */
    @Override
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        rewardTradeXp(offer);
    }

    @Override
    public void setTradingPlayer(Player player) { this.tradingPlayer = player; }

    @Override
    public Player getTradingPlayer() { return tradingPlayer; }

    public boolean isTrading() { return tradingPlayer != null; }

    @Override
    public int getVillagerXp() { return 0; }

    @Override
    public boolean showProgressBar() { return false; }

    @Override
    public boolean canRestock() { return false; }

    /** The head shake is only shown on screen, which the stand-in has not. */
    public void setUnhappyCounter(int ticks) {}

    @Override
    public void tick() {
        super.tick();
        // The menu was closed (or another opened): the trade is over.
        if (tradingPlayer != null && !(tradingPlayer.containerMenu instanceof MerchantMenu)) setTradingPlayer(null);
    }
}
