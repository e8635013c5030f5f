package com.fensalia.fairtrade.market;

import com.fensalia.fairtrade.core.MarketMath;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * A read-only market summary for screens: how many villagers it covers, the goods with
 * their demand, and the goods whose price is surging. Computed on the server
 * ({@link Markets#viewAt}).
 */
public record MarketView(int villagers, List<Good> goods, List<Hot> demand) {
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketView> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MarketView::villagers,
            Good.STREAM_CODEC.apply(ByteBufCodecs.list(64)), MarketView::goods,
            Hot.STREAM_CODEC.apply(ByteBufCodecs.list(16)), MarketView::demand,
            MarketView::new);

    /** One good: the item, its day count, market level ordinal, whether it is needed, and a percentage. */
    public record Good(ItemStack item, int days, int level, boolean needed, int percent) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Good> STREAM_CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC, Good::item,
                ByteBufCodecs.VAR_INT, Good::days,
                ByteBufCodecs.VAR_INT, Good::level,
                ByteBufCodecs.BOOL, Good::needed,
                ByteBufCodecs.VAR_INT, Good::percent,
                Good::new);

        /** The line's {@link MarketMath.Level}, decoded from the ordinal the wire carries. */
        public MarketMath.Level marketLevel() {
            MarketMath.Level[] levels = MarketMath.Level.values();
            // An unknown level ordinal decodes to NORMAL.
            return level >= 0 && level < levels.length ? levels[level] : MarketMath.Level.NORMAL;
        }
    }

    /** One surging good: the item, its surge in percent, and the days until it has cooled. */
    public record Hot(ItemStack item, int percent, int days) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Hot> STREAM_CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC, Hot::item,
                ByteBufCodecs.VAR_INT, Hot::percent,
                ByteBufCodecs.VAR_INT, Hot::days,
                Hot::new);
    }

    /** The goods marked as needed. */
    public List<Good> needs() {
        return goods.stream().filter(Good::needed).toList();
    }
}
