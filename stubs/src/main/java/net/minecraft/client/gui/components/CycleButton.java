// Stand-in for Minecraft's CycleButton.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A button that steps through a list of values on each click. */
public class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final boolean onlyValue;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
                        Function<T, Component> valueText, boolean onlyValue) {
        super(x, y, width, height, name);
        this.values = values;
        this.index = index;
        this.valueText = valueText;
        this.onlyValue = onlyValue;
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText, T initialValue) {
        return new Builder<>(valueText, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(on -> on ? Component.translatableWithFallback("options.on", "ON") : Component.translatableWithFallback("options.off", "OFF"), initialValue)
                .withValues(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    public T getValue() {
        return values.get(index);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Each click steps forward and notifies nothing; Minecraft's cycle button steps back when
        // Shift is held and calls its value-change callback.
        index = (index + 1) % values.size();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Component value = valueText.apply(getValue());
        extractButtonFace(graphics, onlyValue ? value : Component.literal(getMessage().getString() + ": " + value.getString()));
    }

    /** Builds a cycle button over its values, starting at the initial one. */
    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private final T initialValue;
        private List<T> values = new ArrayList<>();
        private boolean onlyValue;

        public Builder(Function<T, Component> valueText, T initialValue) {
            this.valueText = valueText;
            this.initialValue = initialValue;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> displayOnlyValue() {
            onlyValue = true;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            // With no values given, this falls back to the initial value alone, where Minecraft's
            // builder throws an IllegalStateException.
            List<T> all = values.isEmpty() ? List.of(initialValue) : values;
            int index = Math.max(0, all.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, all, index, valueText, onlyValue);
        }
    }
}
