// Stand-in for Minecraft's CommandBuildContext.
package net.minecraft.commands;

/** What argument types may look up while the command tree is built (nothing, in the stand-in). */
public interface CommandBuildContext {
}
