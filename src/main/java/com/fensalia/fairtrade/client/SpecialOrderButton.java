package com.fensalia.fairtrade.client;

import com.fensalia.fairtrade.client.mixin.AbstractContainerScreenAccessor;
import com.fensalia.fairtrade.client.mixin.ScreenAccessor;
import com.fensalia.fairtrade.network.OrderFormPayload;
import com.fensalia.fairtrade.network.OrderQuotePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The special-order button under the merchant screen.
 *
 * <p>It is shown only while the server's quote matches the open container; when the order is
 * not available the button is disabled and the reason sits in its tooltip.
 */
public final class SpecialOrderButton {

    /** The trade rows' left strip, as in {@link PriceTooltip}. */
    private static final int X = 5;
    private static final int WIDTH = 88;
    private static final int HEIGHT = 20;
    /** Space between the bottom of the merchant screen and the button. */
    private static final int GAP = 4;

    private static @Nullable OrderQuotePayload current;
    private static @Nullable Button button;
    private static @Nullable OrderQuotePayload shown;

    private SpecialOrderButton() {
    }

    static void receive(OrderQuotePayload payload) {
        current = payload;
    }

    /** The latest answer, regardless of which merchant it was about. */
    public static @Nullable OrderQuotePayload current() {
        return current;
    }

    public static void add(MerchantScreen screen) {
        AbstractContainerScreenAccessor bounds = (AbstractContainerScreenAccessor) screen;
        Button created = Button.builder(Component.translatable("fairtrade.order.button"),
                b -> open(screen))
            .bounds(bounds.fairtrade$getLeftPos() + X,
                bounds.fairtrade$getTopPos() + bounds.fairtrade$getImageHeight() + GAP,
                WIDTH, HEIGHT)
            .build();
        // Hidden until a quote for this container arrives; update shows it.
        created.visible = false;
        button = ((ScreenAccessor) screen).fairtrade$addRenderableWidget(created);
        // Cleared so the new button receives its state and tooltip from the next update, even if
        // the quote is unchanged.
        shown = null;
    }

    public static void update(MerchantScreen screen) {
        Button created = button;
        if (created == null) {
            return;
        }
        OrderQuotePayload answer = quote(screen);
        created.visible = answer != null;
        // Compared by identity: state and tooltip are only reset when a new payload object
        // arrives, not every frame.
        if (answer == null || answer == shown) {
            return;
        }
        shown = answer;
        created.active = answer.available();
        // The tooltip carries the refusal reason only while the order is unavailable.
        created.setTooltip(answer.available() ? null : Tooltip.create(answer.reason()));
    }

    private static @Nullable OrderQuotePayload quote(MerchantScreen screen) {
        OrderQuotePayload answer = current;
        return answer != null && answer.containerId() == screen.getMenu().containerId ? answer : null;
    }

    /**
     * Checked again on click because the quote may have changed since the button was drawn.
     */
    private static void open(MerchantScreen screen) {
        OrderQuotePayload answer = quote(screen);
        Minecraft minecraft = Minecraft.getInstance();
        if (answer == null || !answer.available() || minecraft.player == null) {
            return;
        }
        // The trade container is closed first so the server ends the trade before the form opens.
        minecraft.player.closeContainer();
        minecraft.gui.setScreen(new OrderFormScreen(OrderFormPayload.draft(answer)));
    }
}
