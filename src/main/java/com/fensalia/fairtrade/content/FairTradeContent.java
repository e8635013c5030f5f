/*
 * Creates the mod's blocks, items, showcase block entity type and map decoration types, hands each
 * to a caller-supplied registry callback, and keeps the instances in static fields that the
 * getters and stack checks read. registerItems and registerBlockEntities throw
 * IllegalStateException unless registerBlocks has already stored the blocks, because the block
 * items and the block entity type are built from those exact instances. Before registration the
 * nullable getters return null, the is* checks return false, creativeTab returns an empty list and
 * showcaseEntity throws. Map icons live in a map keyed by trade path, filled from the holders the
 * registry function returns.
 */
package com.fensalia.fairtrade.content;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.version.VersionBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.core.Holder;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

import org.jspecify.annotations.Nullable;

/**
 * Owns FairTrade's block and item registrations. {@link #registerBlocks} must run before
 * {@link #registerItems}; everything else reads the typed getters.
 */
public final class FairTradeContent {
	/**
	 * Each placeable block and its block item use the same id (shop_sign, market_board, showcase,
	 * calendar), so the pair shares one name across the block and item registries.
	 */
	public static final ResourceKey<Block> SHOP_SIGN_BLOCK = ResourceKey.create(Registries.BLOCK, FairTrade.id("shop_sign"));
	public static final ResourceKey<Item> SHOP_SIGN_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("shop_sign"));
	public static final ResourceKey<Item> LEDGER_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("ledger"));
	public static final ResourceKey<Block> MARKET_BOARD_BLOCK = ResourceKey.create(Registries.BLOCK, FairTrade.id("market_board"));
	public static final ResourceKey<Item> MARKET_BOARD_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("market_board"));
	public static final ResourceKey<Item> LABOR_CONTRACT_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("labor_contract"));
	public static final ResourceKey<Item> WORK_SCHEDULE_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("work_schedule"));
	public static final ResourceKey<Item> UNION_TABLET_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("union_tablet"));
	public static final ResourceKey<Item> PLACARD_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("placard"));
	public static final ResourceKey<Block> SHOWCASE_BLOCK = ResourceKey.create(Registries.BLOCK, FairTrade.id("showcase"));
	public static final ResourceKey<Item> SHOWCASE_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("showcase"));
	public static final ResourceKey<BlockEntityType<?>> SHOWCASE_ENTITY = ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, FairTrade.id("showcase"));
	public static final ResourceKey<Block> CALENDAR_BLOCK = ResourceKey.create(Registries.BLOCK, FairTrade.id("calendar"));
	public static final ResourceKey<Item> CALENDAR_ITEM = ResourceKey.create(Registries.ITEM, FairTrade.id("calendar"));

	/**
	 * Each field stays null until its register method runs; registerItems checks all four block
	 * fields and registerBlockEntities checks the showcase field to enforce call order.
	 */
	private static @Nullable Block shopSign;
	private static @Nullable Block marketBoard;
	private static @Nullable Block showcase;
	private static @Nullable Block calendar;
	private static @Nullable Item signItem;
	private static @Nullable Item boardItem;
	private static @Nullable Item showcaseItem;
	private static @Nullable Item calendarItem;
	private static @Nullable Item ledger;
	private static @Nullable Item laborContract;
	private static @Nullable Item workSchedule;
	private static @Nullable Item placard;
	private static @Nullable Item unionTablet;
	/**
	 * Set by registerBlockEntities; showcaseEntity() throws while it is still null.
	 */
	private static @Nullable BlockEntityType<ShowcaseBlockEntity> showcaseEntity;
	/** The map flag of each trade, by the profession's key path. */
	private static final Map<String, Holder<MapDecorationType>> mapIcons = new HashMap<>();

	private FairTradeContent() {
	}

	/**
	 * Builds the blocks and hands them to the registry before storing them in the fields. A
	 * second call replaces the stored instances with new ones.
	 */
	public static void registerBlocks(BiConsumer<ResourceKey<Block>, Block> registry) {
		// Each setId uses the same key that is later passed to registry.accept, so the block's own
		// id and its registry entry agree. The shop sign is the only block with noCollision, so
		// entities pass through it; the sign and calendar use strength 1.0, the board and showcase
		// 2.0.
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
		Block counter = new ShowcaseBlock(
				BlockBehaviour.Properties.of()
						.setId(SHOWCASE_BLOCK)
						.mapColor(MapColor.WOOD)
						.strength(2.0f)
						.sound(SoundType.WOOD)
						.noOcclusion()
						.ignitedByLava()
		);
		Block dates = new CalendarBlock(
				BlockBehaviour.Properties.of()
						.setId(CALENDAR_BLOCK)
						.mapColor(MapColor.WOOD)
						.strength(1.0f)
						.sound(SoundType.WOOD)
						.noOcclusion()
						.ignitedByLava()
		);
		// The blocks are registered before any field is assigned, so if the callback throws, the
		// fields keep their previous values and isRegistered does not change.
		registry.accept(SHOP_SIGN_BLOCK, sign);
		registry.accept(MARKET_BOARD_BLOCK, board);
		registry.accept(SHOWCASE_BLOCK, counter);
		registry.accept(CALENDAR_BLOCK, dates);
		shopSign = sign;
		marketBoard = board;
		showcase = counter;
		calendar = dates;
	}

	/**
	 * Builds one block item for each of the four stored blocks plus five plain items, stores them,
	 * then registers all nine. Unlike registerBlocks, the fields are assigned before
	 * registry.accept runs, so a failing callback still leaves them set.
	 */
	public static void registerItems(BiConsumer<ResourceKey<Item>, Item> registry) {
		if (shopSign == null || marketBoard == null || showcase == null || calendar == null) {
			throw new IllegalStateException("items before blocks");
		}
		// useBlockDescriptionPrefix makes each block item take its name from the block's
		// translation key rather than an item key.
		showcaseItem = new BlockItem(showcase, new Item.Properties()
				.setId(SHOWCASE_ITEM)
				.useBlockDescriptionPrefix()
		);
		calendarItem = new BlockItem(calendar, new Item.Properties()
				.setId(CALENDAR_ITEM)
				.useBlockDescriptionPrefix()
		);
		signItem = new BlockItem(shopSign, new Item.Properties()
				.setId(SHOP_SIGN_ITEM)
				.useBlockDescriptionPrefix()
		);
		boardItem = new BlockItem(marketBoard, new Item.Properties()
				.setId(MARKET_BOARD_ITEM)
				.useBlockDescriptionPrefix()
		);
		// The ledger, work schedule, placard and union tablet stack to 1; only the labor contract
		// stacks to 16.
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
		registry.accept(SHOWCASE_ITEM, showcaseItem);
		registry.accept(CALENDAR_ITEM, calendarItem);
	}

	/** Builds the showcase's block entity type for the showcase block; after {@link #registerBlocks}. */
	public static void registerBlockEntities(BiConsumer<ResourceKey<BlockEntityType<?>>, BlockEntityType<?>> registry) {
		if (showcase == null) {
			throw new IllegalStateException("block entities before blocks");
		}
		// Set.of(showcase) ties the type to the exact block instance stored by registerBlocks.
		// ShowcaseBlockEntity::new is the factory the type uses to create each entity.
		BlockEntityType<ShowcaseBlockEntity> type = new BlockEntityType<>(ShowcaseBlockEntity::new, Set.of(showcase));
		registry.accept(SHOWCASE_ENTITY, type);
		showcaseEntity = type;
	}

	/** FairTrade items to list in the given built-in creative tab; empty before registration. */
	public static List<ItemLike> creativeTab(ResourceKey<CreativeModeTab> tab) {
		// The placard is neither checked nor listed, so a null placard does not empty the tabs; if
		// any other item is null, every tab gets an empty list.
		if (signItem == null || boardItem == null || showcaseItem == null || calendarItem == null || ledger == null || laborContract == null || workSchedule == null || unionTablet == null) {
			return List.of();
		}
		if (tab.equals(CreativeModeTabs.TOOLS_AND_UTILITIES)) {
			return List.of(ledger, laborContract, workSchedule, unionTablet);
		}
		if (tab.equals(CreativeModeTabs.FUNCTIONAL_BLOCKS)) {
			return List.of(signItem, boardItem, showcaseItem, calendarItem);
		}
		// The shop sign appears in both the functional and redstone tabs, and any tab not matched
		// above gets nothing.
		if (tab.equals(CreativeModeTabs.REDSTONE_BLOCKS)) {
			return List.of(signItem);
		}
		return List.of();
	}

	/**
	 * Only the shop sign is checked, so this turns true as soon as registerBlocks finishes, before
	 * items, block entities or map icons exist.
	 */
	public static boolean isRegistered() {
		return shopSign != null;
	}

	public static @Nullable Block shopSign() {
		return shopSign;
	}

	public static @Nullable Block marketBoard() {
		return marketBoard;
	}

	/**
	 * Builds one map decoration type per trade and hands each to the registry, which gives back
	 * the holder {@link #mapIcon} returns.
	 */
	public static void registerMapIcons(
			BiFunction<ResourceKey<MapDecorationType>, MapDecorationType, Holder<MapDecorationType>> registry) {
		// NONE is skipped, so mapIcon returns null for its path. A repeated call overwrites each
		// entry by path through HashMap.put.
		for (ShowcaseTrade trade : ShowcaseTrade.values()) {
			if (trade == ShowcaseTrade.NONE) {
				continue;
			}
			// The asset is the trade's name, e.g. fairtrade:librarian.
			String path = trade.getSerializedName();
			// The same id serves both as the registry key and as the asset id given to
			// VersionBridge.mapDecoration. The value stored is whatever holder the registry
			// function returns.
			mapIcons.put(path, registry.apply(ResourceKey.create(Registries.MAP_DECORATION_TYPE, FairTrade.id(path)),
					VersionBridge.mapDecoration(FairTrade.id(path))));
		}
	}

	/** The map flag for a trade, by the profession's key path; null for a trade with none. */
	public static @Nullable Holder<MapDecorationType> mapIcon(String trade) {
		// A lookup before registerMapIcons, or with a string that no trade's getSerializedName
		// produces, also yields null.
		return mapIcons.get(trade);
	}

	/** The showcase's block entity type; it must be registered before any showcase is made. */
	public static BlockEntityType<ShowcaseBlockEntity> showcaseEntity() {
		if (showcaseEntity == null) {
			throw new IllegalStateException("showcase before registration");
		}
		return showcaseEntity;
	}

	public static boolean isLedger(ItemStack stack) {
		// The null check keeps stack.is from receiving null before registerItems runs, so until
		// then no stack counts as a ledger; the other three checks work the same way.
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
