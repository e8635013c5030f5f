package com.fensalia.fairtrade.trader;

import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.CompetitionMath;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.StateResolver;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.union.Union;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/**
 * Counts rival shopkeepers of the same profession around a bell and turns that count into a
 * price multiplier. Counts are cached per bell and profession and recounted on a timer.
 */
public final class Competition {

    /**
     * GlobalPos includes the dimension, so bells at the same coordinates in different dimensions
     * get separate counts.
     */
    private record Key(GlobalPos bell, Holder<VillagerProfession> profession) {}

    private record Count(Set<UUID> keepers, long until) {}

    /**
     * Entries are only replaced when they expire and are only removed by clear, so bells that are
     * no longer used stay cached.
     */
    private static final Map<Key, Count> COUNTS = new HashMap<>();

    private Competition() {}

    /** How many other keepers of {@code villager}'s craft live in its bell's coverage. */
    public static int rivals(Villager villager, ServerLevel level, FairTradeConfig config) {
        Holder<VillagerProfession> profession = villager.getVillagerData().profession();
        BlockPos bell = Laws.bellOf(villager, level);
        // Jobless, nitwit and baby villagers and villagers without a bell report 0 rivals without
        // reading or filling the cache.
        if (!config.shops.competition || bell == null || villager.isBaby() || profession.is(VillagerProfession.NONE) || profession.is(VillagerProfession.NITWIT)) {
            return 0;
        }

        Key key = new Key(GlobalPos.of(level.dimension(), bell), profession);
        long now = level.getGameTime();
        Count count = COUNTS.get(key);
        // The expiry is in game ticks at 20 per second. For example, rivalRecountSeconds 30
        // refreshes the count 600 ticks later.
        if (count == null || now >= count.until()) {
            count = new Count(
                keepers(level, bell, profession, config),
                now + config.shops.rivalRecountSeconds * 20L
            );
            COUNTS.put(key, count);
        }
        // The asker is removed only if it was counted. For example, 3 keepers including itself
        // gives 2 rivals, and 3 keepers without it gives 3.
        return count.keepers().size() - (count.keepers().contains(villager.getUUID()) ? 1 : 0);
    }

    /** The discount multiplier the {@code rivals} other keepers are worth. */
    public static double multiplier(int rivals, FairTradeConfig config) {
        return CompetitionMath.multiplier(rivals, config.shops.rivalDiscount, config.shops.maxRivalDiscount);
    }

    /**
     * The keepers of {@code profession} inside {@code bell}'s coverage: adults of the same craft,
     * not collapsed ({@link Laws#level}), and at a shop of tier one or higher.
     */
    private static Set<UUID> keepers(ServerLevel level, BlockPos bell, Holder<VillagerProfession> profession, FairTradeConfig config) {
        Set<UUID> keepers = new HashSet<>();
        for (Villager other : Union.villagersOf(level, bell)) {
            if (other.isBaby() || !other.getVillagerData().profession().equals(profession) || Laws.level(other) == FatigueMath.Level.COLLAPSED) {
                continue;
            }
            TraderAssessment assessment = StateResolver.resolve(
                TraderInspector.inspect(other, level, config, false).facts(), config.pricingSettings()
            );
            // A shop of tier 0 does not make its owner a rival.
            if (assessment.atShop() && assessment.shopTier() >= 1) {
                keepers.add(other.getUUID());
            }
        }
        return keepers;
    }

    /** Forget the cached counts. */
    public static void clear() {
        COUNTS.clear();
    }
}
