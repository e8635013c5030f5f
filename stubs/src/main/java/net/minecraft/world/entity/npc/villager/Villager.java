// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc.villager;

import com.google.common.collect.ImmutableList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.AcquirePoi;
import net.minecraft.world.entity.ai.behavior.AssignProfessionFromJobSite;
import net.minecraft.world.entity.ai.behavior.LookAtTargetSink;
import net.minecraft.world.entity.ai.behavior.MoveToTargetSink;
import net.minecraft.world.entity.ai.behavior.SetWalkTargetFromBlockMemory;
import net.minecraft.world.entity.ai.behavior.StrollAroundPoi;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.Level;

/**
 * A villager: profession and level, XP, gossips, a brain with work, rest and meeting activities,
 * and restocks (at most two a day, counted per day).
 */
public class Villager extends AbstractVillager {
    private static final List<MemoryModuleType<?>> MEMORY_TYPES = List.of(MemoryModuleType.HOME, MemoryModuleType.JOB_SITE,
            MemoryModuleType.POTENTIAL_JOB_SITE, MemoryModuleType.MEETING_POINT, MemoryModuleType.WALK_TARGET,
            MemoryModuleType.LOOK_TARGET, MemoryModuleType.PATH, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    private static final long RESTOCK_GAP = 2400L;

    private VillagerData villagerData;
    private int villagerXp;
    private final GossipContainer gossips = new GossipContainer();
    private int numberOfRestocksToday;
    private long lastRestockGameTime;
    private long lastRestockCheckDay = -1L;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.villagerData = new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
        Brain<Villager> brain = new Brain<>(MEMORY_TYPES);
        this.brain = brain;
        registerBrainGoals(brain);
        this.navigation.getNodeEvaluator().setCanOpenDoors(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() { return (Brain<Villager>) brain; }

    /** Core: walk to the walk target and look at the look target; work, rest and meet: go to the job site (and stroll around it), home, meeting point. */
    private void registerBrainGoals(Brain<Villager> brain) {
        brain.setCoreActivities(Set.of(Activity.CORE));
        brain.setDefaultActivity(Activity.IDLE);
        brain.addActivity(Activity.CORE, 0, ImmutableList.of(new MoveToTargetSink(), new LookAtTargetSink()));
        // An adult without a job site claims the nearest free one its profession accepts as its potential
        // job site and walks there; once near it, that is its job site, and a jobless one takes the
        // profession that holds it.
        brain.addActivity(Activity.CORE, 2, ImmutableList.of(
                AcquirePoi.create(poi -> villagerData.profession().value().acquirableJobSite().test(poi),
                        MemoryModuleType.POTENTIAL_JOB_SITE, true, Optional.empty(), (level, pos) -> true),
                new SetWalkTargetFromBlockMemory(MemoryModuleType.POTENTIAL_JOB_SITE, 0.5F, 1)));
        brain.addActivity(Activity.CORE, 10, ImmutableList.of(new AssignProfessionFromJobSite()));
        brain.addActivity(Activity.WORK, 5, ImmutableList.of(new SetWalkTargetFromBlockMemory(MemoryModuleType.JOB_SITE, 0.5F, 1),
                StrollAroundPoi.create(MemoryModuleType.JOB_SITE, 0.4F, 4)));
        brain.addActivity(Activity.REST, 5, ImmutableList.of(new SetWalkTargetFromBlockMemory(MemoryModuleType.HOME, 0.5F, 1)));
        brain.addActivity(Activity.MEET, 5, ImmutableList.of(new SetWalkTargetFromBlockMemory(MemoryModuleType.MEETING_POINT, 0.5F, 4)));
        brain.useDefaultActivity();
    }

    /** A new brain with the same memories and fresh behaviours. */
    public void refreshBrain(ServerLevel level) {
        Brain<Villager> old = getBrain();
        old.stopAll(level, this);
        Brain<Villager> brain = old.copyWithoutBehaviors();
        this.brain = brain;
        registerBrainGoals(brain);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        Brain<Villager> brain = getBrain();
        brain.updateActivityFromSchedule(level.environmentAttributes(), position());
        brain.tick(level, this);
        if (!isTrading() && brain.isActive(Activity.WORK) && shouldRestock()) restock();
    }

    // Trading
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isAlive() || isTrading() || isSleeping() || isBaby()) return InteractionResult.PASS;
        if (level() instanceof ServerLevel && !getOffers().isEmpty()) startTrading(player);
        return InteractionResult.SUCCESS;
    }

    private void startTrading(Player player) {
        updateSpecialPrices(player);
        setTradingPlayer(player);
        openTradingScreen(player, getDisplayName(), villagerData.level());
    }

    /** Prices start from the real ones; a good reputation with the player lowers them. */
    private void updateSpecialPrices(Player player) {
        int reputation = getPlayerReputation(player);
        if (reputation != 0) {
            for (MerchantOffer offer : getOffers()) {
                offer.addToSpecialPriceDiff(-(int) Math.floor(reputation * offer.getPriceMultiplier()));
            }
        }
    }

    private void resetSpecialPrices() {
        for (MerchantOffer offer : getOffers()) offer.resetSpecialPriceDiff();
    }

    @Override
    public void setTradingPlayer(Player player) {
        boolean ending = player == null && getTradingPlayer() != null;
        super.setTradingPlayer(player);
        if (ending) resetSpecialPrices();
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        villagerXp += offer.getXp();
        int level = villagerData.level();
        if (VillagerData.canLevelUp(level) && villagerXp >= VillagerData.getMaxXpPerLevel(level)) {
            setVillagerData(villagerData.withLevel(level + 1));
            if (level() instanceof ServerLevel server) updateTrades(server);
        }
    }

    /** Adds offers rolled from the trade set of the current level. */
    @Override
    protected void updateTrades(ServerLevel level) {
        ResourceKey<TradeSet> key = villagerData.profession().value().getTrades(villagerData.level());
        if (key != null) addOffersFromTradeSet(level, offers, key);
    }

    // Restocking
    public void restock() {
        for (MerchantOffer offer : getOffers()) offer.resetUses();
        lastRestockGameTime = level().getGameTime();
        numberOfRestocksToday++;
    }

    /** On a new day, the restocks missed yesterday are made up for at once. */
    private void catchUpDemand() {
        if (2 - numberOfRestocksToday > 0) {
            for (MerchantOffer offer : getOffers()) offer.resetUses();
        }
    }

    private boolean needsToRestock() {
        for (MerchantOffer offer : getOffers()) {
            if (offer.needsRestock()) return true;
        }
        return false;
    }

    @Override
    public boolean canRestock() {
        return numberOfRestocksToday == 0
                || numberOfRestocksToday < 2 && level().getGameTime() > lastRestockGameTime + RESTOCK_GAP;
    }

    public boolean shouldRestock() {
        long day = level().getGameTime() / 24000L;
        if (lastRestockCheckDay >= 0 && day > lastRestockCheckDay) {
            catchUpDemand();
            numberOfRestocksToday = 0;
        }
        lastRestockCheckDay = day;
        return canRestock() && needsToRestock();
    }

    @Override public boolean showProgressBar() { return true; }

    // Data
    public VillagerData getVillagerData() { return villagerData; }

    /** A new profession clears the offers, so they are made again for it. */
    public void setVillagerData(VillagerData data) {
        if (!data.profession().equals(villagerData.profession())) offers = null;
        this.villagerData = data;
    }

    @Override public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { this.villagerXp = xp; }
    public GossipContainer getGossips() { return gossips; }
    public int getPlayerReputation(Player player) { return gossips.getReputation(player.getUUID(), type -> true); }

    /** Gives up the point of interest this memory names. */
    public void releasePoi(MemoryModuleType<GlobalPos> type) {
        if (level() instanceof ServerLevel server) {
            getBrain().getMemory(type).ifPresent(site -> {
                if (site.dimension().equals(server.dimension())) server.getPoiManager().release(site.pos());
            });
        }
    }

    @Override
    public void handleEntityEvent(byte event) {}
}
