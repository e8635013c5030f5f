package com.fensalia.fairtrade.client.calendar;

import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.core.VillageCalendar;
import com.fensalia.fairtrade.network.CalendarMarkPayload;
import com.fensalia.fairtrade.network.CalendarPayload;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * A village calendar: one month of days at a time, market days and days off in colour when the
 * village keeps the calendar, and the marked days. Clicking a day marks or unmarks it; the marks
 * are kept on the bell nearest the calendar, so without a bell nothing can be marked.
 */
public class CalendarScreen extends Screen {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFA0A0A0;

    private static final int CELL_W = 26;
    private static final int CELL_H = 18;
    /** More columns than this and the grid no longer follows the week. */
    private static final int MAX_COLUMNS = 10;
    private static final int MARGIN = 8;

    private CalendarPayload data;
    /** The month in view, counted from day 0. */
    private long month;

    public CalendarScreen(CalendarPayload data) {
        super(Component.translatable("fairtrade.calendar.title"));
        this.data = data;
        this.month = Math.max(0L, data.today()) / data.math().daysPerMonth();
    }

    /** Whether this screen shows the calendar block the payload is about. */
    public boolean shows(CalendarPayload data) {
        return this.data.calendar().equals(data.calendar());
    }

    /** The server's answer to a mark: the same calendar with its marks brought up to date. */
    public void update(CalendarPayload fresh) {
        this.data = fresh;
        rebuildWidgets();
    }

    private int columns(VillageCalendar calendar) {
        return calendar.daysPerWeek() <= MAX_COLUMNS ? calendar.daysPerWeek() : 7;
    }

    private int gridTop() {
        return MARGIN + 52;
    }

    @Override
    protected void init() {
        VillageCalendar calendar = data.math();
        int columns = columns(calendar);
        int left = width / 2 - columns * CELL_W / 2;
        long first = month * calendar.daysPerMonth();
        // The grid follows the week only when a week fits in one row.
        int offset = columns == calendar.daysPerWeek() ? calendar.date(first).weekday() - 1 : 0;
        Set<Long> marks = new HashSet<>(data.marks());
        boolean marking = data.bell() && ClientPlatform.INSTANCE.canSend(CalendarMarkPayload.TYPE);

        int rows = 0;
        for (int i = 0; i < calendar.daysPerMonth(); i++) {
            long day = first + i;
            int cell = offset + i;
            rows = cell / columns + 1;
            Button button = addRenderableWidget(Button.builder(label(calendar, day, marks.contains(day)),
                    b -> ClientPlatform.INSTANCE.send(new CalendarMarkPayload(data.calendar(), day)))
                    .bounds(left + cell % columns * CELL_W, gridTop() + cell / columns * CELL_H, CELL_W - 2, CELL_H - 2)
                    .build());
            button.active = marking;
        }

        int below = gridTop() + rows * CELL_H + 6;
        Button previous = addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            month--;
            rebuildWidgets();
        }).bounds(width / 2 - 100, below, 20, 20).build());
        previous.active = month > 0;
        addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            month++;
            rebuildWidgets();
        }).bounds(width / 2 + 80, below, 20, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(width / 2 - 60, below, 120, 20).build());
    }

    /** The day of the month; market days and days off in colour, today underlined, marks starred. */
    private Component label(VillageCalendar calendar, long day, boolean marked) {
        MutableComponent label = Component.literal((marked ? "*" : "") + calendar.date(day).dayOfMonth());
        if (data.village()) {
            switch (calendar.type(day)) {
                case MARKET -> label.withStyle(ChatFormatting.GOLD);
                case DAY_OFF -> label.withStyle(ChatFormatting.GREEN);
                default -> {
                }
            }
        }
        if (day == data.today()) {
            label.withStyle(ChatFormatting.UNDERLINE);
        }
        return label;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        VillageCalendar calendar = data.math();
        graphics.centeredText(font, title, width / 2, MARGIN, WHITE);
        graphics.centeredText(font, date(calendar.date(data.today())), width / 2, MARGIN + 12, GRAY);

        VillageCalendar.Date first = calendar.date(month * calendar.daysPerMonth());
        graphics.centeredText(font, monthName(first.month()).copy().append(" " + first.year()),
                width / 2, MARGIN + 26, WHITE);

        // What the colours mean, or why the days cannot be marked.
        int note = MARGIN + 38;
        if (!data.bell()) {
            graphics.centeredText(font, Component.translatable("fairtrade.calendar.no_bell"), width / 2, note, GRAY);
        } else if (data.village()) {
            graphics.centeredText(font, Component.translatable("fairtrade.calendar.day_type.market")
                    .withStyle(ChatFormatting.GOLD).append("  ")
                    .append(Component.translatable("fairtrade.calendar.day_type.day_off")
                            .withStyle(ChatFormatting.GREEN)), width / 2, note, WHITE);
        }
    }

    /** A date as a line, in the words the village news uses. */
    private static Component date(VillageCalendar.Date date) {
        Component weekday = date.weekday() <= 7
                ? Component.translatable("fairtrade.calendar.weekday." + date.weekday())
                : Component.translatable("fairtrade.calendar.weekday.other", date.weekday());
        return Component.translatable("fairtrade.calendar.date", weekday, monthName(date.month()),
                date.dayOfMonth(), date.year());
    }

    private static Component monthName(int month) {
        return month <= 12
                ? Component.translatable("fairtrade.calendar.month." + month)
                : Component.translatable("fairtrade.calendar.month.other", month);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
