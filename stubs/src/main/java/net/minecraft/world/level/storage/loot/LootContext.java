// Stand-in for Minecraft's LootContext.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import org.jspecify.annotations.Nullable;

/** One loot roll: its parameters and its random source. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    private LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public ServerLevel getLevel() { return params.getLevel(); }

    public RandomSource getRandom() { return random; }

    public <T> T getParameter(LootContextParam<T> param) { return params.getParameter(param); }

    public <T> @Nullable T getOptionalParameter(LootContextParam<T> param) { return params.getOptionalParameter(param); }

    public static class Builder {
        private final LootParams params;

        public Builder(LootParams params) { this.params = params; }

        /** The sequence name is not tracked; every roll uses the level's random source. */
        public LootContext create(Optional<Identifier> randomSequence) {
            return new LootContext(params, params.getLevel().getRandom());
        }
    }
}
