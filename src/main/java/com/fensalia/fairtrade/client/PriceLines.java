package com.fensalia.fairtrade.client;

import com.fensalia.fairtrade.core.PriceFloor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The price breakdown as tooltip lines. One builder, so the ordinary merchant screen and the
 * special-order sheet can never end up telling different stories about where a price came from.
 */
public final class PriceLines {

    private PriceLines() {
    }

    /**
     * now is the price actually charged; zero or less means it is unknown, and the breakdown's own
     * price is shown as final with no demand line.
     */
    public static List<Component> lines(PriceFloor.Breakdown price, int now) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("fairtrade.price.title").withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("fairtrade.price.base", price.base())
            .withStyle(ChatFormatting.GRAY));

        part(lines, "fairtrade.price.cured", price.cured());
        part(lines, "fairtrade.price.reputation", price.reputation());
        part(lines, "fairtrade.price.hero", price.hero());
        part(lines, "fairtrade.price.markup", price.markup());
        if (now > 0) {
            // Demand is whatever is left between the computed price and what is charged, e.g.
            // charged 14 against a computed 12 shows +2.
            part(lines, "fairtrade.price.demand", now - price.price());
        }

        // The floor is shown whenever there is one; highlighted when it raised the price.
        if (price.floor() > 0) {
            lines.add(price.raised() > 0
                ? Component.translatable("fairtrade.price.floor_reached", price.floor(), signed(price.raised()))
                    .withStyle(ChatFormatting.YELLOW)
                : Component.translatable("fairtrade.price.floor", price.floor())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }

        lines.add(Component.translatable("fairtrade.price.now", now > 0 ? now : price.price())
            .withStyle(ChatFormatting.WHITE));
        return lines;
    }

    /**
     * Zero changes are left out; discounts show green and surcharges red, as they look to the
     * buyer.
     */
    private static void part(List<Component> lines, String key, int change) {
        if (change == 0) {
            return;
        }
        lines.add(Component.translatable(key, signed(change))
            .withStyle(change < 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    /**
     * Negative numbers already carry their sign, so only positive ones get a plus; zero prints as
     * 0.
     */
    private static String signed(int change) {
        return change > 0 ? "+" + change : Integer.toString(change);
    }
}
