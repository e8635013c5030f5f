/*
 * Carries only the position of a bell, naming the union whose journal is asked for. The codec
 * encodes just that one position.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Asks for the journal of the union at this bell. */
public record UnionJournalRequestPayload(BlockPos bell) implements CustomPacketPayload {
	public static final Type<UnionJournalRequestPayload> TYPE =
			new Type<>(FairTrade.id("union_journal_request"));

	/**
	 * No union id travels here, so the receiver has to find the union from the bell's position.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UnionJournalRequestPayload> CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, UnionJournalRequestPayload::bell,
			UnionJournalRequestPayload::new
	);

	@Override
	public Type<UnionJournalRequestPayload> type() {
		return TYPE;
	}
}
