/*
 * Shows a debug panel built from a server payload. init lays out a row of tab buttons, a grid of
 * action buttons for the current tab, and a footer with Refresh and Done. Action buttons send
 * "fairtrade debug run <command>", Refresh sends "fairtrade debug panel refresh", and tick sends
 * that refresh by itself once 40 ticks pass without a send. Replies come in through update, and
 * each frame the log, status and hint are wrapped into lines and drawn in a scrollable box.
 * panelTop is set by init and read by scrolling and drawing, so init has to run before either uses
 * it.
 */
package com.fensalia.fairtrade.client.debug;

import com.fensalia.fairtrade.network.DebugPanelPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The debug panel: tabs of buttons that send debug commands, the log they produce, and
 * the live status lines sent back by the server.
 */
public class DebugPanelScreen extends Screen {
	/**
	 * Colors are ARGB with alpha in the high byte, so PANEL is a translucent black and the rest
	 * are opaque.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int GRAY = 0xFFA0A0A0;
	private static final int GOLD = 0xFFFFD27F;
	private static final int PANEL = 0xA0000000;

	private static final int BUTTON_HEIGHT = 20;
	/**
	 * Vertical step from one button row to the next: the button height plus a 2-pixel gap.
	 */
	private static final int ROW = BUTTON_HEIGHT + 2;
	private static final int MARGIN = 8;

	/** Ticks between automatic refreshes — two seconds. */
	private static final int REFRESH_TICKS = 40;

	/**
	 * label is a translation key; command is the text that run appends after "fairtrade debug run
	 * ".
	 */
	private record Action(String label, String command) {
	}

	/**
	 * Which group of buttons is showing, remembered across opens for the session.
	 */
	private enum Tab {
		/**
		 * Each tab holds a title key, a hint key drawn in gray at the end of the readout, and its
		 * actions in grid order, left to right and then down.
		 */
		TIME("fairtrade.debug.tab.time", "fairtrade.debug.hint.time", List.of(
				new Action("fairtrade.debug.button.hour", "fairtrade debug time hours 1"),
				new Action("fairtrade.debug.button.hours3", "fairtrade debug time hours 3"),
				new Action("fairtrade.debug.button.hours6", "fairtrade debug time hours 6"),
				new Action("fairtrade.debug.button.day", "fairtrade debug time days 1"),
				new Action("fairtrade.debug.button.days3", "fairtrade debug time days 3"),
				new Action("fairtrade.debug.button.days7", "fairtrade debug time days 7"),
				new Action("fairtrade.debug.button.morning", "fairtrade debug time morning"),
				new Action("fairtrade.debug.button.work", "fairtrade debug time work"),
				new Action("fairtrade.debug.button.evening", "fairtrade debug time evening"),
				new Action("fairtrade.debug.button.night", "fairtrade debug time night"),
				new Action("fairtrade.debug.button.to_rally", "fairtrade debug time rally"),
				new Action("fairtrade.debug.button.finish_order", "fairtrade debug order finish"))),
		RALLY("fairtrade.debug.tab.rally", "fairtrade.debug.hint.rally", List.of(
				new Action("fairtrade.debug.button.petition", "fairtrade rally petition @s"),
				new Action("fairtrade.debug.button.start", "fairtrade rally start @s"),
				new Action("fairtrade.debug.button.stop", "fairtrade rally stop"),
				new Action("fairtrade.debug.button.forgive", "fairtrade rally forgive @s"),
				new Action("fairtrade.debug.button.thanks", "fairtrade rally thanks @s"),
				new Action("fairtrade.debug.button.rally_demo", "fairtrade rally demo"),
				new Action("fairtrade.debug.button.status", "fairtrade rally"),
				new Action("fairtrade.debug.button.why", "fairtrade rally debug"))),
		UNION("fairtrade.debug.tab.union", "fairtrade.debug.hint.union", List.of(
				new Action("fairtrade.debug.button.threshold", "fairtrade debug union threshold"),
				new Action("fairtrade.debug.button.prisoners", "fairtrade debug union points prisoners 3"),
				new Action("fairtrade.debug.button.killing", "fairtrade debug union points killing 5"),
				new Action("fairtrade.debug.button.overwork", "fairtrade debug union points overwork 3"),
				new Action("fairtrade.debug.button.children", "fairtrade debug union points children 6"),
				new Action("fairtrade.debug.button.homes", "fairtrade debug union points homes 2"),
				new Action("fairtrade.debug.button.ignored1", "fairtrade debug union ignored 1"),
				new Action("fairtrade.debug.button.ignored2", "fairtrade debug union ignored 2"),
				new Action("fairtrade.debug.button.golem", "fairtrade debug union golem"),
				new Action("fairtrade.debug.button.boycott", "fairtrade debug union boycott"),
				new Action("fairtrade.debug.button.reset", "fairtrade debug union reset"))),
		SCENE("fairtrade.debug.tab.scene", "fairtrade.debug.hint.scene", List.of(
				new Action("fairtrade.debug.button.village", "fairtrade debug scene village"),
				new Action("fairtrade.debug.button.village_force", "fairtrade debug scene village force"),
				new Action("fairtrade.debug.button.cage", "fairtrade debug scene cage"),
				new Action("fairtrade.debug.button.boat", "fairtrade debug scene boat"),
				new Action("fairtrade.debug.button.hit", "fairtrade debug scene hit"),
				new Action("fairtrade.debug.button.kill", "fairtrade debug scene kill"),
				new Action("fairtrade.debug.button.overwork_scene", "fairtrade debug scene overwork"),
				new Action("fairtrade.debug.button.bed", "fairtrade debug scene bed"),
				new Action("fairtrade.debug.button.demo_street", "fairtrade demo")));

		private final String title;
		private final String hint;
		private final List<Action> actions;

		Tab(String title, String hint, List<Action> actions) {
			this.title = title;
			this.hint = hint;
			this.actions = actions;
		}
	}

	/**
	 * Static, so every instance shares it and a reopened panel returns to the last tab chosen.
	 */
	private static Tab tab = Tab.TIME;

	/**
	 * Replaced on each update; its status lines are read again on every frame.
	 */
	private DebugPanelPayload data;
	private List<Component> log;
	/** Ticks since the last request was sent to the server. */
	private int ticks;
	/**
	 * Index of the first readout line drawn; set back to 0 when a new log arrives and clamped to
	 * the line count while drawing.
	 */
	private int scroll;
	/** First y below the buttons; set by {@code init}, read when laying out the log. */
	private int panelTop;

	/**
	 * The initial log is taken even when empty, so the readout starts with the status header.
	 */
	public DebugPanelScreen(DebugPanelPayload data) {
		super(Component.translatable("fairtrade.debug.panel.title"));
		this.data = data;
		this.log = data.log();
	}

	/** Takes a fresh payload from the server. */
	public void update(DebugPanelPayload fresh) {
		this.data = fresh;
		// a bare refresh carries no output, so the log keeps whatever the last button said
		if (!fresh.log().isEmpty()) {
			this.log = fresh.log();
			this.scroll = 0;
		}
	}

	/** The latest payload shown by this screen. */
	public DebugPanelPayload data() {
		return data;
	}

	/** The log currently on screen. */
	public List<Component> log() {
		return log;
	}

	/** Switches tabs the way a click does. */
	public void selectTab(int index) {
		// Index follows the declaration order TIME, RALLY, UNION, SCENE. rebuildWidgets reruns
		// init, so the buttons and panelTop match the new tab.
		tab = Tab.values()[index];
		rebuildWidgets();
	}

	private int columns() {
		// Three columns from 400 pixels wide, otherwise two.
		return width >= 400 ? 3 : 2;
	}

	private int buttonWidth() {
		// Width 300 gives 2 columns and (300 - 16) / 2 - 4 = 138; width 500 gives 3 columns and
		// 157, capped to 140.
		return Math.min(140, (width - MARGIN * 2) / columns() - 4);
	}

	@Override
	protected void init() {
		Tab[] tabs = Tab.values();
		// The four tabs share the width minus margins, capped at 100 each. At width 300 each is
		// 67, and tabLeft = 150 - (4 * 71 - 4) / 2 = 10 centers the row.
		int tabWidth = Math.min(100, (width - MARGIN * 2) / tabs.length - 4);
		int tabLeft = width / 2 - (tabs.length * (tabWidth + 4) - 4) / 2;
		for (int i = 0; i < tabs.length; i++) {
			Tab each = tabs[i];
			// the current tab marks itself and cannot be pressed
			Component label = Component.translatable(each.title);
			// Arrows around the label mark the current tab, which is also set inactive below.
			Button button = Button.builder(each == tab ? Component.literal("> ").append(label).append(" <") : label,
					b -> {
						tab = each;
						rebuildWidgets();
					})
					.bounds(tabLeft + i * (tabWidth + 4), 22, tabWidth, BUTTON_HEIGHT)
					.build();
			button.active = each != tab;
			addRenderableWidget(button);
		}

		int columns = columns();
		int buttonWidth = buttonWidth();
		// Centers the grid, whose span is columns * (buttonWidth + 4) less the trailing gap.
		int sheetLeft = width / 2 - (columns * (buttonWidth + 4) - 4) / 2;
		int buttonsTop = 48;

		List<Action> actions = tab.actions;
		for (int i = 0; i < actions.size(); i++) {
			Action action = actions.get(i);
			// Action i lands in column i % columns and row i / columns, so the twelve TIME actions
			// in three columns fill four rows.
			addRenderableWidget(Button.builder(Component.translatable(action.label()),
							b -> run(action.command()))
					.bounds(sheetLeft + (i % columns) * (buttonWidth + 4),
							buttonsTop + (i / columns) * ROW, buttonWidth, BUTTON_HEIGHT)
					.build());
		}

		// Ceiling division: eleven UNION actions in two columns make 6 rows, so panelTop = 48 + 6
		// * 22 + 4 = 184.
		int rows = (actions.size() + columns - 1) / columns;
		panelTop = buttonsTop + rows * ROW + 4;

		int footerTop = height - BUTTON_HEIGHT - 6;
		addRenderableWidget(Button.builder(Component.translatable("fairtrade.debug.button.refresh"), b -> refresh())
				.bounds(width / 2 - 104, footerTop, 100, BUTTON_HEIGHT).build());
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
				.bounds(width / 2 + 4, footerTop, 100, BUTTON_HEIGHT).build());
	}

	private void run(String command) {
		if (minecraft == null || minecraft.player == null) {
			return;
		}
		// The prefix makes the server handle the command through its debug runner. Resetting ticks
		// gives the reply a full interval before the next automatic refresh.
		minecraft.player.connection.sendCommand("fairtrade debug run " + command);
		ticks = 0;
	}

	private void refresh() {
		if (minecraft == null || minecraft.player == null) {
			return;
		}
		minecraft.player.connection.sendCommand("fairtrade debug panel refresh");
		ticks = 0;
	}

	@Override
	public void tick() {
		super.tick();
		// Pre-increment: refresh resets ticks, so with no button presses a request goes out every
		// 40 ticks.
		if (++ticks >= REFRESH_TICKS) {
			refresh();
		}
	}

	/** One line of the readout, with its color. */
	private record Line(FormattedCharSequence text, int color) {
	}

	/**
	 * Order is a log header and entries only when the log is non-empty, then the status header and
	 * entries, then the tab hint. font.split breaks each entry to the wrap width, so one entry can
	 * give several lines.
	 */
	private List<Line> lines(int wrap) {
		List<Line> lines = new ArrayList<>();
		if (!log.isEmpty()) {
			lines.add(new Line(Component.translatable("fairtrade.debug.panel.log").getVisualOrderText(), GOLD));
			for (Component entry : log) {
				font.split(entry, wrap).forEach(part -> lines.add(new Line(part, WHITE)));
			}
		}
		lines.add(new Line(Component.translatable("fairtrade.debug.panel.status").getVisualOrderText(), GOLD));
		for (Component entry : data.status()) {
			font.split(entry, wrap).forEach(part -> lines.add(new Line(part, WHITE)));
		}
		for (var hint : font.split(Component.translatable(tab.hint), wrap)) {
			lines.add(new Line(hint, GRAY));
		}
		return lines;
	}

	private int panelBottom() {
		// Leaves room for the footer buttons below the readout.
		return height - BUTTON_HEIGHT - MARGIN - 2;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		// Only the area below the buttons scrolls. Wheel up (positive vertical) moves toward the
		// top and stops at 0; the upper limit is applied while drawing.
		if (mouseY >= panelTop) {
			scroll = Math.max(0, scroll - (int) Math.signum(vertical));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, this.title, width / 2, MARGIN, WHITE);

		// The box is 460 pixels wide (230 each side of center), pulled in to the margins on narrow
		// screens.
		int left = Math.max(MARGIN, width / 2 - 300 / 2 - 80);
		int right = Math.min(width - MARGIN, width / 2 + 300 / 2 + 80);
		int bottom = panelBottom();
		if (bottom - panelTop < font.lineHeight) {
			return; // no room left below the buttons to show anything
		}
		graphics.fill(left, panelTop, right, bottom, PANEL);

		List<Line> lines = lines(right - left - 8);
		// Each line takes lineHeight + 1 pixels. With panelTop 184, height 400 and a 9-pixel font,
		// bottom is 370 and (370 - 184 - 4) / 10 = 18 lines fit.
		int visible = Math.max(1, (bottom - panelTop - 4) / (font.lineHeight + 1));
		// Clamping keeps the last page full and corrects a scroll left past the end after a
		// shorter log replaces a longer one.
		scroll = Math.min(scroll, Math.max(0, lines.size() - visible));

		int line = panelTop + 3;
		for (int i = scroll; i < lines.size() && i < scroll + visible; i++) {
			graphics.text(font, lines.get(i).text(), left + 4, line, lines.get(i).color(), true);
			line += font.lineHeight + 1;
		}
		if (lines.size() > visible) {
			// Shows the 1-based range of lines in view, for example "1-18/30".
			Component scrolled = Component.literal((scroll + 1) + "-" + Math.min(lines.size(), scroll + visible)
					+ "/" + lines.size());
			graphics.text(font, scrolled, right - font.width(scrolled), height - 20, GRAY, true);
		}
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the panel is open, so the status the server
		// sends keeps moving.
		return false;
	}
}
