package com.fensalia.fairtrade.trader;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.speech.SpeechLines;
import com.fensalia.fairtrade.text.ServerText;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;

/**
 * What a trader shows and says when a trade opens: a refusal animation, and a spoken line
 * with the price note.
 */
public final class TradeFeedback {
	private TradeFeedback() {
	}

    /** Feedback for a trade that is opening right now. */
    public static void onTradeStart(AbstractVillager trader, ServerPlayer player, TraderAssessment assessment) {
        // A refused trade is animated as a refusal, in any mode.
        if (assessment.refused()) {
            // Forty ticks of the vanilla unhappy counter gives the head-shake; the sound matches
            // the trader kind.
            trader.setUnhappyCounter(40);
            trader.makeSound(trader instanceof WanderingTrader ? SoundEvents.WANDERING_TRADER_NO : SoundEvents.VILLAGER_NO);
        }
        // Nothing to say at the shop; away from it, refusals are always spoken and price notes
        // only when trade feedback is enabled.
        if (assessment.atShop() || (!assessment.refused() && !ConfigManager.get().messages.tradeFeedback)) {
            // Returns before picking a line, so no randomness is drawn and nothing is sent when
            // silent.
            return;
        }
        // The spoken line is chosen by the assessment's primary reason, so each state has its own
        // phrasing.
        Component line = Speech.pick(SpeechLines.state(assessment.primary().key()), trader.getRandom());
        Component note = assessment.refused()
                ? ServerText.tr("fairtrade.feedback.refused")
                : ServerText.tr("fairtrade.feedback.price", PriceMath.percentText(assessment.multiplier()));
        // Sent as an overlay to this player only; the price or refusal note is styled red after
        // copying, leaving the translated component untouched.
        Speech.sayTo(player, Speech.line(trader, line)
                .overlay()
                .tone(ChatFormatting.GOLD)
                .note(note.copy().withStyle(ChatFormatting.RED)));
    }
}
