// Stand-in for Minecraft's LootContext.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.Identifier;

/** One loot roll. Nothing here reads a roll's parameters or random source, so it carries none. */
public class LootContext {
    private LootContext() {}

    public static class Builder {
        public Builder(LootParams params) {}

        public LootContext create(Optional<Identifier> randomSequence) {
            return new LootContext();
        }
    }
}
