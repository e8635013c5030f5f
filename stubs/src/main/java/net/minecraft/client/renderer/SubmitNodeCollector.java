// Stand-in for Minecraft's SubmitNodeCollector.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** Collects what is submitted for a frame; nothing is drawn, the list can be read and counted. */
public class SubmitNodeCollector {
    /** One submission: its kind, its pose at the time, and a short description. */
    public record Submitted(String kind, Matrix4f pose, String what) {}

    private final List<Submitted> submitted = new ArrayList<>();

    public List<Submitted> submitted() {
        return submitted;
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int light, int overlay, int outlineColor) {
        // Light, overlay and outline colour are dropped, where Minecraft uses them when drawing;
        // only model, state and render type reach the record.
        add("model", poseStack, model + " " + state + " " + renderType);
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int light, int color, int backgroundColor, int outlineColor) {
        add("text", poseStack, Font.plain(text) + " at " + x + "," + y);
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        int[] vertices = new int[1];
        // The geometry callback runs at once and only counts vertices, whereas Minecraft stores it
        // and runs it later when the frame is drawn.
        renderer.render(poseStack.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices[0]++;
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                return this;
            }
        });
        add("geometry", poseStack, renderType + " " + vertices[0] + " vertices");
    }

    /** Item models are submitted through {@link net.minecraft.client.renderer.item.ItemStackRenderState}. */
    public void submitItem(PoseStack poseStack, String item, int light, int overlay) {
        add("item", poseStack, item);
    }

    private void add(String kind, PoseStack poseStack, String what) {
        submitted.add(new Submitted(kind, new Matrix4f(poseStack.last().pose()), what));
    }

    /** Writes vertices for custom geometry. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
