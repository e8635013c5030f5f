// Stand-in for Minecraft's Font.
package net.minecraft.client.gui;

import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * The GUI font, drawn with Java2D (8 point sans serif, bold and italic from the text's style). Widths, cutting and
 * wrapping here add up the same glyph advances that {@link GuiGraphicsExtractor} draws with.
 */
public class Font {
    public final int lineHeight = 9;
    private static final FontRenderContext CONTEXT =
            new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    private final java.awt.Font[] fonts = new java.awt.Font[4];

    public Font() {
        // Glyphs come from Java2D's logical sans-serif font at 8 points, with one font per AWT
        // style: index 0 is plain, 1 bold, 2 italic and 3 both, matching the bit mask in awtFont.
        // Minecraft's Font instead draws bitmap glyphs from its font resources, and widths here
        // are fractional advances rounded up, so measured and wrapped text will not match the
        // game's pixel widths.
        for (int i = 0; i < 4; i++) fonts[i] = new java.awt.Font(java.awt.Font.SANS_SERIF, i, 8);
    }

    /** How text is placed among the world's geometry. */
    public enum DisplayMode { NORMAL }

    /** Text with one style per char and the advance of each char. */
    record Styled(String text, Style[] styles, float[] advance) {
        float width(int from, int to) {
            float sum = 0;
            for (int i = from; i < to; i++) sum += advance[i];
            return sum;
        }

        FormattedCharSequence sequence(int from, int to) {
            return sink -> {
                for (int i = from; i < to; ) {
                    int codepoint = text.codePointAt(i);
                    if (!sink.accept(i - from, styles[i], codepoint)) return false;
                    i += Character.charCount(codepoint);
                }
                return true;
            };
        }
    }

    java.awt.Font awtFont(Style style) {
        return fonts[(style.isBold() ? java.awt.Font.BOLD : 0) | (style.isItalic() ? java.awt.Font.ITALIC : 0)];
    }

    Styled styled(String text, Style style) {
        Style[] styles = new Style[text.length()];
        Arrays.fill(styles, style);
        return measure(text, styles);
    }

    Styled styled(FormattedText text) {
        StringBuilder out = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.visit((style, part) -> {
            out.append(part);
            for (int i = 0; i < part.length(); i++) styles.add(style);
            return Optional.empty();
        }, Style.EMPTY);
        return measure(out.toString(), styles.toArray(new Style[0]));
    }

    Styled styled(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.accept((index, style, codepoint) -> {
            out.appendCodePoint(codepoint);
            for (int i = 0; i < Character.charCount(codepoint); i++) styles.add(style);
            return true;
        });
        return measure(out.toString(), styles.toArray(new Style[0]));
    }

    private Styled measure(String text, Style[] styles) {
        float[] advance = new float[text.length()];
        for (int i = 0; i < text.length(); ) {
            int count = Character.charCount(text.codePointAt(i));
            advance[i] = (float) awtFont(styles[i]).getStringBounds(text, i, i + count, CONTEXT).getWidth();
            i += count;
        }
        return new Styled(text, styles, advance);
    }

    /** The characters of a sequence, without their styles. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codepoint) -> {
            out.appendCodePoint(codepoint);
            return true;
        });
        return out.toString();
    }

    public int width(String text) {
        Styled styled = styled(text, Style.EMPTY);
        return (int) Math.ceil(styled.width(0, text.length()));
    }

    public int width(FormattedText text) {
        Styled styled = styled(text);
        return (int) Math.ceil(styled.width(0, styled.text().length()));
    }

    public int width(FormattedCharSequence text) {
        Styled styled = styled(text);
        return (int) Math.ceil(styled.width(0, styled.text().length()));
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, fit(styled(text, Style.EMPTY), 0, text.length(), maxWidth));
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        Styled styled = styled(text);
        int end = fit(styled, 0, styled.text().length(), maxWidth);
        List<FormattedText> runs = new ArrayList<>();
        for (int i = 0; i < end; ) {
            int j = i;
            while (j < end && styled.styles()[j].equals(styled.styles()[i])) j++;
            runs.add(FormattedText.of(styled.text().substring(i, j), styled.styles()[i]));
            i = j;
        }
        return FormattedText.composite(runs);
    }

    private static int fit(Styled styled, int from, int to, float maxWidth) {
        float sum = 0;
        int end = from;
        while (end < to && sum + styled.advance()[end] <= maxWidth) sum += styled.advance()[end++];
        return end;
    }

    /** Wraps the text into lines no wider than the width, breaking at spaces and at line breaks; styles are kept. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Styled styled = styled(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int[] line : wrap(styled, maxWidth)) lines.add(styled.sequence(line[0], line[1]));
        return lines;
    }

    private static List<int[]> wrap(Styled styled, int maxWidth) {
        String text = styled.text();
        List<int[]> lines = new ArrayList<>();
        int paragraph = 0;
        while (paragraph <= text.length()) {
            int end = text.indexOf('\n', paragraph);
            if (end < 0) end = text.length();
            int start = paragraph;
            while (true) {
                int fit = fit(styled, start, end, maxWidth);
                if (fit == end) {
                    lines.add(new int[] {start, end});
                    break;
                }
                int space = text.lastIndexOf(' ', fit);
                if (space > start) {
                    lines.add(new int[] {start, space});
                    start = space + 1;
                } else {
                    int cut = Math.max(fit, start + 1);
                    lines.add(new int[] {start, cut});
                    start = cut;
                }
            }
            paragraph = end + 1;
        }
        return lines;
    }
}
