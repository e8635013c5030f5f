package com.fensalia.fairtrade.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fensalia.fairtrade.client.version.PoseBridge;
import com.fensalia.fairtrade.content.ShowcaseBlock;
import com.fensalia.fairtrade.content.ShowcaseBlockEntity;
import com.fensalia.fairtrade.content.ShowcaseTrade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The goods standing on a showcase.
 *
 * <p>Each shown item is laid flat on the trade's surface, spread side by side
 * and turned a little.
 */
public class ShowcaseRenderer implements BlockEntityRenderer<ShowcaseBlockEntity, ShowcaseRenderer.State> {
    /** Size of each item. */
    private static final float SCALE = 0.4F;

    /** Extra yaw per item, cycled so neighbours are not lined up. */
    private static final float[] TURN = {-12.0F, 7.0F, 16.0F};

    /** Raised just above the surface so the items do not z-fight with it. */
    private static final float LIFT = 0.02F;

    /** Distance between neighbouring items, in blocks. */
    private static final float SPACING = 0.3F;

    private final ItemModelResolver itemModelResolver;

    /** Everything the renderer needs, copied out so a frame never reads the block entity. */
    public static class State extends BlockEntityRenderState {
        /** Which side the goods face. */
        Direction facing = Direction.NORTH;
        /** Height of the trade's surface, in blocks. */
        float surface = 1.0F;
        /** What is on the showcase right now, already turned into drawable form. */
        final List<ItemStackRenderState> goods = new ArrayList<>();
    }

    public ShowcaseRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ShowcaseBlockEntity block, State state, float partial,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(block, state, partial, cameraPosition, breakProgress);

        BlockState blockState = block.getBlockState();
        // If the block state lacks a property, the renderer falls back to north and no trade
        // rather than failing.
        state.facing = blockState.hasProperty(ShowcaseBlock.FACING)
                ? blockState.getValue(ShowcaseBlock.FACING) : Direction.NORTH;
        ShowcaseTrade level = blockState.hasProperty(ShowcaseBlock.TRADE)
                ? blockState.getValue(ShowcaseBlock.TRADE) : ShowcaseTrade.NONE;
        // The surface is given in pixels, so 8 becomes half a block.
        state.surface = level.surface() / 16.0F;

        // The state object is reused from frame to frame, so old goods must be dropped.
        state.goods.clear();
        // The seed comes from the position plus the item's index, so each item gets its own stable
        // seed. Empty stacks are skipped and do not use up an index.
        int seed = (int) block.getBlockPos().asLong();
        for (ItemStack stack : block.shown()) {
            if (stack.isEmpty()) continue;
            ItemStackRenderState drawn = new ItemStackRenderState();
            itemModelResolver.updateForTopItem(drawn, stack, ItemDisplayContext.FIXED, block.getLevel(), null,
                    seed + state.goods.size());
            state.goods.add(drawn);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // The items are spaced around the centre. With 3 items, the offsets are -0.3, 0 and 0.3
        // blocks.
        int count = state.goods.size();
        for (int i = 0; i < count; i++) {
            // Each item gets its own push and pop, so one item's transforms never carry over to
            // the next.
            pose.pushPose();
            // Centre of the block, just above the trade's surface.
            pose.translate(0.5F, state.surface + LIFT, 0.5F);
            // Face the way the block faces.
            PoseBridge.rotate(pose, Axis.YP.rotationDegrees(-state.facing.toYRot()));
            // Spread the items side by side, centred on the block.
            pose.translate((i - (count - 1) / 2.0F) * SPACING, 0.0F, 0.0F);
            // The extra turn cycles every three items: -12, 7, 16, then -12 again.
            PoseBridge.rotate(pose, Axis.YP.rotationDegrees(TURN[i % TURN.length]));
            // Lay the item flat on the surface.
            PoseBridge.rotate(pose, Axis.XP.rotationDegrees(90));
            // The scale comes last, so spacing and lift stay in block units.
            pose.scale(SCALE, SCALE, SCALE);
            // lightCoords is filled in by the super call during extraction.
            state.goods.get(i).submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }
}
