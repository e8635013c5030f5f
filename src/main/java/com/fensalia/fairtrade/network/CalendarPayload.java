/*
 * Server-to-client snapshot for the calendar screen: the block position, today's absolute day, two
 * flags, the village calendar settings flattened into integers, and the marked days. On the
 * sending side, settings(VillageCalendar) packs a calendar into a five-integer list. On the
 * receiving side, math() rebuilds a VillageCalendar from that list, so both methods must keep the
 * same index order.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.VillageCalendar;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 服务端 → 客户端：日历界面要画的数据。
 *
 * <p>{@code calendar} 是日历方块座标，{@code today} 是当前绝对日数，
 * {@code settings} 是村历设定（最多 8 个整数），{@code marks} 是已标记的绝对日数（最多 256 个）。
 */
public record CalendarPayload(BlockPos calendar,
                              long today,
                              boolean village,
                              boolean bell,
                              List<Integer> settings,
                              List<Long> marks)
        implements CustomPacketPayload {

    public static final Type<CalendarPayload> TYPE =
            new Type<>(FairTrade.id("calendar"));

    /**
     * The list caps limit how many entries decoding will accept, 8 settings and 256 marks.
     * settings() fills only 5 of the 8 slots.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CalendarPayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, CalendarPayload::calendar,
                    ByteBufCodecs.VAR_LONG, CalendarPayload::today,
                    ByteBufCodecs.BOOL, CalendarPayload::village,
                    ByteBufCodecs.BOOL, CalendarPayload::bell,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(8)), CalendarPayload::settings,
                    ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list(256)), CalendarPayload::marks,
                    CalendarPayload::new);

    /** 把村历设定拆成整数列表（五个值）。 */
    public static List<Integer> settings(VillageCalendar calendar) {
        return List.of(
                calendar.daysPerWeek(),
                calendar.daysPerMonth(),
                calendar.monthsPerYear(),
                calendar.marketEvery(),
                calendar.dayOffEvery());
    }

    /** 解回村历设定；不足五个值时退回默认设定。 */
    public VillageCalendar math() {
        List<Integer> s = settings;
        // A list with fewer than five values, such as an empty one, gives 7 days per week, 30 days
        // per month, 12 months, and zero for the last two settings. Any values past index 4 are
        // ignored.
        if (s.size() < 5) {
            return new VillageCalendar(7, 30, 12, 0, 0);
        }
        return new VillageCalendar(s.get(0), s.get(1), s.get(2), s.get(3), s.get(4));
    }

    @Override
    public Type<CalendarPayload> type() {
        return TYPE;
    }
}
