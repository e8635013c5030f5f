// Stand-in for Minecraft's VillagerRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemDisplayContext;

/** Extracts a villager's render state and submits its held item through the crossed-arms layer. */
public class VillagerRenderer {
    private final ItemModelResolver itemModelResolver;
    private final CrossedArmsItemLayer crossedArms = new CrossedArmsItemLayer();

    public VillagerRenderer(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    public VillagerRenderState createRenderState() {
        return new VillagerRenderState();
    }

    public void extractRenderState(Villager villager, VillagerRenderState state, float partialTick) {
        // The partial tick is ignored and the current position taken, where Minecraft interpolates
        // between the previous and current tick.
        state.x = villager.getX();
        state.y = villager.getY();
        state.z = villager.getZ();
        state.isBaby = villager.isBaby();
        itemModelResolver.updateForTopItem(state.heldItem, villager.getMainHandItem(), ItemDisplayContext.FIXED,
                villager.level(), villager, villager.getId());
    }

    public void submit(VillagerRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        poseStack.pushPose();
        // No villager body model is submitted and the item is not turned by body yaw, as
        // Minecraft's renderer would.
        poseStack.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        crossedArms.submit(poseStack, collector, state.lightCoords, state);
        poseStack.popPose();
    }
}
