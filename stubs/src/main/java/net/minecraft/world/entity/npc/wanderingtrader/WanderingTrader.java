// Stand-in for Minecraft's WanderingTrader.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/** The wandering trader: trades without levels, and leaves when its despawn delay runs out. */
public class WanderingTrader extends AbstractVillager {
    private int despawnDelay;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (despawnDelay > 0 && !isTrading() && --despawnDelay == 0) discard();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Minecraft also passes when the player holds a villager spawn egg, and counts a
        // talked-to-villager statistic; neither happens here.
        if (!isAlive() || isTrading() || isBaby()) return InteractionResult.PASS;
        if (level() instanceof ServerLevel && !getOffers().isEmpty()) {
            setTradingPlayer(player);
            openTradingScreen(player, getDisplayName(), 1);
        }
        return InteractionResult.SUCCESS;
    }

    /** Its trades are rolled from the wandering trader's trade set. */
    @Override
    protected void updateTrades(ServerLevel level) {
        addOffersFromTradeSet(level, offers, ResourceKey.create(Registries.TRADE_SET, Identifier.withDefaultNamespace("wandering_trader/common")));
    }

    /**
     * Empty here; Minecraft's trader drops experience orbs for trades that reward experience.
     */
    @Override
    protected void rewardTradeXp(MerchantOffer offer) {}

    public void setDespawnDelay(int ticks) { this.despawnDelay = ticks; }
    /** The stand-in trader does not walk towards it. */
    public void setWanderTarget(BlockPos pos) {}
}
