/*
 * Lays out a scrolling selection list whose rows each have their own height. Every position
 * (entryY, entryAt, total size, row top and bottom, scroll-into-view) is found by walking the
 * children from the list top, offset by PADDING and the current scroll amount. Rendering stores
 * the entry under the cursor in hoveredEntry, which method_37019 returns, so that value reflects
 * the most recent render.
 */
package com.fensalia.fairtrade.client.version;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;

import org.jetbrains.annotations.Nullable;

/**
 * Selection list whose entries each carry their own height. Rows are laid out by summing entry
 * heights, and entries draw through {@link Entry#extractContent} instead of the vanilla row render
 * callback; clicks reach entries through {@link Entry#mouseClicked}.
 */
@Environment(EnvType.CLIENT)
public abstract class PortList<E extends PortList.Entry<E>> extends class_4280<E> {
	private static final int PADDING = 2;
	@Nullable private E hoveredEntry;

	protected PortList(class_310 minecraft, int width, int height, int y, int itemHeight) {
		super(minecraft, width, height, y, itemHeight);
	}

	@Override
	protected int method_25321(E entry) {
		return addEntry(entry, field_22741);
	}

	protected int addEntry(E entry, int itemHeight) {
		// Owner and height must be set before the entry joins the list, since the position walks
		// and Entry's hit-test read them.
		entry.owner = this;
		entry.height = itemHeight;
		return super.method_25321(entry);
	}

	/**
	 * Sums the heights of the entries before this one; an entry not in the list gets the y just
	 * past the last entry.
	 */
	private int entryY(E entry) {
		int y = method_46427() + PADDING - (int) method_25341();
		for (E child : method_25396()) {
			if (child == entry) break;
			y += child.height;
		}
		return y;
	}

	private @Nullable E entryAt(double x, double y) {
		// The hit area starts PADDING left of method_25342 and spans method_25322 pixels; a point
		// outside it returns null before the row walk.
		var entryLeft = method_25342() - PADDING;
		if (x < entryLeft || x >= entryLeft + method_25322()) return null;

		var entryY = method_46427() + PADDING - (int) method_25341();
		for (E child : method_25396()) {
			if (y >= entryY && y < entryY + child.height) return child;
			entryY += child.height;
		}

		return null;
	}

	protected int method_25317() {
		int size = field_22748;
		for (E child : method_25396()) {
			size += child.height;
		}
		return size;
	}

	protected int method_25337(int i) {
		return entryY((E) method_25396().get(i)) + PADDING;
	}

	protected int method_25319(int i) {
		return method_25337(i) + ((E) method_25396().get(i)).getHeight();
	}

	protected void method_25311(class_332 graphics, int mouseX, int mouseY, float a) {
		var gfx = Gfx.of(graphics);

		// Only resolved while method_25405 accepts the cursor, so a cursor outside the list clears
		// the hover.
		hoveredEntry = method_25405(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;

		int y = method_46427() + PADDING - (int) method_25341();
		for (E entry : method_25396()) {
			// Skips rows lying wholly outside the span from method_46427 to method_55443, while y
			// still advances past them.
			if (y + entry.height >= method_46427() && y <= method_55443()) {
				if (method_25334() == entry) {
					// The selection highlight colour depends on method_25370, and the box is inset
					// by PADDING at top and bottom.
					int i = method_25370() ? -1 : -8355712;
					method_44398(graphics, y + PADDING, method_25322(), entry.height - PADDING * 2, i, -16777216);
				}

				entry.extractContent(gfx, mouseX, mouseY, entry == hoveredEntry, a);
			}
			y += entry.height;
		}
	}

	@Override
	protected E method_37019() {
		return hoveredEntry;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		E entry = method_53812(button) && method_25405(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
		if (entry == null) return super.method_25402(mouseX, mouseY, button);

		if (entry.method_25402(mouseX, mouseY, button)) {
			method_25395(entry);
			method_25398(true);
			return true;
		}

		// An entry that declines the click ends handling here, and the superclass never sees it.
		return false;
	}

	@Override
	protected void method_25328(E entry) {
		// Example: list top 20 and entry top 10 give diff 10 - 20 - 2 = -12, so the scroll amount
		// drops by 12; a row past the bottom raises it by its overflow.
		int top = entryY(entry);
		int diff = top - method_46427() - PADDING;
		if (diff < 0) method_25307(method_25341() + diff);

		int bottom = method_55443() - top - entry.height - PADDING;
		if (bottom < 0) method_25307(method_25341() - bottom);
	}

	public @Nullable class_364 method_25399() {
		return super.method_25336();
	}

	@Environment(EnvType.CLIENT)
	public abstract static class Entry<E extends PortList.Entry<E>> extends class_4280.class_4281<E> {
		/**
		 * Null until the entry is added through addEntry; until then method_25405 reports no hit,
		 * and the position getters need it set.
		 */
		PortList<E> owner;
		int height;

		public abstract void extractContent(Gfx graphics, int mouseX, int mouseY, boolean hovered, float a);

		// Rows are drawn through extractContent instead.
		public final void method_25343(
			class_332 graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float ticks
		) {
		}

		/**
		 * Wraps the raw click with inList false; since mouseClicked defaults to true, entries that
		 * do not override it accept every click routed to them.
		 */
		public final boolean method_25402(double mouseX, double mouseY, int button) {
			return mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), false);
		}

		public boolean mouseClicked(MouseButtonEvent event, boolean inList) {
			return true;
		}

		public boolean method_25405(double mouseX, double mouseY) {
			return owner != null && owner.entryAt(mouseX, mouseY) == this;
		}

		public int getX() {
			return this.owner.method_25342() - PADDING;
		}

		public int getY() {
			return ((PortList<E>) this.owner).entryY((E) this);
		}

		public int getWidth() {
			return this.owner.method_25322();
		}

		public int getHeight() {
			return this.height;
		}

		public int getContentX() {
			return this.getX() + PADDING;
		}

		public int getContentY() {
			return this.getY() + PADDING;
		}

		public int getContentWidth() {
			return this.getWidth() - PADDING * 2;
		}

		public int getContentHeight() {
			return this.getHeight() - PADDING * 2;
		}

		public int getContentXMiddle() {
			return this.getContentX() + this.getContentWidth() / 2;
		}

		public int getContentYMiddle() {
			return this.getContentY() + this.getContentHeight() / 2;
		}

		public int getContentRight() {
			return this.getContentX() + this.getContentWidth();
		}

		public int getContentBottom() {
			return this.getContentY() + this.getContentHeight();
		}
	}
}
