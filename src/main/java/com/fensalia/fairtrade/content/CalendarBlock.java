package com.fensalia.fairtrade.content;

import com.fensalia.fairtrade.calendar.Calendars;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The village calendar: a click opens it through {@link Calendars#open}. The marks live on the
 * nearest bell, so the block itself holds nothing.
 */
public class CalendarBlock extends Block {

	public CalendarBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Calendars checks the config and falls back to the overlay date for a vanilla client.
		if (player instanceof ServerPlayer serverPlayer) {
			Calendars.open(serverPlayer, pos);
		}
		return InteractionResult.SUCCESS;
	}
}
