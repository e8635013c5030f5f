/*
 * Carries the village part of the ledger payload from server to client. LedgerCatalog.village
 * fills it, and EMPTY stands for a player with nothing known around them. "No owner" is sent as an
 * empty string rather than an absent value, while the bell, schedule and market use optionals.
 */
package com.fensalia.fairtrade.ledger;

import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.market.MarketListing;
import com.fensalia.fairtrade.market.MarketView;
import com.fensalia.fairtrade.network.LawsScreenPayload;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Snapshot of the village around a player: the nearest bell, its laws (owner, council,
 * work schedule), the market view, the union report and the nearby villagers.
 */
public record VillageInfo(
    Optional<BlockPos> bell,
    String owner,
    List<String> council,
    Optional<WorkSchedule> laws,
    Optional<MarketView> market,
    List<Component> union,
    List<Villager> villagers
) {

  /** One villager: market listing, mood ordinal, leisure days and inspect report. */
  public record Villager(MarketListing listing, int mood, int bored, List<Component> report) {
    /**
     * mood is an enum ordinal sent as a var int, so the client must map it back using the same
     * enum order. bored carries the leisure day count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Villager> STREAM_CODEC = StreamCodec.composite(
        MarketListing.STREAM_CODEC, Villager::listing,
        ByteBufCodecs.VAR_INT, Villager::mood,
        ByteBufCodecs.VAR_INT, Villager::bored,
        ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), Villager::report,
        Villager::new);
  }

  /**
   * The schedule uses the codec shared with LawsScreenPayload, so the two payloads encode it the
   * same way. The reader must follow this field order exactly.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, VillageInfo> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.optional(BlockPos.STREAM_CODEC), VillageInfo::bell,
      ByteBufCodecs.STRING_UTF8, VillageInfo::owner,
      ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), VillageInfo::council,
      ByteBufCodecs.optional(LawsScreenPayload.SCHEDULE_CODEC), VillageInfo::laws,
      ByteBufCodecs.optional(MarketView.STREAM_CODEC), VillageInfo::market,
      ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), VillageInfo::union,
      Villager.STREAM_CODEC.apply(ByteBufCodecs.list()), VillageInfo::villagers,
      VillageInfo::new);

  /**
   * Every optional empty, every list empty, and the owner an empty string.
   */
  public static final VillageInfo EMPTY = new VillageInfo(Optional.empty(), "", List.of(),
      Optional.empty(), Optional.empty(), List.of(), List.of());
}
