// Stand-in for Minecraft's ItemStackRenderState.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/** An item ready to be drawn: which stack, in which display context. */
public class ItemStackRenderState {
    @Nullable ItemStack stack;
    @Nullable ItemDisplayContext displayContext;

    public boolean isEmpty() {
        return stack == null || stack.isEmpty();
    }

    public void clear() {
        stack = null;
        displayContext = null;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (isEmpty()) return;
        // A text description is recorded instead of the resolved model's layers.
        collector.submitItem(poseStack, stack.getCount() + " " + stack.getItem() + " (" + displayContext + ")", light, overlay);
    }
}
