/*
 * Turns the tag that JadeVillagerData sends from the server into villager tooltip lines. It adds a
 * coloured state and price line, then optional lines for a strike, for fatigue or sick leave, and
 * for mood. Missing keys fall back to defaults that add no line, and a tag without a state adds
 * nothing at all.
 */
package com.fensalia.fairtrade.client.compat;

import com.fensalia.fairtrade.compat.JadeVillagerData;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.TraderState;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Pure presentation: reads the numbers {@link JadeVillagerData} computed. */
public final class JadeVillagerTooltip implements IEntityComponentProvider {

    public static final JadeVillagerTooltip INSTANCE = new JadeVillagerTooltip();

    private JadeVillagerTooltip() {
    }

    @Override
    public void appendTooltip(final ITooltip tooltip, final EntityAccessor accessor, final IPluginConfig config) {
        final CompoundTag data = accessor.getServerData();
        final String state = data.getStringOr("fairtrade_state", "");
        // An empty state means no fairtrade data came for this villager, so no lines are added.
        if (state.isEmpty()) return;

        // Price is a percent change: 15 shows as "+15%", -10 as "-10%" and 0 as "0%".
        final int price = data.getIntOr("fairtrade_price", 0);
        final int tier = data.getIntOr("fairtrade_tier", 0);
        // Integer.MIN_VALUE marks a villager that refuses to trade.
        final Component priceText = price == Integer.MIN_VALUE
            ? Component.translatable("fairtrade.jade.refuses")
            : Component.literal((price > 0 ? "+" : "") + price + "%");

        // copy() gives a mutable component that can be styled.
        final Component line = state.equals(TraderState.AT_SHOP.key())
            ? Component.translatable("fairtrade.jade.at_shop", Component.translatable("fairtrade.tier." + tier), priceText)
            : Component.translatable("fairtrade.jade.state",
                Component.translatable("fairtrade.state." + state), priceText);
        // Villagers at their shop get a green line naming their tier key, such as
        // fairtrade.tier.2; every other state gets a gold line naming the state key.
        tooltip.add(line.copy().withStyle(state.equals(TraderState.AT_SHOP.key()) ? ChatFormatting.GREEN : ChatFormatting.GOLD));

        if (data.getBooleanOr("fairtrade_striking", false)) {
            tooltip.add(Component.translatable("fairtrade.board.striking")
                .withStyle(ChatFormatting.RED));
        }

        // Sick leave while collapsed, otherwise any fatigue level other than rested.
        final String fatigue = data.getStringOr("fairtrade_fatigue", FatigueMath.Level.RESTED.key());
        // Collapsed shows the sick-leave hours (0 when the key is absent) instead of a fatigue
        // line.
        if (fatigue.equals(FatigueMath.Level.COLLAPSED.key())) {
            tooltip.add(Component.translatable("fairtrade.laws.sick_leave", data.getIntOr("fairtrade_sick_hours", 0))
                .withStyle(ChatFormatting.RED));
        } else if (!fatigue.equals(FatigueMath.Level.RESTED.key())) {
            tooltip.add(Component.translatable("fairtrade.fatigue." + fatigue)
                .withStyle(ChatFormatting.YELLOW));
        }

        // Gloomy shows in red, other moods in yellow.
        final String mood = data.getStringOr("fairtrade_mood", LeisureMath.Mood.FINE.key());
        if (!mood.equals(LeisureMath.Mood.FINE.key())) {
            // The mood line takes the days-indoors count as its argument, 0 when the key is
            // absent.
            tooltip.add(Component.translatable("fairtrade.jade.mood." + mood,
                data.getIntOr("fairtrade_days_indoors", 0))
                .withStyle(mood.equals(LeisureMath.Mood.GLOOMY.key()) ? ChatFormatting.RED : ChatFormatting.YELLOW));
        }
    }

    @Override
    public Identifier getUid() {
        // Shares the data provider's UID, so the client config toggle registered under it covers
        // this tooltip too.
        return JadeVillagerData.UID;
    }
}
