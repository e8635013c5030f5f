// Stand-in for Minecraft's LootParams.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import org.jspecify.annotations.Nullable;

/** The level and named values a loot roll sees; the builder holds them, since nothing reads them after create. */
public class LootParams {
    private LootParams() {}

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public ServerLevel getLevel() { return level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, @Nullable T value) {
            if (value == null) params.remove(param); else params.put(param, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> @Nullable T getOptionalParameter(LootContextParam<T> param) { return (T) params.get(param); }

        public LootParams create(LootContextParamSet set) {
            // Only missing required parameters throw here; vanilla also throws on parameters
            // outside the set's allowed ones and keeps the values in the built LootParams.
            for (LootContextParam<?> needed : set.required()) {
                if (!params.containsKey(needed)) throw new IllegalArgumentException("Missing required parameter " + needed.name());
            }
            return new LootParams();
        }
    }
}
