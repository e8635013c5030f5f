// Stand-in for Minecraft's BellRenderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BellRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Extracts a bell's render state and submits its body model. */
public class BellRenderer implements BlockEntityRenderer<BellBlockEntity, BellRenderState> {
    private static final RenderType BELL = new RenderType("entity_solid bell_body");
    private final Model<BellRenderState> model = new Model<>() {
        @Override
        public String toString() {
            return "bell_body";
        }
    };

    @Override
    public BellRenderState createRenderState() {
        return new BellRenderState();
    }

    /** Declared here (not only inherited) because the mod's mixin injects into this class's method. */
    @Override
    public void extractRenderState(BellBlockEntity bell, BellRenderState state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // Only the base state is copied; Minecraft's bell renderer also extracts ring ticks and
        // shake direction, which swing the body.
        BlockEntityRenderer.super.extractRenderState(bell, state, partialTick, cameraPosition, breakProgress);
    }

    @Override
    public void submit(BellRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        collector.submitModel(model, state, poseStack, BELL, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
    }
}
