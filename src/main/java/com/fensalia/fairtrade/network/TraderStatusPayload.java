/*
 * Packs a snapshot of an open trade session into seven integers, keyed by the container id of the
 * trade window. `of` reads the session's assessment, multipliers, fatigue and mood. It stores
 * enums as ordinals and passes both multipliers through `PriceMath.percent`. The three enum
 * accessors turn the ordinals back into enum values for the receiver.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.core.TraderState;
import com.fensalia.fairtrade.trader.TradeSession;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The status of an open trade window: the trader's state, the shop's tier,
 * the price and XP readings as percentages, how tired the trader is, and the
 * trader's mood. Enum values travel as ordinals.
 */
public record TraderStatusPayload(
		int containerId,
		int state,
		int tier,
		int pricePercent,
		int xpPercent,
		int fatigue,
		int mood
) implements CustomPacketPayload {
	public static final Type<TraderStatusPayload> TYPE =
			new Type<>(FairTrade.id("trader_status"));

	/**
	 * Fields are written and read in this order as var-ints. A change here has to match on both
	 * sides of the connection.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, TraderStatusPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, TraderStatusPayload::containerId,
			ByteBufCodecs.VAR_INT, TraderStatusPayload::state,
			ByteBufCodecs.VAR_INT, TraderStatusPayload::tier,
			ByteBufCodecs.VAR_INT, TraderStatusPayload::pricePercent,
			ByteBufCodecs.VAR_INT, TraderStatusPayload::xpPercent,
			ByteBufCodecs.VAR_INT, TraderStatusPayload::fatigue,
			ByteBufCodecs.VAR_INT, TraderStatusPayload::mood,
			TraderStatusPayload::new
	);

	/** Built from the open session's own readings. */
	public static TraderStatusPayload of(int containerId, TradeSession session) {
		// Price and XP are read from separate session multipliers. The state and tier both come
		// from the same assessment.
		return new TraderStatusPayload(containerId,
				session.assessment().primary().ordinal(),
				session.assessment().shopTier(),
				PriceMath.percent(session.multiplier()),
				PriceMath.percent(session.xpMultiplier()),
				session.fatigue().ordinal(),
				session.mood().ordinal());
	}

	public FatigueMath.Level fatigueLevel() {
		FatigueMath.Level[] values = FatigueMath.Level.values();
		// Any ordinal outside the enum's range, such as -1 or `values.length`, reads as RESTED
		// instead of throwing an index exception.
		return fatigue >= 0 && fatigue < values.length ? values[fatigue] : FatigueMath.Level.RESTED;
	}

	public LeisureMath.Mood moodLevel() {
		LeisureMath.Mood[] values = LeisureMath.Mood.values();
		// Out-of-range mood numbers fall back to FINE, using the same bounds check as
		// `fatigueLevel`.
		return mood >= 0 && mood < values.length ? values[mood] : LeisureMath.Mood.FINE;
	}

	public TraderState traderState() {
		TraderState[] values = TraderState.values();
		// Out-of-range state numbers read as AT_SHOP.
		return state >= 0 && state < values.length ? values[state] : TraderState.AT_SHOP;
	}

	@Override
	public Type<TraderStatusPayload> type() {
		return TYPE;
	}
}
