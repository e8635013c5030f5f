package com.fensalia.fairtrade.calendar;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.CalendarBlock;
import com.fensalia.fairtrade.core.DataFormat;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.network.CalendarMarkPayload;
import com.fensalia.fairtrade.network.CalendarPayload;
import com.fensalia.fairtrade.network.PlayerCooldown;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * {@link CalendarBlock}'s server side: open the calendar for one player (or show the date in the
 * overlay bar when the client cannot receive it) and take the player's marks, storing them on the
 * bell nearest the calendar.
 */
public final class Calendars {
	/**
	 * Marks are attached to the bell's block entity, not to the calendar block.
	 */
	private static final Attachment<Marks> MARKS = Platform.INSTANCE.attachment(FairTrade.id("calendar_marks"), Marks.CODEC);

	/** The reach a calendar is marked from, in blocks. */
    private static final double REACH = 8.0;

	/**
	 * Mark requests arriving while this cooldown is busy are dropped.
	 */
	private static final PlayerCooldown MARKED = new PlayerCooldown(4);

    /** Marks a village calendar keeps at most; the oldest days fall away. */
    private static final int MAX_MARKS = 64;

    /** Days behind "today" a mark may still name. */
    private static final int KEEP_DAYS_BACK = 31;

    /** Days ahead of "today" a mark may name. */
    private static final int MARK_DAYS_AHEAD = 400;

	private Calendars() {
	}

	public static void init() {
	}

	/** Open the calendar for the player. */
	public static void open(ServerPlayer player, BlockPos calendar) {
		var config = ConfigManager.get();
		if (!config.enabled || !config.calendar.enabled) return;
		var level = player.level();
		long today = Days.today(level);
		// Clients that cannot receive the calendar payload get only today's date in the overlay
		// bar.
		if (!Platform.INSTANCE.canSend(player, CalendarPayload.TYPE)) {
			player.sendOverlayMessage(VillageNews.date(config.calendar.math().date(today)));
			return;
		}
		BlockPos bell = bell(level, calendar);
		// With no bell there are no village laws, so the payload reports no village calendar and
		// no marks.
		var laws = bell != null ? Laws.villageLaws(level, bell) : null;
		Platform.INSTANCE.send(player, new CalendarPayload(
			calendar, today,
			laws != null && laws.calendar(),
			bell != null,
			CalendarPayload.settings(config.calendar.math()),
			bell != null ? marks(level, bell, today) : List.of()));
		// A null player sends the page-turn sound to everyone nearby, the opener included.
		level.playSound(null, calendar, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8F, 1.2F);
	}

	/** Toggle a marked day on the calendar of the bell nearest the calendar block. */
	public static void mark(ServerPlayer player, CalendarMarkPayload payload) {
		if (MARKED.busy(player)) return;
		var level = player.level();
		BlockPos calendar = payload.calendar();
		var config = ConfigManager.get();
		if (!config.enabled || !config.calendar.enabled) return;
		// Squared distances avoid a square root: 8 blocks compares against 64.
		if (player.distanceToSqr(Vec3.atCenterOf(calendar)) > REACH * REACH) return;
		// The payload names the position, so the block there must still be a calendar.
		if (!(level.getBlockState(calendar).getBlock() instanceof CalendarBlock)) return;

		BlockPos bell = bell(level, calendar);
		long today = Days.today(level);
		// Without a bell block entity there is nowhere to store marks, so the request is ignored.
		if (bell == null || !(level.getBlockEntity(bell) instanceof BellBlockEntity entity)) return;
		// Only days within the range the calendar keeps.
		if (payload.day() < today - KEEP_DAYS_BACK || payload.day() > today + MARK_DAYS_AHEAD) return;

		// marks() has already dropped days older than 31 days, so old marks are pruned on every
		// write. The TreeSet keeps days ascending, so pollFirst removes the oldest.
		TreeSet<Long> days = new TreeSet<>(marks(level, bell, today));
		// remove() returns true when the day was already marked, which unmarks it. Otherwise it is
		// added, and the set is trimmed only after an add.
		if (!days.remove(payload.day())) {
			days.add(payload.day());
			while (days.size() > MAX_MARKS) days.pollFirst();
		}
		// An empty set clears the attachment instead of storing an empty list.
		MARKS.set(entity, days.isEmpty() ? null : new Marks(List.copyOf(days)));
		entity.setChanged();
		FairTrade.debug("{} marked day {} on the calendar at {} (bell {})",
			player.getScoreboardName(), payload.day(), calendar, bell);
		// Send the updated calendar back to the player.
		open(player, calendar);
	}

	/** The marks the calendar still holds, with days too far in the past dropped. */
	private static List<Long> marks(ServerLevel level, BlockPos bell, long today) {
		Marks marks = level.getBlockEntity(bell) instanceof BellBlockEntity entity ? MARKS.get(entity) : null;
		// Only the lower bound is filtered here: with today at 100, days from 69 on are kept.
		return marks == null ? List.of() : marks.days().stream().filter(day -> day >= today - KEEP_DAYS_BACK).toList();
	}

	private static @Nullable BlockPos bell(ServerLevel level, BlockPos calendar) {
		return Markets.nearestBell(level, calendar, ConfigManager.get().marketBoard.bellRadius);
	}

	/** The days marked on a village calendar, stored on the bell. */
	public record Marks(List<Long> days) {
		/**
		 * The format field is read but not passed to the record.
		 */
		public static final Codec<Marks> CODEC = RecordCodecBuilder.create(i -> i.group(
			DataFormat.field(),
			Codec.LONG.listOf().fieldOf("days").forGetter(Marks::days)
		).apply(i, (format, days) -> new Marks(days)));

		public Marks {
			// The copy keeps the record's list unmodifiable, and List.copyOf rejects null
			// elements.
			days = List.copyOf(days);
		}
	}
}
