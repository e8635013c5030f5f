// Stand-in for Minecraft's NarratableEntry.
package net.minecraft.client.gui.narration;

/** Something the narrator can read; the stand-in has no narrator. */
public interface NarratableEntry {
}
