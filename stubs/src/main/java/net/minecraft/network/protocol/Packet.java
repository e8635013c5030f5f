// Stand-in for Minecraft's Packet.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message handed to a listener on the other side. */
public interface Packet<T extends PacketListener> {
}
