// Stand-in for Minecraft's ValueInput.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

/** Where a block entity or entity reads its saved values back. */
public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    String getStringOr(String key, String fallback);

    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);
}
