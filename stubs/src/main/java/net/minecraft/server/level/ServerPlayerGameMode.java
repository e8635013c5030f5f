// Stand-in for Minecraft's ServerPlayerGameMode: the player's hands on the server (use, place, break).
package net.minecraft.server.level;

import host.GameHooks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Using the held item in the air: the loader may take it, else the item answers. */
    public InteractionResult useItem(ServerPlayer player, ServerLevel level, ItemStack stack, InteractionHand hand) {
        InteractionResult result = GameHooks.get().useItem(player, level, hand);
        return result != InteractionResult.PASS ? result : stack.getItem().use(level, player, hand);
    }

    /** Using a block: the loader first, then the block with the item, then the block itself, then placing a held block item. */
    public InteractionResult useItemOn(ServerPlayer player, ServerLevel level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = GameHooks.get().useBlock(player, level, hand, hit);
        if (result != InteractionResult.PASS) return result;
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (!player.isSecondaryUseActive() || stack.isEmpty()) {
            result = state.useItemOn(stack, level, player, hand, hit);
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND) result = state.useWithoutItem(level, player, hit);
            if (result != InteractionResult.PASS) return result;
        }
        if (stack.getItem() instanceof BlockItem) return place(level, stack, hit.getBlockPos().relative(hit.getDirection()));
        return InteractionResult.PASS;
    }

    /** Places the held block item's block at the position. */
    public InteractionResult place(ServerLevel level, ItemStack stack, BlockPos pos) {
        if (!(stack.getItem() instanceof BlockItem item) || !level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        Block block = item.getBlock();
        BlockState state = block.defaultBlockState();
        level.setBlock(pos, state, Block.UPDATE_ALL);
        block.setPlacedBy(level, pos, state, player, stack);
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** Breaking a block, as a survival player's last blow: the loader may refuse; drops come from the block's getDrops. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroyProgress(player, level, pos) <= 0.0F) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!GameHooks.get().breakBefore(level, player, pos, state, blockEntity)) return false;
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        if (!player.hasInfiniteMaterials()) state.getBlock().playerDestroy(level, player, pos, destroyed, blockEntity, player.getMainHandItem());
        GameHooks.get().breakAfter(level, player, pos, state, blockEntity);
        return true;
    }

    /** A hit on the block's top face at its centre. */
    public static BlockHitResult hitOn(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
    }
}
