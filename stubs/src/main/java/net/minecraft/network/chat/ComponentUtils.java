// Stand-in for Minecraft's ComponentUtils.
package net.minecraft.network.chat;

import java.util.Collection;
import java.util.function.Function;

/** Joins components into one. */
public final class ComponentUtils {
    private ComponentUtils() {}

    public static MutableComponent formatList(Collection<? extends Component> parts, Component separator) {
        return formatList(parts, separator, Function.identity());
    }

    /**
     * A single part is still wrapped in an empty parent, where Minecraft returns a copy of that
     * part.
     */
    public static <T> MutableComponent formatList(Collection<? extends T> parts, Component separator, Function<T, Component> toComponent) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (T part : parts) {
            if (!first) out.append(separator);
            out.append(toComponent.apply(part));
            first = false;
        }
        return out;
    }
}
