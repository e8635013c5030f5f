package com.fensalia.fairtrade.client.paper;

import com.fensalia.fairtrade.network.Signature;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** Collects the points of a signature drawn with the mouse on the {@link Signature} grid. */
public final class SignaturePad {
	private final List<Integer> points;

	private int x;

	private int y;

	private boolean drawing;

	public SignaturePad(List<Integer> initial) {
		// Copies the initial points so later edits never change the caller's list.
		this.points = new ArrayList<>(initial);
	}

	public void moveTo(int left, int top) {
		this.x = left;
		this.y = top;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public List<Integer> points() {
		// Returns an unmodifiable snapshot; later strokes do not show in it.
		return List.copyOf(points);
	}

	public boolean valid() {
		return Signature.valid(points);
	}

	public void clear() {
		points.clear();
	}

	public boolean over(double mouseX, double mouseY) {
		return mouseX >= x && mouseX < x + 140 && mouseY >= y && mouseY < y + 34;
	}

	public boolean press(double mouseX, double mouseY, int button) {
		// Only the left button inside the pad starts drawing.
		if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !over(mouseX, mouseY)) return false;
		drawing = true;
		add(mouseX, mouseY, true);
		return true;
	}

	public boolean drag(double mouseX, double mouseY) {
		if (drawing) add(mouseX, mouseY, false);
		return drawing;
	}

	public boolean release() {
		boolean was = drawing;
		drawing = false;
		return was;
	}

	private void add(double mouseX, double mouseY, boolean starts) {
		// Input past 800 points is dropped silently.
		if (points.size() >= 800) return;
		// Points are clamped into the pad so drags outside it land on the border.
		int px = Math.clamp((int) Math.floor(mouseX) - x, 0, 139);
		int py = Math.clamp((int) Math.floor(mouseY) - y, 0, 33);
		int point = Signature.point(px, py, starts);

		/* A dragged point equal to the previous one, ignoring its stroke flag, is skipped. */
		if (!starts && !points.isEmpty() && (points.getLast() & ~0x10000) == point) return;
		points.add(point);
	}
}
