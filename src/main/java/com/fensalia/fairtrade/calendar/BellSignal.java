package com.fensalia.fairtrade.calendar;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.BellPhase;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The bell as a redstone clock. A bell's comparator output is its village's {@link BellPhase}, so
 * redstone near the bell can follow the village's day.
 *
 * <p>The phase is checked once a second per bell, and the redstone around the bell is updated only
 * when the phase changes.
 */
public final class BellSignal {
	/** The phase is re-read this often, in ticks. */
	private static final int CHECK_TICKS = 20;

	/** The last tier told to the neighbours of each bell. */
	private static final Map<GlobalPos, Integer> TOLD = new HashMap<>();

	private BellSignal() {
	}

	/**
	 * The master switch and the bell-signal switch must both be on.
	 */
	public static boolean enabled() {
		return ConfigManager.get().enabled && ConfigManager.get().calendar.bellSignal;
	}

	/** The tier this bell is giving off now (0 with the signal off). */
	public static int phase(Level level, BlockPos bell) {
		// Client levels always give 0, so only the server reports a tier.
		if (!enabled() || !(level instanceof ServerLevel server)) return 0;
		// With laws off, or no village at this bell, the vanilla schedule is used and the day type
		// is asked with a null village.
		VillageLaws village = ConfigManager.get().laws.enabled ? Laws.villageLaws(server, bell) : null;
		WorkSchedule schedule = village != null ? village.schedule() : WorkSchedule.VANILLA;
		return BellPhase.signal(schedule.slotAt(server.getOverworldClockTime()), Laws.dayType(server, village));
	}

	/** Prompt the redstone around a bell only when its tier has just changed. */
	public static void tick(Level level, BlockPos pos, BlockState state) {
		// Adding the position spreads the bells over the 20 ticks, so they do not all check on the
		// same tick.
		if ((level.getGameTime() + pos.asLong()) % CHECK_TICKS != 0 || !enabled()) return;
		int now = phase(level, pos);
		// The key copies the position, so a mutable position passed in cannot shift the stored
		// entry; put hands back the previous tier.
		var told = TOLD.put(GlobalPos.of(level.dimension(), pos.immutable()), now);
		// A bell seen for the first time, or after clear(), always prompts its neighbours once.
		if (told == null || told != now) {
			level.updateNeighbourForOutputSignal(pos, state.getBlock());
		}
	}

	/** Forget what was told, so every bell prompts its neighbours again. */
	public static void clear() {
		TOLD.clear();
	}
}
