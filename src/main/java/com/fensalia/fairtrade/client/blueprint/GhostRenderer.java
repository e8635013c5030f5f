package com.fensalia.fairtrade.client.blueprint;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fensalia.fairtrade.blueprint.BlueprintPlacement;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Draws every ghost in view: a frame around the shown floors, a see-through block for each cell
 * that still needs its block, and a red box over each block that is the wrong one.
 */
public final class GhostRenderer {

    private static final int MISSING = 0x4080C0FF;
    private static final int WRONG = 0x60FF4040;
    private static final int FRAME = 0xC0FFFFFF;
    /** Half the thickness of a frame edge, in blocks. */
    private static final float EDGE = 0.02F;
    /** How far a wrong box stands out of the block it covers, so the two do not flicker. */
    private static final float OUT = 0.01F;

    private GhostRenderer() {
    }

    public static void submit(SubmitNodeCollector collector, PoseStack poseStack, CameraRenderState camera) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        for (BlueprintGhost ghost : BlueprintGhost.drawn(minecraft.level)) {
            BlueprintPlacement placement = ghost.placement();
            BlockPos origin = placement.origin();
            int bottom = ghost.shownBottom();
            int top = ghost.shownTop();
            List<BlueprintGhost.Cell> missing = ghost.missingShown();
            List<BlueprintGhost.Cell> wrong = ghost.wrongShown();

            poseStack.pushPose();
            // Everything below is drawn relative to the ghost's origin corner.
            poseStack.translate(origin.getX() - camera.pos.x, origin.getY() - camera.pos.y,
                    origin.getZ() - camera.pos.z);
            collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, buffer) -> {
                frame(pose, buffer, 0, bottom, 0, placement.turnedWidth(), top, placement.turnedDepth(), FRAME);
                for (BlueprintGhost.Cell cell : missing) {
                    BlockPos at = cell.pos().subtract(origin);
                    for (Direction side : Direction.values()) {
                        // A face against another missing solid block on a shown floor is never
                        // seen, so it is left out.
                        if (ghost.hidesFace(cell.pos().relative(side), cell.layer() + side.getStepY())) continue;
                        face(pose, buffer, side, at.getX(), at.getY(), at.getZ(),
                                at.getX() + 1, at.getY() + 1, at.getZ() + 1, MISSING);
                    }
                }
                for (BlueprintGhost.Cell cell : wrong) {
                    BlockPos at = cell.pos().subtract(origin);
                    box(pose, buffer, at.getX() - OUT, at.getY() - OUT, at.getZ() - OUT,
                            at.getX() + 1 + OUT, at.getY() + 1 + OUT, at.getZ() + 1 + OUT, WRONG);
                }
            });
            poseStack.popPose();
        }
    }

    /** The twelve edges of a box, each a thin bar. */
    static void frame(PoseStack.Pose pose, VertexConsumer buffer,
            float x0, float y0, float z0, float x1, float y1, float z1, int color) {
        float t = EDGE;
        for (float a : new float[] {y0, y1}) {
            for (float b : new float[] {z0, z1}) {
                box(pose, buffer, x0 - t, a - t, b - t, x1 + t, a + t, b + t, color);
            }
        }
        for (float a : new float[] {x0, x1}) {
            for (float b : new float[] {z0, z1}) {
                box(pose, buffer, a - t, y0 - t, b - t, a + t, y1 + t, b + t, color);
            }
        }
        for (float a : new float[] {x0, x1}) {
            for (float b : new float[] {y0, y1}) {
                box(pose, buffer, a - t, b - t, z0 - t, a + t, b + t, z1 + t, color);
            }
        }
    }

    static void box(PoseStack.Pose pose, VertexConsumer buffer,
            float x0, float y0, float z0, float x1, float y1, float z1, int color) {
        for (Direction side : Direction.values()) {
            face(pose, buffer, side, x0, y0, z0, x1, y1, z1, color);
        }
    }

    /** One side of a box, wound so that it faces outward. */
    private static void face(PoseStack.Pose pose, VertexConsumer buffer, Direction side,
            float x0, float y0, float z0, float x1, float y1, float z1, int color) {
        switch (side) {
            case DOWN -> quad(pose, buffer, color, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
            case UP -> quad(pose, buffer, color, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
            case NORTH -> quad(pose, buffer, color, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
            case SOUTH -> quad(pose, buffer, color, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
            case WEST -> quad(pose, buffer, color, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
            case EAST -> quad(pose, buffer, color, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, int color,
            float ax, float ay, float az, float bx, float by, float bz,
            float cx, float cy, float cz, float dx, float dy, float dz) {
        buffer.addVertex(pose, ax, ay, az).setColor(color);
        buffer.addVertex(pose, bx, by, bz).setColor(color);
        buffer.addVertex(pose, cx, cy, cz).setColor(color);
        buffer.addVertex(pose, dx, dy, dz).setColor(color);
    }
}
