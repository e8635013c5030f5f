/*
 * Shows a villager's or bell's four-hour work schedule, lets the player step each hour and send
 * it, and for a bell with a council offers a second page to manage its members. The councilPage
 * flag decides which widget layout init builds and which text extractRenderState draws, and both
 * use the same left/top geometry. Stepping changes only the screen's schedule field; send wraps it
 * in a SaveLawsPayload, while council actions go out as CouncilPayload. Rights from the payload
 * lock the arrows and Save and hide the management controls. Switching pages calls rebuildWidgets,
 * which reruns init and clears every widget reference and armed confirmation.
 */
package com.fensalia.fairtrade.client.laws;

import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.network.CouncilPayload;
import com.fensalia.fairtrade.network.LawsScreenPayload;
import com.fensalia.fairtrade.network.SaveLawsPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The shared law board: a villager's personal table, or a bell's. One screen for both, with
 * separate read and edit rights and, for a bell, a second page for the council.
 */
public class LawsScreen extends Screen {
    /**
     * Order matters: index i is the field number passed to schedule.with and schedule.hour, and
     * FIELDS[i] is the suffix of the row's translation key.
     */
    private static final String[] FIELDS =
        {"wake_up", "work_start", "work_end", "bedtime"};

    /**
     * ARGB text colours with full alpha.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFAAAAAA;
    private static final int GREEN = 0xFF55FF55;
    private static final int YELLOW = 0xFFFFFF55;
    private static final int GOLD = 0xFFFFAA00;
    private static final int RED = 0xFFFF5555;

    /** Pixels between two rows of the schedule fields. */
    private static final int ROW_HEIGHT = 22;

    /**
     * The panel is centred horizontally, so its left edge is (width - 260) / 2, for example 70 on
     * a 400-pixel-wide screen.
     */
    private static final int PANEL_WIDTH = 260;

    private static final int COUNCIL_ROWS = 8;

    /**
     * Final, so the rights, council list and fatigue shown stay as they were when the screen
     * opened.
     */
    private final LawsScreenPayload data;
    /**
     * Starts from the payload and is replaced by move and setSchedule; it is what send transmits.
     */
    private WorkSchedule schedule;
    /**
     * Read by init and extractRenderState to choose between the laws page and the council page.
     */
    private boolean councilPage;

    /** The four rows' stepper buttons, so they can be locked by rights. */
    private final List<Button> arrows = new ArrayList<>();
    private @Nullable Button save;
    private @Nullable EditBox nameBox;
    /**
     * Which two-click council action is armed; null means none, and init resets it.
     */
    private CouncilPayload.@Nullable Action confirming;
    /** The name shown in an armed transfer confirmation. */
    private String confirmingName = "";

    /**
     * A council page is granted only when hasCouncil holds, so a villager or a solo bell always
     * opens on the laws page.
     */
    public LawsScreen(LawsScreenPayload data, boolean councilPage) {
        super(data.title());
        this.data = data;
        this.schedule = data.schedule();
        this.councilPage = councilPage && hasCouncil();
    }

    public LawsScreen(LawsScreenPayload data) {
        this(data, false);
    }

    /** Whether this screen shows the council page of the same bell as {@code data}. */
    public boolean showsCouncilOf(LawsScreenPayload data) {
        return this.councilPage && data.isBell() && data.bell().equals(this.data.bell());
    }

    /**
     * A council exists only for a bell whose rights are not solo.
     */
    private boolean hasCouncil() {
        return data.isBell() && !data.rights().solo();
    }

    @Override
    protected void init() {
        // Init runs again on every rebuild, so old buttons and references are dropped before the
        // new layout is built.
        arrows.clear();
        save = null;
        nameBox = null;
        confirming = null;
        if (councilPage) {
            initCouncil();
        } else {
            initLaws();
        }
    }

    private void initLaws() {
        int left = (width - PANEL_WIDTH) / 2;
        int top = top();

        for (int i = 0; i < FIELDS.length; i++) {
            // For example, with top 20 the third row (i = 2) sits at 20 + 34 + 44 = 98.
            int y = top + 34 + i * ROW_HEIGHT;
            final int field = i;
            // The "<" button sits 90 pixels from the panel's right edge and ">" 20 pixels from it,
            // with the hour text centred at 45 between them; four rows give eight arrows.
            arrows.add(addRenderableWidget(Button.builder(Component.literal("<"),
                button -> move(field, -1)).bounds(left + PANEL_WIDTH - 90, y, 20, 20).build()));
            arrows.add(addRenderableWidget(Button.builder(Component.literal(">"),
                button -> move(field, 1)).bounds(left + PANEL_WIDTH - 20, y, 20, 20).build()));
        }

        // Leaves 74 pixels under the four rows for the bar and info lines; with top 20 the buttons
        // sit at 20 + 34 + 88 + 74 = 216.
        int buttonsY = top + 34 + FIELDS.length * ROW_HEIGHT + 74;
        // Reset appears only for a villager whose laws are personal.
        boolean resettable = !data.isBell() && data.lawSource() == Laws.Source.PERSONAL;
        // A third button (Reset or Council) narrows the row.
        boolean three = resettable || hasCouncil();
        // Three buttons of 84 plus two 4-pixel gaps fill exactly 260; two buttons of 126 sit at
        // both edges with an 8-pixel gap between them.
        int buttonWidth = three ? 84 : 126;
        save = addRenderableWidget(Button.builder(Component.translatable("fairtrade.laws.save"),
            button -> send(false)).bounds(left, buttonsY, buttonWidth, 20).build());

        if (resettable) {
            Button reset = addRenderableWidget(Button.builder(Component.translatable("fairtrade.laws.reset"),
                button -> send(true)).bounds(left + buttonWidth + 4, buttonsY, buttonWidth, 20).build());
            // Reset's state is set once here from edit rights; updateButtons does not touch it.
            reset.active = data.rights().canEdit();
        } else if (hasCouncil()) {
            // The Council button has no rights check, so any viewer can open the member list.
            addRenderableWidget(Button.builder(Component.translatable("fairtrade.council.title"),
                button -> showCouncil(true)).bounds(left + buttonWidth + 4, buttonsY, buttonWidth, 20).build());
        }

        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
            .bounds(left + PANEL_WIDTH - buttonWidth, buttonsY, buttonWidth, 20).build());

        // Sets the initial enabled state of the arrows and Save.
        updateButtons();
    }

    private void initCouncil() {
        int left = (width - PANEL_WIDTH) / 2;
        int top = top();
        // Without manage rights the page shows only the names and Back.
        boolean manage = data.rights().canManage();

        // The names sit in two columns; a manager gets a remove button beside each.
        List<String> council = data.rights().council();
        // At most 16 names are laid out, eight per column; index 9, for example, lands in the
        // second column (x + 130), second row (top + 48). extractCouncil uses the same formula, so
        // each remove button lines up with its name.
        for (int i = 0; i < council.size() && i < 16; i++) {
            String member = council.get(i);
            int column = (i / 8) * 130;
            int row = top + 34 + (i % 8) * 14;
            if (manage) {
                // The remove button sits at the right end of its 130-pixel column and captures
                // that row's member name.
                addRenderableWidget(Button.builder(Component.literal("x"),
                    button -> council(CouncilPayload.Action.REMOVE, member))
                    .bounds(left + column + 130 - 16, row - 2, 12, 12).build());
            }
        }

        // Controls start below eight 14-pixel rows: top + 34 + 112 + 6.
        int controlsY = top + 34 + 8 * 14 + 6;
        if (manage) {
            nameBox = addRenderableWidget(new EditBox(font, left, controlsY, 170, 20,
                Component.translatable("fairtrade.council.name")));
            nameBox.setMaxLength(16);
            nameBox.setHint(Component.translatable("fairtrade.council.name"));

            addRenderableWidget(Button.builder(Component.translatable("fairtrade.council.add"),
                button -> council(CouncilPayload.Action.ADD, typedName()))
                .bounds(left + PANEL_WIDTH - 86, controlsY, 86, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("fairtrade.council.transfer"),
                this::confirmTransfer).bounds(left, controlsY + 24, 128, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("fairtrade.council.release"),
                this::confirmRelease).bounds(left + PANEL_WIDTH - 128, controlsY + 24, 128, 20).build());
        }

        addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> showCouncil(false))
            .bounds(left + PANEL_WIDTH / 2 - 60, controlsY + 52, 120, 20).build());
    }

    private int top() {
        // Centres a 250-pixel-tall panel but never starts above y = 8; a 240-pixel screen gives
        // (240 - 250) / 2 = -5, raised to 8.
        return Math.max(8, (height - 250) / 2);
    }

    private void showCouncil(boolean on) {
        councilPage = on;
        // Rebuilding reruns init, which also disarms any pending confirmation.
        rebuildWidgets();
    }

    private String typedName() {
        // Empty whenever no name box exists, as on the laws page or for a non-manager.
        return nameBox != null ? nameBox.getValue().trim() : "";
    }

    /**
     * A transfer hands the whole council over, which is worth a second click.
     */
    private void confirmTransfer(Button button) {
        String name = typedName();
        // An empty name neither arms nor sends.
        if (name.isEmpty()) {
            return;
        }
        // The first click only arms the confirmation and changes the label; the second click
        // sends. A changed name arms it again. Switching pages clears the armed state through init.
        if (confirming != CouncilPayload.Action.TRANSFER || !name.equals(confirmingName)) {
            confirming = CouncilPayload.Action.TRANSFER;
            confirmingName = name;
            button.setMessage(Component.translatable("fairtrade.council.confirm_transfer", name));
            return;
        }
        council(CouncilPayload.Action.TRANSFER, name);
    }

    private void confirmRelease(Button button) {
        // Release needs no name; the second click sends it and closes the screen.
        if (confirming != CouncilPayload.Action.RELEASE) {
            confirming = CouncilPayload.Action.RELEASE;
            button.setMessage(Component.translatable("fairtrade.council.confirm_release"));
            return;
        }
        council(CouncilPayload.Action.RELEASE, "");
        onClose();
    }

    private void council(CouncilPayload.Action action, String name) {
        // Only Release may go out with an empty name; nothing is sent when the server side cannot
        // receive CouncilPayload, and the displayed list is not changed here.
        if ((action == CouncilPayload.Action.RELEASE || !name.isEmpty())
            && ClientPlatform.INSTANCE.canSend(CouncilPayload.TYPE)) {
            ClientPlatform.INSTANCE.send(new CouncilPayload(data.bell(), action, name));
        }
    }

    private void move(int field, int delta) {
        // The stepped schedule replaces the current one, and updateButtons runs because a step can
        // make it invalid and so disable Save.
        schedule = schedule.with(field, delta);
        updateButtons();
    }

    /** Buttons follow rights; Save also follows validity. */
    private void updateButtons() {
        // Arrows depend only on edit rights; Save also requires a valid schedule.
        for (Button arrow : arrows) {
            arrow.active = data.rights().canEdit();
        }
        if (save != null) {
            save.active = data.rights().canEdit() && schedule.isValid();
        }
    }

    private void send(boolean reset) {
        // Carries the bell, the entity id and the reset flag, which is true only from the Reset
        // button; the screen closes whether or not anything was sent.
        if (ClientPlatform.INSTANCE.canSend(SaveLawsPayload.TYPE)) {
            ClientPlatform.INSTANCE.send(
                new SaveLawsPayload(data.bell(), data.entityId(), schedule, reset));
        }
        onClose();
    }

    public WorkSchedule schedule() {
        return schedule;
    }

    public void setSchedule(WorkSchedule schedule) {
        // Re-evaluating the buttons keeps Save in step with a schedule set from outside.
        this.schedule = schedule;
        updateButtons();
    }

    public void save() {
        // Same path as the Save button, including closing the screen.
        send(false);
    }

    public LawsScreenPayload data() {
        return data;
    }

    public void showCouncilPage() {
        showCouncil(true);
    }

    public boolean isCouncilPage() {
        return councilPage;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The page text is chosen by the same flag that chose the widgets in init.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        if (councilPage) {
            extractCouncil(graphics);
        } else {
            extractLaws(graphics);
        }
    }

    private void extractLaws(GuiGraphicsExtractor graphics) {
        int left = (width - PANEL_WIDTH) / 2;
        int top = top();

        graphics.centeredText(font, title, width / 2, top, WHITE);
        graphics.centeredText(font, subtitle(), width / 2, top + 12, GRAY);

        for (int i = 0; i < FIELDS.length; i++) {
            int y = top + 34 + i * ROW_HEIGHT;
            graphics.text(font, Component.translatable("fairtrade.laws.field." + FIELDS[i]),
                left, y + 6, WHITE);
            graphics.centeredText(font, Component.literal(clock(schedule.hour(i))),
                left + PANEL_WIDTH - 45, y + 6, YELLOW);
        }

        // The 24-hour bar of schedule slots.
        int barY = top + 34 + FIELDS.length * ROW_HEIGHT + 4;
        bar(graphics, left, barY);

        // Info lines follow every 12 pixels: hours, daily change, villager fatigue, and the
        // read-only note.
        int infoY = barY + 16;
        // An invalid schedule replaces the hours line; a valid one turns gold when sleep is under
        // 8 hours.
        if (!schedule.isValid()) {
            graphics.centeredText(font, Component.translatable("fairtrade.laws.invalid"), width / 2, infoY, RED);
        } else {
            graphics.centeredText(font,
                Component.translatable("fairtrade.laws.hours", schedule.workHours(), schedule.sleepHours()),
                width / 2, infoY, schedule.sleepHours() < 8 ? GOLD : GRAY);
        }

        // A positive daily change is shown in gold, zero or negative in green.
        int delta = dailyChange();
        graphics.centeredText(font,
            Component.translatable("fairtrade.laws.daily", signed(delta)),
            width / 2, infoY + 12, delta > 0 ? GOLD : GREEN);

        // A villager also shows its current fatigue.
        LawsScreenPayload.Fatigue fatigue = data.fatigue();
        // A collapsed villager shows sick-leave hours, with a separate key for a cleric; any other
        // level shows its name and the fatigue value.
        if (!data.isBell()) {
            Component line = fatigue.fatigueLevel() == FatigueMath.Level.COLLAPSED
                ? Component.translatable(fatigue.cleric()
                    ? "fairtrade.laws.sick_leave_cleric" : "fairtrade.laws.sick_leave",
                    fatigue.sickHours())
                : Component.translatable("fairtrade.laws.fatigue",
                    Component.translatable("fairtrade.fatigue." + fatigue.fatigueLevel().key()),
                    fatigue.value());
            graphics.centeredText(font, line, width / 2, infoY + 24, fatigueColor());
        }

        // The read-only note names the owner, or "?" when there is none.
        if (!data.rights().canEdit()) {
            graphics.centeredText(font,
                Component.translatable("fairtrade.laws.read_only", ruler()),
                width / 2, infoY + 36, RED);
        }
    }

    private void extractCouncil(GuiGraphicsExtractor graphics) {
        int left = (width - PANEL_WIDTH) / 2;
        int top = top();

        graphics.centeredText(font, Component.translatable("fairtrade.council.title"), width / 2, top, WHITE);
        graphics.centeredText(font, subtitle(), width / 2, top + 12, GRAY);

        List<String> council = data.rights().council();
        // With no members, only this message appears, since the loop below draws nothing.
        if (council.isEmpty()) {
            graphics.centeredText(font, Component.translatable("fairtrade.council.empty"), width / 2, top + 40, GRAY);
        }
        // Same 16-name, two-column layout as initCouncil.
        for (int i = 0; i < council.size() && i < 16; i++) {
            int column = (i / 8) * 130;
            int row = top + 34 + (i % 8) * 14;
            graphics.text(font, Component.literal(council.get(i)), left + column, row, WHITE);
        }

        if (data.rights().canManage()) {
            graphics.centeredText(font, Component.translatable("fairtrade.council.hint"),
                width / 2, top + 34 + 8 * 14 - 6, GRAY);
        }
    }

    /** A bell names its owner; a villager names where its laws come from. */
    private Component subtitle() {
        // A solo bell, an unclaimed bell and an owned bell each get their own line; a villager
        // shows its law source key.
        if (data.isBell()) {
            if (data.rights().solo()) {
                return Component.translatable("fairtrade.laws.solo");
            }
            return data.rights().owner().isEmpty()
                ? Component.translatable("fairtrade.laws.unclaimed")
                : Component.translatable("fairtrade.laws.owner", data.rights().owner());
        }
        return Component.translatable("fairtrade.laws.source." + data.lawSource().key());
    }

    /** The owner's name, or "?" when there is none. */
    private String ruler() {
        return data.rights().owner().isEmpty() ? "?" : data.rights().owner();
    }

    /** The rounded daily fatigue change; 0 for an invalid schedule. */
    private int dailyChange() {
        // Math.round rounds halves upward, so a change of -2.5 is shown as -2.
        return schedule.isValid()
            ? (int) Math.round(data.fatigueMath().dailyChange(schedule, true))
            : 0;
    }

    private int fatigueColor() {
        // The switch names all four levels, one colour each.
        return switch (data.fatigue().fatigueLevel()) {
            case RESTED -> GREEN;
            case TIRED -> YELLOW;
            case EXHAUSTED -> GOLD;
            case COLLAPSED -> RED;
        };
    }

    private void bar(GuiGraphicsExtractor graphics, int left, int y) {
        final int hours = 24;
        // 260 / 24 gives 10-pixel cells, and x0 offsets the 240-pixel bar by (260 - 240) / 2 = 10
        // to centre it; each cell is drawn 9 pixels wide and 8 tall, leaving a 1-pixel gap.
        int cell = PANEL_WIDTH / hours;
        int x0 = left + (PANEL_WIDTH - cell * hours) / 2;

        for (int hour = 0; hour < hours; hour++) {
            // Sample the middle of the hour.
            long dayTime = hour * 1000L + 500L;
            int color = switch (schedule.slotAt(dayTime)) {
                case WORK -> 0xFF3FA34D;
                case MEET -> 0xFFD8B84A;
                case IDLE -> 0xFF8A8A8A;
                case REST -> 0xFF2B3A6B;
            };
            graphics.fill(x0 + hour * cell, y, x0 + (hour + 1) * cell - 1, y + 8, color);
        }
    }

    private static String clock(int hour) {
        // Locale.ROOT keeps the digits ASCII; 7 becomes "07:00".
        return String.format(Locale.ROOT, "%02d:00", hour);
    }

    private static String signed(int value) {
        // Only positive values get a plus sign: 3 gives "+3", -2 gives "-2" and 0 gives "0".
        return (value > 0 ? "+" : "") + value;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
