package com.fensalia.fairtrade.client.blueprint;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fensalia.fairtrade.network.SelectionFramePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.jspecify.annotations.Nullable;

/**
 * The frame around the area picked with the selection stick, as the server last sent it. It is
 * drawn only in its own dimension.
 */
public final class SelectionFrame {

    private static @Nullable SelectionFramePayload frame;

    private SelectionFrame() {
    }

    /** Shows the frame, or takes it down when {@code shown} is false. */
    public static void receive(SelectionFramePayload payload) {
        frame = payload.shown() ? payload : null;
    }

    public static void clear() {
        frame = null;
    }

    public static void submit(SubmitNodeCollector collector, PoseStack poseStack, CameraRenderState camera) {
        SelectionFramePayload shown = frame;
        Minecraft minecraft = Minecraft.getInstance();
        if (shown == null || minecraft.level == null
                || !minecraft.level.dimension().identifier().equals(shown.dimension())) return;
        // The corners may come in either order; the frame goes round both blocks.
        int x0 = Math.min(shown.from().getX(), shown.to().getX());
        int y0 = Math.min(shown.from().getY(), shown.to().getY());
        int z0 = Math.min(shown.from().getZ(), shown.to().getZ());
        float x1 = Math.max(shown.from().getX(), shown.to().getX()) + 1 - x0;
        float y1 = Math.max(shown.from().getY(), shown.to().getY()) + 1 - y0;
        float z1 = Math.max(shown.from().getZ(), shown.to().getZ()) + 1 - z0;
        poseStack.pushPose();
        poseStack.translate(x0 - camera.pos.x, y0 - camera.pos.y, z0 - camera.pos.z);
        collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(),
                (pose, buffer) -> GhostRenderer.frame(pose, buffer, 0, 0, 0, x1, y1, z1, shown.color()));
        poseStack.popPose();
    }
}
