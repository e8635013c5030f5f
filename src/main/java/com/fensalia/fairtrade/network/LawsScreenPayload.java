/*
 * Server-to-client packet that opens the rules screen, either for a bell (negative entity id) or
 * for one villager. It bundles the screen's own schedule and the village's schedule, a numeric law
 * source, the viewer's council rights, a fatigue reading and the fatigue model's rates and
 * thresholds. Nested codecs for each part are composed into one CODEC, and small accessors turn
 * raw integers back into enums with fallback defaults.
 */
package com.fensalia.fairtrade.network;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.laws.Laws;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 服务端发给客户端：为号钟（entityId 为负）或某个村民打开规矩界面。
 */
public record LawsScreenPayload(
        BlockPos bell,
        int entityId,
        Component title,
        WorkSchedule schedule,
        WorkSchedule villageSchedule,
        int source,
        Rights rights,
        Fatigue fatigue,
        FatigueMath fatigueMath
) implements CustomPacketPayload {

    public static final Type<LawsScreenPayload> TYPE = new Type<>(FairTrade.id("laws_screen"));

    /** 议会的主人、成员名单，以及打开界面的玩家的权限位。 */
    public record Rights(String owner, List<String> council, boolean canEdit, boolean canManage, boolean solo) {
        /**
         * The list codec caps council names at 64 entries. The three permission flags follow as
         * booleans in the order canEdit, canManage, solo.
         */
        public static final StreamCodec<ByteBuf, Rights> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Rights::owner,
                        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(64)), Rights::council,
                        ByteBufCodecs.BOOL, Rights::canEdit,
                        ByteBufCodecs.BOOL, Rights::canManage,
                        ByteBufCodecs.BOOL, Rights::solo,
                        Rights::new);
    }

    /**
     * Writes four var-ints in the order wake-up, work start, work end, bedtime, which must match
     * WorkSchedule's constructor order.
     */
    public static final StreamCodec<ByteBuf, WorkSchedule> SCHEDULE_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, WorkSchedule::wakeUp,
                    ByteBufCodecs.VAR_INT, WorkSchedule::workStart,
                    ByteBufCodecs.VAR_INT, WorkSchedule::workEnd,
                    ByteBufCodecs.VAR_INT, WorkSchedule::bedtime,
                    WorkSchedule::new);

    /** 这一位村民的疲惫度：当前读数、档位、生病的小时数、是否有教士。 */
    public record Fatigue(int value, int level, int sickHours, boolean cleric) {
        /**
         * A value of -1 marks a missing reading, and its level 0 maps to the first Level constant.
         */
        public static final Fatigue NONE = new Fatigue(-1, 0, 0, false);

        public static final StreamCodec<ByteBuf, Fatigue> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Fatigue::value,
                        ByteBufCodecs.VAR_INT, Fatigue::level,
                        ByteBufCodecs.VAR_INT, Fatigue::sickHours,
                        ByteBufCodecs.BOOL, Fatigue::cleric,
                        Fatigue::new);

        /**
         * Maps the raw level index to the enum and falls back to RESTED when the index is out of
         * range. For example, -1, or any index past the last constant, yields RESTED.
         */
        public FatigueMath.Level fatigueLevel() {
            FatigueMath.Level[] all = FatigueMath.Level.values();
            return level >= 0 && level < all.length ? all[level] : FatigueMath.Level.RESTED;
        }
    }

    /**
     * Seven doubles of 8 bytes each, in constructor order: the four rates, then the tired,
     * exhausted and recovered thresholds.
     */
    public static final StreamCodec<ByteBuf, FatigueMath> FATIGUE_MATH_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, FatigueMath::workRate,
                    ByteBufCodecs.DOUBLE, FatigueMath::awakeRate,
                    ByteBufCodecs.DOUBLE, FatigueMath::restRate,
                    ByteBufCodecs.DOUBLE, FatigueMath::sleepRate,
                    ByteBufCodecs.DOUBLE, FatigueMath::tiredAt,
                    ByteBufCodecs.DOUBLE, FatigueMath::exhaustedAt,
                    ByteBufCodecs.DOUBLE, FatigueMath::recoveredAt,
                    FatigueMath::new);

    /**
     * Nine fields are written and read in record order, and composite passes them to the
     * constructor by position. Reordering the record's components therefore means reordering these
     * pairs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LawsScreenPayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, LawsScreenPayload::bell,
                    ByteBufCodecs.VAR_INT, LawsScreenPayload::entityId,
                    ComponentSerialization.TRUSTED_STREAM_CODEC, LawsScreenPayload::title,
                    SCHEDULE_CODEC, LawsScreenPayload::schedule,
                    SCHEDULE_CODEC, LawsScreenPayload::villageSchedule,
                    ByteBufCodecs.VAR_INT, LawsScreenPayload::source,
                    Rights.CODEC, LawsScreenPayload::rights,
                    Fatigue.CODEC, LawsScreenPayload::fatigue,
                    FATIGUE_MATH_CODEC, LawsScreenPayload::fatigueMath,
                    LawsScreenPayload::new);

    /**
     * A negative entity id means the screen belongs to the bell position, and any id of 0 or above
     * names a villager.
     */
    public boolean isBell() {
        return entityId < 0;
    }

    /**
     * Converts the raw source index to a Laws.Source and uses DEFAULT for any index outside the
     * enum. Reordering its constants changes what each sent number means.
     */
    public Laws.Source lawSource() {
        Laws.Source[] all = Laws.Source.values();
        return source >= 0 && source < all.length ? all[source] : Laws.Source.DEFAULT;
    }

    @Override
    public Type<LawsScreenPayload> type() {
        return TYPE;
    }
}
