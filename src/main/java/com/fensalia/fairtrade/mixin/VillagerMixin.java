package com.fensalia.fairtrade.mixin;

import com.google.common.collect.ImmutableList;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fensalia.fairtrade.ai.Counter;
import com.fensalia.fairtrade.ai.Gates;
import com.fensalia.fairtrade.ai.StayAtShop;
import com.fensalia.fairtrade.calendar.MarketBehavior;
import com.fensalia.fairtrade.calendar.NotAtMarket;
import com.fensalia.fairtrade.calendar.VillageDays;
import com.fensalia.fairtrade.contract.FollowEmployer;
import com.fensalia.fairtrade.crafting.Crafting;
import com.fensalia.fairtrade.crafting.Restocks;
import com.fensalia.fairtrade.crafting.WorkRoutine;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.jobsite.JobSites;
import com.fensalia.fairtrade.laws.BellLink;
import com.fensalia.fairtrade.laws.BellLocks;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.NoJobWhileCollapsed;
import com.fensalia.fairtrade.laws.ScheduleOverride;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.leisure.Lunch;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.trader.TradeController;
import com.fensalia.fairtrade.trust.Elders;
import com.fensalia.fairtrade.trust.VillageTrust;
import com.fensalia.fairtrade.union.NotWhileRallying;
import com.fensalia.fairtrade.union.RallyBehavior;
import com.fensalia.fairtrade.union.Union;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.OneShot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Where the mod touches vanilla's villager AI.
 *
 * <p>{@code startTrading} is where a trading player is assessed. The head inject cancels the
 * trade when the assessment says it cannot begin; the status is sent once the trade has opened,
 * which is why that injection sits at the tail.
 */
@Mixin(Villager.class)
public abstract class VillagerMixin {

    @Shadow
    private int numberOfRestocksToday;

    /**
     * Runs before vanilla opens the trade; a true answer from the controller cancels it, so no
     * trade screen opens.
     */
    @Inject(method = "startTrading", at = @At("HEAD"), cancellable = true)
    private void fairtrade$assessTrader(Player player, CallbackInfo ci) {
        if (player instanceof ServerPlayer serverPlayer
                && TradeController.onVillagerTradeStart((Villager) (Object) this, serverPlayer)) {
            ci.cancel();
        }
    }

    /**
     * Tail also runs after a head cancel, since the callback only cancels the method body;
     * afterTradeOpened receives both cases.
     */
    @Inject(method = "startTrading", at = @At("TAIL"))
    private void fairtrade$sendStatus(Player player, CallbackInfo ci) {
        if (player instanceof ServerPlayer serverPlayer) {
            TradeController.afterTradeOpened((Villager) (Object) this, serverPlayer);
        }
    }

    /**
     * Register the laws with the brain, so its activity-picking step consults them.
     */
    @Inject(method = "registerBrainGoals", at = @At("HEAD"))
    private void fairtrade$hookLaws(Brain<Villager> brain, CallbackInfo ci) {
        // Captured once when the brain goals are registered; the lambda asks the laws again on
        // each schedule update.
        Villager villager = (Villager) (Object) this;
        ((ScheduleOverride) brain).fairtrade$setScheduleOverride(() -> Laws.scheduledOverride(villager));
    }

    /**
     * Adds the mod's behaviours to the brain: gates, sick leave and hired hands in the core; the
     * rally in idle, which the laws switch a rallying villager to; the market, the work routine and
     * the shop in work hours, where market hours fall.
     */
    @Inject(method = "registerBrainGoals", at = @At("HEAD"))
    private void fairtrade$addBehaviors(Brain<Villager> brain, CallbackInfo ci) {
        brain.addActivity(Activity.CORE, Gates.PRIORITY, ImmutableList.of(Gates.create()));
        brain.addActivity(Activity.CORE, NoJobWhileCollapsed.PRIORITY, ImmutableList.of(NoJobWhileCollapsed.create()));
        brain.addActivity(Activity.CORE, FollowEmployer.PRIORITY, ImmutableList.of(FollowEmployer.create(0.6F)));
        brain.addActivity(Activity.IDLE, RallyBehavior.PRIORITY, ImmutableList.of(new RallyBehavior()));
        // At the market the work routine and the shop let go of the villager; a rally ends the
        // market walk.
        brain.addActivity(Activity.WORK, MarketBehavior.PRIORITY, ImmutableList.of(
                new NotWhileRallying(new MarketBehavior()),
                new NotAtMarket(new WorkRoutine()),
                new NotAtMarket(StayAtShop.create(0.5F))));
    }

    /** Strolling around the job site is held back while the villager has a counter spot. */
    @ModifyExpressionValue(method = "registerBrainGoals",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/behavior/StrollAroundPoi;create(Lnet/minecraft/world/entity/ai/memory/MemoryModuleType;FI)Lnet/minecraft/world/entity/ai/behavior/OneShot;"))
    private OneShot<PathfinderMob> fairtrade$unlessBehindCounter(OneShot<PathfinderMob> stroll) {
        return Counter.unlessBehind(stroll);
    }

    /**
     * Marks the job-site acquisition's position test as a {@link JobSites.Filter}, so
     * {@code AcquirePoiMixin} also asks {@link JobSites#mayAcquire} about each site.
     */
    @ModifyArg(method = "registerBrainGoals",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/behavior/AcquirePoi;create(Ljava/util/function/Predicate;Lnet/minecraft/world/entity/ai/memory/MemoryModuleType;ZLjava/util/Optional;Ljava/util/function/BiPredicate;)Lnet/minecraft/world/entity/ai/behavior/OneShot;"),
            index = 4)
    private BiPredicate<ServerLevel, BlockPos> fairtrade$jobSiteFilter(BiPredicate<ServerLevel, BlockPos> validPoi) {
        return new JobSites.Filter(validPoi);
    }

    /** Runs the mod's per-villager ticks after the vanilla server AI step. */
    @Inject(method = "customServerAiStep", at = @At("TAIL"))
    private void fairtrade$tickFatigue(ServerLevel level, CallbackInfo ci) {
        // Laws run first so later ticks in the same step see this tick's law state.
        Laws.tick((Villager) (Object) this, level);

        Leisure.tick((Villager) (Object) this, level);
        Lunch.tick((Villager) (Object) this, level);
        // Crafting and orders are timed together under the CRAFTING section.
        long craftStart = ModProfiler.start();
        Crafting.tick((Villager) (Object) this, level);
        Orders.tick((Villager) (Object) this, level);
        ModProfiler.stop(ModProfiler.Section.CRAFTING, craftStart);

        long unionStart = ModProfiler.start();
        Union.tick((Villager) (Object) this, level);
        ModProfiler.stop(ModProfiler.Section.UNION, unionStart);

        // The village watches, each throttled on its own.
        BellLink.tick((Villager) (Object) this, level);
        BellLocks.tick((Villager) (Object) this, level);
        VillageDays.tick((Villager) (Object) this, level);
        VillageTrust.tick((Villager) (Object) this, level);
        Elders.tick((Villager) (Object) this, level);
    }

    @ModifyExpressionValue(
            method = "rewardTradeXp",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/trading/MerchantOffer;getXp()I"))
    private int fairtrade$scaleTradeXp(int baseXp) {
        return TradeController.scaleTradeXp((Villager) (Object) this, baseXp);
    }

    /**
     * Restocking follows the mod's schedule when enabled, waits while offers are mixed up and
     * respects the mod's limit on restocks per day.
     */
    @ModifyReturnValue(method = "shouldRestock", at = @At("RETURN"))
    private boolean fairtrade$noRestockWhileMixedUp(boolean vanilla) {
        Villager villager = (Villager) (Object) this;
        // With the mod's schedule enabled, vanilla's answer is ignored; otherwise it decides
        // whether the day calls for a restock.
        boolean pastDay = Restocks.onSchedule() ? Restocks.needsRestock(villager) : vanilla;
        // All three must hold: a due restock, no mixed-up offers, and the daily limit, which is
        // given vanilla's count of restocks today.
        return pastDay
                && !TradeController.hasMixedUpOffers(villager)
                && Restocks.mayRestock(villager, this.numberOfRestocksToday);
    }

    @WrapOperation(
            method = "catchUpDemand",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/trading/MerchantOffer;resetUses()V"))
    private void fairtrade$noFreeRestockWhenGloomy(MerchantOffer offer, Operation<Void> original) {
        // Every skipped condition leaves the offer's uses as they are, so no free refill happens.
        Villager villager = (Villager) (Object) this;
        // Offers being made or ordered are not refilled by the catch-up.
        if (Leisure.catchesUp(villager)
                && !Crafting.beingMade(villager, offer)
                && !Orders.isOrderOffer(offer)
                && Restocks.catchesUp(villager)) {
            original.call(offer);
            // Only called when the uses were actually reset, keeping crafting state in step with
            // real refills.
            Crafting.restocked(villager, offer);
        }
    }

    /**
     * Counted at the tail, after all offers have been handled.
     */
    @Inject(method = "restock", at = @At("TAIL"))
    private void fairtrade$countRestock(CallbackInfo ci) {
        Restocks.restocked((Villager) (Object) this);
    }

    /**
     * Offers that are being made or belong to an order keep their uses through a restock.
     */
    @WrapOperation(
            method = "restock",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/trading/MerchantOffer;resetUses()V"))
    private void fairtrade$keepWhatIsBeingMade(MerchantOffer offer, Operation<Void> original) {
        Villager villager = (Villager) (Object) this;
        if (!Crafting.beingMade(villager, offer) && !Orders.isOrderOffer(offer)) {
            original.call(offer);
            Crafting.restocked(villager, offer);
        }
    }

    /** Offers that are being made or belong to an order never count as needing a restock. */
    @WrapOperation(
            method = "needsToRestock",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/trading/MerchantOffer;needsRestock()Z"))
    private boolean fairtrade$noRestockForWhatIsBeingMade(MerchantOffer offer, Operation<Boolean> original) {
        // Short-circuits, so the crafting and order checks run only for offers vanilla already
        // wants refilled.
        return original.call(offer)
                && !Crafting.beingMade((Villager) (Object) this, offer)
                && !Orders.isOrderOffer(offer);
    }
}
