// Stand-in for Minecraft's LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import host.GameHooks;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import org.joml.Quaternionf;

/** Collects a frame of the level seen from the player: villagers and block entities nearby, then the mod's submits. */
public class LevelRenderer {
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final VillagerRenderer villagers = new VillagerRenderer(itemModelResolver);
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers =
            BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(itemModelResolver));

    public SubmitNodeCollector renderLevel(ClientLevel level, LocalPlayer player) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        LevelRenderState state = new LevelRenderState();
        CameraRenderState camera = state.cameraRenderState;
        camera.pos = player.getEyePosition();
        camera.orientation = new Quaternionf().rotationYXZ(
                (float) Math.PI - (float) Math.toRadians(player.getYRot()), (float) -Math.toRadians(player.getXRot()), 0);
        PoseStack poseStack = new PoseStack();
        // Villagers come from a fixed box 32 blocks around the player and block entities from 16
        // blocks, always with a partial tick of 1.0, where Minecraft takes what is in visible
        // loaded sections and uses the frame's partial tick.
        for (Villager villager : level.getEntitiesOfClass(Villager.class, new AABB(player.blockPosition()).inflate(32))) {
            VillagerRenderState villagerState = villagers.createRenderState();
            villagers.extractRenderState(villager, villagerState, 1.0F);
            villagers.submit(villagerState, poseStack, collector, camera);
        }
        BlockPos at = player.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-16, -16, -16), at.offset(16, 16, 16))) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            BlockEntityRenderer<?, ?> renderer = blockEntity == null ? null : blockEntityRenderers.get(blockEntity.getType());
            if (renderer == null) continue;
            poseStack.pushPose();
            poseStack.translate(pos.getX() - camera.pos.x, pos.getY() - camera.pos.y, pos.getZ() - camera.pos.z);
            submitBlockEntity(renderer, blockEntity, poseStack, collector, camera);
            poseStack.popPose();
        }
        GameHooks.get().submitLevel(collector, poseStack, state);
        return collector;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void submitBlockEntity(
            BlockEntityRenderer<T, S> renderer, BlockEntity blockEntity, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState camera) {
        S renderState = renderer.createRenderState();
        // Break progress is always null here, where Minecraft passes the crumbling overlay of a
        // block being broken.
        renderer.extractRenderState((T) blockEntity, renderState, 1.0F, camera.pos, null);
        renderer.submit(renderState, poseStack, collector, camera);
    }
}
