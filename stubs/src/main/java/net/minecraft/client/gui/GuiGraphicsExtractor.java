// Stand-in for Minecraft's GuiGraphicsExtractor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.Window;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/** Paints the GUI onto a picture the size of the window, in GUI coordinates moved by {@link #pose()}. */
public class GuiGraphicsExtractor {
    private static final Map<Identifier, BufferedImage> TEXTURES = new HashMap<>();
    private static final Font ICON_FONT = new Font();

    private final BufferedImage image;
    private final Graphics2D g;
    private final AffineTransform base;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final int guiWidth;
    private final int guiHeight;
    private @Nullable Font tooltipFont;
    private List<FormattedCharSequence> tooltip = List.of();
    private int tooltipX;
    private int tooltipY;

    /**
     * Paints straight onto a Java2D picture as each call comes, and takes only the window.
     * Minecraft's GuiGraphicsExtractor works differently: it is built from the client and collects
     * elements into a GUI render state for the GPU.
     */
    public GuiGraphicsExtractor(Window window) {
        image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // Nothing of the world is drawn: a plain backdrop stands in for it.
        g.setColor(new Color(0xFF3A4A5A, true));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        base = AffineTransform.getScaleInstance(window.getGuiScale(), window.getGuiScale());
        guiWidth = window.getGuiScaledWidth();
        guiHeight = window.getGuiScaledHeight();
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** The window scale times the current pose. */
    private AffineTransform transform() {
        AffineTransform at = new AffineTransform(base);
        at.concatenate(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        return at;
    }

    /** Sets the Java2D transform to {@link #transform()} and the colour. */
    private Graphics2D apply(int argb) {
        g.setTransform(transform());
        g.setColor(new Color(argb, true));
        return g;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if (argb >>> 24 == 0) return;
        apply(argb).fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        Graphics2D graphics = apply(top);
        graphics.setPaint(new GradientPaint(0, y0, new Color(top, true), 0, y1, new Color(bottom, true)));
        graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** Clips drawing to a rectangle (moved by the pose) inside the current clip, until {@link #disableScissor}. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Rectangle rect = transform().createTransformedShape(new Rectangle(x0, y0, x1 - x0, y1 - y0)).getBounds();
        if (!scissors.isEmpty()) rect = rect.intersection(scissors.peek());
        scissors.push(rect);
        g.setTransform(new AffineTransform());
        g.setClip(rect);
    }

    public void disableScissor() {
        scissors.pop();
        g.setTransform(new AffineTransform());
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    /** Draws styled text run by run: a run's own colour replaces the given one's RGB; bold, italic, lines. */
    private void drawStyled(Font font, Font.Styled text, int x, int y, int argb, boolean shadow) {
        if (argb >>> 24 == 0 || text.text().isEmpty()) return;
        float at = x;
        for (int i = 0; i < text.text().length(); ) {
            Style style = text.styles()[i];
            int j = i;
            while (j < text.text().length() && text.styles()[j].equals(style)) j++;
            int colour = style.getColor() == null ? argb : argb & 0xFF000000 | style.getColor().getValue() & 0xFFFFFF;
            float width = text.width(i, j);
            String run = text.text().substring(i, j);
            if (shadow) drawRun(font, style, run, at + 1, y + 1, width, colour & 0xFF000000 | (colour & 0xFCFCFC) >> 2);
            drawRun(font, style, run, at, y, width, colour);
            at += width;
            i = j;
        }
    }

    private void drawRun(Font font, Style style, String run, float x, int y, float width, int argb) {
        Graphics2D graphics = apply(argb);
        graphics.setFont(font.awtFont(style));
        graphics.drawString(run, x, y + 7.0F);
        if (style.isUnderlined()) graphics.fill(new Rectangle2D.Float(x, y + 8, width, 1));
        if (style.isStrikethrough()) graphics.fill(new Rectangle2D.Float(x, y + 3.5F, width, 1));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        drawStyled(font, font.styled(text, Style.EMPTY), x, y, argb, shadow);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        drawStyled(font, font.styled(text), x, y, argb, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        drawStyled(font, font.styled(text), x, y, argb, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    /** An item icon: a 16x16 square coloured by the item, labelled with its first letters. */
    public void item(ItemStack stack, int x, int y) {
        // Draws a placeholder square, tinted from a hash of the item's name and labelled with up
        // to two of its letters. Minecraft draws the item's model here.
        if (stack.isEmpty()) return;
        String name = stack.getHoverName().getString();
        name = name.substring(name.lastIndexOf('.') + 1).replace("_", "");
        int colour = 0xFF000000 | (name.hashCode() * 0x9E3779B1 >>> 8 & 0x7F7F7F) + 0x404040;
        fill(x + 1, y + 1, x + 15, y + 15, colour);
        outline(x + 1, y + 1, 14, 14, 0xFF202020);
        String label = name.isEmpty() ? "?" : name.substring(0, Math.min(2, name.length()));
        text(ICON_FONT, label.substring(0, 1).toUpperCase() + label.substring(1), x + 3, y + 4, 0xFFFFFFFF, true);
    }

    /** The stack's count in the corner of its icon, when more than one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn. Minecraft also draws the durability bar and the cooldown
        // overlay here.
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    /** Draws a part of a texture read from the classpath at {@code assets/<namespace>/<path>}. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        // The pipeline argument is ignored, and the texture is read straight from the classpath.
        // Minecraft loads the texture through its texture manager and resource packs, and draws
        // with the given pipeline.
        BufferedImage source = texture(texture);
        double sx = (double) source.getWidth() / textureWidth;
        double sy = (double) source.getHeight() / textureHeight;
        apply(0xFFFFFFFF).drawImage(source, x, y, x + width, y + height,
                (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + width) * sx), (int) Math.round((v + height) * sy), null);
    }

    private static BufferedImage texture(Identifier texture) {
        return TEXTURES.computeIfAbsent(texture, id -> {
            String path = "assets/" + id.getNamespace() + "/" + id.getPath();
            ClassLoader loader = GuiGraphicsExtractor.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) throw new IllegalStateException("Missing texture " + id + " (no " + path + " on the classpath)");
                BufferedImage read = ImageIO.read(in);
                if (read == null) throw new IllegalStateException("Texture " + id + " is not a readable PNG");
                return read;
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read texture " + id, e);
            }
        });
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        List<FormattedCharSequence> text = new ArrayList<>();
        for (Component line : lines) {
            Font.Styled styled = font.styled(line);
            text.add(styled.sequence(0, styled.text().length()));
        }
        setTooltipForNextFrame(font, text, x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltipFont = font;
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws the tooltip asked for during the frame, on top of everything, kept inside the screen. */
    public void renderDeferredElements() {
        if (tooltipFont == null || tooltip.isEmpty()) return;
        pose.identity();
        while (!scissors.isEmpty()) disableScissor();
        int width = 0;
        for (FormattedCharSequence line : tooltip) width = Math.max(width, tooltipFont.width(line));
        int height = tooltip.size() * 10 - 2;
        int x = Math.min(tooltipX + 12, guiWidth - width - 4);
        int y = Math.max(4, Math.min(tooltipY - 12, guiHeight - height - 4));
        // The box is a flat fill with an outline, rather than Minecraft's tooltip background and
        // frame sprites.
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        outline(x - 3, y - 3, width + 6, height + 6, 0xFF5000FF);
        for (int i = 0; i < tooltip.size(); i++) text(tooltipFont, tooltip.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        tooltip = List.of();
    }
}
