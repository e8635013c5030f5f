package com.fensalia.fairtrade.client.union;

import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.network.UnionJournalPayload;
import com.fensalia.fairtrade.network.UnionJournalRequestPayload;
import com.fensalia.fairtrade.network.UnionTabletPayload;
import com.fensalia.fairtrade.union.ChalkIcons;
import com.fensalia.fairtrade.union.ChalkMath;
import com.fensalia.fairtrade.union.ChalkSchedule;
import com.fensalia.fairtrade.union.TabletChart;
import com.fensalia.fairtrade.union.TabletWords;
import com.fensalia.fairtrade.union.UnionState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Union tablet: a chalk slate in a wooden frame showing a village's affairs, its villagers,
 * or the journal on the detail page.
 *
 * Each page is laid out once as chalk marks; only the clock moves, and the marks are drawn
 * progressively by a {@link ChalkSchedule}. On opening the board slides in, and switching to and
 * from the detail page resizes it before the new page is drawn. {@link #skipAnimation} finishes
 * the drawing at once.
 */
public class UnionTabletScreen extends Screen {
    /** Size of the slate on the affairs and villager pages. */
    private static final int BOARD_W = 300;
    private static final int BOARD_H = 210;
    /**
     * Largest size of the slate on the detail page; it follows the screen size, but never gets
     * smaller than the other pages.
     */
    private static final int DETAIL_W = 560;
    private static final int DETAIL_H = 340;
    /** Width of the wooden frame around the slate. */
    private static final int FRAME = 6;
    /** Inner margin of the slate. */
    private static final int PAD = 10;
    /** One body text line. */
    private static final int LINE = 10;
    /** Size of the widget buttons at the bottom of the slate. */
    private static final int BUTTON_W = 80;
    private static final int BUTTON_H = 16;

    /** Title line, its underline, and under that the body. */
    private static final int TITLE_Y = 8;
    private static final int CONTENT_Y = 26;
    /** The bottom edge of the body. */
    private static final int CONTENT_BOTTOM = 180;

    /** Affairs page: chart and causes beneath it on the left, notes on the right. */
    private static final int CHART_COLUMN = 156;
    private static final int CHART_H = 52;
    private static final int CAUSE_LINE = 11;
    private static final int CAUSE_BAR = 64;
    private static final int CAUSE_ICON = 9;
    /** Profession icon beside a villager's head. */
    private static final int PROFESSION_ICON = 12;

    /** The villager grid: two columns, rows of 30. */
    private static final int COLUMNS = 2;
    /** Width of the villager grid. */
    private static final int GRID_W = 272;
    private static final int CELL_H = 30;
    /** The fatigue bar's length. */
    private static final int FATIGUE_BAR = 64;

    /** How long the board takes to resize between pages. */
    private static final double GROW_MS = 300;
    /** How long a bubble takes to be drawn. */
    private static final double BUBBLE_MS = 220;

    /** Colours of the wooden frame. */
    private static final int WOOD = 0xFF6B4423;
    private static final int WOOD_LIGHT = 0xFF8E5F35;
    private static final int WOOD_DARK = 0xFF4A2E17;
    private static final int WOOD_GRAIN = 0xFF5A3A1C;

    /** The slate and its lit top edge. */
    private static final int SLATE = 0xFF1E3B33;
    private static final int SLATE_LIGHT = 0xFF2E5E4E;
    /** The board's drop shadow. */
    private static final int SHADOW = 0x66000000;
    /** Faint chalk dust smudges on the slate. */
    private static final int DUST = 0x10FFFFFF;
    /** Noise seed for the pitch of the scratching sound. */
    private static final long SEED = 526970766497L;

    private final UnionTabletPayload data;
    /** The animation clock starts at opening. */
    private final long opened = System.nanoTime();
    /** A fixed clock time set by {@link #freezeAt}; below zero means the real clock runs. */
    private double frozen = -1.0;
    /** The board is in place and no longer slides in. */
    private boolean placed;
    /** The drawing was skipped: the page shows completely. */
    private boolean skipped;
    /** When the current page started drawing. */
    private double pageStart = GROW_MS;
    /** Draw time of the last scratching sound. */
    private double lastSound = -160.0;
    private boolean villagers;
    /** Showing the journal detail page. */
    private boolean detail;
    /** When the last resize between pages started. */
    private double growStart = -GROW_MS;

    private int scroll;
    /** Scroll position of the journal on the detail page. */
    private int journalScroll;
    /** The journal from the server; null until it arrives. */
    private @Nullable UnionJournalPayload journal;
    private boolean journalAsked;
    /** Layout of the detail page, or null on the other pages. */
    private @Nullable TabletDetail page;
    /** The journal entry highlighted by a click, or -1. */
    private int highlighted = -1;
    /** The entry whose bubble shows regardless of the mouse, or -1. */
    private int pinned = -1;
    /** The entry whose bubble stands; -1 means none, -2 means the next bubble keeps the current start time. */
    private int bubbleEntry = -1;
    private double bubbleStart;
    /** The bubble and its schedule are built once per entry, not every frame. */
    private TabletDetail.@Nullable Bubble bubble;
    private ChalkSchedule bubbleSchedule = new ChalkSchedule(List.of());
    /** Marks, schedule and hints of the current page as laid out in {@code layOut} - only the clock ever changes. */
    private java.util.List<ChalkSketch.Mark> marks = List.of();
    private ChalkSchedule schedule = new ChalkSchedule(List.of());
    private java.util.List<ChalkSketch.Hint> hints = List.of();
    /** The chalk button: x, y, width, height. */
    private int[] chalkButton = new int[4];
    private @Nullable Button toggle;
    private @Nullable Button done;

    /** Board size the grain and smudges were made for. */
    private int @Nullable [] grainSize;
    /** Wood grain streaks on the frame, relative to the board. */
    private java.util.List<int[]> grain = java.util.List.of();

    /** Chalk dust smudges on the slate, relative to the board. */
    private java.util.List<int[]> smudges = java.util.List.of();

    public UnionTabletScreen(UnionTabletPayload data) {
        super(Component.translatable("fairtrade.tablet.title"));
        this.data = data;
    }

    /** Animation clock in milliseconds since opening, or the frozen time. */
    private double now() {
        // Frozen time wins whenever it is zero or more; freezeAt clamps negatives to 0, so once
        // frozen the real clock never comes back.
        return frozen >= 0 ? frozen : (System.nanoTime() - opened) / 1_000_000.0;
    }

    /** How long the current page has been drawing; a skipped page counts as fully drawn. */
    private double drawTime() {
        // 1500 ms is the time treated as a fully drawn page; the bubble clock scales its draw time
        // onto the same span.
        return skipped ? 1500.0 : Math.max(0, now() - pageStart);
    }

    /** Vertical offset of the board while it slides in after opening. */
    private int slide() {
        // The slide starts from the board's full distance below the screen edge, plus 6 so the
        // frame is out of view too. It is measured from the small board, because the slide only
        // happens on opening.
        return placed ? 0 : ChalkSchedule.slideOffset(now(), height - rect(false)[1] + 6);
    }

    /** Whether the current page is still being drawn. */
    public boolean animating() {
        return !skipped && !ChalkSchedule.drawn(drawTime());
    }

    /** The board is resizing between pages. */
    private boolean growing() {
        return now() - growStart < GROW_MS;
    }

    /** Finishes sliding, resizing and drawing at once. */
    public void skipAnimation() {
        placed = true;
        skipped = true;
        // Move the resize start into the past so the resize counts as finished.
        growStart = Math.min(growStart, now() - GROW_MS);
    }

    /** Fixes the animation clock at the given time. */
    public void freezeAt(double ms) {
        frozen = Math.max(0, ms);
    }

    public boolean showsVillagers() {
        return villagers;
    }

    public boolean showsDetail() {
        return detail;
    }

    public UnionTabletPayload data() {
        return data;
    }

    /** The number of journal entries received, or -1 if the journal hasn't arrived. */
    public int journalSize() {
        return journal != null ? journal.entries().size() : -1;
    }
    
    public @Nullable UnionJournalPayload journal() {
        return journal;
    }

    /** Pins the bubble of an entry, drawn completely. */
    public void hover(int entry) {
        pinned = entry;
        // -2 makes extractDetail keep this start time when it builds the bubble. Since the start
        // lies BUBBLE_MS back, the bubble shows fully drawn at once.
        bubbleEntry = -2;
        bubbleStart = now() - BUBBLE_MS;
    }

    private int[] rect(boolean detail) {
        if (!detail) {
            // The top is kept at least 8 px down, so on a very short screen the board runs off the
            // bottom rather than the top.
            return new int[]{(this.width - BOARD_W) / 2, Math.max(8, (this.height - BOARD_H) / 2), BOARD_W,
                    BOARD_H};
        }
        // The detail board leaves 20 px of screen margin for the frame and shadow, is capped at
        // 560x340, and never gets smaller than 300x210. On a 400x260 screen that gives 380x240.
        int width = Math.max(BOARD_W, Math.min(DETAIL_W, this.width - 12 - 8));
        int height = Math.max(BOARD_H, Math.min(DETAIL_H, this.height - 12 - 8));
        return new int[]{(this.width - width) / 2, Math.max(8, (this.height - height) / 2), width, height};
    }

    /** The current board, eased from the old size to the new one while resizing. */
    private int[] board() {
        int[] to = rect(detail);
        // t starts at or above 1 on opening, since growStart is -GROW_MS, so no resize is shown
        // then.
        double t = (now() - growStart) / GROW_MS;
        if (t >= 1) {
            return to;
        }
        int[] from = rect(!detail);
        double eased = ChalkSchedule.easeOutCubic(t);
        int[] now = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each of x, y, width and height is eased on its own, so the board stays centred while
            // it grows.
            now[i] = from[i] + (int) Math.round((to[i] - from[i]) * eased);
        }
        return now;
    }

    /**
     * Widgets and marks use the final rect, not the eased board; this is why the marks are hidden
     * while the board resizes.
     */
    private int left() {
        return rect(detail)[0];
    }

    private int top() {
        return rect(detail)[1];
    }

    @Override
    protected void init() {
        int[] board = rect(detail);
        // The buttons sit on the same row as the chalk button: 2 px lower than a plain PAD margin
        // would put them.
        int y = board[1] + board[3] - PAD - BUTTON_H + 2;
        if (!detail) {
            toggle = addRenderableWidget(Button.builder(toggleLabel(), b -> flip())
                    .bounds(board[0] + PAD, y, BUTTON_W, BUTTON_H).build());
        } else {
            toggle = null;
        }
        done = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(board[0] + board[2] - PAD - BUTTON_W, y, BUTTON_W, BUTTON_H)
                .build());
        // Keep the villager scroll in range.
        scroll = Math.min(scroll, maxScroll());
        layOut();
        // Buttons stay hidden while the board slides in or resizes.
        showButtons();
    }

    private Component toggleLabel() {
        return Component.translatable(villagers
                ? "fairtrade.tablet.show_affairs"
                : "fairtrade.tablet.show_villagers");
    }

    /** Show buttons only once the board is in place. */
    private void showButtons() {
        // On the first frames placed is still false, so visibility follows the slide; after any
        // page change placed is true and only the resize counts.
        boolean in = (placed || ChalkSchedule.slidIn(now())) && !growing();
        if (toggle != null) {
            toggle.visible = in;
        }
        if (done != null) {
            done.visible = in;
        }
    }

    /** Starts drawing a new page. */
    private void newPage() {
        placed = true;
        skipped = false;
        // A page switched during a resize starts drawing only when the resize ends, so that the
        // schedule doesn't run on while the marks are hidden.
        pageStart = Math.max(now(), growStart + GROW_MS); // drawing starts once a resize has finished
        // Moves the last sound back so the first scratch of the new page is due at once.
        lastSound = -160.0;
    }

    public void flip() {
        villagers = !villagers;
        scroll = 0;
        newPage();
        if (toggle != null) {
            toggle.setMessage(toggleLabel());
        }
        layOut();
    }

    /** Opens the detail page. */
    public void showDetail() {
        if (detail) {
            return;
        }
        // Ask for the journal once, if the server can take the request.
        if (!journalAsked && ClientPlatform.INSTANCE.canSend(UnionJournalRequestPayload.TYPE)) {
            ClientPlatform.INSTANCE.send(new UnionJournalRequestPayload(data.bell()));
            journalAsked = true;
        }
        switchTo(true);
    }

    public void back() {
        if (detail) {
            switchTo(false);
        }
    }

    /** Switches to or from the detail page, resizing the board. */
    private void switchTo(boolean detail) {
        this.detail = detail;
        growStart = now();
        // Bubble state is dropped too, but pinned stays, so a pinned entry comes back on the next
        // detail page.
        highlighted = -1; // entries of the old page don't carry over
        journalScroll = 0;
        bubbleEntry = -1;
        newPage();
        rebuildWidgets();
    }

    /** The journal from the server. */
    public void receive(UnionJournalPayload journal) {
        this.journal = journal;
        if (detail) {
            // Redraw the page from the start, unless the drawing was skipped.
            if (!skipped) {
                newPage();
            }
            layOut();
        }
    }

    /**
     * Lays out the current page as chalk marks in screen coordinates. Only the clock moves
     * afterwards; the marks are drawn according to the schedule.
     */
    private void layOut() {
        int[] board = rect(detail);
        // Each page has its own sketch seed, so every page's chalk wobble stays the same when it
        // is laid out again.
        ChalkSketch sketch = new ChalkSketch(detail ? 3L : villagers ? 2L : 1L);
        title(sketch, board);
        page = null;
        if (detail) {
            if (journal != null) {
                page = TabletDetail.layOut(sketch, font, board, journal, journalScroll,
                        board[1] + board[3] - PAD - BUTTON_H - 4);
                journalScroll = page.scroll(); // the layout may have clamped the scroll
            } else {
                sketch.text("...", board[0] + board[2] / 2 - 6, board[1] + board[3] / 2 - 4,
                        0xEEEEE4);
            }
        } else if (villagers) {
            villagerPage(sketch);
        } else {
            affairsPage(sketch);
        }
        chalkButton(sketch, board);
        marks = sketch.marks();
        hints = sketch.hints();
        schedule = new ChalkSchedule(sketch.weights());
        // The bubble is rebuilt once on the next frame, not every frame.
        bubbleEntry = pinned >= 0 ? -2 : -1;
    }

    /** The chalk button: "back" at the left on the detail page, "more" centred on the others. */
    private void chalkButton(ChalkSketch sketch, int[] board) {
        String label = Component.translatable(detail
                        ? "fairtrade.tablet.back" : "fairtrade.tablet.more").getString();
        // 6 px of padding on each side of the label.
        int width = width(label) + 12;
        int x = detail
                ? board[0] + PAD
                : board[0] + (board[2] - width) / 2;
        int y = board[1] + board[3] - PAD - BUTTON_H + 2;
        chalkButton = new int[]{x, y, width, BUTTON_H};
        sketch.box(x, y, width, BUTTON_H, 0xEEEEE4);
        sketch.text(label, x + 6, y + 4, 0xEEEEE4);
    }

    private boolean overChalkButton(double mouseX, double mouseY) {
        int[] b = chalkButton;
        return mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + b[3];
    }

    /** Text width in the screen's font. */
    private int width(String text) {
        return font.width(Component.literal(text));
    }

    /** Shortens a text to the given width, see {@link ChalkMath#fit}. */
    private String fit(String text, int width) {
        return ChalkMath.fit(text, width, this::width);
    }

    /** Translated word for a state or amount key. */
    private static Component word(String key) {
        return Component.translatable("fairtrade.tablet.word." + key);
    }

    /** Page title on the left, the village name on the right, and an underline. */
    private void title(ChalkSketch sketch, int[] board) {
        int x = board[0] + PAD;
        int y = board[1] + TITLE_Y;
        int width = board[2] - PAD * 2;
        String key = detail
                ? "fairtrade.tablet.detail.title"
                : villagers ? "fairtrade.tablet.villagers" : "fairtrade.tablet.affairs";
        String page = Component.translatable(key).getString();
        sketch.text(page, x, y, 0xEEEEE4);
        // The village name gets whatever the page title leaves, minus a 12 px gap, and is
        // shortened to fit. It is right-aligned.
        String village = fit(data.village().getString(), width - width(page) - 12);
        sketch.text(village, x + width - width(village), y, 0xEEEEE4);
        sketch.stroke(x - 2, y + LINE + 1, x + width + 2, y + LINE + 1, 0xEEEEE4);
    }

    private void affairsPage(ChalkSketch sketch) {
        int x = left() + PAD;
        int top = top() + CONTENT_Y;
        int bottom = top() + CONTENT_BOTTOM;
        // Left column: chart on top, underneath it the causes.
        int causesY = chart(sketch, x, top);
        causes(sketch, x, causesY);
        // Divider and notes on the right.
        int column = x + CHART_COLUMN + 2;
        sketch.stroke(column, top, column, bottom - 2, 0xEEEEE4);
        notes(sketch, column + 6, top, GRID_W - CHART_COLUMN, bottom);
    }

    /** Draws the history chart with its thresholds and returns the y below it. */
    private int chart(ChalkSketch sketch, int x, int top) {
        boolean exact = data.exact();
        java.util.List<Integer> days = data.history();
        int murmur = data.murmur();
        int rally = data.rally();
        // Exact numbers need room left of the axis.
        int left = x + (exact ? 18 : 4);
        int right = x + CHART_COLUMN - 8;

        TabletChart chart = TabletChart.of(days, murmur, rally, left, top + 4, right - left,
                CHART_H);
        int bottom = chart.bottom();

        // axes with arrow heads
        sketch.stroke(left, bottom, left, top, 0xEEEEE4);
        sketch.stroke(left - 2, top + 3, left, top, 0xEEEEE4);
        sketch.stroke(left + 2, top + 3, left, top, 0xEEEEE4);
        sketch.stroke(left, bottom, right + 4, bottom, 0xEEEEE4);
        sketch.stroke(right + 1, bottom - 3, right + 4, bottom, 0xEEEEE4);
        sketch.stroke(right + 1, bottom + 3, right + 4, bottom, 0xEEEEE4);

        int count = days.size();
        for (int i = 0; i < count; i++) {
            int dayX = chart.x(i, count);
            sketch.stroke(dayX, bottom, dayX, bottom + 2, 0xEEEEE4);
            if (exact) {
                // days before today, today being 0
                String day = Integer.toString(i - (count - 1));
                sketch.text(day, dayX - width(day) / 2, bottom + 4, 0xEEEEE4);
            }
        }
        // Without exact numbers only the first and last day are named.
        if (!exact) {
            String weekAgo = Component.translatable("fairtrade.tablet.chart.week_ago").getString();
            String today = Component.translatable("fairtrade.tablet.chart.today").getString();
            sketch.text(weekAgo, left, bottom + 4, 0xEEEEE4);
            sketch.text(today, right - width(today), bottom + 4, 0xEEEEE4);
        } else {
            for (Integer integer : chart.ticks(days, murmur, rally, 10)) {
                int value = integer;
                String number = Integer.toString(value);
                int y = chart.y(value);
                sketch.stroke(left - 2, y, left, y, 0xEEEEE4);
                sketch.text(number, left - 3 - width(number), y - 4, 0xEEEEE4);
            }
        }

        // Thresholds are drawn before the curve.
        int rallyY = chart.y(rally);
        // The murmur line is drawn only when it lies below the rally threshold; otherwise only the
        // rally line is drawn.
        if (murmur < rally) {
            int murmurY = chart.y(murmur);
            sketch.dashed(left + 1, murmurY, right + 2, murmurY, 0xE2685A);
            // The label goes above the murmur line, but only when it clears the rally line by at
            // least one pixel.
            if (murmurY - 9 > rallyY + 1) {
                sketch.text(Component.translatable("fairtrade.tablet.chart.murmur").getString(),
                        left + 3, murmurY - 9, 0xE2685A);
            } else {
                // Too close to the rally line: label below the murmur line.
                sketch.text(Component.translatable("fairtrade.tablet.chart.murmur").getString(),
                        left + 3, murmurY + 2, 0xE2685A);
            }
        }

        sketch.dashed(left + 1, rallyY, right + 2, rallyY, 0xE2685A);
        sketch.text(Component.translatable("fairtrade.tablet.chart.rally").getString(),
                left + 3, Math.max(top, rallyY - 9), 0xE2685A);

        java.util.List<int[]> points = chart.points(days);
        for (int i = 1; i < points.size(); i++) {
            sketch.stroke(points.get(i - 1)[0], points.get(i - 1)[1],
                    points.get(i)[0], points.get(i)[1], 0xEEEEE4);
        }
        // An empty history draws only the axes and thresholds.
        if (!points.isEmpty()) {
            int[] today = points.getLast();
            sketch.picture(ChalkPictures.DOT, today[0] - 1, today[1] - 1, 0xEEEEE4);
        }
        // below the day labels
        return bottom + 4 + LINE + 4;
    }

    /** Bars for the causes, scaled to the rally threshold or the largest cause. */
    private void causes(ChalkSketch sketch, int x, int y) {
        boolean exact = data.exact();
        java.util.List<Integer> causes = data.causes();
        // Bars are scaled so a cause the size of the rally threshold fills the bar; a larger cause
        // becomes the full length instead. Max with 1 keeps a zero rally from dividing by zero.
        int scale = Math.max(1, data.rally());
        boolean any = false;
        for (Integer integer : causes) {
            int points = integer;
            scale = Math.max(scale, points);
            any |= points > 0;
        }
        if (!any) {
            return; // nothing to show
        }
        sketch.text(Component.translatable("fairtrade.tablet.chart.causes").getString(),
                x, y, 0xEEEEE4);

        int rowY = y + LINE + 1;
        UnionState.Cause[] kinds = UnionState.Cause.values();
        // Causes beyond the known icons are dropped. Causes past the enum's values are named
        // "earlier".
        for (int i = 0; i < causes.size() && i < ChalkIcons.CAUSES.size(); i++) {
            int points = causes.get(i);
            if (points <= 0) {
                continue;
            }
            double share = points / (double) scale;
            int barX = x + CAUSE_ICON + 2;
            // icon, bar, and the amount after the bar's end
            sketch.icon(ChalkIcons.CAUSES.get(i), x, rowY - 1, CAUSE_ICON, 0xEEEEE4);
            sketch.hatch(barX, rowY + 1, CAUSE_BAR, 6, share, 0xEEEEE4);
            Component amount = exact
                    ? Component.literal(Integer.toString(points))
                    : word(TabletWords.amount(points, data.rally()).key());
            // The amount follows the filled part of the bar. With a scale of 40 and 10 points, it
            // sits 16 px into the 64 px bar plus 4.
            int labelX = barX + (int) Math.round(share * CAUSE_BAR) + 4;
            sketch.text(amount.getString(), labelX, rowY, 0xEEEEE4);
            Component name = Component.translatable("fairtrade.tablet.cause."
                    + (i < kinds.length ? kinds[i].key() : "earlier"));
            Component line = exact
                    ? Component.translatable("fairtrade.tablet.cause_exact", name, points)
                    : Component.translatable("fairtrade.tablet.cause", name, amount);
            // The hint covers the whole row, so hovering the icon or the name works as well.
            sketch.hint(x, rowY - 1, CHART_COLUMN - 4,
                    CAUSE_LINE, java.util.List.of(line));
            rowY += CAUSE_LINE;
        }
    }

    /** Notes on the right, red ones in red. Notes that don't fit are cut, with all of them in the tooltip. */
    private void notes(ChalkSketch sketch, int x, int top, int width, int bottom) {
        java.util.List<Line> lines = new java.util.ArrayList<>();
        for (Component note : data.notes()) {
            int rgb = red(note) ? 0xE2685A : 0xEEEEE4;
            boolean first = true;
            // Wrapped narrower by half a line, which leaves room for the bullet's indent.
            for (String line : ChalkMath.wrap(note.getString(), width - LINE / 2, this::width)) {
                lines.add(new Line(line, rgb, first));
                first = false;
            }
        }
        boolean cut = false;
        int y = top;
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            if (line.first() && i > 0) {
                y += 2; // gap before a new note
            }
            // A line is drawn only if the "..." would still fit beneath it; the last line needs no
            // such room.
            if (i + 1 < lines.size() && y + LINE * 2 + 2 > bottom) {
                // No room for this line and the next: end with "..."
                sketch.text("...", x + LINE / 2, y, 0xEEEEE4);
                cut = true;
                break;
            }
            if (line.first()) {
                sketch.picture(ChalkPictures.BULLET, x, y + 3, line.rgb());
            }
            sketch.text(line.text(), x + LINE / 2, y, line.rgb());
            y += LINE;
        }
        if (cut) {
            // When the notes are cut, the hint covers the whole notes column and lists every note
            // in full.
            sketch.hint(x, top, width, bottom - top, data.notes());
        }
    }

    /** Whether a note is coloured red or dark red. */
    private static boolean red(Component note) {
        TextColor color = note.getStyle().getColor();
        // Only these two exact colours count as red, so other reddish styles draw in white.
        return color != null && (color.getValue() == 0xFF5555 || color.getValue() == 0xAA0000);
    }

    /** Visible rows of the villager grid. */
    private int rows() {
        return 5;
    }

    /** Largest scroll of the villager grid. */
    private int maxScroll() {
        // Rows are rounded up: 7 villagers make 4 rows of two.
        int rows = (data.villagers().size() + COLUMNS - 1) / COLUMNS;
        return Math.max(0, rows - rows());
    }

    private void villagerPage(ChalkSketch sketch) {
        int x = left() + PAD;
        int top = top() + CONTENT_Y;
        java.util.List<UnionTabletPayload.Resident> residents = data.villagers();
        if (residents.isEmpty()) {
            sketch.text(Component.translatable("fairtrade.tablet.no_villagers").getString(),
                    x, top + 4, 0xEEEEE4);
            return;
        }
        int cellW = GRID_W / COLUMNS;
        // Scroll counts rows, so each step moves by one pair of villagers.
        int first = scroll * COLUMNS;
        int last = Math.min(residents.size(), first + rows() * COLUMNS);
        for (int i = first; i < last; i++) {
            int cell = i - first;
            resident(sketch, residents.get(i),
                    x + cell % COLUMNS * cellW, top + cell / COLUMNS * CELL_H, cellW);
        }
        // Arrows show where the grid can scroll.
        int arrowX = x + GRID_W + 3;
        if (scroll > 0) {
            sketch.picture(ChalkPictures.UP, arrowX, top + 1, 0xEEEEE4);
        }
        if (scroll < maxScroll()) {
            sketch.picture(ChalkPictures.DOWN, arrowX, top + rows() * CELL_H - 6, 0xEEEEE4);
        }
    }

    /**
     * One villager cell: head and profession, name, fatigue with its bar, and marks for a boat,
     * bars for a locked-up villager and a cross for a sick one. Details are in the tooltip.
     */
    private void resident(ChalkSketch sketch, UnionTabletPayload.Resident resident, int x, int y, int width) {
        boolean exact = data.exact();
        // The flag bits as used here are 1 for a baby, 2 for locked up, 4 for a boat and 8 for
        // sick.
        boolean baby = resident.is(1);
        boolean sick = resident.is(8);
        boolean locked = resident.is(2);
        boolean boat = resident.is(4);

        sketch.picture(baby ? ChalkPictures.CHILD_HEAD : ChalkPictures.HEAD,
                x + (baby ? 3 : 2), y + (baby ? 5 : 2), 0xEEEEE4);

        if (boat) {
            // boat under the head
            sketch.stroke(x, y + 15, x + 3, y + 18, 0xEEEEE4);
            sketch.stroke(x + 3, y + 18, x + 12, y + 18, 0xEEEEE4);
            sketch.stroke(x + 12, y + 18, x + 15, y + 15, 0xEEEEE4);
        }
        // A villager in a boat gets the bars too; the tooltip tells the two apart and names the
        // boat first.
        if (locked || boat) {
            // bars over the head
            sketch.stroke(x + 1, y, x + 14, y, 0xE2685A);
            for (int bar = 0; bar < 4; bar++) {
                // Four bars spaced 11/3 px apart with integer division, which gives offsets 0, 3,
                // 7 and 11.
                int barX = x + 2 + bar * 11 / 3;
                sketch.stroke(barX, y, barX, y + 14, 0xE2685A);
            }
            sketch.stroke(x + 1, y + 14, x + 14, y + 14, 0xE2685A);
        }
        if (sick) {
            // red cross
            sketch.stroke(x + 10, y + 3, x + 16, y + 3, 0xE2685A);
            sketch.stroke(x + 13, y, x + 13, y + 6, 0xE2685A);
        }

        if (!baby) {
            sketch.icon(ChalkIcons.profession(resident.profession()),
                    x + 17, y + 1, PROFESSION_ICON, 0xEEEEE4);
        }
        // Text starts behind the head and profession icon.
        int textX = x + CELL_H + 2;
        // 34 px is the text offset of 32 plus a 2 px gap before the cell's edge.
        int textW = width - 34;
        sketch.text(fit(resident.who().getString(), textW), textX, y + 1, 0xEEEEE4);

        // Tooltip: the full name and the state.
        java.util.List<Component> hint = new java.util.ArrayList<>();
        hint.add(resident.who());
        if (resident.tires()) {
            Component tiredness = word(resident.tiredness().key());
            String state = exact ? resident.fatigue() + "%" : tiredness.getString();
            sketch.text(fit(state, textW), textX, y + 11, sick ? 0xE2685A : 0xEEEEE4);
            // Fatigue is treated as a percentage; 100 fills the bar.
            sketch.hatch(textX, y + 21, FATIGUE_BAR, 5, resident.fatigue() / 100.0, 0xEEEEE4);
            sketch.stroke(textX, y + CELL_H - 3, textX + FATIGUE_BAR, y + CELL_H - 3, 0xEEEEE4);
            hint.add(exact ? Component.translatable("fairtrade.tablet.fatigue_exact", resident.fatigue()) : tiredness);
            if (exact && sick) {
                hint.add(tiredness); // the number alone doesn't say the villager is sick
            }
        }
        if (boat) {
            hint.add(Component.translatable("fairtrade.tablet.in_boat"));
        } else if (locked) {
            hint.add(Component.translatable("fairtrade.tablet.locked_up"));
        }
        sketch.hint(x, y, width - 2, LINE * 2 + 9, hint);
    }

    /** Toggles the highlight of a journal entry and scrolls the journal to it. */
    public void highlight(int entry) {
        // Clicking the highlighted entry again clears it; nothing scrolls then.
        highlighted = highlighted == entry ? -1 : entry;
        if (page == null || highlighted < 0) {
            return;
        }
        int scroll = page.scrollTo(entry);
        if (scroll != journalScroll) {
            journalScroll = scroll;
            // Sets skipped only, not placed, since the board is already in place whenever a page
            // exists.
            skipped = true; // the scrolled page shows at once
            layOut();
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click while drawing does nothing but finish the drawing, so it never reaches a button.
        if (animating()) { // a click while drawing finishes the drawing
            skipAnimation();
            return true;
        }
        // The chalk button reacts only to the right button, and left clicks go to the widgets.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && overChalkButton(event.x(), event.y())) {
            if (detail) {
                back();
            } else {
                showDetail();
            }
            return true;
        }
        // A right click on a journal line or point highlights its entry.
        // The left button stays with the widgets.
        if (page != null && event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Lines first, then points.
            int entry = page.lineAt(event.x(), event.y());
            if (entry < 0) {
                entry = page.pointAt(event.x(), event.y());
            }
            if (entry >= 0) {
                highlight(entry);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is passed on even while drawing, so it still closes the screen.
        if (animating() && event.key() != GLFW.GLFW_KEY_ESCAPE) {
            skipAnimation();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (scrollY == 0) {
            return super.mouseScrolled(x, y, scrollX, scrollY);
        }
        // On the detail page the wheel scrolls the journal, on the villager page the grid.
        if (detail) {
            if (page != null) {
                // One step per wheel notch whatever its size; scrolling up lowers the scroll.
                int next = Math.clamp(journalScroll - (int) Math.signum(scrollY), 0, page.maxScroll());
                if (next != journalScroll) {
                    journalScroll = next;
                    // The scrolled page shows at once.
                    skipAnimation();
                    layOut();
                }
            }
            return true;
        }
        if (!villagers) {
            return super.mouseScrolled(x, y, scrollX, scrollY);
        }
        int next = Math.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll());
        if (next != scroll) {
            scroll = next;
            // The scrolled page shows at once.
            skipAnimation();
            layOut();
        }
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        super.extractBackground(graphics, mouseX, mouseY, a);

        int[] board = board();
        int x = board[0];
        // Only the board's drawing slides; widgets are hidden until it lands.
        int y = board[1] + slide();
        int w = board[2], h = board[3];

        // Wooden frame with its shadow:
        graphics.fill(x - FRAME + 3, y - FRAME + 3, x + w + FRAME + 3, y + h + FRAME + 3, SHADOW);
        graphics.fill(x - FRAME, y - FRAME, x + w + FRAME, y + h + FRAME, WOOD_DARK);
        graphics.fill(x - FRAME + 1, y - FRAME + 1, x + w + FRAME - 1, y + h + FRAME - 1, WOOD);
        // Light on the frame's top and left edges.
        graphics.fill(x - FRAME + 1, y - FRAME + 1, x + w + FRAME - 1, y - FRAME + 2, WOOD_LIGHT);
        graphics.fill(x - FRAME + 1, y - FRAME + 1, x - FRAME + 2, y + h + FRAME - 1, WOOD_LIGHT);

        // Wood grain along the frame.
        texture(w, h);
        for (int[] streak : grain) {
            graphics.fill(x + streak[0], y + streak[1],
                    x + streak[0] + streak[2], y + streak[1] + streak[3], WOOD_GRAIN);
        }

        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, WOOD_DARK);
        graphics.fill(x, y, x + w, y + h, SLATE);
        // Light on the slate's top edge.
        graphics.fill(x, y, x + w, y + 1, SLATE_LIGHT);

        // Chalk dust on the slate.
        for (int[] smudge : smudges) {
            graphics.fill(x + smudge[0], y + smudge[1],
                    x + smudge[0] + smudge[2], y + smudge[1] + smudge[3], DUST);
        }

        // Two pieces of chalk, white and red, on the frame below the slate.
        graphics.fill(x + w - 52, y + h + 2,
                x + w - 38, y + h + 4, 0xFFEEEEE4);
        graphics.fill(x + w - 32, y + h + 2,
                x + w - 22, y + h + 4, 0xFFE2685A);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        showButtons();
        super.extractRenderState(graphics, mouseX, mouseY, a);
        double drawMs = drawTime();
        Chalk chalk = new Chalk(graphics, font);

        // The page's marks as far as they are drawn; nothing while the board resizes.
        if (!growing()) {
            // Marks are drawn in schedule order, so the first one not yet started ends the loop.
            for (int i = 0; i < marks.size(); i++) {
                double progress = schedule.progress(i, drawMs);
                if (progress <= 0.0) {
                    break;
                }
                marks.get(i).draw().draw(chalk, progress);
            }
        }
        scratch(drawMs);

        // Everything else waits until the page is drawn.
        if (animating() || growing()) {
            return;
        }

        // Underline the chalk button under the mouse.
        if (overChalkButton(mouseX, mouseY)) {
            int[] b = chalkButton;
            graphics.fill(b[0] + 3, b[1] + b[3] - 3, b[0] + b[2] - 3, b[1] + b[3] - 2,
                    ChalkMath.argb(0xEEEEE4, 0x90));
        }

        if (page != null) {
            extractDetail(graphics, chalk, mouseX, mouseY);
        }

        // Tooltip of the first hint under the mouse.
        for (ChalkSketch.Hint hint : hints) {
            if (hint.over(mouseX, mouseY)) {
                // Only the first hint found gets a tooltip; earlier laid-out hints win where hints
                // overlap.
                graphics.setComponentTooltipForNextFrame(font, hint.lines(), mouseX, mouseY);
                return;
            }
        }
    }

    /** The detail page's highlight and the bubble of the pinned, hovered or highlighted entry. */
    private void extractDetail(GuiGraphicsExtractor graphics, Chalk chalk, int mouseX, int mouseY) {
        TabletDetail page = this.page;
        if (page == null) {
            return;
        }
        // A highlight left over from an older, longer journal is ignored.
        if (highlighted >= 0 && highlighted < page.entries()) {
            for (ChalkSketch.Mark mark : page.highlight(highlighted).marks()) {
                mark.draw().draw(chalk, 1.0);
            }
        }

        // A pinned entry comes before the mouse, and the mouse before a click highlight.
        int hovered = pinned >= 0 ? pinned : page.pointAt(mouseX, mouseY);
        int entry = hovered >= 0 ? hovered : highlighted;
        if (entry < 0 || entry >= page.entries()) {
            bubbleEntry = -1;
            return;
        }
        if (entry != bubbleEntry) {
            // -2 keeps the start time, so the bubble doesn't draw again.
            if (bubbleEntry != -2) {
                bubbleStart = now();
            }
            bubbleEntry = entry;
            bubble = page.bubble(entry);
            bubbleSchedule = new ChalkSchedule(
                    bubble != null ? bubble.sketch().weights() : java.util.List.of());
        }
        TabletDetail.Bubble bubble = this.bubble;
        if (bubble == null) {
            return;
        }
        int[] box = bubble.box();
        // The bubble covers the page: first its slate, then its marks.
        graphics.fill(box[0], box[1], box[0] + box[2], box[1] + box[3], SLATE);
        // Bubble time is stretched so a bubble draws completely in BUBBLE_MS, on the same 1500 ms
        // span as a page.
        double drawn = (now() - bubbleStart) / BUBBLE_MS * 1500.0;
        java.util.List<ChalkSketch.Mark> marks = bubble.sketch().marks();
        for (int i = 0; i < marks.size(); i++) {
            double progress = bubbleSchedule.progress(i, drawn);
            if (progress <= 0.0) {
                break;
            }
            marks.get(i).draw().draw(chalk, progress);
        }
    }

    /** Plays a chalk scratching sound at intervals while the page is drawn, with a slightly varying pitch. */
    private void scratch(double drawMs) {
        // A frozen clock, a skipped page or a resize makes no sound.
        if (frozen >= 0 || skipped || growing()) {
            return; // silent when frozen, skipped or resizing
        }
        if (ChalkSchedule.soundDue(lastSound, drawMs)) {
            lastSound = drawMs;
            // Pitch varies about 1.3 by the noise times 0.2, keyed to the draw time.
            float pitch = 1.3f + (float) (ChalkMath.noise(SEED, (long) drawMs) * 0.2);
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.BRUSH_GENERIC, pitch, 0.15f));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Makes the grain and smudges once per board size. */
    private void texture(int width, int height) {
        if (grainSize != null && grainSize[0] == width && grainSize[1] == height) {
            return;
        }
        grainSize = new int[]{width, height};
        grain = grain(width, height);
        smudges = smudges(width, height);
    }

    private static java.util.List<int[]> grain(int width, int height) {
        java.util.List<int[]> streaks = new java.util.ArrayList<>();
        long seed = 527675826886L;
        // Streaks along the four sides in turn; more of them on a larger board.
        for (int i = 0; i < 28 + (width + height - BOARD_W - BOARD_H) / 20; i++) {
            double along = (ChalkMath.noise(seed, i * 3L) + 1) / 2;
            int length = 8 + (int) Math.round((ChalkMath.noise(seed, i * 3L + 1) + 1) * 14);
            int across = (int) Math.round(ChalkMath.noise(seed, i * 3L + 2) + 1);
            switch (i % 4) {
                case 0 -> streaks.add(new int[]{
                        -FRAME + 2 + (int) (along * (width + FRAME * 2 - 4 - length)),
                        -FRAME + 2 + across, length, 1
                });
                case 1 -> streaks.add(new int[]{
                        -FRAME + 2 + (int) (along * (width + FRAME * 2 - 4 - length)),
                        height + 1 + across, length, 1
                });
                case 2 -> streaks.add(new int[]{
                        -FRAME + 2 + across,
                        (int) (along * (height - length)), 1, length
                });
                default -> streaks.add(new int[]{
                        width + 1 + across,
                        (int) (along * (height - length)), 1, length
                });
            }
        }
        return java.util.List.copyOf(streaks);
    }

    /** Chalk dust smudges: slanted bands of short rows on the slate. */
    private static java.util.List<int[]> smudges(int boardWidth, int boardHeight) {
        java.util.List<int[]> streaks = new java.util.ArrayList<>();
        long seed = 524162198052L;
        // The same density on any board size.
        int count = 9 * boardWidth * boardHeight / (300 * 210);
        for (int i = 0; i < count; i++) {
            int width = 24 + (int) Math.round((ChalkMath.noise(seed, i * 4L) + 1) * 20);
            int height = 4 + (int) Math.round((ChalkMath.noise(seed, i * 4L + 1) + 1) * 3);
            int x = 6 + (int) ((ChalkMath.noise(seed, i * 4L + 2) + 1) / 2 * (boardWidth - 24 - width));
            int y = 6 + (int) ((ChalkMath.noise(seed, i * 4L + 3) + 1) / 2 * (boardHeight - 12 - height));
            for (int row = 0; row < height; row++) {
                long at = i * 64L + row;
                int start = (int) Math.round((ChalkMath.noise(seed ^ 0x3c6ef372L, at) + 1) * 5);
                int end = width - (int) Math.round((ChalkMath.noise(seed ^ 0xa54ff53aL, at) + 1) * 7);
                // Each row shifts 2 px right, which slants the band.
                int shift = row * 2;
                // Rows whose random trims meet are skipped.
                if (end > start) {
                    streaks.add(new int[]{x + start + shift, y + row, end - start, 1});
                }
            }
        }
        return java.util.List.copyOf(streaks);
    }
}
