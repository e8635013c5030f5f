package com.fensalia.fairtrade.calendar;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.VillageCalendar;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * The village's calendar as text lines.
 */
public final class VillageNews {
	private static final int NAMED_WEEKDAYS = 7;
	private static final int NAMED_MONTHS = 12;

	private VillageNews() {
	}

	/**
	 * The village's calendar page: today's date, the day on the village's own calendar (when it has
	 * one), and the news line, if any. Empty with the calendar disabled; the bell is optional.
	 */
	public static List<Component> ledger(ServerLevel level, @Nullable BlockPos bell) {
		List<Component> lines = new ArrayList<>();
		// Returns an empty list, never null, with the calendar off, even though the date needs no
		// bell.
		if (!ConfigManager.get().calendar.enabled) return lines;

		long today = Days.today(level);
		// The date line is always first, with or without a bell.
		lines.add(date(ConfigManager.get().calendar.math().date(today)));

		VillageLaws laws = bell != null ? Laws.villageLaws(level, bell) : null;
		if (laws != null && laws.calendar()) {
			lines.add(ServerText.tr("fairtrade.calendar.today",
				ServerText.tr("fairtrade.calendar.day_type." + Laws.dayType(level, laws).key())));
		}
		Component news = line(level, bell);
		if (news != null) lines.add(news);

		return lines;
	}

	/** A date as a line: weekday, month, day, year — weekday and month named in the lang file. */
	public static Component date(VillageCalendar.Date date) {
		// Only weekdays up to 7 and months up to 12 have their own lang keys; larger numbers use
		// the "other" key with the number filled in.
		Component weekday = date.weekday() <= NAMED_WEEKDAYS
			? ServerText.tr("fairtrade.calendar.weekday." + date.weekday())
			: ServerText.tr("fairtrade.calendar.weekday.other", date.weekday());
		Component month = date.month() <= NAMED_MONTHS
			? ServerText.tr("fairtrade.calendar.month." + date.month())
			: ServerText.tr("fairtrade.calendar.month.other", date.month());
		return ServerText.tr("fairtrade.calendar.date", weekday, month, date.dayOfMonth(), date.year());
	}

	/** The news line for the village at this bell, or {@code null} when there is none. */
	public static @Nullable Component line(ServerLevel level, @Nullable BlockPos bell) {
		VillageLaws laws = bell != null ? Laws.villageLaws(level, bell) : null;
		// Checks the calendar switch itself, since this is public and can be called outside
		// ledger().
		if (laws == null || !ConfigManager.get().calendar.enabled) return null;

		if (laws.calendar()) {
			long today = Days.today(level);
			VillageCalendar calendar = ConfigManager.get().calendar.math();
			VillageCalendar.DayType now = calendar.type(today);
			// Today's special day first, otherwise tomorrow's.
			if (now != VillageCalendar.DayType.WORK) return ServerText.tr("fairtrade.calendar.news.today_" + now.key());
			// Tomorrow is looked at only when today is a work day, so a market day does not also
			// announce tomorrow's day off.
			VillageCalendar.DayType tomorrow = calendar.type(today + 1);
			if (tomorrow != VillageCalendar.DayType.WORK) return ServerText.tr("fairtrade.calendar.news.tomorrow_" + tomorrow.key());
		}

		// The night-shift line shows only when the calendar gave no news, or the village keeps no
		// calendar.
		if (laws.schedule().worksAtNight()) {
			return ServerText.tr("fairtrade.calendar.news.night_shift",
				String.format(Locale.ROOT, "%02d:00", laws.schedule().workEnd()));
		}
		return null;
	}
}
