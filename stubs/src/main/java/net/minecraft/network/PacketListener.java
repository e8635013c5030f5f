// Stand-in for Minecraft's PacketListener.
package net.minecraft.network;

/** The side that handles packets. */
public interface PacketListener {
}
