package com.fensalia.fairtrade.calendar;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.DayCounter;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * The in-game date as the mod counts it, kept apart from the world clock's own day.
 *
 * <p>Recorded on the overworld: one count for all the dimensions.
 *
 * <p>Seeded from the clock when a world has no stored count yet.
 */
public final class Days {
	/**
	 * Stored on the overworld only, so every dimension reads the same count.
	 */
	private static final Attachment<DayCounter> COUNTER = Platform.INSTANCE.attachment(FairTrade.id("days"), DayCounter.CODEC);

	/** Saved when the day turns, and otherwise at least this often, in ticks. */
	private static final long SAVE_EVERY = 1200;

	private static @Nullable MinecraftServer server;
	private static @Nullable DayCounter counter;
	private static long savedAt;

	private Days() {
	}

	public static void init() {
	}

	/** The current in-game day of the mod's count. */
	public static long today(ServerLevel level) {
		return sync(level.getServer()).day();
	}

	/** How many days the mod's count stands ahead of the clock's. */
	public static long ahead(ServerLevel level) {
		MinecraftServer current = level.getServer();
		return sync(current).day() - LeisureMath.day(current.overworld().getOverworldClockTime());
	}

	/** Keep the count turning whether or not anyone asks. */
	public static void tick(MinecraftServer current) {
		sync(current);
	}

	/** Forget the loaded world's counter. */
	public static void clear() {
		// The next sync reloads from the overworld's attachment.
		server = null;
		counter = null;
	}

	private static DayCounter sync(MinecraftServer current) {
		ServerLevel overworld = current.overworld();
		long clock = overworld.getOverworldClockTime();
		long game = overworld.getGameTime();
		// The cached counter is trusted only for the same server instance. A new world reloads the
		// stored count or starts a fresh one.
		DayCounter before = server == current ? counter : null;
		if (before == null) {
			DayCounter kept = COUNTER.get(overworld);
			before = kept != null ? kept : DayCounter.start(clock, game);
			server = current;
			counter = before;
			savedAt = game;
			// Store a fresh start right away.
			if (kept == null) COUNTER.set(overworld, before);
		}
		// Unchanged clock and game time mean no tick has passed, so repeated calls in one tick
		// return the cache.
		if (before.clock() == clock && before.game() == game) return before;
		// Minutes become ticks at 1,200 a minute: 5 minutes gives 6,000. The long literal keeps
		// the product in long arithmetic.
		DayCounter now = before.at(clock, game, ConfigManager.get().calendar.stuckDayMinutes * 1_200L);
		counter = now;
		// Saves on a day change, after 1,200 ticks, or when game time has gone backwards, so the
		// save timer cannot stall.
		if (now.day() != before.day() || game - savedAt >= SAVE_EVERY || game < savedAt) {
			COUNTER.set(overworld, now);
			savedAt = game;
			if (now.day() != before.day()) {
				FairTrade.debug("Day {} of the mod's count (the world clock's day {})", now.day(), LeisureMath.day(clock));
			}
		}
		return now;
	}
}
