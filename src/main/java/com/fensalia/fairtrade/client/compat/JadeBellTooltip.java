/*
 * Builds the Jade tooltip lines for a bell from data the server placed in the accessor's tag. It
 * reads a trust step key, optional trust points and a progress percentage, then adds a colored
 * step line and, for steps other than KEEPER, a ten-segment bar toward the next step.
 */
package com.fensalia.fairtrade.client.compat;

import com.fensalia.fairtrade.compat.JadeBellData;
import com.fensalia.fairtrade.core.TrustMath;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * The tooltip Jade draws when the crosshair rests on a bell: the current trust
 * step and, below the top step, the progress toward the next one.
 */
public final class JadeBellTooltip implements IBlockComponentProvider {

	public static final JadeBellTooltip INSTANCE = new JadeBellTooltip();

	private static final int BAR = 10;

	private JadeBellTooltip() {
	}

	@Override
	public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
		CompoundTag tag = accessor.getServerData();
		String key = tag.getStringOr("fairtrade_trust_step", "");
		// No step key means the server sent no trust data, so the tooltip gets no lines.
		if (key.isEmpty()) return;

		TrustMath.Step step = TrustMath.Step.byKey(key);
		Component name = Component.translatable("fairtrade.trust.step." + step.key());
		// The MIN_VALUE default marks absent points and selects the text without a number.
		int trust = tag.getIntOr("fairtrade_trust", Integer.MIN_VALUE);
		tooltip.add((trust == Integer.MIN_VALUE
						? Component.translatable("fairtrade.jade.trust", name)
						: Component.translatable("fairtrade.jade.trust.points", name, trust))
				.withStyle(step == TrustMath.Step.OUTCAST ? ChatFormatting.RED : ChatFormatting.AQUA));

		// Progress toward the next step, drawn as a bar of BAR segments.
		if (step != TrustMath.Step.KEEPER) {
			// Progress is a percentage. For example, 47 gives 47 * 10 / 100f = 4.7, which rounds
			// to 5 green and 5 gray segments. The clamp keeps out-of-range values inside the bar.
			int filled = Math.clamp(Math.round(tag.getIntOr("fairtrade_trust_progress", 0) * BAR / 100f), 0, BAR);
			tooltip.add(Component.translatable("fairtrade.jade.trust.next",
					Component.translatable("fairtrade.trust.step." + step.next().key()),
					Component.literal("|".repeat(filled)).withStyle(ChatFormatting.GREEN)
							.append(Component.literal("|".repeat(BAR - filled)).withStyle(ChatFormatting.DARK_GRAY)))
					.withStyle(ChatFormatting.GRAY));
		}
	}

	@Override
	public Identifier getUid() {
		return JadeBellData.UID;
	}
}
