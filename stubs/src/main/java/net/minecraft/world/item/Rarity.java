// Stand-in for Minecraft's Rarity.
package net.minecraft.world.item;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Unlike Minecraft's Rarity, these constants carry no colour.
 */
public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC;

    public static final StreamCodec<ByteBuf, Rarity> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(id -> values()[id], Rarity::ordinal);
}
