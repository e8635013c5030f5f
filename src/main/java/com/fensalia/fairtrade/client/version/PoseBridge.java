package com.fensalia.fairtrade.client.version;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Pose-stack and model submission helpers. */
public final class PoseBridge {
    private PoseBridge() {}

    /**
     * Apply a quaternion rotation about the current pivot, as a Matrix4f multiplied onto the pose.
     */
    public static void rotate(PoseStack poseStack, Quaternionf rotation) {
        // Matrix4f.rotation sets a fresh matrix to the pure rotation, so mulPose turns the pose
        // about its current origin without adding any translation.
        poseStack.mulPose(new Matrix4f().rotation(rotation));
    }

    /**
     * Submit a model for rendering through the submit-node collector, with no overlay.
     */
    public static <S> void submitModel(
            SubmitNodeCollector collector, Model<? super S> model, S state,
            PoseStack poseStack, RenderType renderType, int light) {
        // NO_OVERLAY leaves the model without the hurt or flash tint that the overlay texture
        // would otherwise add.
        collector.submitModel(model, state, poseStack, renderType, light, OverlayTexture.NO_OVERLAY, 0);
    }
}
