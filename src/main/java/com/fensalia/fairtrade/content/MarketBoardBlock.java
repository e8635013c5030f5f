package com.fensalia.fairtrade.content;

import com.mojang.serialization.MapCodec;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.market.BoardSignal;
import com.fensalia.fairtrade.market.MarketBoard;
import com.fensalia.fairtrade.market.MarketMap;
import com.fensalia.fairtrade.version.VersionBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The market board block: a click opens the trader listing ({@link MarketBoard#open}), an empty
 * map turns into the village's market map ({@link MarketMap#make}), and a comparator reads how
 * many shops nearby are open ({@link BoardSignal}).
 */
public class MarketBoardBlock extends HorizontalDirectionalBlock {

	public MarketBoardBlock(Properties properties) {
		super(properties);
	}

	/** The block's codec where the version has block codecs; nothing calls it on 26.3. */
	public MapCodec<MarketBoardBlock> codec() {
		return VersionBridge.blockCodec(MarketBoardBlock::new);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// MarketBoard checks the feature, the bell and the client mod and tells the player why it
		// did not open.
		if (player instanceof ServerPlayer serverPlayer) {
			MarketBoard.open(serverPlayer, pos);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		// Only an empty map is taken; with the map off, any other item or on the client, the use
		// falls through to useWithoutItem and opens the listing.
		if (stack.is(Items.MAP) && player instanceof ServerPlayer serverPlayer
				&& MarketMap.make(serverPlayer, pos, hand, ConfigManager.get())) {
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// Only a newly placed board starts the recount cycle.
		if (!oldState.is(this)) {
			level.scheduleTick(pos, this, period());
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// Comparators are told only when the count changed.
		if (BoardSignal.recount(level, pos)) {
			level.updateNeighbourForOutputSignal(pos, this);
		}
		// The cycle keeps running while the signal is off, so turning it back on needs no new
		// board.
		level.scheduleTick(pos, this, period());
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return BoardSignal.enabled();
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		return BoardSignal.signal(level, pos);
	}

	/** The recount interval in ticks, from {@code market_board.signal_seconds}. */
	private static int period() {
		return Math.max(1, ConfigManager.get().marketBoard.signalSeconds * 20);
	}
}
