package com.fensalia.fairtrade.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fensalia.fairtrade.client.blueprint.BlueprintGhost;
import com.fensalia.fairtrade.client.blueprint.GhostRenderer;
import com.fensalia.fairtrade.client.blueprint.MaterialsPanel;
import com.fensalia.fairtrade.client.blueprint.SelectionFrame;
import com.fensalia.fairtrade.client.calendar.CalendarScreen;
import com.fensalia.fairtrade.client.config.ConfigScreen;
import com.fensalia.fairtrade.client.debug.DebugPanelScreen;
import com.fensalia.fairtrade.client.laws.LawsScreen;
import com.fensalia.fairtrade.client.ledger.LedgerBookScreen;
import com.fensalia.fairtrade.client.market.MarketBoardScreen;
import com.fensalia.fairtrade.client.speech.SpeechBubbles;
import com.fensalia.fairtrade.client.union.ElderSlateScreen;
import com.fensalia.fairtrade.client.union.PetitionScreen;
import com.fensalia.fairtrade.client.union.UnionTabletScreen;
import com.fensalia.fairtrade.network.BlueprintPlanPayload;
import com.fensalia.fairtrade.network.CalendarPayload;
import com.fensalia.fairtrade.network.DebugPanelPayload;
import com.fensalia.fairtrade.network.ElderSlatePayload;
import com.fensalia.fairtrade.network.LawsScreenPayload;
import com.fensalia.fairtrade.network.LedgerBookPayload;
import com.fensalia.fairtrade.network.MarketBoardPayload;
import com.fensalia.fairtrade.network.OpenConfigPayload;
import com.fensalia.fairtrade.network.OrderFormPayload;
import com.fensalia.fairtrade.network.OrderQuotePayload;
import com.fensalia.fairtrade.network.PetitionScreenPayload;
import com.fensalia.fairtrade.network.PriceBreakdownPayload;
import com.fensalia.fairtrade.network.SelectionFramePayload;
import com.fensalia.fairtrade.network.SharedGhostPayload;
import com.fensalia.fairtrade.network.SpeechPayload;
import com.fensalia.fairtrade.network.TraderStatusPayload;
import com.fensalia.fairtrade.network.UnionJournalPayload;
import com.fensalia.fairtrade.network.UnionTabletPayload;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

/**
 * The client side of the mod, for both loaders: what each client-bound payload does, and the
 * client tick, level rendering, HUD and disconnect hooks the loaders call.
 */
public final class FairTradeClient {

    /** One client-bound payload type and what receiving it does. */
    public record Handler<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, Consumer<T> handle) {
    }

    /** A handler for every client-bound payload; the loaders register each of them. */
    public static final List<Handler<?>> HANDLERS = List.of(
            new Handler<>(TraderStatusPayload.TYPE, TradeStatusBadge::receive),
            new Handler<>(MarketBoardPayload.TYPE, open(MarketBoardScreen::new)),
            new Handler<>(LawsScreenPayload.TYPE, payload -> {
                // A council change comes back as a fresh laws payload; the council page stays
                // open for it.
                boolean council = screen() instanceof LawsScreen shown && shown.showsCouncilOf(payload);
                setScreen(new LawsScreen(payload, council));
            }),
            new Handler<>(OpenConfigPayload.TYPE, payload -> setScreen(new ConfigScreen(screen()))),
            new Handler<>(LedgerBookPayload.TYPE, open(LedgerBookScreen::new)),
            new Handler<>(BlueprintPlanPayload.TYPE, payload -> {
                // The answer to the ledger's request; a closed ledger no longer needs it.
                if (screen() instanceof LedgerBookScreen ledger) ledger.acceptPlan(payload);
            }),
            new Handler<>(SharedGhostPayload.TYPE, BlueprintGhost::receive),
            new Handler<>(PetitionScreenPayload.TYPE, open(PetitionScreen::new)),
            new Handler<>(PriceBreakdownPayload.TYPE, PriceTooltip::receive),
            new Handler<>(OrderQuotePayload.TYPE, SpecialOrderButton::receive),
            new Handler<>(OrderFormPayload.TYPE, open(OrderFormScreen::new)),
            new Handler<>(UnionTabletPayload.TYPE, open(UnionTabletScreen::new)),
            new Handler<>(UnionJournalPayload.TYPE, payload -> {
                // The answer to the tablet's request; a closed tablet no longer needs it.
                if (screen() instanceof UnionTabletScreen tablet) tablet.receive(payload);
            }),
            new Handler<>(SpeechPayload.TYPE, SpeechBubbles::receive),
            new Handler<>(DebugPanelPayload.TYPE, payload -> {
                // An open panel is refreshed in place, keeping its tab, log and scroll; a refresh
                // (open false) opens no panel.
                if (screen() instanceof DebugPanelScreen panel) {
                    panel.update(payload);
                } else if (payload.open()) {
                    setScreen(new DebugPanelScreen(payload));
                }
            }),
            new Handler<>(ElderSlatePayload.TYPE, open(ElderSlateScreen::new)),
            new Handler<>(CalendarPayload.TYPE, payload -> {
                // A mark comes back as a fresh calendar payload; the open calendar keeps its month.
                if (screen() instanceof CalendarScreen calendar && calendar.shows(payload)) {
                    calendar.update(payload);
                } else {
                    setScreen(new CalendarScreen(payload));
                }
            }),
            new Handler<>(SelectionFramePayload.TYPE, SelectionFrame::receive));

    private FairTradeClient() {
    }

    private static <T extends CustomPacketPayload> Consumer<T> open(Function<T, Screen> screen) {
        return payload -> setScreen(screen.apply(payload));
    }

    private static @Nullable Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    private static void setScreen(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    /** Each client tick: the blueprint ghosts, their materials panel and their sharing. */
    public static void tick(Minecraft minecraft) {
        BlueprintGhost.tick(minecraft);
    }

    /** Each frame of the level: speech bubbles, blueprint ghosts and the selection frame. */
    public static void submitLevel(SubmitNodeCollector collector, PoseStack poseStack, CameraRenderState camera) {
        SpeechBubbles.submit(collector, poseStack, camera);
        GhostRenderer.submit(collector, poseStack, camera);
        SelectionFrame.submit(collector, poseStack, camera);
    }

    /** Leaving a world or server: nothing shown there is kept for the next one. */
    public static void disconnected() {
        BlueprintGhost.clear();
        SpeechBubbles.clear();
        SelectionFrame.clear();
    }

    /** The HUD layer {@code fairtrade:blueprint_materials}. */
    public static void drawHud(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        MaterialsPanel.draw(graphics, delta);
    }
}
