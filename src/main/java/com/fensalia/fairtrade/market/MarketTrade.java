package com.fensalia.fairtrade.market;

import com.fensalia.fairtrade.trader.TradeSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * A trade at a bell: a price factor per offer index, and the offer indices that are blocked,
 * each paired with the uses it allows.
 */
public final class MarketTrade {
    private final BlockPos bell;
    private final Map<Integer, Double> prices = new HashMap<>();
    private final List<TradeSession.Confusion> blocked = new ArrayList<>();

    MarketTrade(BlockPos bell) {
        this.bell = bell;
    }

    /** The bell this trade belongs to. */
    public BlockPos bell() {
        return bell;
    }

    /** The index's price multiplier; 1.0 for anything unpriced. */
    public double price(int index) {
        return prices.getOrDefault(index, 1.0);
    }

    void setPrice(int index, double price) {
        prices.put(index, price);
    }

    public List<TradeSession.Confusion> blocked() {
        // A copy is returned so callers cannot change the block list. Only block() adds to it.
        return List.copyOf(blocked);
    }

    boolean isBlocked(int index) {
        // This is a linear scan. Blocking the same index twice keeps both entries, and this still
        // reports true.
        return blocked.stream().anyMatch(confusion -> confusion.index() == index);
    }

    /** Block an index with the uses it allows; its price entry is dropped. */
    void block(int index, int uses) {
        // A blocked index loses its price, so price() reads 1.0 for it afterwards.
        prices.remove(index);
        blocked.add(new TradeSession.Confusion(index, uses));
    }
}
