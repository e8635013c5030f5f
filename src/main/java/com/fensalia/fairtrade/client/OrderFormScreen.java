/*
 * Draws an order slip as a fixed-width paper sheet, centred on the screen. The sheet is built from
 * a list of text lines, and the same list sets the sheet's height. Every position is worked out
 * again from the current screen size on each call, so init, the background pass and the render
 * pass place things in the same spots. OrderForm decides from stage and mode which of the two
 * signature pads takes input. Mouse press, drag and release go to that pad, and the sign button is
 * enabled only while its signature is valid. Submitting sends an answer or a receipt payload,
 * marks the screen as sent and closes it.
 */
package com.fensalia.fairtrade.client;

import com.fensalia.fairtrade.client.paper.PaperSheet;
import com.fensalia.fairtrade.client.paper.SignaturePad;
import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.core.PriceFloor;
import com.fensalia.fairtrade.network.OrderAnswerPayload;
import com.fensalia.fairtrade.network.OrderFormPayload;
import com.fensalia.fairtrade.network.OrderReceivePayload;
import com.fensalia.fairtrade.order.OrderForm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

/**
 * The special-order slip, drawn as a sheet of paper. The same screen shows the order for the
 * customer's signature and again for the receipt signature; {@link OrderForm.Mode} tells which.
 */
public class OrderFormScreen extends Screen {

    /**
     * Fixed sheet width; with the margin on both sides it leaves 320 - 2 * 14 = 292 pixels for
     * text.
     */
    private static final int SHEET_W = 320;
    private static final int MARGIN = 14;

    private static final int BUTTON_W = 64;
    private static final int BUTTON_H = 16;
    /**
     * Vertical space kept for the signature block and its button row, added to the sheet height
     * after the text lines.
     */
    private static final int SIGNATURES = 64;

    private final OrderFormPayload form;
    private final OrderForm.Stage stage;
    private final OrderForm.Mode mode;
    /**
     * Both pads are seeded from the payload's stored points, so strokes signed earlier show up
     * when the form is reopened.
     */
    private final SignaturePad customer;
    private final SignaturePad received; // quartermaster's receipt

    /** Set once the signature has been submitted; no pad takes strokes after that. */
    private boolean sent;
    /**
     * Created in init only while a pad is active, so it stays null on a read-only sheet and
     * updateSign checks for that.
     */
    private @Nullable Button sign;

    // Where the price line was drawn, for its breakdown tooltip.
    private int priceX;
    private int priceY;
    private int priceW;

    public OrderFormScreen(OrderFormPayload form) {
        super(Component.translatable("fairtrade.order.form.title"));
        this.form = form;
        this.stage = form.stage();
        this.mode = form.mode();
        this.customer = new SignaturePad(form.signature());
        this.received = new SignaturePad(form.received());
    }

    /** Which pad accepts strokes right now, if any. */
    private @Nullable SignaturePad signing() {
        // Returns null after submission, or when OrderForm says nobody signs at this stage and
        // mode, which leaves the sheet read-only.
        if (sent || !OrderForm.signing(stage, mode)) {
            return null;
        }
        // In receipt mode the quartermaster's pad takes strokes; in any other signing mode it is
        // the customer's pad.
        return mode == OrderForm.Mode.SIGN_RECEIPT ? received : customer;
    }

    private boolean receipt() {
        // Only controls whether the receipt signature block is drawn; the customer block is drawn
        // in every case.
        return OrderForm.showsReceipt(stage, mode);
    }

    private int textWidth() {
        return SHEET_W - MARGIN * 2;
    }

    /** One line of the sheet; {@code gap} is the space left under it. */
    private record Line(Component text, int color, int gap, boolean price) {
    }

    /**
     * Rebuilt on every call. sheetHeight and the render pass both read it, so the lines that are
     * measured are always the lines that are drawn.
     */
    private List<Line> lines() {
        List<Line> lines = new ArrayList<>();

        lines.add(new Line(
            Component.translatable("fairtrade.order.form.master", form.master()),
            -13753320, 2, false));
        lines.add(new Line(
            Component.translatable("fairtrade.order.form.goods", form.goods()),
            -13753320, 6, false));

        // The total price, followed by the floor under it when there is one.
        int price = form.deposit() + form.remainder();
        lines.add(new Line(
            Component.translatable("fairtrade.order.form.price",
                price, form.deposit(), form.remainder()),
            -13753320, 2, true));

        com.fensalia.fairtrade.core.PriceFloor.Breakdown breakdown = form.breakdown();
        // The floor line appears only when the payload has a breakdown with a positive floor; its
        // wording changes when the floor raised the price.
        if (breakdown != null && breakdown.floor() > 0) {
            lines.add(new Line(breakdown.raised() > 0
                ? Component.translatable("fairtrade.order.form.floor_raised", breakdown.floor())
                : Component.translatable("fairtrade.order.form.floor", breakdown.floor()),
                -8754606, 2, false));
        }

        lines.add(new Line(
            Component.translatable("fairtrade.order.form.term", form.days()),
            -13753320, 6, false));
        lines.add(new Line(
            Component.translatable("fairtrade.order.form.terms"), -8754606, 1, false));
        // Three fixed clauses, in this order, each one a translation key with a suffix.
        for (String clause : List.of("quality", "breaks", "surprise")) {
            lines.add(new Line(
                Component.translatable("fairtrade.order.form.terms." + clause),
                -8754606, 1, false));
        }

        // A draft has no status line; a GONE order gets the second colour.
        if (stage != OrderForm.Stage.DRAFT) {
            lines.add(new Line(status(),
                stage == OrderForm.Stage.GONE ? -5036514 : -13753320, 0, false));
        }
        return lines;
    }

    private Component status() {
        return switch (stage) {
            case WAITING -> Component.translatable("fairtrade.order.form.status.waiting", form.daysLeft());
            case READY -> Component.translatable(mode == OrderForm.Mode.SIGN_RECEIPT
                ? "fairtrade.order.form.status.sign_for"
                : "fairtrade.order.form.status.ready");
            case DONE -> Component.translatable("fairtrade.order.form.status.done");
            case GONE -> Component.translatable("fairtrade.order.form.status.gone");
            // Kept so the switch covers every stage; lines() never asks for a draft's status.
            case DRAFT -> Component.empty();
        };
    }

    private int headHeight() {
        // The title, then (once the order exists) the form number, then a gap before the body.
        return 10 + 12 + (form.id() != 0 ? 10 : 0) + 6;
    }

    private int sheetHeight() {
        int height = headHeight();
        for (Line line : lines()) {
            // PaperSheet.height gives the wrapped height of the text at the given width, so long
            // translations make the sheet taller.
            height += PaperSheet.height(font, line.text(), textWidth()) + line.gap();
        }
        // Gap, the signature area with its buttons, bottom margin.
        return height + 8 + SIGNATURES + 10;
    }

    private int left() {
        return (width - SHEET_W) / 2;
    }

    private int top() {
        // Clamped so a sheet taller than the screen starts 4 pixels below the top edge and is not
        // pushed above it.
        return Math.max(4, (height - sheetHeight()) / 2);
    }

    /** The two sides of the bottom line: the customer signs, the quartermaster receives. */
    public int customerX() {
        return left() + MARGIN;
    }
    public int customerY() {
        // The signature blocks sit 38 pixels above the button row: 4 pixels of space plus 34 for
        // the block.
        return buttonsY() - 4 - 34;
    }
    public int receivedX() {
        // Leaves a 140-pixel area that ends at the inner right margin; init uses the same 140 to
        // line the buttons up with the active pad.
        return left() + SHEET_W - MARGIN - 140;
    }
    public int receivedY() {
        return customerY();
    }

    /** One row for the buttons, under the bottom signature line. */
    private int buttonsY() {
        // The bottom of the sheet, less the 10-pixel bottom margin and one button height.
        return top() + sheetHeight() - 10 - BUTTON_H;
    }

    @Override
    protected void init() {
        // The pads keep their strokes across resizes, so they are moved, not rebuilt.
        customer.moveTo(customerX(), customerY());
        // Moving the pads here keeps their hit areas in step with the layout after every resize.
        received.moveTo(receivedX(), receivedY());

        int right = left() + SHEET_W - MARGIN;
        int y = buttonsY();

        SignaturePad active = signing();
        // With no pad active, the only control is a Done button at the right edge of the text
        // area.
        if (active == null) {
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(right - BUTTON_W, y, BUTTON_W, BUTTON_H).build());
            return;
        }

        // The sign button's right edge lines up with the right end of the active pad's 140-pixel
        // area. The clear button sits to its left with a 4-pixel gap.
        int end = active.x() + 140;
        sign = addRenderableWidget(Button.builder(Component.translatable("fairtrade.petition.sign"), b -> submit())
            .bounds(end - BUTTON_W, y, BUTTON_W, BUTTON_H).build());
        addRenderableWidget(Button.builder(Component.translatable("fairtrade.petition.clear"), b -> {
            active.clear();
            // Clearing makes the signature invalid, so the sign button is refreshed straight away.
            updateSign();
        }).bounds(end - 2 * BUTTON_W - 4, y, BUTTON_W, BUTTON_H).build());

        // Refusing only closes the screen and sends nothing. The button sits in the sheet's
        // top-right corner, 5 pixels in.
        if (OrderForm.refusable(stage, mode)) {
            addRenderableWidget(Button.builder(Component.translatable("fairtrade.petition.refuse"),
                    b -> onClose())
                .bounds(left() + SHEET_W - 5 - BUTTON_W, top() + 5, BUTTON_W, BUTTON_H).build());
        }

        // Sets the first state of the sign button, so it starts disabled until the pad holds a
        // valid signature.
        updateSign();
    }

    private void updateSign() {
        SignaturePad active = signing();
        // Does nothing on a read-only sheet, where sign was never created.
        if (sign != null && active != null) {
            sign.active = active.valid();
        }
    }

    private void submit() {
        SignaturePad active = signing();
        // Guards against a submit while the signature is invalid or after it was already sent.
        if (active == null || !active.valid()) {
            return;
        }
        // A payload goes out only when the platform can send that type; otherwise nothing is sent,
        // but the screen is still marked sent and closed. Only the receipt payload carries the
        // form id.
        if (mode == OrderForm.Mode.SIGN_ORDER && ClientPlatform.INSTANCE.canSend(OrderAnswerPayload.TYPE)) {
            ClientPlatform.INSTANCE.send(new OrderAnswerPayload(form.villager(), active.points()));
        } else if (mode == OrderForm.Mode.SIGN_RECEIPT && ClientPlatform.INSTANCE.canSend(OrderReceivePayload.TYPE)) {
            ClientPlatform.INSTANCE.send(new OrderReceivePayload(form.villager(), form.id(), active.points()));
        }
        // After this, signing() returns null, so no pad takes further strokes.
        sent = true;
        onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The sheet is drawn in the background pass, so the text and widgets of the render pass
        // lie on top of it.
        PaperSheet.sheet(graphics, left(), top(), SHEET_W, sheetHeight());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int x = left();
        int y = top();
        int textWidth = textWidth();

        // Heading.
        graphics.centeredText(font, title.copy().withStyle(ChatFormatting.BOLD), x + SHEET_W / 2, y + 10,
            -13753320);
        // Drawn under the same condition that adds 10 pixels in headHeight, so the body starts
        // below it either way.
        if (form.id() != 0) {
            graphics.centeredText(font, Component.translatable("fairtrade.order.form.number",
                    OrderForm.number(form.id())),
                x + SHEET_W / 2, y + 10 + 12, -8754606);
        }

        int lineY = y + headHeight();
        for (Line line : lines()) {
            // The stored width is capped at the text width, and the hover height is a single font
            // line, so only the first line of a wrapped price line reacts to the mouse.
            if (line.price()) {
                priceX = x + MARGIN;
                priceY = lineY;
                priceW = Math.min(textWidth, font.width(line.text()));
            }
            // paragraph returns the y below the text it drew; the line's gap is added to that.
            lineY = PaperSheet.paragraph(graphics, font, line.text(), x + MARGIN, lineY, textWidth,
                line.color()) + line.gap();
        }

        // The customer's signature, always; the receipt signature where the form shows it.
        PaperSheet.signature(graphics, font, Component.translatable("fairtrade.order.form.customer"),
            customerX(), customerY(), customer.points(), signing() == customer);
        if (receipt()) {
            PaperSheet.signature(graphics, font, Component.translatable("fairtrade.order.form.received"),
                receivedX(), receivedY(), received.points(), signing() == received);
        }

        if (OrderForm.stamped(stage)) {
            // Placed at 68% of the sheet width and 46 pixels below the head, in float coordinates.
            PaperSheet.stamp(graphics, font, Component.translatable("fairtrade.order.form.stamp"),
                x + SHEET_W * 0.68F, y + headHeight() + 46.0F, -13730510);
        }

        PriceFloor.Breakdown breakdown = form.breakdown();
        // Uses the position recorded earlier in this same pass. The current price passed to the
        // tooltip is deposit plus remainder.
        if (breakdown != null && mouseX >= priceX && mouseX < priceX + priceW
            && mouseY >= priceY && mouseY < priceY + font.lineHeight) {
            graphics.setComponentTooltipForNextFrame(font,
                PriceLines.lines(breakdown, form.deposit() + form.remainder()), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean fromInput) {
        SignaturePad active = signing();
        // press returns true when the pad took the click; the sign button is then refreshed
        // because the signature may now be valid.
        if (active != null && active.press(event.x(), event.y(), event.button())) {
            updateSign();
            return true;
        }
        return super.mouseClicked(event, fromInput);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        SignaturePad active = signing();
        if (active != null && active.drag(event.x(), event.y())) {
            updateSign();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        SignaturePad active = signing();
        // The pad's release is tried first, and only if it does not consume the event does the
        // screen's own handling run.
        return (active != null && active.release()) || super.mouseReleased(event);
    }

    public OrderForm.Mode mode() {
        return mode;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false lets the game keep running while the slip is open.
        return false;
    }
}
