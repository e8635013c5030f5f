// Stand-in for Fabric API's LevelRenderContext (what a COLLECT_SUBMITS listener gets).
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public record LevelRenderContext(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelState) {
}
