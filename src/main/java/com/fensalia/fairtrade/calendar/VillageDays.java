package com.fensalia.fairtrade.calendar;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.DataFormat;
import com.fensalia.fairtrade.core.VillageCalendar;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.RallyBehavior;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * What the calendar does to the villagers themselves: once a day, when a market day or a day off
 * begins, the village's bell rings, nearby players are told, and on market days a wandering trader
 * may come to the bell.
 */
public final class VillageDays {
	/**
	 * Stored on the bell's block entity, so the once-a-day record survives restarts and is shared
	 * by every villager using that bell.
	 */
	private static final Attachment<Announced> ANNOUNCED = Platform.INSTANCE.attachment(FairTrade.id("calendar_day"), Announced.CODEC);

	/** Ticks between each villager's checks. */
	private static final int UPDATE_INTERVAL = 20;

	/** Farther than this from the bell, players are not told. */
	private static final double NEWS_RADIUS = 48;

	/** Distance from the bell at which a wandering trader is placed. */
	private static final int TRADER_RING = 5;

	/** Ticks a wandering trader stays before despawning. */
	private static final int TRADER_STAYS = 12_000;

	private VillageDays() {
	}

	public static void init() {
	}

	/** Checked once a second per villager: announce the day at the villager's bell, once per day. */
	public static void tick(Villager villager, ServerLevel level) {
		// Spread over a second's ticks so the villagers' checks do not line up.
		if ((villager.tickCount + villager.getId()) % UPDATE_INTERVAL != 0) return;
		if (!Laws.appliesTo(villager)) return;
		BlockPos bell = Laws.bellOf(villager, level);
		// Both the village laws and the announcement record live on the bell's block entity.
		if (bell == null || !(level.getBlockEntity(bell) instanceof BellBlockEntity entity)) return;
		VillageLaws laws = Laws.VILLAGE_LAWS.get(entity);
		VillageCalendar.DayType type = Laws.dayType(level, laws);

		// Only on a market day or day off, during what would be working hours.
		if (laws == null || type == VillageCalendar.DayType.WORK
				|| laws.schedule().slotAt(level.getOverworldClockTime()) != WorkSchedule.Slot.WORK) return;

		long today = Days.today(level);
		Announced last = ANNOUNCED.get(entity);
		// Compared with the mod's own day count, so each bell announces at most once per day. The
		// first villager to check does it.
		if (last != null && last.day() == today) return;

		// The record is written before announcing, and setChanged makes sure it is saved.
		ANNOUNCED.set(entity, new Announced(today));
		entity.setChanged();
		announce(level, bell, type);
	}

	private static void announce(ServerLevel level, BlockPos bell, VillageCalendar.DayType type) {
		boolean market = type == VillageCalendar.DayType.MARKET;
		// Volume 2. Pitch 1 on market days and 0.8 on days off, so the two sound different.
		level.playSound(null, bell, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 2, market ? 1 : 0.8F);
		Vec3 center = Vec3.atCenterOf(bell);
		for (ServerPlayer player : level.players()) {
			// Only players in this level, within 48 blocks of the bell's centre, are told.
			if (player.position().closerThan(center, NEWS_RADIUS)) {
				player.sendOverlayMessage(ServerText.tr(market
						? "fairtrade.calendar.market_morning" : "fairtrade.calendar.day_off_morning")
					.withStyle(market ? ChatFormatting.GOLD : ChatFormatting.BLUE));
			}
		}

		FairTradeConfig.Calendar config = ConfigManager.get().calendar;
		// Wandering traders only come on market days.
		if (market && level.getGameRules().get(GameRules.SPAWN_WANDERING_TRADERS)
				&& level.getRandom().nextDouble() < config.wanderingTraderChance) {
			WanderingTrader trader = wanderingTrader(level, bell);
			FairTrade.debug("A market day at the bell at {}: {}", bell,
				trader != null ? "a wandering trader came" : "no wandering trader");
		}
	}

	/**
	 * Spawn a wandering trader on a ring around the bell and have it wander towards the bell. Returns
	 * {@code null} when the trader could not be created or no place near the bell was found.
	 */
	public static @Nullable WanderingTrader wanderingTrader(ServerLevel level, BlockPos bell) {
		WanderingTrader trader = EntityTypes.WANDERING_TRADER.create(level, EntitySpawnReason.EVENT);
		// create may return null, and the caller then logs that no trader came.
		if (trader == null) return null;

		BlockPos place = RallyBehavior.placeNear(trader, bell, TRADER_RING,
			level.getRandom().nextDouble() * Math.PI * 2, 2);
		// placeNear gives back the bell itself when it finds no place, and then no trader is
		// spawned.
		if (place.equals(bell)) return null;

		// Centred on the block horizontally, standing at the block's Y.
		trader.snapTo(place.getX() + 0.5, place.getY(), place.getZ() + 0.5);
		// 12,000 ticks is ten minutes at 20 ticks a second.
		trader.setDespawnDelay(TRADER_STAYS);
		trader.setWanderTarget(bell);
		level.addFreshEntity(trader);
		return trader;
	}

	/** The day on the village's calendar the last announcement was made on. */
	public record Announced(long day) {
		public static final Codec<Announced> CODEC = RecordCodecBuilder.create(i -> i.group(
			DataFormat.field(),
			Codec.LONG.fieldOf("day").forGetter(Announced::day)
		).apply(i, (format, day) -> new Announced(day)));
	}
}
