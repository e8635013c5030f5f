package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.union.UnionJournal;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A union's journal as sent to the client: whether the numbers are exact, the
 * current day and tick, the points, the limits and the dated journal lines.
 *
 * <p>{@code limits} starts with the murmur and rally reaches; {@code entries}
 * name {@link UnionJournal.Kind}s by ordinal and keep only the newest lines.
 */
public record UnionJournalPayload(
		boolean exact,
		long today,
		int tick,
		int points,
		List<Integer> limits,
		List<Line> entries
) implements CustomPacketPayload {
	public static final Type<UnionJournalPayload> TYPE =
			new Type<>(FairTrade.id("union_journal"));

	/** Most limits sent. */
	private static final int MAX_NUMBERS = 16;

	/**
	 * Field order here is the wire order; changing it breaks decoding on the other side.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UnionJournalPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL, UnionJournalPayload::exact,
			ByteBufCodecs.VAR_LONG, UnionJournalPayload::today,
			ByteBufCodecs.VAR_INT, UnionJournalPayload::tick,
			ByteBufCodecs.VAR_INT, UnionJournalPayload::points,
			ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_NUMBERS)), UnionJournalPayload::limits,
			Line.CODEC.apply(ByteBufCodecs.list(64)), UnionJournalPayload::entries,
			UnionJournalPayload::new
	);

	public UnionJournalPayload {
		// Keeps the first MAX_NUMBERS limits so the murmur and rally reaches at the front survive;
		// the copy also makes the list immutable, which the encoder relies on staying within the
		// list(MAX_NUMBERS) cap.
		limits = List.copyOf(limits.size() > MAX_NUMBERS ? limits.subList(0, MAX_NUMBERS) : limits);
		// Journal lines keep the newest 64 by dropping from the front; 64 must match the list(64)
		// cap in CODEC, or encoding a longer list fails.
		entries = List.copyOf(entries.size() > 64
				? entries.subList(entries.size() - 64, entries.size())
				: entries);
	}

	/** The murmur reach, 1 if none is given. */
	public int murmur() {
		// An empty limits list still yields a usable reach of 1.
		return limits.isEmpty() ? 1 : limits.getFirst();
	}

	/** The rally reach, falling back to the murmur reach (at least 1). */
	public int rally() {
		// With one limit the rally reach equals the murmur reach, raised to 1 if that is zero or
		// negative; with two or more the second value is returned as sent, without a floor.
		return limits.size() < 2 ? Math.max(1, murmur()) : limits.get(1);
	}

	/** The journal rebuilt from the wire lines; the subject is left empty. */
	public List<UnionJournal.Entry> journal() {
		return entries.stream().map(Line::entry).toList();
	}

	/** One dated journal line, with its text already rendered. */
	public record Line(long day, int tick, int kind, int count, int delta, int after, Component text) {
		public static final StreamCodec<RegistryFriendlyByteBuf, Line> CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_LONG, Line::day,
				ByteBufCodecs.VAR_INT, Line::tick,
				ByteBufCodecs.VAR_INT, Line::kind,
				ByteBufCodecs.VAR_INT, Line::count,
				ByteBufCodecs.VAR_INT, Line::delta,
				ByteBufCodecs.VAR_INT, Line::after,
				ComponentSerialization.TRUSTED_STREAM_CODEC, Line::text,
				Line::new
		);

		public static Line of(UnionJournal.Entry entry, Component text) {
			return new Line(entry.day(), entry.tick(), entry.kind().ordinal(),
					entry.count(), entry.delta(), entry.after(), text);
		}

		/** Kinds travel as ordinals; unknown ones read as DECAY. */
		public UnionJournal.Kind journalKind() {
			UnionJournal.Kind[] kinds = UnionJournal.Kind.values();
			// Out-of-range kinds read as DECAY rather than failing the whole journal.
			return kind >= 0 && kind < kinds.length ? kinds[kind] : UnionJournal.Kind.DECAY;
		}

		public UnionJournal.Entry entry() {
			// The subject is not sent over the wire, so rebuilt entries carry an empty one.
			return new UnionJournal.Entry(day, tick, journalKind(), "", count, delta, after);
		}
	}

	@Override
	public Type<UnionJournalPayload> type() {
		return TYPE;
	}
}
