// Stand-in for Minecraft's PoiType.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of point of interest: the block states that are one, and how many may claim it. */
public final class PoiType {
    private final Supplier<Set<BlockState>> states;
    private final Predicate<BlockState> matches;
    private final int maxTickets;

    /** The states are asked for lazily, so the blocks need not exist when the type is registered. */
    public PoiType(Supplier<Set<BlockState>> states, Predicate<BlockState> matches, int maxTickets) {
        this.states = states;
        this.matches = matches;
        this.maxTickets = maxTickets;
    }

    public Set<BlockState> matchingStates() { return states.get(); }
    public boolean is(BlockState state) { return matches.test(state); }
    public int maxTickets() { return maxTickets; }
}
