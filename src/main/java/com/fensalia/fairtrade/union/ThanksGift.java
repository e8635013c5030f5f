package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A thank-you gift: a red bundle whose contents are stored in its custom
 * data and handed out when a player uses it.
 */
public final class ThanksGift {

  private static final String MARK = "fairtrade_gift";
  private static final String SHOWN = "fairtrade_gift_shown";

  private ThanksGift() {}

  /**
   * The gift freshly wrapped, with its name, the giver and bell position
   * in the lore, and an extra line when it holds something rare.
   */
  public static ItemStack item(
    Component giver, BlockPos bell, List<UnionMath.GiftItem> gift) {
    CompoundTag data = new CompoundTag();
    data.putString("items", UnionMath.writeGift(gift));
    // The item list is serialized to a string under the gift mark; contents reads it back from
    // there.
    ItemStack stack = wrapped(MARK, data);
    stack.set(DataComponents.ITEM_NAME,
      ServerText.tr("fairtrade.gift.name").withStyle(ChatFormatting.GOLD));
    List<Component> lore = new ArrayList<>();
    lore.add(ServerText.tr(
      "fairtrade.gift.from", giver, bell.getX(), bell.getZ()
    ).withStyle(ChatFormatting.GRAY));
    lore.add(ServerText.tr("fairtrade.gift.for").withStyle(ChatFormatting.GRAY));
    // The extra lore line appears when at least one entry is rare.
    if (rare(gift)) lore.add(ServerText.tr("fairtrade.gift.heavy")
        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
    lore.add(ServerText.tr("fairtrade.gift.how").withStyle(ChatFormatting.DARK_GRAY));
    stack.set(DataComponents.LORE, new ItemLore(lore));
    return stack;
  }

  /** Whether any item in the gift is rare */
  private static boolean rare(List<UnionMath.GiftItem> gift) {
    return gift.stream().anyMatch((item) -> item.rarity() == UnionMath.Rarity.RARE);
  }

  /** A wrapped bundle carrying the shown mark and no contents */
  public static ItemStack shown() {
    return wrapped(SHOWN, new CompoundTag());
  }

  /** Whether the stack carries the shown mark */
  public static boolean isShown(ItemStack stack) {
    CustomData data = stack.get(DataComponents.CUSTOM_DATA);
    return data != null && data.copyTag().contains(SHOWN);
  }

  /**
   * A red bundle with its own contents removed, the given data stored
   * under {@code mark}, unstackable and glinting.
   */
  private static ItemStack wrapped(String mark, CompoundTag data) {
    ItemStack stack = new ItemStack(Items.DYED_BUNDLE.red());
    // Removing the bundle contents keeps the bundle from acting as a normal bundle; the gift's
    // items live only in custom data.
    stack.remove(DataComponents.BUNDLE_CONTENTS);
    CompoundTag tag = new CompoundTag();
    tag.put(mark, data);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    // Unstackable so each use consumes exactly one gift.
    stack.set(DataComponents.MAX_STACK_SIZE, 1);
    stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    return stack;
  }

  /**
   * The contents of a gift bundle, null for anything else.
   * Gifts without an item list fall back to their stored emeralds
   * plus a poppy.
   */
  private static @Nullable List<UnionMath.GiftItem> contents(ItemStack stack) {
    CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
    // The item check comes after the data check so that other red bundles with unrelated custom
    // data still pass; only red dyed bundles carrying the gift mark count.
    if (custom == null || !stack.is(Items.DYED_BUNDLE.red())) return null;
    Optional<CompoundTag> data = custom.copyTag().getCompound(MARK);
    if (data.isEmpty()) return null;
    String items = data.get().getStringOr("items", "");
    // A non-empty item list wins; the emerald fallback only applies when the list is absent or
    // empty.
    if (!items.isEmpty()) return UnionMath.readGift(items);
    List<UnionMath.GiftItem> old = new ArrayList<>();
    int emeralds = data.get().getIntOr("emeralds", 0);
    // Zero or negative stored emeralds add nothing, so such a gift holds only the poppy.
    if (emeralds > 0) old.add(
      new UnionMath.GiftItem("minecraft:emerald", emeralds, UnionMath.Rarity.COMMON));
    old.add(new UnionMath.GiftItem("minecraft:poppy", 1, UnionMath.Rarity.COMMON));
    return old;
  }

  /** Inventory first, dropped at the player's position when it is full */
  static void give(ServerLevel level, ServerPlayer player, ItemStack stack) {
    // Whatever the inventory cannot take is dropped as a fresh entity at the player's feet.
    if (!player.getInventory().add(stack)) {
      level.addFreshEntity(new ItemEntity(
        level, player.getX(), player.getY(), player.getZ(), stack));
    }
  }

  /**
   * A player using an item. Passes for anything but a gift; on the server
   * a gift is consumed, its contents handed out with sound, particles and
   * a message.
   */
  public static InteractionResult onUseItem(
    Player player, Level level, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    // Spectators never open gifts; the null makes them pass like any other item.
    List<UnionMath.GiftItem> gift = player.isSpectator() ? null : contents(stack);
    if (gift == null) return InteractionResult.PASS;
    // On the client a gift still reports success so the use animation plays, but nothing is
    // consumed or handed out there.
    if (!(player instanceof ServerPlayer serverPlayer
        && level instanceof ServerLevel serverLevel)) {
      return InteractionResult.SUCCESS;
    }
    // The gift is taken before its contents are given, so the same stack cannot be opened twice.
    stack.shrink(1);
    List<Component> names = new ArrayList<>();
    for (UnionMath.GiftItem entry : gift) {
      Identifier id = Identifier.tryParse(entry.id());
      Optional<Item> item = id != null ? BuiltInRegistries.ITEM.getOptional(id) : Optional.empty();
      // Unknown or malformed ids are skipped silently; they give nothing and add no name to the
      // message.
      if (item.isEmpty()) continue;
      ItemStack inside = new ItemStack(
        item.get(), Math.min(entry.count(), item.get().getDefaultMaxStackSize()));
      // Single items show just their name; larger stacks show name and count.
      names.add(inside.getCount() > 1
        ? ServerText.tr("fairtrade.gift.item", inside.getHoverName(), inside.getCount())
        : inside.getHoverName());
      give(serverLevel, serverPlayer, inside);
    }
    // Rarity comes from the stored list, so a rare entry with an unknown id still triggers the
    // rare effects.
    boolean rare = rare(gift);
    level.playSound(
      null, player.blockPosition(), SoundEvents.BUNDLE_DROP_CONTENTS,
      SoundSource.PLAYERS, 1.0F, 1.0F);
    serverLevel.sendParticles(
      ParticleTypes.HAPPY_VILLAGER,
      player.getX(), player.getEyeY() - 0.3, player.getZ(),
      12, 0.4, 0.3, 0.4, 0);
    if (rare) {
      level.playSound(
        null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
        SoundSource.PLAYERS, 0.6F, 1.2F);
      serverLevel.sendParticles(
        ParticleTypes.TOTEM_OF_UNDYING,
        player.getX(), player.getEyeY() - 0.3, player.getZ(),
        30, 0.5, 0.5, 0.5, 0.3);
    }
    serverPlayer.sendSystemMessage(ServerText.tr(
      rare ? "fairtrade.gift.unwrapped_rare" : "fairtrade.gift.unwrapped",
      ComponentUtils.formatList(names, Component.literal(", "))
    ).withStyle(rare ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GREEN));
    return InteractionResult.SUCCESS;
  }
}
