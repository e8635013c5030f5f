/*
 * Adds a cracked look to bells in two steps. When the render state is extracted, it copies the
 * bell's cracked mark onto that state through CrackedBellLook. When the bell is submitted, it
 * draws the bell model a second time with a crumbling render type if that mark is set. The submit
 * hook reads only the render state, never the block entity, so it depends on extraction having run
 * for the same state first.
 */
package com.fensalia.fairtrade.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fensalia.fairtrade.client.laws.CrackedBellLook;
import com.fensalia.fairtrade.client.version.PoseBridge;
import com.fensalia.fairtrade.laws.CrackedBell;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BellRenderer;
import net.minecraft.client.renderer.blockentity.state.BellRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Copies the cracked mark onto the bell's render state and draws cracks over a cracked bell. */
@Mixin(BellRenderer.class)
public abstract class BellRendererMixin {
    /** The vanilla break-progress cracks, drawn at a fixed stage over the bell body. */
    @Unique
    private static final RenderType fairtrade$CRACKS =
            RenderTypes.crumbling(Identifier.withDefaultNamespace("textures/block/destroy_stage_6.png"));

    /**
     * This is the renderer's own bell model, reused so the cracks cover exactly the geometry and
     * pose of the bell body.
     */
    @Shadow
    @Final
    private Model<BellRenderState> model;

    /**
     * At TAIL the vanilla fields are already filled. The flag is written on every extraction, true
     * or false, so a bell that stops being cracked loses the overlay on the next frame.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void fairtrade$cracked(BellBlockEntity bell, BellRenderState state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress, CallbackInfo ci) {
        ((CrackedBellLook) state).fairtrade$setCracked(CrackedBell.is(bell));
    }

    /**
     * At TAIL the vanilla bell has already been submitted, so the cracks go on top with the pose
     * stack as vanilla left it.
     */
    @Inject(method = "submit", at = @At("TAIL"))
    private void fairtrade$cracks(BellRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                                  CameraRenderState camera, CallbackInfo ci) {
        if (((CrackedBellLook) state).fairtrade$cracked()) {
            // The bell's own light coordinates are passed so the cracks are lit the same as the
            // surface beneath them.
            PoseBridge.submitModel(collector, model, state, poseStack, fairtrade$CRACKS, state.lightCoords);
        }
    }
}
