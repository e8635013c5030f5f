package com.fensalia.fairtrade.client.union;

import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.market.MarketView;
import com.fensalia.fairtrade.network.ElderSlatePayload;
import com.fensalia.fairtrade.trust.ElderSlate;
import com.fensalia.fairtrade.union.ChalkMath;
import com.fensalia.fairtrade.union.ChalkSchedule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Elder's handbook, drawn onto a village slate with chalk. It reads
 * two ways: the village answer and your own mark on it.
 *
 * Everything on the slate is drawn in {@link ChalkSketch} marks and
 * resolved through {@link Chalk}, on a {@link ChalkSchedule} clock, so
 * the page writes itself in once. The one exception is item art, which
 * chalk can't draw: items are drawn as icons once the page is written.
 */
public class ElderSlateScreen extends Screen {

    // Board geometry.
    private static final int BOARD_W = 300;
    private static final int BOARD_H = 210;
    private static final int PAD = 10;
    private static final int LINE = 11;
    private static final int BUTTON_W = 80;
    private static final int BUTTON_H = 16;
    private static final int TITLE_Y = 8;
    private static final int CONTENT_Y = 26;
    private static final int ICON = 18;
    private static final int STEP_BAR = 100;

    private final ElderSlatePayload data;
    private final ChalkBoard chalkBoard = new ChalkBoard();
    /**
     * This is a monotonic start time; every animation time on the screen is counted from it.
     */
    private final long opened = System.nanoTime();

    private boolean you;

    // Once skipped, the whole page shows.
    private boolean skipped;

    // Where the page in view started writing, in ms. Each flip restarts
    // the clock instead of keeping the last page's.
    private double pageStart;

    // The last chalk sound, in ms, so the sounds are spaced out while
    // the page writes.
    private double lastSound = -160.0;

    // The page's drawn marks and their draw times, cached: rebuilt only
    // when the page changes (init / flip).
    private List<ChalkSketch.Mark> marks = List.of();

    private List<ChalkSketch.Hint> hints = List.of();

    private ChalkSchedule schedule = new ChalkSchedule(List.of());

    // Real item icons on the slate: chalk can't draw an item's art, so
    // its icon is drawn where its cell lives - cached too, they only
    // change on a page flip.
    private final List<ItemStack> items = new ArrayList<>();

    private final List<int[]> itemAt = new ArrayList<>();

    private @Nullable Button toggle;

    public ElderSlateScreen(ElderSlatePayload data) {
        super(Component.translatable("fairtrade.elder.slate.title"));
        this.data = data;
    }

    public ElderSlatePayload data() {
        return data;
    }

    public boolean showsYou() {
        return you;
    }

    /** ms since the screen opened - the chalk schedule's clock. */
    private double now() {
        return (System.nanoTime() - opened) / 1_000_000.0;
    }

    /** ms the page in view has been writing - the schedule's t. */
    private double drawTime() {
        // Once skipped, t is pinned at 1500 ms. Before that it counts from the page start and is
        // never negative.
        return skipped ? 1500.0 : Math.max(0.0, now() - pageStart);
    }

    /** True while the marks haven't finished appearing. */
    public boolean animating() {
        return !skipped && !ChalkSchedule.drawn(drawTime());
    }

    /** Skip the animation - a click or a key drops the page on the board. */
    public void skipAnimation() {
        skipped = true;
    }

    private int left() {
        // This goes negative when the window is narrower than the board.
        return (width - BOARD_W) / 2;
    }

    private int top() {
        // Clamped so short windows never push the board above the title offset.
        return Math.max(TITLE_Y, (height - BOARD_H) / 2);
    }

    @Override
    protected void init() {
        // The buttons sit inside the board's bottom padding, at top + 186.
        int buttonY = top() + BOARD_H - PAD - BUTTON_H + 2;

        toggle = addRenderableWidget(Button.builder(toggleLabel(), b -> flip())
                .bounds(left() + PAD, buttonY, BUTTON_W, BUTTON_H)
                .build());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(left() + BOARD_W - PAD - BUTTON_W, buttonY, BUTTON_W, BUTTON_H)
                .build());

        // The layout reads left() and top(), so it is rebuilt whenever init runs; the board's
        // position lives in the cached marks.
        layOut();
    }

    private Component toggleLabel() {
        return Component.translatable(you
                ? "fairtrade.elder.slate.village"
                : "fairtrade.elder.slate.you_page");
    }

    public void flip() {
        // Flipping resets the skip, restarts the page clock and the sound spacing, so the new page
        // writes in from scratch.
        you = !you;
        skipped = false;
        pageStart = now();
        lastSound = -160.0;
        if (toggle != null) {
            toggle.setMessage(toggleLabel());
        }
        layOut();
    }

    private int width(String text) {
        return font.width(Component.literal(text));
    }

    private String fit(String text, int width) {
        return ChalkMath.fit(text, width, this::width);
    }

    /**
     * Build this page's marks and their draw times, and the item-icon
     * placements. Runs ONCE (init / flip), not per frame.
     */
    private void layOut() {
        // Each page has its own sketch seed, so the same page draws the same wobble on every flip.
        ChalkSketch sketch = new ChalkSketch(you ? 6L : 5L);
        // items and itemAt are appended in pairs and read by shared index, so they are cleared
        // together.
        items.clear();
        itemAt.clear();
        int x = left() + PAD;
        int width = BOARD_W - PAD * 2;
        int y = top() + TITLE_Y;

        String title = Component.translatable(you
                ? "fairtrade.elder.slate.you_page"
                : "fairtrade.elder.slate.village").getString();
        sketch.text(title, x, y, 0xEEEEE4);
        // The Elder's name, chalked at the right.
        String keeper = fit(data.elder().getString(), width - width(title) - 12);
        sketch.text(keeper, x + width - width(keeper), y, 0xEEEEE4);
        sketch.stroke(x - 2, y + LINE, x + width + 2, y + LINE, 0xEEEEE4);

        int body = top() + CONTENT_Y;
        if (you) {
            youPage(sketch, x, body, width);
        } else {
            villagePage(sketch, x, body, width);
        }

        // Freeze the marks and the schedule.
        marks = sketch.marks();
        hints = sketch.hints();
        // The schedule follows mark order, because progress(i, t) indexes the same list as marks.
        schedule = new ChalkSchedule(sketch.weights());
    }

    /** Wrap {@code text} to {@code width}, chalk each line down. */
    private int lines(ChalkSketch sketch, String text, int x, int y, int width, int rgb) {
        for (String line : ChalkMath.wrap(text, width, this::width)) {
            sketch.text(line, x, y, rgb);
            y += LINE;
        }
        return y;
    }

    private void villagePage(ChalkSketch sketch, int x, int y, int width) {
        y = lines(sketch, data.where().getString(), x, y, width, 0xEEEEE4) + 2;

        Component keeper = data.keeper().getString().isEmpty()
                ? Component.translatable("fairtrade.elder.slate.no_keeper")
                : Component.translatable("fairtrade.elder.slate.keeper", data.keeper());
        y = lines(sketch, keeper.getString(), x, y, width, 0xEEEEE4) + 6;

        // The needs heading; with nothing needed, "none" goes on the same line.
        String heading = Component.translatable("fairtrade.elder.slate.needs").getString().strip();
        if (data.needs().isEmpty()) {
            heading += " " + Component.translatable("fairtrade.elder.slate.needs.none").getString();
        }
        y = lines(sketch, heading, x, y, width, 0xEEEEE4) + 2;

        int gifts = data.gifts();
        List<String> counts = new ArrayList<>();
        // Counts are shown only when gifts > 0. Otherwise the labels are empty and the icons use
        // the tighter unlabeled spacing.
        if (gifts > 0) {
            for (ItemStack need : data.needs()) {
                counts.add("x" + need.getCount());
            }
        }
        y = icons(sketch, data.needs(), counts, 0x8CD47E, x, y, width) + 4;

        // What giving back is worth today, or why it can't be done now.
        if (!data.needs().isEmpty() && gifts != -1) {
            Component giving = gifts > 0
                    ? Component.translatable("fairtrade.elder.slate.gifts.how", gifts)
                    : Component.translatable(gifts == -2
                            ? "fairtrade.gift.full" : "fairtrade.gift.day_done");
            y = lines(sketch, giving.getString(), x, y, width,
                    gifts > 0 ? 0x8CD47E : 0xEEEEE4) + 4;
        }

        // Open penance points to the You page.
        if (!data.penance().isEmpty()) {
            y = lines(sketch, Component.translatable("fairtrade.elder.slate.penance.see")
                    .getString(), x, y, width, 0xE2685A) + 4;
        }

        if (!data.demand().isEmpty()) {
            y = lines(sketch, Component.translatable("fairtrade.elder.slate.demand").getString(),
                    x, y, width, 0xEEEEE4) + 2;
            List<ItemStack> hot = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            for (MarketView.Hot good : data.demand()) {
                hot.add(good.item());
                labels.add("+" + good.percent() + "%");
            }
            icons(sketch, hot, labels, 0xE2685A, x, y, width);
        }
    }

    /**
     * Draw a row of item icons with optional labels under each - both as
     * cached icons and as chalked label lines. Returns the y below the
     * block.
     */
    private int icons(
            ChalkSketch sketch,
            List<ItemStack> goods,
            List<String> labels,
            int rgb,
            int x,
            int y,
            int width
    ) {
        int cell = ICON;
        // A cell is 22 px wide unlabeled or 34 px labeled, so a 280 px row holds 12 or 8 cells.
        int step = labels.isEmpty() ? cell + 4 : cell + 16;
        int perRow = Math.max(1, width / step);
        int bottom = y;
        for (int i = 0; i < goods.size(); i++) {
            int cx = x + (i % perRow) * step;
            // Rows are 22 px apart unlabeled or 32 px labeled.
            int cy = y + (i / perRow) * (cell + (labels.isEmpty() ? 4 : 14));
            sketch.box(cx, cy, cell, cell, 0xEEEEE4);
            // The item's icon, drawn on top of the chalked box.
            items.add(goods.get(i));
            itemAt.add(new int[] {cx + 1, cy + 1});
            sketch.hint(cx, cy, cell, cell, List.of(goods.get(i).getHoverName()));
            if (i < labels.size()) {
                sketch.text(labels.get(i), cx, cy + cell + 2, rgb);
            }
            // bottom tracks the last cell; with no goods the returned y is unchanged.
            bottom = cy + cell + (labels.isEmpty() ? 0 : 12);
        }
        // Icons show no stack count; counts are chalked as labels.
        for (int i = items.size() - goods.size(); i < items.size(); i++) {
            items.set(i, items.get(i).copyWithCount(1));
        }
        return bottom;
    }

    private void youPage(ChalkSketch sketch, int x, int y, int width) {
        ElderSlatePayload.You you = data.you();
        boolean exact = data.exact();

        // An empty step key means there is no standing to show, so the page holds only the how-to
        // text.
        if (you.step().isEmpty()) {
            lines(sketch, Component.translatable("fairtrade.elder.slate.how").getString(), x, y, width, 0xEEEEE4);
            return;
        }

        // The standing, with a chalked progress bar.
        TrustMath.Step step = TrustMath.Step.byKey(you.step());
        boolean top = step == TrustMath.Step.KEEPER;
        int name = step == TrustMath.Step.OUTCAST ? 0xE2685A
                : top ? 0x8CD47E : 0xEEEEE4;

        String standing = Component.translatable("fairtrade.trust.step." + you.step()).getString();
        sketch.text(standing, x, y, name);
        y += LINE + 2;

        // Progress arrives as a percent; the hatch takes a 0..1 fill.
        sketch.hatch(x, y, STEP_BAR, 7, you.progress() / 100.0, name);
        sketch.stroke(x, y + 8, x + STEP_BAR, y + 8, 0xEEEEE4);
        Component pace = top
                ? Component.translatable("fairtrade.tablet.villages.top")
                : exact
                        ? Component.literal(you.trust() + " / " + you.nextAt())
                        : Component.translatable("fairtrade.tablet.villages.next",
                                Component.translatable("fairtrade.trust.step." + step.next().key()));
        sketch.text(fit(pace.getString(), width - STEP_BAR - 8), x + STEP_BAR + 8, y, 0xEEEEE4);
        y += LINE + 8;

        // Friends.
        y = lines(sketch, Component.translatable("fairtrade.elder.slate.friends",
                you.friends(), you.of()).getString(), x, y, width, 0xEEEEE4) + 2;

        // Giving back.
        Component giving = exact
                ? Component.translatable("fairtrade.elder.slate.deeds.exact", you.deeds(), you.deedsCap())
                : Component.translatable("fairtrade.elder.slate.deeds",
                        Component.translatable("fairtrade.elder.slate.deeds." + ElderSlate.deedsWord(you.deeds(), you.deedsCap())));
        y = lines(sketch, giving.getString(), x, y, width, you.deeds() < 0 ? 0xE2685A : 0xEEEEE4) + 2;

        // What they hold against you.
        String heard = ElderSlate.grievanceWord(you.grievance(), you.threshold());
        Component holding = exact
                ? Component.translatable("fairtrade.elder.slate.grievance.exact", you.grievance())
                : Component.translatable("fairtrade.elder.slate.grievance",
                        Component.translatable("fairtrade.elder.slate.grievance." + heard));
        y = lines(sketch, holding.getString(), x, y, width,
                heard.equals("nothing") ? 0xEEEEE4 : 0xE2685A) + 2;

        if (you.remembered()) {
            y = lines(sketch, Component.translatable("fairtrade.elder.slate.remembered").getString(),
                    x, y, width, 0x8CD47E) + 2;
        }
        y += 6;

        // The penance still owed, with its counts.
        if (!data.penance().isEmpty()) {
            y = lines(sketch, Component.translatable("fairtrade.elder.slate.penance").getString(),
                    x, y, width, 0xE2685A) + 2;
            List<String> counts = new ArrayList<>();
            for (ItemStack due : data.penance()) {
                counts.add(Integer.toString(due.getCount()));
            }
            icons(sketch, data.penance(), counts, 0xE2685A, x, y, width);
            // When penance is owed, the scar line and the how-to text are left off.
            return;
        }

        if (data.scarDays() > 0) {
            y = lines(sketch, Component.translatable("fairtrade.elder.slate.scar", data.scarDays()).getString(),
                    x, y, width, 0xEEEEE4) + 4;
        }
        lines(sketch, Component.translatable("fairtrade.elder.slate.how").getString(), x, y, width, 0xEEEEE4);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (animating()) {
            skipAnimation();
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        // Escape skips the skip, so it always reaches the normal key handling.
        if (animating() && keyInput.key() != GLFW.GLFW_KEY_ESCAPE) {
            skipAnimation();
            return true;
        }
        return super.keyPressed(keyInput);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractBackground(graphics, mouseX, mouseY, delta);
        chalkBoard.draw(graphics, left(), top(), BOARD_W, BOARD_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // The marks resolve on the schedule.
        double t = drawTime();
        // A fresh Chalk wraps this frame's graphics and font.
        Chalk chalk = new Chalk(graphics, font);
        for (int i = 0; i < marks.size(); i++) {
            double p = schedule.progress(i, t);
            // Drawing stops at the first mark that hasn't started, so no later mark is drawn this
            // frame.
            if (p <= 0) {
                break;
            }
            marks.get(i).draw().draw(chalk, p);
        }

        // The page writing itself to the sound of chalk on slate: one
        // soft sound at a time, with a gap between.
        if (!skipped && ChalkSchedule.soundDue(lastSound, t)) {
            // Sounds play only while the page is writing itself, spaced by the schedule from the
            // last one.
            lastSound = t;
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.BRUSH_GENERIC, 1.35f, 0.15f));
        }

        // Icons and tooltips appear only once every mark has finished.
        if (animating()) {
            return;
        }

        // Item icons on their cached cells.
        for (int i = 0; i < items.size(); i++) {
            graphics.item(items.get(i), itemAt.get(i)[0], itemAt.get(i)[1]);
        }
        // Hover tooltips over the cached cells.
        for (ChalkSketch.Hint hint : hints) {
            if (hint.over(mouseX, mouseY)) {
                graphics.setComponentTooltipForNextFrame(font, hint.lines(), mouseX, mouseY);
                // Only the first hint under the cursor gets a tooltip.
                break;
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the slate is open.
        return false;
    }
}
