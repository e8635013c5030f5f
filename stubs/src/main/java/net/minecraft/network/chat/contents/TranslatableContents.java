// Stand-in for Minecraft's TranslatableContents.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * A language key with arguments, resolved through the current language each time it is walked:
 * the translation, else the fallback, else the key; {@code %s}, {@code %1$s} and {@code %%} are filled in.
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        // The format is parsed again on every walk, while Minecraft caches the decomposed parts
        // per language.
        String format = fallback != null ? Language.getInstance().getOrDefault(key, fallback) : Language.getInstance().getOrDefault(key);
        StringBuilder run = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                run.append(c);
                continue;
            }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
            int index;
            if (format.charAt(i + 1) == '%') {
                run.append('%');
                i++;
                continue;
            } else if (end > i + 1 && end + 1 < format.length() && format.charAt(end) == '$' && format.charAt(end + 1) == 's') {
                index = Integer.parseInt(format.substring(i + 1, end)) - 1;
                i = end + 1;
            } else if (format.charAt(i + 1) == 's') {
                index = next++;
                i++;
            } else {
                // A '%' before anything but s, % or n$s is kept as text here, and so is a trailing
                // '%'. Minecraft treats such a format as malformed and shows the whole translation
                // unformatted.
                run.append(c);
                continue;
            }
            Optional<T> result = flush(run, consumer, style);
            if (result.isPresent()) return result;
            // An index outside the arguments, such as %0$s or %3$s with two arguments, yields
            // nothing here. Minecraft fails the format instead and shows the raw string.
            result = index >= 0 && index < args.length ? visitArg(args[index], consumer, style) : Optional.empty();
            if (result.isPresent()) return result;
        }
        return flush(run, consumer, style);
    }

    private static <T> Optional<T> flush(StringBuilder run, FormattedText.StyledContentConsumer<T> consumer, Style style) {
        if (run.isEmpty()) return Optional.empty();
        String text = run.toString();
        run.setLength(0);
        return consumer.accept(style, text);
    }

    private static <T> Optional<T> visitArg(Object arg, FormattedText.StyledContentConsumer<T> consumer, Style style) {
        if (arg instanceof Component component) return component.visit(consumer, style);
        return consumer.accept(style, String.valueOf(arg));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
