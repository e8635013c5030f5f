package com.fensalia.fairtrade.laws;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.trust.VillageTrust;
import com.fensalia.fairtrade.union.Union;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.entity.BellBlockEntity;

/**
 * Keeps track of the bell each villager belongs to.
 *
 * <p>A villager's bell is the meeting point they remember, or the nearest bell when they
 * remember none. The first bell is recorded unquestioned; moving to another bell afterwards
 * only sticks when village trust and the union both carry over to it.
 */
public final class BellLink {
    /** How often, in ticks, each villager is checked. */
    private static final int CHECK_TICKS = 100;

    /** The bell a villager has made theirs, as far as we know, and so where their bond sits. */
    private static final Attachment<GlobalPos> FORMER_BELL = Platform.INSTANCE.attachment(
            FairTrade.id("former_bell"), GlobalPos.CODEC);

    private BellLink() {
    }

    public static void init() {
        // The attachment registers itself.
    }

    /**
     * Checks whether this villager has settled beside a bell that is not the bell they held.
     */
    public static void tick(Villager villager, ServerLevel level) {
        FairTradeConfig config = ConfigManager.get();
        // Both the mod and its laws must be enabled.
        if (!config.enabled || !config.laws.enabled) {
            return;
        }
        // Staggered by entity id so villagers are checked on different ticks, each once per 100.
        // Id 7 is checked at game times 93, 193, 293 and so on.
        if ((level.getGameTime() + villager.getId()) % CHECK_TICKS != 0 || villager.isBaby()) {
            return;
        }

        // A remembered bell decides where they belong. One in another dimension or an unloaded
        // chunk is left alone; a remembered bell that is gone is forgotten.
        Optional<GlobalPos> remembered = villager.getBrain().getMemory(MemoryModuleType.MEETING_POINT);
        if (remembered.isPresent()) {
            GlobalPos bell = remembered.get();
            // Returns before the nearest-bell fallback, so a remembered bell out of reach is never
            // replaced.
            if (!bell.dimension().equals(level.dimension()) || !level.isLoaded(bell.pos())) {
                return;
            }
            if (level.getBlockEntity(bell.pos()) instanceof BellBlockEntity) {
                settled(villager, level, bell);
                return;
            }
            // A remembered bell whose block entity is gone is erased, and the nearest bell is
            // looked for instead.
            villager.getBrain().eraseMemory(MemoryModuleType.MEETING_POINT);
        }

        // Otherwise fall back to the nearest bell.
        Optional<BlockPos> nearest = level.getPoiManager()
                .findClosest(type -> type.is(PoiTypes.MEETING), villager.blockPosition(),
                        config.laws.bellSearchRadius, PoiManager.Occupancy.ANY);
        // A meeting point can outlast its bell, so the block entity is checked too.
        if (nearest.isPresent() && level.getBlockEntity(nearest.get()) instanceof BellBlockEntity) {
            GlobalPos bell = GlobalPos.of(level.dimension(), nearest.get());
            // Remembered so that later checks take the remembered-bell path.
            villager.getBrain().setMemory(MemoryModuleType.MEETING_POINT, bell);
            settled(villager, level, bell);
        }
    }

    /** Files the move: adopted unasked the first time, asked thereafter. */
    private static void settled(Villager villager, ServerLevel level, GlobalPos bell) {
        GlobalPos former = FORMER_BELL.get(villager);
        // The first time there is no former bell, so this never matches and the bell is recorded.
        if (bell.equals(former)) {
            return;
        }
        // When trust or the union refuses to carry over, the former bell stays theirs.
        if (former != null && !VillageTrust.carry(level, former, bell.pos())
                || former != null && !Union.carry(level, former, bell.pos())) {
            // Both checks apply only with a former bell. Union.carry is asked only after trust has
            // agreed.
            return;
        }
        FORMER_BELL.set(villager, bell);
    }
}
