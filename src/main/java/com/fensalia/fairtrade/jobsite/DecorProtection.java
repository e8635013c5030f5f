package com.fensalia.fairtrade.jobsite;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.shop.ShopEvaluation;
import com.fensalia.fairtrade.shop.rule.ShopRule;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;
import com.fensalia.fairtrade.trader.Workstations;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.state.BlockState;

/** Protects blocks that count towards a nearby shop. */
public final class DecorProtection {

    /** How far from a block to look for shops it may count towards. */
    private static final int SEARCH_RADIUS = 8;

    private DecorProtection() {}

    /**
     * The nearest occupied workstation whose shop rule this block counts for, or
     * empty when protection is off or no such shop is near.
     */
    public static Optional<BlockPos> decorOf(ServerLevel level, BlockPos pos) {
        FairTradeConfig config = ConfigManager.get();
        if (!config.enabled || !config.shops.protectDecor) {
            return Optional.empty();
        }
        BlockState state = level.getBlockState(pos);
        // Only occupied acquirable job sites within 8 blocks are considered, so a station no
        // villager holds protects nothing.
        return level.getPoiManager()
                .getInRange(type -> type.is(PoiTypeTags.ACQUIRABLE_JOB_SITE), pos, SEARCH_RADIUS, PoiManager.Occupancy.IS_OCCUPIED)
                .filter(shop -> !shop.getPos().equals(pos)
                        && counts(shop.getPoiType(), shop.getPos(), pos, state))
                .map(PoiRecord::getPos)
                .min(Comparator.comparingDouble(shop -> shop.distSqr(pos)));
    }

    /** Counts the distinct matched blocks of an evaluation, other than its anchor, that are workstations. */
    public static int protectedIn(ServerLevel level, ShopEvaluation shop) {
        FairTradeConfig config = ConfigManager.get();
        if (!config.enabled || !config.shops.protectDecor) {
            return 0;
        }
        // A block matched by several conditions, required or scored, is counted once, and
        // non-workstation matches are left out of the count.
        return (int) Stream.concat(shop.required().stream(), shop.scored().stream())
                .flatMap(report -> report.matches().stream())
                .filter(pos -> !pos.equals(shop.anchor()))
                .distinct()
                .filter(pos -> JobSites.isWorkstation(level.getBlockState(pos)))
                .count();
    }

    /**
     * Whether the block at {@code pos} meets one of the shop rule's required or
     * scored conditions, relative to the shop's anchor.
     */
    private static boolean counts(Holder<PoiType> shopType, BlockPos anchor, BlockPos pos, BlockState state) {
        // A shop type with no profession, or a profession with no rule, protects nothing.
        Optional<ShopRule> rule = Workstations.professionFor(shopType)
                .map(profession -> ShopRuleManager.INSTANCE.ruleFor(ShopRuleManager.professionId(profession)).rule());
        if (rule.isEmpty()) {
            return false;
        }
        // Offsets are taken from the shop's anchor, as rule conditions are written relative to it;
        // a block 2 east of the anchor gives dx 2.
        int dx = pos.getX() - anchor.getX();
        int dy = pos.getY() - anchor.getY();
        int dz = pos.getZ() - anchor.getZ();
        return Stream.concat(rule.get().required().stream(),
                        rule.get().scored().stream().map(ShopRule.ScoredCondition::condition))
                .anyMatch(condition -> condition.counts(dx, dy, dz, state));
    }
}
