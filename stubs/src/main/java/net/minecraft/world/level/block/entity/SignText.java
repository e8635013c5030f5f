// Stand-in for Minecraft's SignText.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** The lines on one face of a sign, with their colour and glow. */
public record SignText(List<Component> messages, List<Component> filteredMessages, DyeColor color, boolean hasGlowingText) {
    public SignText() {
        this(List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()),
                List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()), DyeColor.BLACK, false);
    }
}
