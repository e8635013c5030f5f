package com.fensalia.fairtrade.laws;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class BellProtection {
	private BellProtection() {}

	/** Whether an explosion's blast should spare the block at this position. */
	public static boolean isProtected(BlockGetter level, BlockPos pos, BlockState state) {
		FairTradeConfig.Laws config = ConfigManager.get().laws;
		// Protection needs both the laws feature and the explosion option, so turning off either
		// lets blasts through.
		if (!config.enabled || !config.explosionProofOwnedBells) return false;

		// the bell itself, or any block next to it
		return state.is(Blocks.BELL) ? ownedLaws(level, pos) != null : ownedBellAround(level, pos) != null;
	}

	/** Whether the village of this bell is rallying now. */
	public static boolean rallying(ServerLevel level, BlockPos bell) {
		UnionState state = Union.enabled() ? Union.at(level, bell) : null;
		// Only a rally under way counts; a planned one leaves the bell as it is.
		return state != null && state.activeRally().isPresent();
	}

	/** The neighbouring owned bell a block belongs to, if any. */
	@Nullable
	public static BlockPos ownedBellAround(BlockGetter level, BlockPos pos) {
		// Only the six face neighbours count, so a block touching a bell diagonally is never
		// spared.
		for (Direction d : Direction.values()) {
			BlockPos neighbour = pos.relative(d);
			// The first owned bell found in Direction order wins when a block touches more than
			// one.
			if (level.getBlockState(neighbour).is(Blocks.BELL) && ownedLaws(level, neighbour) != null) {
				return neighbour;
			}
		}
		return null;
	}

	/** The law data on a bell that has an owner, else null. */
	@Nullable
	private static VillageLaws ownedLaws(BlockGetter level, BlockPos bell) {
		// A bell without a bell block entity, or without law data attached, counts as unowned.
		VillageLaws laws = level.getBlockEntity(bell) instanceof BellBlockEntity entity
				? Laws.VILLAGE_LAWS.get(entity) : null;
		// Laws that exist but have no owner give null, so unclaimed schedules do not protect
		// anything.
		return laws != null && laws.isOwned() ? laws : null;
	}
}
