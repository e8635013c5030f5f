/*
 * Fills Jade's server-side data for an adult villager with its FairTrade status, stored under the
 * string keys below. The villager is inspected, the inspection facts are resolved into an
 * assessment under the pricing settings, and the assessment's multiplier is combined with a
 * wellbeing multiplier into a price percentage. Fatigue and mood entries are written only when the
 * law and leisure systems apply to that villager, so anything reading this data must treat them as
 * optional.
 */
package com.fensalia.fairtrade.compat;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.core.StateResolver;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.laws.FatigueState;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.trader.TradeController;
import com.fensalia.fairtrade.trader.TraderInspector;
import com.fensalia.fairtrade.union.Union;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;

/**
 * Jade plugin (server side): appends the FairTrade data of a villager — price state, shop tier,
 * fatigue, mood — to Jade's server data.
 */
public final class JadeVillagerData implements IServerDataProvider<EntityAccessor> {
    public static final JadeVillagerData INSTANCE = new JadeVillagerData();

    /**
     * Identifies this provider to Jade; getUid returns it unchanged.
     */
    public static final Identifier UID = FairTrade.id("villager");

    // NBT keys.
    public static final String STATE = "fairtrade_state";
    public static final String TIER = "fairtrade_tier";
    public static final String PRICE = "fairtrade_price";
    public static final String FATIGUE = "fairtrade_fatigue";
    public static final String SICK_HOURS = "fairtrade_sick_hours";
    public static final String MOOD = "fairtrade_mood";
    public static final String DAYS_INDOORS = "fairtrade_days_indoors";
    public static final String STRIKING = "fairtrade_striking";

    private JadeVillagerData() {}

    @Override
    public void appendServerData(CompoundTag data, EntityAccessor accessor) {
        FairTradeConfig config = ConfigManager.get();
        // Returns before writing any key when the mod is disabled, the entity is not a villager,
        // its level is not a ServerLevel, or it is a baby.
        if (!config.enabled || !(accessor.getEntity() instanceof Villager villager)
                || !(villager.level() instanceof ServerLevel level) || villager.isBaby()) return;
        TraderInspector.Inspection inspection = TraderInspector.inspect(villager, level, config, false);
        TraderAssessment assessment = StateResolver.resolve(inspection.facts(), config.pricingSettings());
        data.putString(STATE, assessment.primary().key());
        data.putBoolean(STRIKING, Union.striking(villager, level));
        // 0 marks a villager whose inspection found no shop.
        data.putInt(TIER, inspection.shop() != null ? inspection.shop().tier() : 0);
        // Sentinel = refusal.
        data.putInt(PRICE, assessment.refused() ? Integer.MIN_VALUE : PriceMath.percent(TradeController.totalMultiplier(
                assessment.multiplier(), TradeController.wellbeingMultiplier(villager, level, config.laws),
                config.pricing)));
        if (Laws.appliesTo(villager)) {
            FatigueState fatigue = Laws.fatigue(villager);
            data.putString(FATIGUE, Laws.level(villager).key());
            // Rounds the remaining sick hours up, so 0.2 hours left is sent as 1 rather than 0.
            data.putInt(SICK_HOURS, (int) Math.ceil(fatigue.sickHoursLeft()));
        }
        if (Leisure.appliesTo(villager)) {
            data.putString(MOOD, Leisure.mood(villager).key());
            data.putInt(DAYS_INDOORS, Leisure.days(villager));
        }
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
