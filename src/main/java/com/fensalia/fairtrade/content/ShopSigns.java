package com.fensalia.fairtrade.content;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.StateResolver;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.trader.TraderInspector;
import com.fensalia.fairtrade.trader.Workstations;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared shop-sign link logic: the sign's state (open / stand tier / day) is computed from the
 * nearest claimed workstation and the owning villager's inspection.
 */
public final class ShopSigns {
	/** Search radius for a sign's linked workstation. */
	public static final int LINK_RADIUS = 3;

	private ShopSigns() {
	}

	/** Current state for a sign at {@code pos}, linking to the nearest claimed workstation. */
	public static BlockState refresh(BlockState state, ServerLevel level, BlockPos pos) {
		// Timed in a finally block, so exceptions are still profiled.
		long started = ModProfiler.start();
		try {
			return compute(state, level, pos);
		} finally {
			ModProfiler.stop(ModProfiler.Section.SHOP_SIGNS, started);
		}
	}

	/** Actual implementation behind the profiled {@link #refresh} entry point. */
	private static BlockState compute(BlockState state, ServerLevel level, BlockPos pos) {
		FairTradeConfig config = ConfigManager.get();
		// A disabled mod or feature shows the sign closed with tier 0.
		if (!config.enabled || !config.features.shopSign) {
			return closed(state, 0);
		}
		Optional<BlockPos> anchor = linkedWorkstation(level, pos);
		if (anchor.isEmpty()) {
			return closed(state, 0);
		}
		// A workstation can be occupied while no owner is found. That case also reads as closed.
		Villager owner = Workstations.findOwner(level, anchor.get());
		if (owner == null) {
			return closed(state, 0);
		}
		TraderInspector.Inspection inspection = TraderInspector.inspect(owner, level, config, false);
		// A trader with no shop has tier 0, though the sign may still be open if the resolved
		// state is at-shop.
		int tier = inspection.shop() != null ? inspection.shop().tier() : 0;
		boolean open = StateResolver.resolve(inspection.facts(), config.pricingSettings()).atShop();
		// The day of the owner's village; lunch falls only on a work day, so it shows instead.
		ShopSignDay day = Laws.onBreak(owner, level) ? ShopSignDay.LUNCH
				: switch (Laws.dayType(level, Laws.governing(owner, level).village())) {
					case WORK -> ShopSignDay.WORK;
					case MARKET -> ShopSignDay.MARKET;
					case DAY_OFF -> ShopSignDay.DAY_OFF;
				};
		return state
				.setValue(ShopSignBlock.OPEN, open)
				.setValue(ShopSignBlock.TIER, tier)
				.setValue(ShopSignBlock.DAY, day);
	}

	/** Nearest claimed workstation within {@link #LINK_RADIUS}, or empty. */
	public static Optional<BlockPos> linkedWorkstation(ServerLevel level, BlockPos sign) {
		// Only occupied job sites within the radius count. The nearest one by squared distance
		// wins, and ties fall to stream order.
		return level.getPoiManager()
				.getInRange(
						type -> type.is(PoiTypeTags.ACQUIRABLE_JOB_SITE),
						sign,
						LINK_RADIUS,
						PoiManager.Occupancy.IS_OCCUPIED
				)
				.map(PoiRecord::getPos)
				.min(Comparator.comparingDouble(pos -> pos.distSqr(sign)));
	}

	private static BlockState closed(BlockState state, int tier) {
		return state.setValue(ShopSignBlock.OPEN, false).setValue(ShopSignBlock.TIER, tier)
				.setValue(ShopSignBlock.DAY, ShopSignDay.WORK);
	}
}
