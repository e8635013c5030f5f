// Stand-in for Minecraft's ComponentContents.
package net.minecraft.network.chat;

import java.util.Optional;

/** What a component itself says (its siblings come after). */
public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
