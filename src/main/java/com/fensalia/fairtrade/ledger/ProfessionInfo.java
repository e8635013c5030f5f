/*
 * Network form of one profession entry in the ledger catalog: its id, name, workstation icon,
 * sample trades per villager level, and the shop requirements. Each nested record has its own
 * StreamCodec, and these are composed into the top-level codec, so the wire order is the order of
 * the composite arguments.
 */
package com.fensalia.fairtrade.ledger;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * One villager profession known by the ledger. {@link LevelTrades#level} is 1-5;
 * levels whose trades yield no offers on the catalog's sample villager are omitted.
 */
public record ProfessionInfo(
    Identifier id,
    Component name,
    ItemStack workstation,
    List<LevelTrades> levels,
    ShopRequirements shop
) {

  /**
   * picked never exceeds offers.size(), because LedgerCatalog caps it there; offers holds every
   * offer rolled for the level.
   */
  public record LevelTrades(int level, int picked, MerchantOffers offers) {
    /**
     * Needs a registry-aware buffer, because the offers carry item stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LevelTrades> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, LevelTrades::level,
        ByteBufCodecs.VAR_INT, LevelTrades::picked,
        MerchantOffers.STREAM_CODEC, LevelTrades::offers,
        LevelTrades::new);
  }

  /** The condition skeleton of the profession's shop rules. */
  public record ShopRequirements(List<Component> required, List<Scored> scored, int tier2, int tier3) {
    /**
     * Wire order is required, scored, tier2, tier3, and the reader must match it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopRequirements> STREAM_CODEC = StreamCodec.composite(
        ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), ShopRequirements::required,
        Scored.STREAM_CODEC.apply(ByteBufCodecs.list()), ShopRequirements::scored,
        ByteBufCodecs.VAR_INT, ShopRequirements::tier2,
        ByteBufCodecs.VAR_INT, ShopRequirements::tier3,
        ShopRequirements::new);
  }

  /**
   * The label is the condition's description, and the other four numbers are copied from the shop
   * rule's scored condition.
   */
  public record Scored(Component label, int points, int requiredFor, int fromTier, int grantsTier) {
    public static final StreamCodec<RegistryFriendlyByteBuf, Scored> STREAM_CODEC = StreamCodec.composite(
        ComponentSerialization.STREAM_CODEC, Scored::label,
        ByteBufCodecs.VAR_INT, Scored::points,
        ByteBufCodecs.VAR_INT, Scored::requiredFor,
        ByteBufCodecs.VAR_INT, Scored::fromTier,
        ByteBufCodecs.VAR_INT, Scored::grantsTier,
        Scored::new);
  }

  /**
   * OPTIONAL_STREAM_CODEC also accepts an empty stack, so an empty workstation icon still encodes;
   * levels may be an empty list.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, ProfessionInfo> STREAM_CODEC = StreamCodec.composite(
      Identifier.STREAM_CODEC, ProfessionInfo::id,
      ComponentSerialization.STREAM_CODEC, ProfessionInfo::name,
      ItemStack.OPTIONAL_STREAM_CODEC, ProfessionInfo::workstation,
      LevelTrades.STREAM_CODEC.apply(ByteBufCodecs.list()), ProfessionInfo::levels,
      ShopRequirements.STREAM_CODEC, ProfessionInfo::shop,
      ProfessionInfo::new);
}
