package com.fensalia.fairtrade.market;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The village's shared stock book. Lives on the village's bell — one book for the whole village,
 * not memories scattered across its traders.
 */
public record VillageMarket(long day, int villagers, Map<Identifier, VillageMarket.Good> goods, List<Identifier> needs, long emeraldsPaid) {
    /**
     * Upper bound on goods per book, enforced by trim each morning and by the add-on-open check.
     */
    public static final int MAX_GOODS = 64;
    public static final Codec<VillageMarket> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        DataFormat.field(),
        Codec.LONG.fieldOf("day").forGetter(VillageMarket::day),
        Codec.INT.optionalFieldOf("villagers", 0).forGetter(VillageMarket::villagers),
        Codec.unboundedMap(Identifier.CODEC, Good.CODEC).optionalFieldOf("goods", Map.of()).forGetter(VillageMarket::goods),
        Identifier.CODEC.listOf().optionalFieldOf("needs", List.of()).forGetter(VillageMarket::needs),
        Codec.LONG.optionalFieldOf("emeralds_paid", 0L).forGetter(VillageMarket::emeraldsPaid)
    ).apply(instance, (format, day, villagers, goods, needs, emeraldsPaid) ->
        new VillageMarket(day, villagers, goods, needs, emeraldsPaid)));

    public VillageMarket {
        // Immutable copies keep the stored book unchanged when callers edit the maps they passed
        // in; each change builds a new record.
        goods = Map.copyOf(goods);
        needs = List.copyOf(needs);
    }

    public boolean needs(Identifier item) {
        return needs.contains(item);
    }

    /** {@code unit} is the smallest per-trade amount the village's traders ask for this good. */
    public record Good(int stock, int unit) {
        public static final Codec<Good> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("stock").forGetter(Good::stock),
            Codec.INT.fieldOf("unit").forGetter(Good::unit)
        ).apply(instance, Good::new));
    }
}
