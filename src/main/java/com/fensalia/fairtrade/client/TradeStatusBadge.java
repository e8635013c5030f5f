/*
 * Keeps the latest trader status payload and draws one centred line of text just above the
 * merchant screen. It draws only when the client option is on and the payload's container id
 * matches the open menu. The text begins with state, price change and, at the shop, tier and any
 * positive XP change. Fatigue and mood labels are added when they differ from RESTED and FINE. The
 * colour goes by priority: any fatigue first, then a mood while at the shop, then a colour for
 * each state.
 */
package com.fensalia.fairtrade.client;

import com.fensalia.fairtrade.client.mixin.AbstractContainerScreenAccessor;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.TraderState;
import com.fensalia.fairtrade.network.TraderStatusPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

/**
 * Above the ordinary merchant screen: the trader's state, tier and price change, plus fatigue and
 * mood when they are not at their usual level.
 */
public final class TradeStatusBadge {

    private static final int GREEN = 0xFF55ff55;
    private static final int YELLOW = 0xFFffff55;
    private static final int GOLD = 0xFFffaa00;
    private static final int RED = 0xFFff5555;

    /**
     * Overwritten by each payload that arrives, so it may describe a merchant other than the one
     * on screen.
     */
    private static @Nullable TraderStatusPayload current;

    private TradeStatusBadge() {
    }

    static void receive(TraderStatusPayload payload) {
        current = payload;
    }

    /** The latest status, regardless of which merchant it was about. */
    public static @Nullable TraderStatusPayload current() {
        return current;
    }

    public static void draw(MerchantScreen screen, GuiGraphicsExtractor graphics) {
        TraderStatusPayload status = current;
        // A status sent for another container is not drawn.
        if (status == null || !ConfigManager.get().client.showStatusBadge
            || status.containerId() != screen.getMenu().containerId) {
            return;
        }

        AbstractContainerScreenAccessor bounds = (AbstractContainerScreenAccessor) screen;
        Font font = Minecraft.getInstance().font;
        int x = bounds.fairtrade$getLeftPos() + bounds.fairtrade$getImageWidth() / 2;
        // Centred on the screen's width, one font line plus 4 pixels above its top edge.
        int y = bounds.fairtrade$getTopPos() - font.lineHeight - 4;

        // Fatigue wins, then a mood at the shop, then the state's own colour.
        int colour = status.fatigueLevel() != FatigueMath.Level.RESTED
            ? RED
            : status.moodLevel() != LeisureMath.Mood.FINE && status.traderState() == TraderState.AT_SHOP
                ? GOLD : color(status.traderState());
        graphics.centeredText(font, text(status), x, y, colour);
    }

    /**
     * Builds the full line on its own, with no drawing; parts are joined by " · ".
     */
    public static Component text(TraderStatusPayload status) {
        MutableComponent text = Component.empty().append(stateText(status));

        FatigueMath.Level fatigue = status.fatigueLevel();
        if (fatigue != FatigueMath.Level.RESTED) {
            // The label key comes from the level's key, added to a fixed prefix.
            text.append(" · ").append(Component.translatable("fairtrade.fatigue." + fatigue.key()));
        }
        LeisureMath.Mood mood = status.moodLevel();
        if (mood != LeisureMath.Mood.FINE) {
            text.append(" · ").append(Component.translatable("fairtrade.mood." + mood.key()));
        }
        return text;
    }

    private static Component stateText(TraderStatusPayload status) {
        TraderState state = status.traderState();
        Component name = Component.translatable("fairtrade.state." + state.key());
        String price = signed(status.pricePercent());

        // Away from the shop only the state name and price change are shown, with no tier.
        if (state != TraderState.AT_SHOP) {
            return Component.translatable("fairtrade.badge.penalty", name, price);
        }

        // The XP figure is added only when it is positive; with zero or less the shorter at-shop
        // form is used.
        return status.xpPercent() > 0
            ? Component.translatable("fairtrade.badge.at_shop_xp", name,
                Component.translatable("fairtrade.tier." + status.tier()), price,
                signed(status.xpPercent()))
            : Component.translatable("fairtrade.badge.at_shop", name,
                Component.translatable("fairtrade.tier." + status.tier()), price);
    }

    private static int color(TraderState state) {
        // The switch lists every state, so adding a TraderState constant means adding a colour
        // here.
        return switch (state) {
            case AT_SHOP -> GREEN;
            case AWAY -> YELLOW;
            case NO_SHOP, OFF_HOURS -> GOLD;
            case CONFINED, IN_VEHICLE -> RED;
        };
    }

    private static String signed(int percent) {
        // Positive values get a plus sign; zero and negative values do not. For example, 5 gives
        // "+5%", 0 gives "0%" and -3 gives "-3%".
        return (percent > 0 ? "+" : "") + percent + "%";
    }
}
