// Stand-in for Minecraft's CrossedArmsItemLayer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Submits the item a villager holds in its crossed arms. */
public class CrossedArmsItemLayer {
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, HoldingEntityRenderState state) {
        if (state.heldItem.isEmpty()) return;
        poseStack.pushPose();
        applyTranslation(state, poseStack);
        state.heldItem.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    protected void applyTranslation(HoldingEntityRenderState state, PoseStack poseStack) {
        poseStack.translate(0.0F, 0.4F, -0.4F);
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
    }
}
