package com.fensalia.fairtrade.content;

import com.mojang.serialization.MapCodec;
import com.fensalia.fairtrade.version.VersionBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The showcase: a counter in front of a shop showing the keeper's goods while on shift. The
 * server side lives in {@link Showcases}; the shown items in {@link ShowcaseBlockEntity}.
 */
public class ShowcaseBlock extends BaseEntityBlock {

    /** The side the keeper stands on to open or close the showcase. */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /** The trade shown; NONE until the nearest occupied workstation is adopted. */
    public static final EnumProperty<ShowcaseTrade> TRADE = EnumProperty.create("trade", ShowcaseTrade.class);

    public ShowcaseBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(TRADE, ShowcaseTrade.NONE));
    }

    /** The block's codec where the version has block codecs; nothing calls it on 26.3. */
    public MapCodec<ShowcaseBlock> codec() {
        return VersionBridge.blockCodec(ShowcaseBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TRADE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShowcaseBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server derives the showcase; the client just draws what the update tag sent.
        return level instanceof ServerLevel server
                ? createTickerHelper(type, FairTradeContent.showcaseEntity(),
                        (tickLevel, pos, tickState, showcase) -> Showcases.tick(server, pos, tickState, showcase))
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Right-click identification: the keeper glows and the overlay names it.
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel server) {
            Showcases.introduce(serverPlayer, server, pos, state);
        }
        return InteractionResult.SUCCESS;
    }
}
