// Stand-in for Minecraft's MemoryStatus.
package net.minecraft.world.entity.ai.memory;

/** What a behaviour needs of a memory before it starts. */
public enum MemoryStatus { VALUE_PRESENT, VALUE_ABSENT, REGISTERED }
