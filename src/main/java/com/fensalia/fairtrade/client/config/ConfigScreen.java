/*
 * Builds an editor over a working copy of the config. Reflection walks the public fields of
 * FairTradeConfig and its nested section objects. Each boolean, enum, int, double, String or List
 * field gets an Option that pairs a widget with the field, and other fields become sections with
 * their own header. Options are kept by dotted snake_case path in the order their rows are added.
 * Presets, reset and rebuilds first save any valid typed text into the copy, and Done writes every
 * option back and hands the copy to ConfigManager.apply, on the integrated server's thread in
 * singleplayer.
 */
package com.fensalia.fairtrade.client.config;

import com.google.gson.FieldNamingPolicy;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.ConfigValues;
import com.fensalia.fairtrade.config.FairTradeConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Graphical configuration screen. The widget list is generated from the gson
 * field names, so a new option appears here automatically; its display name and
 * tooltip come from the language files (fairtrade.config.&lt;json-path&gt;), with
 * a prettified fallback.
 *
 * <p>In singleplayer the save is handed to the running server; on a remote
 * server a note is shown above the options.
 */
public class ConfigScreen extends Screen {

    /**
     * Width of each option widget; the label gets the rest of the row.
     */
    private static final int WIDGET_WIDTH = 110;
    private static final int ROW_HEIGHT = 24;
    private static final int ERROR = 0xFFFF5555;
    private static final int TEXT = 0xFFE0E0E0;

    /** Preferred display order for the general-settings sections. */
    private static final List<String> SECTION_ORDER = List.of(
            "features", "messages", "client", "pricing", "experience", "shops", "laws",
            "leisure", "market", "crafting", "orders", "rallies", "blueprints", "effects", "market_board", "contract",
            "calendar", "demand", "tips", "affinity", "trust", "gifts", "elder", "ownership", "outcast", "witness",
            "stay_at_shop", "commands", "detection");

    private final @Nullable Screen parent;
    /**
     * Working copy edited by the widgets; in this screen the live config changes only when done()
     * applies it.
     */
    private FairTradeConfig edited = ConfigManager.copy();
    /**
     * True after the first press of reset; the next press replaces the copy.
     */
    private boolean confirmingReset;
    /**
     * Options by dotted json path, such as pricing.foo_bar; cleared and refilled on every init.
     */
    private final Map<String, Option> options = new LinkedHashMap<>();
    /**
     * Null until the first init creates the scrolling list.
     */
    private @Nullable OptionList list;

    public ConfigScreen(final @Nullable Screen parent) {
        super(Component.translatable("fairtrade.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Valid typed text is stored first so a rebuild (such as a resize) keeps the edits.
        keepTyped();
        // Cleared only after keepTyped, which needs the old options to save their text.
        options.clear();
        confirmingReset = false;
        // The list spans y 32 to height - 56, above the preset row at height - 50 and the
        // Done/Cancel row at height - 26.
        list = addRenderableWidget(new OptionList(minecraft, width, height - 88, 32));
        // On a remote server the effective configuration lives on the server: show a note.
        if (onRemoteServer()) {
            // The note is wrapped to the row width less 8, with one NoteEntry per wrapped line.
            for (final FormattedCharSequence line : font.split(
                    Component.translatable("fairtrade.config.remote_server"), list.getRowWidth() - 8)) {
                list.add(new NoteEntry(line));
            }
        }
        list.add(new HeaderEntry(label("section.general", "General")));
        addFields(edited, "");

        final int presetsY = height - 50;
        // Preset buttons start at the left edge of the Done button and step 78 pixels (74 wide
        // plus a 4-pixel gap); reset takes the slot after the last preset.
        int x = width / 2 - 154;
        for (final ConfigValues.Preset preset : ConfigValues.Preset.values()) {
            addRenderableWidget(Button.builder(
                    Component.translatable("fairtrade.config.preset." + preset.name().toLowerCase(Locale.ROOT)),
                            b -> preset(preset))
                .tooltip(Tooltip.create(Component.translatable(
                    "fairtrade.config.preset." + preset.name().toLowerCase(Locale.ROOT) + ".tooltip")))
                .bounds(x, presetsY, 74, 20).build());
            x += 78;
        }
        addRenderableWidget(Button.builder(Component.translatable("fairtrade.config.reset"), this::reset)
            .bounds(x, presetsY, 74, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> done())
            .bounds(width / 2 - 154, height - 26, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
            .bounds(width / 2 + 4, height - 26, 150, 20).build());
    }

    /**
     * Fields that become options are listed first, then the nested sections, each under its header
     * and recursed with its dotted path as prefix. For a field fooBar in section pricing, the key
     * is pricing.foo_bar.
     */
    private void addFields(final Object target, final String path) {
        final List<Field> sections = new ArrayList<>();
        for (final Field field : fields(target.getClass())) {
            final String key = path.isEmpty() ? snake(field) : path + "." + snake(field);
            final Option option = Option.of(this, target, field, key);
            // A null Option means the field is not an editable type, so it is handled as a
            // section.
            if (option != null) {
                options.put(key, option);
                Objects.requireNonNull(list).add(new OptionEntry(option));
            } else {
                sections.add(field);
            }
        }
        if (path.isEmpty()) {
            // Only top-level sections are sorted. Unknown names get index size() and so go last,
            // keeping their relative order because List.sort is stable.
            sections.sort(Comparator.comparingInt(f -> {
                final int i = SECTION_ORDER.indexOf(snake(f));
                return i < 0 ? SECTION_ORDER.size() : i;
            }));
        }
        for (final Field field : sections) {
            final String key = path.isEmpty() ? snake(field) : path + "." + snake(field);
            final Object section = get(field, target);
            // A null section object has nothing to edit and gets no header.
            if (section == null) continue;
            Objects.requireNonNull(list).add(new HeaderEntry(label("section." + key, prettify(snake(field)))));
            addFields(section, key);
        }
    }

    private void preset(final ConfigValues.Preset preset) {
        // Valid typing is saved first, then the options are cleared so the rebuild's keepTyped
        // cannot overwrite the preset's values with old widget contents.
        keepTyped();
        options.clear();
        ConfigValues.apply(edited, preset);
        rebuildWidgets();
    }

    /**
     * Two presses are needed: the first only arms the reset and relabels the button, and the
     * second replaces the copy with a fresh default config. pressReset passes no button, so it
     * arms without a label change and must be called twice.
     */
    private void reset(final @Nullable Button button) {
        if (!confirmingReset) {
            confirmingReset = true;
            if (button != null) {
                button.setMessage(Component.translatable("fairtrade.config.reset_confirm"));
            }
            return;
        }
        edited = new FairTradeConfig();
        // The rebuild's keepTyped writes through the old options into the replaced object, so the
        // new defaults appear in the widgets; init also clears confirmingReset.
        rebuildWidgets();
    }

    private void keepTyped() {
        for (final Option option : options.values()) {
            if (option.valid()) option.write();
        }
    }

    /**
     * All-or-nothing: if any option's text fails to parse, nothing is written, nothing is applied
     * and the screen stays open.
     */
    private void done() {
        for (final Option option : options.values()) {
            if (!option.valid()) return;
        }
        for (final Option option : options.values()) {
            option.write();
        }
        // Captured in a local so the task sent to the server holds this config object even if
        // edited is reassigned later.
        final FairTradeConfig result = edited;
        // In singleplayer apply on the running server's thread; otherwise apply directly.
        final IntegratedServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            server.execute(() -> ConfigManager.apply(result));
        } else {
            ConfigManager.apply(result);
        }
        onClose();
    }

    public boolean onRemoteServer() {
        // True when connected to a server that is not the integrated one; false in the main menu,
        // where there is no connection.
        return minecraft.getConnection() != null && !minecraft.isLocalServer();
    }

    /** The widget behind an option, by its dotted json path. */
    public @Nullable AbstractWidget widget(final String key) {
        final Option option = options.get(key);
        return option != null ? option.widget : null;
    }

    /**
     * pressPreset, pressReset and pressDone run the same actions as the buttons without a click.
     */
    public void pressPreset(final ConfigValues.Preset preset) {
        preset(preset);
    }

    public void pressReset() {
        reset(null);
    }

    public void pressDone() {
        done();
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one, or to no screen when parent is null; edits
        // not yet applied are dropped.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                   final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
    }

    // ----------------------------------------------------------------- option rows

    private static List<Field> fields(final Class<?> type) {
        // Only public instance fields count as options or sections, and configVersion is left out
        // of the editor.
        return Arrays.stream(type.getDeclaredFields())
            .filter(f -> Modifier.isPublic(f.getModifiers())
                && !Modifier.isStatic(f.getModifiers())
                && !f.getName().equals("configVersion"))
            .toList();
    }

    private static String snake(final Field field) {
        // Uses gson's naming policy so each key matches the field's name in the json file; for
        // example, fooBar becomes foo_bar.
        return FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(field);
    }

    private static String prettify(final String snake) {
        // For "stay_at_shop" this gives "Stay at shop"; an empty name stays empty.
        final String words = snake.replace('_', ' ');
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private static MutableComponent label(final String key, final String fallback) {
        // Looks up fairtrade.config.<key>, showing the fallback when the language has no entry.
        return Component.translatableWithFallback("fairtrade.config." + key, fallback);
    }

    private static @Nullable Object get(final Field field, final Object target) {
        // Fields come from fields(), which keeps only public ones, so an access failure is
        // reported as a broken invariant.
        try {
            return field.get(target);
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException("config field " + field + " is not public", e);
        }
    }

    private static void set(final Field field, final Object target, final Object value) {
        try {
            field.set(target, value);
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException("config field " + field + " is not public", e);
        }
    }

    /** One config value plus the widget editing it. */
    private abstract static class Option {

        final Field field;
        /**
         * The object that owns the field: either the config copy itself or one of its section
         * objects.
         */
        final Object target;
        final Component label;
        final AbstractWidget widget;

        Option(final Field field, final Object target, final Component label, final AbstractWidget widget) {
            this.field = field;
            this.target = target;
            this.label = label;
            this.widget = widget;
        }

        abstract boolean valid();

        abstract void write();

        static @Nullable Option of(final ConfigScreen screen, final Object target, final Field field, final String path) {
            final var type = field.getType();
            final var value = get(field, target);
            final var label = label(path, prettify(snake(field)));

            // Each branch returns an Option whose write() stores the widget's current value in the
            // field; boolean and enum options are never invalid.
            if (type == boolean.class) {
                final CycleButton<Boolean> button = CycleButton.onOffBuilder((Boolean) value)
                    .displayOnlyValue().create(0, 0, WIDGET_WIDTH, 20, label);
                tooltip(button, path);
                return new Option(field, target, label, button) {
                    @Override boolean valid() { return true; }
                    @Override void write() { set(field, target, button.getValue()); }
                };
            }
            if (type.isEnum()) {
                final java.util.List<Object> values = java.util.List.of(type.getEnumConstants());
                // Enum buttons cycle through every constant, labelled by
                // fairtrade.config.enum.<lowercase constant name>, with the constant name as
                // fallback.
                final CycleButton<Object> button = CycleButton
                    .builder(v -> label("enum." + ((Enum<?>) v).name().toLowerCase(Locale.ROOT),
                        ((Enum<?>) v).name()), value)
                    .withValues(values).displayOnlyValue().create(0, 0, WIDGET_WIDTH, 20, label);
                tooltip(button, path);
                return new Option(field, target, label, button) {
                    @Override boolean valid() { return true; }
                    @Override void write() { set(field, target, button.getValue()); }
                };
            }
            if (type == int.class || type == double.class || type == String.class || type == List.class) {
                final EditBox box = new EditBox(screen.font, 0, 0, WIDGET_WIDTH, 20, label);
                // Only doubles use the path's kind for formatting and parsing; ints, Strings and
                // Lists get NUMBER, which parse() ignores for them.
                final ConfigValues.Kind kind = type == double.class ? ConfigValues.kind(path) : ConfigValues.Kind.NUMBER;
                final String shown = type == double.class
                    ? ConfigValues.format(kind, (Double) value) : text(value);
                // Typed text is limited to 256 characters, or the current value's length if longer.
                box.setMaxLength(Math.max(256, shown.length()));
                // The max length is set before the value, so a current value longer than 256
                // characters is not cut.
                box.setValue(shown);
                tooltip(box, path);
                final Option option = new Option(field, target, label, box) {
                    @Override boolean valid() {
                        // valid() parses again on each call, so it always reflects the box's
                        // current text.
                        return parse(field, kind, box.getValue()) != null;
                    }
                    @Override void write() {
                        set(field, target, Objects.requireNonNull(parse(field, kind, box.getValue())));
                    }
                };
                // Re-colours the text on every edit, using ERROR while the text fails to parse.
                box.setResponder(text -> box.setTextColor(option.valid() ? TEXT : ERROR));
                return option;
            }
            // Any other type is not editable here, and the caller treats the field as a section.
            return null;
        }

        /** A translated tooltip wins; otherwise non-plain values get a hint on their expected format. */
        private static void tooltip(final AbstractWidget widget, final String path) {
            final String key = "fairtrade.config." + path + ".tooltip";
            final ConfigValues.Kind kind = ConfigValues.kind(path);
            // With neither a translation nor a non-NUMBER kind, the widget gets no tooltip.
            if (Language.getInstance().has(key)) {
                widget.setTooltip(Tooltip.create(Component.translatable(key)));
            } else if (kind != ConfigValues.Kind.NUMBER) {
                widget.setTooltip(Tooltip.create(Component.translatable("fairtrade.config.hint."
                    + kind.name().toLowerCase(Locale.ROOT))));
            }
        }

        private static String text(final @Nullable Object value) {
            if (value instanceof List<?> items) {
                // Lists show as comma-separated text, so [1, 2, 3] becomes "1, 2, 3", which
                // parse() reads back.
                return String.join(", ", items.stream().map(String::valueOf).toList());
            }
            return String.valueOf(value);
        }

        private static @Nullable Object parse(final Field field, final ConfigValues.Kind kind, final String text) {
            // Returns null for any text that does not parse, which valid() treats as invalid.
            final String trimmed = text.trim();
            try {
                if (field.getType() == int.class) return Integer.parseInt(trimmed);
                if (field.getType() == double.class) return ConfigValues.parse(kind, trimmed);
                // An empty or blank String is rejected rather than stored.
                if (field.getType() == String.class) return trimmed.isEmpty() ? null : trimmed;
                // List text is split on commas and blanks are dropped, so "1, ,2" gives [1, 2] and
                // empty text gives an empty list.
                final java.util.List<String> parts = trimmed.isEmpty() ? List.of()
                    : Arrays.stream(trimmed.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
                // Elements are parsed as integers only when the declared element type is Integer;
                // otherwise they stay strings. A mutable ArrayList is returned either way.
                final boolean integers = field.getGenericType() instanceof ParameterizedType pt
                    && pt.getActualTypeArguments()[0] == Integer.class;
                return integers ? new ArrayList<>(parts.stream().map(Integer::parseInt).toList())
                    : new ArrayList<>(parts);
            } catch (final NumberFormatException e) {
                return null;
            }
        }
    }

    private abstract static class Row extends ContainerObjectSelectionList.Entry<Row> {
    }

    private class OptionEntry extends Row {

        private final Option option;

        OptionEntry(final Option option) {
            this.option = option;
        }

        @Override
        public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                   final boolean hovered, final float partialTick) {
            final AbstractWidget widget = option.widget;
            // The widget is moved to the row's right edge every frame, because the list scrolls
            // and rows have no fixed position.
            widget.setPosition(getContentRight() - widget.getWidth(), getContentY());
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            // Space for the label is the row width less the widget and an 8-pixel gap. A longer
            // label is cut to 6 pixels less and ends in "...": with a 300-wide row the label gets
            // 182 and is cut to 176.
            final int labelWidth = getContentWidth() - widget.getWidth() - 8;
            Component label = option.label;
            if (font.width(label) > labelWidth) {
                label = Component.literal(font.plainSubstrByWidth(label.getString(), labelWidth - 6) + "...");
            }
            graphics.text(font, label, getContentX(), getContentY() + 6, TEXT);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Listing the widget lets the list route clicks and key presses to it.
            return java.util.List.of(option.widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return java.util.List.of(option.widget);
        }
    }

    private class HeaderEntry extends Row {

        private final Component title;

        HeaderEntry(final Component title) {
            // Styled on a copy so the component passed in is not changed.
            this.title = title.copy().withStyle(style -> style.withBold(true).withUnderlined(true));
        }

        @Override
        public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                   final boolean hovered, final float partialTick) {
            graphics.centeredText(font, title, getContentXMiddle(), getContentY() + 8, 0xFFFFFFFF);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return java.util.List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return java.util.List.of();
        }
    }

    /** A read-only hint row, used when the screen is shown for a remote server. */
    private class NoteEntry extends Row {

        private final FormattedCharSequence text;

        NoteEntry(final FormattedCharSequence text) {
            this.text = text;
        }

        @Override
        public void extractContent(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                   final boolean hovered, final float partialTick) {
            graphics.centeredText(font, text, getContentXMiddle(), getContentY() + 8, 0xFFFFAA00);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return java.util.List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return java.util.List.of();
        }
    }

    private class OptionList extends ContainerObjectSelectionList<Row> {

        OptionList(final Minecraft minecraft, final int width, final int height, final int y) {
            super(minecraft, width, height, y, ROW_HEIGHT);
        }

        void add(final Row entry) {
            addEntry(entry);
        }

        @Override
        public int getRowWidth() {
            // Rows are at most 420 wide and keep 20 pixels free on each side on narrow screens.
            return Math.min(ConfigScreen.this.width - 40, 420);
        }
    }
}
