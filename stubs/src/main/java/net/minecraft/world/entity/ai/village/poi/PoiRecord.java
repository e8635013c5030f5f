// Stand-in for Minecraft's PoiRecord.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** One point of interest: where, what kind, and how many tickets are still free. */
public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    private int freeTickets;

    /**
     * Minecraft's record also takes a callback that marks its section for saving on each ticket
     * change; this stub has none.
     */
    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
        this.pos = pos.immutable();
        this.poiType = poiType;
        this.freeTickets = poiType.value().maxTickets();
    }

    public BlockPos getPos() { return pos; }
    public Holder<PoiType> getPoiType() { return poiType; }
    public boolean hasSpace() { return freeTickets > 0; }
    public boolean isOccupied() { return freeTickets < poiType.value().maxTickets(); }

    boolean acquireTicket() {
        if (freeTickets <= 0) return false;
        freeTickets--;
        return true;
    }

    boolean releaseTicket() {
        if (freeTickets >= poiType.value().maxTickets()) return false;
        freeTickets++;
        return true;
    }
}
