/*
 * Starts the mod and offers two shared helpers. init loads the configuration first, then the
 * server text in the configured language, then initializes each module in a fixed sequence, and
 * logs when content registration is off. id builds identifiers in the mod's namespace. debug
 * writes a message only when debug logging is on in the configuration.
 */
package com.fensalia.fairtrade;

import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.ai.Counter;
import com.fensalia.fairtrade.ai.Gates;
import com.fensalia.fairtrade.calendar.Calendars;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.calendar.VillageDays;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.crafting.Crafting;
import com.fensalia.fairtrade.jobsite.JobSites;
import com.fensalia.fairtrade.laws.BellLink;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.Ownership;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.leisure.Lunch;
import com.fensalia.fairtrade.market.Demand;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.tips.Tips;
import com.fensalia.fairtrade.trader.TradeController;
import com.fensalia.fairtrade.trust.Elders;
import com.fensalia.fairtrade.trust.VillageTrust;
import com.fensalia.fairtrade.union.Union;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FairTrade {
    public static final String MOD_ID = "fairtrade";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private FairTrade() {
    }

    public static void init() {
        ConfigManager.load();
        // Reads serverLanguage from the configuration, so this call must come after load above.
        ServerText.load(ConfigManager.get().serverLanguage);
        Contracts.init();
        Laws.init();
        Ownership.init();
        Leisure.init();
        Crafting.init();
        Orders.init();
        TradeController.init();
        Markets.init();
        Union.init();
        Counter.init();
        Gates.init();
        JobSites.init();
        Affinity.init();
        VillageTrust.init();
        Elders.init();
        Tips.init();
        Lunch.init();
        BellLink.init();
        Days.init();
        VillageDays.init();
        Calendars.init();
        Demand.init();
        if (!ConfigManager.get().registerContent) {
            LOGGER.info("register_content is off: no blocks or items, clients without the mod can join");
        }
        LOGGER.debug("Villager Union on {}", Platform.INSTANCE.name());
    }

    public static Identifier id(String path) {
        // For example, id("counter_spot") gives fairtrade:counter_spot, the key Counter uses for
        // its attachment.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    public static void debug(String message, Object... args) {
        if (ConfigManager.get().debugLogging) {
            // The prefix is joined to the format string, so {} placeholders in message still take
            // args. The line is logged at info so it shows without lowering the logger's level.
            LOGGER.info("[debug] " + message, args);
        }
    }
}
