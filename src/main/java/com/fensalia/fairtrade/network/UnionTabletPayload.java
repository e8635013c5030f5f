package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.union.TabletWords;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A union bell's tablet view: the village name, whether the numbers are
 * exact, the count history (newest kept), the limits ({@code limits} starts
 * with the murmur and rally reaches), the causes, the notes and the residents.
 */
public record UnionTabletPayload(
		BlockPos bell,
		Component village,
		boolean exact,
		List<Integer> history,
		List<Integer> limits,
		List<Integer> causes,
		List<Component> notes,
		List<Resident> villagers
) implements CustomPacketPayload {
	public static final Type<UnionTabletPayload> TYPE =
			new Type<>(FairTrade.id("union_tablet"));

	/** Most notes and residents sent. */
	public static final int MAX_LINES = 64;

	/** Most entries sent per number list. */
	private static final int MAX_NUMBERS = 16;

	/**
	 * Field order here is the wire order and must match on both ends.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, UnionTabletPayload> CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, UnionTabletPayload::bell,
			ComponentSerialization.TRUSTED_STREAM_CODEC, UnionTabletPayload::village,
			ByteBufCodecs.BOOL, UnionTabletPayload::exact,
			ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_NUMBERS)), UnionTabletPayload::history,
			ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_NUMBERS)), UnionTabletPayload::limits,
			ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_NUMBERS)), UnionTabletPayload::causes,
			ComponentSerialization.TRUSTED_STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LINES)), UnionTabletPayload::notes,
			Resident.CODEC.apply(ByteBufCodecs.list(MAX_LINES)), UnionTabletPayload::villagers,
			UnionTabletPayload::new
	);

	public UnionTabletPayload {
		// History keeps the newest MAX_NUMBERS counts by dropping the oldest from the front,
		// unlike the other lists, which keep their head.
		history = List.copyOf(history.size() > MAX_NUMBERS ? history.subList(history.size() - MAX_NUMBERS, history.size()) : history);
		// Limits keep their head so the murmur and rally reaches at the front survive trimming.
		limits = List.copyOf(limits.size() > MAX_NUMBERS ? limits.subList(0, MAX_NUMBERS) : limits);
		causes = List.copyOf(causes.size() > MAX_NUMBERS ? causes.subList(0, MAX_NUMBERS) : causes);
		// Each trim must stay within the matching list cap in CODEC, since encoding a longer list
		// fails.
		notes = List.copyOf(notes.size() > MAX_LINES ? notes.subList(0, MAX_LINES) : notes);
		villagers = List.copyOf(villagers.size() > MAX_LINES ? villagers.subList(0, MAX_LINES) : villagers);
	}

	/** The murmur reach, 1 if none is given. */
	public int murmur() {
		return limits.isEmpty() ? 1 : limits.getFirst();
	}

	/** The rally reach, falling back to the murmur reach (at least 1). */
	public int rally() {
		return limits.size() < 2 ? Math.max(1, murmur()) : limits.get(1);
	}

	/**
	 * One resident line. Flags pack the state bits below plus the
	 * {@link TabletWords.Tiredness} ordinal from {@code TIREDNESS_SHIFT} up.
	 */
	public record Resident(
			Component who,
			int fatigue,
			int flags,
			String profession
	) {
		public static final int BABY = 1;
		public static final int LOCKED_UP = 1 << 1;
		public static final int IN_BOAT = 1 << 2;
		public static final int SICK = 1 << 3;
		public static final int TIREDNESS_SHIFT = 4;

		public static final StreamCodec<RegistryFriendlyByteBuf, Resident> CODEC = StreamCodec.composite(
				ComponentSerialization.TRUSTED_STREAM_CODEC, Resident::who,
				ByteBufCodecs.VAR_INT, Resident::fatigue,
				ByteBufCodecs.VAR_INT, Resident::flags,
				ByteBufCodecs.STRING_UTF8, Resident::profession,
				Resident::new
		);

		public static Resident of(
				Component who,
				String profession,
				int fatigue,
				TabletWords.Tiredness tiredness,
				boolean baby,
				boolean lockedUp,
				boolean inBoat,
				boolean sick
		) {
			// Bits 0 to 3 hold the state flags, and the tiredness ordinal sits from bit 4 up; for
			// example, a sick baby with tiredness ordinal 2 packs to 1 | 8 | (2 << 4) = 41.
			int flags = (baby ? BABY : 0)
					| (lockedUp ? LOCKED_UP : 0)
					| (inBoat ? IN_BOAT : 0)
					| (sick ? SICK : 0)
					| (tiredness.ordinal() << TIREDNESS_SHIFT);
			return new Resident(who, fatigue, flags, profession);
		}

		public boolean is(int flag) {
			return (flags & flag) != 0;
		}

		public boolean tires() {
			// A negative fatigue marks a resident that does not tire.
			return fatigue >= 0;
		}

		public TabletWords.Tiredness tiredness() {
			TabletWords.Tiredness[] values = TabletWords.Tiredness.values();
			// The unsigned shift drops the four flag bits, so 41 >>> 4 = 2; an ordinal past the
			// enum falls back to FRESH.
			int ordinal = flags >>> TIREDNESS_SHIFT;
			return ordinal >= 0 && ordinal < values.length ? values[ordinal] : TabletWords.Tiredness.FRESH;
		}
	}

	@Override
	public Type<UnionTabletPayload> type() {
		return TYPE;
	}
}
