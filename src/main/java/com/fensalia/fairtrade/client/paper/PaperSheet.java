/*
 * Static drawing helpers for paper-style panels: a shadowed sheet, word-wrapped paragraphs, a
 * signature box that replays stored points as pen strokes, and a tilted, enlarged stamp. paragraph
 * and height split text the same way at LINE spacing, so height tells how far paragraph will move
 * y.
 */
package com.fensalia.fairtrade.client.paper;

import com.fensalia.fairtrade.network.Signature;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Render primitives for paper sheets: colors, wrapped text, signature lines and stamps. */
public final class PaperSheet {
	public static final int PAPER = 0xFFF1E4C3;
	public static final int PAPER_EDGE = 0xFFD8C392;
	public static final int SHADOW = 0x55000000;
	public static final int INK = 0xFF2E2418;
	public static final int FADED = 0xFF7A6A52;
	public static final int PEN = 0xFF1D2C78;
	public static final int STAMP = 0xFFB3261E;
	public static final int STAMP_DONE = 0xFF2E7D32;
	private static final int HINT = 0x807A6A52;
	public static final int LINE = 10;

	private PaperSheet() {
	}

	public static void sheet(GuiGraphicsExtractor graphics, int left, int top, int width, int height) {
		// The shadow is drawn first, 3 pixels right and down, then the edge, then paper inset by
		// one pixel, leaving a one-pixel border.
		graphics.fill(left + 3, top + 3, left + width + 3, top + height + 3, SHADOW);
		graphics.fill(left, top, left + width, top + height, PAPER_EDGE);
		graphics.fill(left + 1, top + 1, left + width - 1, top + height - 1, PAPER);
	}

	public static int paragraph(
			GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int width, int color
	) {
		for (FormattedCharSequence line : font.split(text, width)) {
			graphics.text(font, line, x, y, color, false);
			y += LINE;
		}
		// Returns the y below the last line; three wrapped lines from y = 20 return 50.
		return y;
	}

	public static int height(Font font, Component text, int width) {
		return font.split(text, width).size() * LINE;
	}

	/** A labelled dashed signature line with the drawn strokes; an empty signature shows the hint if asked to. */
	public static void signature(
			GuiGraphicsExtractor graphics,
			Font font,
			Component name,
			int x,
			int y,
			List<Integer> points,
			boolean mayDraw
	) {
		// The 140 by 34 box matches the area SignaturePad clamps its points to.
		int width = 140;
		int height = 34;
		graphics.text(font, name, x, y - LINE, FADED, false);
		for (int dot = 0; dot < width; dot += 4) {
			// The dashes are 2 pixels long and repeat every 4 pixels, giving 35 dashes across the
			// 140-pixel width.
			graphics.fill(x + dot, y + height - 6, x + Math.min(width, dot + 2), y + height - 5, FADED);
		}
		if (points.isEmpty() && mayDraw) {
			graphics.text(font, Component.translatable("fairtrade.petition.sign_hint"), x + 4, y + height - 16, HINT, false);
		}
		int previous = -1;
		for (int point : points) {
			int px = x + Signature.x(point);
			int py = y + Signature.y(point);
			// The first point, or one that starts a stroke, is drawn as a single dot; every other
			// point is joined to the previous one.
			if (previous >= 0 && !Signature.startsStroke(point)) {
				line(graphics, x + Signature.x(previous), y + Signature.y(previous), px, py);
			} else {
				graphics.fill(px, py, px + 1, py + 1, PEN);
			}
			previous = point;
		}
	}

	/** A pixelated line between two signature points, which are integer grid anyway. */
	private static void line(GuiGraphicsExtractor graphics, int startX, int startY, int endX, int endY) {
		// Bresenham stepping with deltaY kept negative: each pass plots a pixel and moves x, y or
		// both by one; from (0,0) to (2,1) it plots (0,0), (1,1), (2,1).
		int deltaX = Math.abs(endX - startX);
		int deltaY = -Math.abs(endY - startY);
		int stepX = startX < endX ? 1 : -1;
		int stepY = startY < endY ? 1 : -1;
		int err = deltaX + deltaY;
		while (true) {
			graphics.fill(startX, startY, startX + 1, startY + 1, PEN);
			if (startX == endX && startY == endY) {
				break;
			}
			int e2 = 2 * err;
			if (e2 >= deltaY) {
				err += deltaY;
				startX += stepX;
			}
			if (e2 <= deltaX) {
				err += deltaX;
				startY += stepY;
			}
		}
	}

	public static void stamp(
			GuiGraphicsExtractor graphics, Font font, Component word, float centerX, float centerY, int color
	) {
		// Bold is applied to a copy, so the caller's component keeps its style.
		Component bold = word.copy().withStyle(ChatFormatting.BOLD);
		int width = font.width(bold);
		graphics.pose().pushMatrix();
		graphics.pose().translate(centerX, centerY);
		// The -0.3 radian tilt is applied before the 2x scale, so the 16-unit box is 32 pixels
		// tall around the centre.
		graphics.pose().rotate(-0.3F);
		graphics.pose().scale(2F, 2F);
		graphics.outline(-width / 2 - 4, -8, width + 8, 16, color);
		graphics.text(font, bold, -width / 2, -4, color, false);
		graphics.pose().popMatrix();
	}
}
