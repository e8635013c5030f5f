package com.fensalia.fairtrade.content;

import com.mojang.serialization.MapCodec;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.ShopScoring;
import com.fensalia.fairtrade.version.VersionBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The shop sign: shows whether the trader at the nearest claimed workstation is open, the stand's
 * tier and what the trader is doing today. The state is derived by {@link ShopSigns#refresh} on a
 * repeating scheduled tick; nothing is stored besides the block state.
 */
public class ShopSignBlock extends HorizontalDirectionalBlock {
	public static final BooleanProperty OPEN = BooleanProperty.create("open");
	/** The linked shop's tier; 0 while no shop is linked. */
	public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, ShopScoring.MAX_TIER);
	public static final EnumProperty<ShopSignDay> DAY = EnumProperty.create("day", ShopSignDay.class);

	/** Ticks between two refreshes of one sign. */
	private static final int REFRESH_TICKS = 40;

	public ShopSignBlock(Properties properties) {
		super(properties);
		// A new sign rests closed, tier 0, on a work day until its first refresh.
		registerDefaultState(defaultBlockState()
				.setValue(OPEN, false)
				.setValue(TIER, 0)
				.setValue(DAY, ShopSignDay.WORK));
	}

	/** The block's codec where the version has block codecs; nothing calls it on 26.3. */
	public MapCodec<ShopSignBlock> codec() {
		return VersionBridge.blockCodec(ShopSignBlock::new);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(OPEN, TIER, DAY);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		// Only a newly placed sign starts the refresh cycle; the sign's own state changes would
		// otherwise stack up scheduled ticks.
		if (!oldState.is(this)) {
			level.scheduleTick(pos, this, 1);
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		BlockState next = ShopSigns.refresh(state, level, pos);
		// Set only on change, since UPDATE_ALL notifies neighbours and clients.
		if (next != state) {
			level.setBlock(pos, next, Block.UPDATE_ALL);
			if (next.getValue(OPEN) != state.getValue(OPEN) && ConfigManager.get().effects.signClick) {
				level.playSound(null, pos, next.getValue(OPEN) ? SoundEvents.WOODEN_BUTTON_CLICK_ON
						: SoundEvents.WOODEN_BUTTON_CLICK_OFF, SoundSource.BLOCKS, 0.3F, 1.0F);
			}
		}
		level.scheduleTick(pos, this, REFRESH_TICKS);
	}
}
