package com.fensalia.fairtrade.content;

import com.fensalia.fairtrade.FairTrade;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import org.jspecify.annotations.Nullable;

/**
 * Owns FairTrade's block and item registrations. {@link #registerBlocks} must run before
 * {@link #registerItems}; everything else reads the typed getters.
 */
public final class FairTradeContent {
	public static final ResourceKey<Block> SHOP_SIGN_BLOCK = ResourceKey.create(Registries.BLOCK, FairTrade.id("shop_sign"));
	public static final ResourceKey<Item> SHOP_SIGN_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("shop_sign"));
	public static final ResourceKey<Item> LEDGER_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("ledger"));
	public static final ResourceKey<Block> MARKET_BOARD_BLOCK = ResourceKey.create(Registries.BLOCK, FairTrade.id("market_board"));
	public static final ResourceKey<Item> MARKET_BOARD_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("market_board"));
	public static final ResourceKey<Item> LABOR_CONTRACT_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("labor_contract"));
	public static final ResourceKey<Item> WORK_SCHEDULE_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("work_schedule"));
	public static final ResourceKey<Item> UNION_TABLET_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("union_tablet"));
	public static final ResourceKey<Item> PLACARD_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("placard"));

	private static @Nullable Block shopSign;
	private static @Nullable Block marketBoard;
	private static @Nullable Item signItem;
	private static @Nullable Item boardItem;
	private static @Nullable Item ledger;
	private static @Nullable Item laborContract;
	private static @Nullable Item workSchedule;
	private static @Nullable Item placard;
	private static @Nullable Item unionTablet;

	private FairTradeContent() {
	}

	/**
	 * Builds both blocks and hands them to the registry before storing them in the fields. A
	 * second call replaces the stored instances with new ones.
	 */
	public static void registerBlocks(BiConsumer<ResourceKey<Block>, Block> registry) {
		Block sign = new ShopSignBlock(
				BlockBehaviour.Properties.of()
						.setId(SHOP_SIGN_BLOCK)
						.mapColor(MapColor.WOOD)
						.strength(1.0f)
						.sound(SoundType.WOOD)
						.noOcclusion()
						.noCollision()
						.ignitedByLava()
		);
		Block board = new MarketBoardBlock(
				BlockBehaviour.Properties.of()
						.setId(MARKET_BOARD_BLOCK)
						.mapColor(MapColor.WOOD)
						.strength(2.0f)
						.sound(SoundType.WOOD)
						.noOcclusion()
						.ignitedByLava()
		);
		registry.accept(SHOP_SIGN_BLOCK, sign);
		registry.accept(MARKET_BOARD_BLOCK, board);
		shopSign = sign;
		marketBoard = board;
	}

	public static void registerItems(BiConsumer<ResourceKey<Item>, Item> registry) {
		// Block items need their blocks, so this guard enforces the blocks-before-items order.
		// Without it, a null block would reach BlockItem.
		if (shopSign == null || marketBoard == null) {
			throw new IllegalStateException("items before blocks");
		}
		signItem = new BlockItem(shopSign, new Item.Properties()
				.setId(SHOP_SIGN_ITEM)
				.useBlockDescriptionPrefix()
		);
		boardItem = new BlockItem(marketBoard, new Item.Properties()
				.setId(MARKET_BOARD_ITEM)
				.useBlockDescriptionPrefix()
		);
		ledger = new Item(new Item.Properties()
				.setId(LEDGER_ITEM)
				.stacksTo(1)
		);
		laborContract = new Item(new Item.Properties()
				.setId(LABOR_CONTRACT_ITEM)
				.stacksTo(16)
		);
		workSchedule = new Item(new Item.Properties()
				.setId(WORK_SCHEDULE_ITEM)
				.stacksTo(1)
		);
		placard = new Item(new Item.Properties()
				.setId(PLACARD_ITEM)
				.stacksTo(1)
		);
		unionTablet = new Item(new Item.Properties()
				.setId(UNION_TABLET_ITEM)
				.stacksTo(1)
		);
		registry.accept(SHOP_SIGN_ITEM, signItem);
		registry.accept(LEDGER_ITEM, ledger);
		registry.accept(MARKET_BOARD_ITEM, boardItem);
		registry.accept(LABOR_CONTRACT_ITEM, laborContract);
		registry.accept(WORK_SCHEDULE_ITEM, workSchedule);
		registry.accept(PLACARD_ITEM, placard);
		registry.accept(UNION_TABLET_ITEM, unionTablet);
	}

	/** FairTrade items to list in the given built-in creative tab; empty before registration. */
	public static List<ItemLike> creativeTab(ResourceKey<CreativeModeTab> tab) {
		// Returns nothing until items are registered. The check leaves out placard, so a null
		// placard does not suppress the tab lists.
		if (signItem == null || boardItem == null || ledger == null || laborContract == null || workSchedule == null || unionTablet == null) {
			return List.of();
		}
		if (tab.equals(CreativeModeTabs.TOOLS_AND_UTILITIES)) {
			return List.of(ledger, laborContract, workSchedule, unionTablet);
		}
		if (tab.equals(CreativeModeTabs.FUNCTIONAL_BLOCKS)) {
			// The shop sign appears in both the functional and the redstone tab.
			return List.of(signItem, boardItem);
		}
		if (tab.equals(CreativeModeTabs.REDSTONE_BLOCKS)) {
			return List.of(signItem);
		}
		return List.of();
	}

	public static boolean isRegistered() {
		// Only the shop sign is checked, so this turns true after registerBlocks even if
		// registerItems has not run yet.
		return shopSign != null;
	}

	public static @Nullable Block shopSign() {
		return shopSign;
	}

	public static @Nullable Block marketBoard() {
		return marketBoard;
	}

	public static boolean isLedger(ItemStack stack) {
		// Returns false before registration instead of comparing against a null item.
		return ledger != null && stack.is(ledger);
	}

	public static boolean isWorkSchedule(ItemStack stack) {
		return workSchedule != null && stack.is(workSchedule);
	}

	public static boolean isLaborContract(ItemStack stack) {
		return laborContract != null && stack.is(laborContract);
	}

	public static boolean isUnionTablet(ItemStack stack) {
		return unionTablet != null && stack.is(unionTablet);
	}

	public static @Nullable Item unionTablet() {
		return unionTablet;
	}

	public static @Nullable Item placard() {
		return placard;
	}
}
