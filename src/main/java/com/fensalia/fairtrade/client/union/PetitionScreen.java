/*
 * Shows a petition from the server on a paper sheet and, while its state is OPEN and no answer has
 * been sent, lets the player sign on a signature pad or refuse. `init` builds the widgets from the
 * same geometry helpers that drawing uses. Refusing sets `confirming` and rebuilds the widgets, so
 * a "yes" button replaces "refuse"; a click that nothing handles cancels it. `answer` sends one
 * answer payload through the client platform once sending is possible, then marks the sheet
 * answered and closes. Clicks go to the pad first, and the sign button is enabled only while the
 * pad reports a valid signature.
 */
package com.fensalia.fairtrade.client.union;

import com.fensalia.fairtrade.client.paper.PaperSheet;
import com.fensalia.fairtrade.client.paper.SignaturePad;
import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.network.PetitionAnswerPayload;
import com.fensalia.fairtrade.network.PetitionScreenPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * A petition sheet sent by the server: village, addressee, demands and term,
 * with a signature pad. While the petition is open the player can sign it or
 * refuse it; refusing asks for a second click to confirm.
 */
public class PetitionScreen extends Screen {

    /**
     * Sheet and button sizes are in GUI pixels; `INK` and `FADED` are opaque ARGB colours.
     */
    private static final int SHEET_W = 230;
    private static final int SHEET_H = 220;
    private static final int MARGIN = 14;
    private static final int INK = 0xFF2E2418;
    private static final int FADED = 0xFF7A6A52;
    private static final int BUTTON_W = 64;
    private static final int BUTTON_H = 16;

    private final PetitionScreenPayload data;
    /**
     * Fixed at construction and never changed here, so a sheet that arrives in any state other
     * than OPEN stays read-only.
     */
    private final PetitionScreenPayload.State state;
    private final SignaturePad signature;
    /**
     * A field, so it survives `rebuildWidgets`, and `init` reads it to choose between "refuse" and
     * "yes".
     */
    private boolean confirming; // refusal awaiting its "Yes"
    private boolean answered; // answer sent; the sheet is no longer open
    /**
     * Stays null when the sheet isn't open, because `init` returns before creating it;
     * `updateSign` checks for that.
     */
    private @Nullable Button sign;

    public PetitionScreen(PetitionScreenPayload data) {
        super(Component.translatable("fairtrade.petition.title"));
        this.data = data;
        this.state = data.sheetState();
        this.signature = new SignaturePad(data.signature());
    }

    private int left() {
        return (width - SHEET_W) / 2;
    }

    private int top() {
        // Clamped so that on a short window the sheet starts 4 pixels down instead of above the
        // screen; with a height of 200, (200 - 220) / 2 = -10 becomes 4.
        return Math.max(4, (height - SHEET_H) / 2);
    }

    /** Top-left corner of the signature pad, at the bottom of the sheet. */
    public int canvasX() {
        return left() + MARGIN;
    }

    public int canvasY() {
        // The pad area is 34 pixels tall and ends `MARGIN` above the sheet's bottom edge, which
        // puts its top at 172 pixels below the sheet top.
        return top() + SHEET_H - MARGIN - 34;
    }

    private boolean open() {
        return state == PetitionScreenPayload.State.OPEN && !answered;
    }

    @Override
    protected void init() {
        // Run on every `init`, including after a resize or `rebuildWidgets`, so the pad follows
        // the sheet.
        signature.moveTo(canvasX(), canvasY());

        int right = left() + SHEET_W - MARGIN;
        // Two 16-pixel buttons with a 4-pixel gap need 36 pixels, so the stack starts at
        // `canvasY() - 2` and its lower button ends flush with the pad's bottom.
        int buttonsY = canvasY() + 34 - 2 * BUTTON_H - 4;
        if (!open()) {
            // A closed sheet gets only a done button, placed in the lower slot.
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(right - BUTTON_W, buttonsY + BUTTON_H + 4, BUTTON_W, BUTTON_H).build());
            return;
        }

        sign = addRenderableWidget(Button.builder(
            Component.translatable("fairtrade.petition.sign"), b -> answer(true))
            .bounds(right - BUTTON_W, buttonsY, BUTTON_W, BUTTON_H).build());
        addRenderableWidget(Button.builder(Component.translatable("fairtrade.petition.clear"), b -> {
            signature.clear();
            updateSign();
        }).bounds(right - BUTTON_W, buttonsY + BUTTON_H + 4, BUTTON_W, BUTTON_H).build());
        int refuseY = top() + 5;
        if (confirming) {
            // The width 30 matches the constant in `extractRenderState` that places the "sure"
            // prompt to the left of this button.
            int yesW = 30;
            addRenderableWidget(Button.builder(Component.translatable("fairtrade.petition.yes"), b -> answer(false))
                .bounds(left() + SHEET_W - 5 - yesW, refuseY, yesW, BUTTON_H).build());
        } else {
            addRenderableWidget(Button.builder(Component.translatable("fairtrade.petition.refuse"), b -> {
                confirming = true;
                rebuildWidgets();
            }).bounds(left() + SHEET_W - 5 - BUTTON_W, refuseY, BUTTON_W, BUTTON_H).build());
        }

        // Sets the initial enabled state, which matters when the pad starts with points from the
        // payload.
        updateSign();
    }

    private void updateSign() {
        if (sign != null) {
            sign.active = signature.valid();
        }
    }

    private void answer(boolean sign) {
        // `&&` binds tighter than `||`, so signing without a valid signature, or answering when
        // the channel cannot send, returns without sending and leaves the screen open.
        if (sign && !signature.valid() || !ClientPlatform.INSTANCE.canSend(PetitionAnswerPayload.TYPE)) {
            return;
        }
        ClientPlatform.INSTANCE.send(new PetitionAnswerPayload(
            data.id(), sign, sign ? signature.points() : List.of()));
        // Set before `onClose`, so `open()` is already false when the screen closes.
        answered = true;
        onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Drawn in the background pass, so widgets and text render on top of the sheet.
        PaperSheet.sheet(g, left(), top(), SHEET_W, SHEET_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        int x = left();
        int y = top();
        int width = SHEET_W - 2 * MARGIN;

        g.centeredText(font, title.copy().withStyle(ChatFormatting.BOLD), x + SHEET_W / 2, y + 10, INK);
        int lineY = y + 22;
        // Village lines are wrapped to the inner width and spaced 10 pixels apart.
        for (FormattedCharSequence line : font.split(data.village(), width)) {
            g.centeredText(font, line, x + SHEET_W / 2, lineY, FADED);
            lineY += 10;
        }

        if (confirming && open()) {
            Component sure = Component.translatable("fairtrade.petition.sure");
            // The prompt's right edge is 4 pixels left of the 30-pixel "yes" button.
            g.text(font, sure, x + SHEET_W - 5 - 30 - 4 - font.width(sure), y + 9, 0xFFB3261E, false);
        }

        lineY += 8;
        // Each paragraph returns the y where the next one starts; demands are indented 4 pixels
        // and narrowed to match.
        lineY = PaperSheet.paragraph(g, font, data.addressee(), x + MARGIN, lineY, width, INK) + 3;
        for (Component demand : data.demands()) {
            lineY = PaperSheet.paragraph(g, font, demand, x + MARGIN + 4, lineY, width - 4, INK) + 2;
        }
        PaperSheet.paragraph(g, font, data.term(), x + MARGIN, lineY + 6, width, FADED);

        // The last argument makes the pad drawing editable only while the sheet is open.
        PaperSheet.signature(g, font, Component.translatable("fairtrade.petition.signature"), canvasX(), canvasY(),
            signature.points(), open());

        if (state == PetitionScreenPayload.State.REFUSED) {
            // The stamp is centred horizontally on the sheet, 120 pixels below its top.
            PaperSheet.stamp(g, font, Component.translatable("fairtrade.petition.stamp.refused"),
                x + SHEET_W / 2f, y + 110 + 10f, 0xFFB3261E);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The pad gets the click first, but only while the sheet is open; when it takes the click,
        // the sign button's state is refreshed.
        if (open() && signature.press(event.x(), event.y(), event.button())) {
            updateSign();
            return true;
        }
        boolean handled = super.mouseClicked(event, doubleClick);
        // A click that no widget handled cancels a pending refusal and brings back the "refuse"
        // button.
        if (!handled && confirming) { // a click elsewhere cancels the refusal
            confirming = false;
            rebuildWidgets();
            return true;
        }
        return handled;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // The pad decides whether it consumes the drag; otherwise the default handling runs.
        if (signature.drag(event.x(), event.y())) {
            updateSign();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (signature.release()) {
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Not a pause screen, so a single-player game keeps running while the petition is open.
        return false;
    }
}
