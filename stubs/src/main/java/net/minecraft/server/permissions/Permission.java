// Stand-in for Minecraft's Permission.
package net.minecraft.server.permissions;

/** A permission, granted from an operator level up. */
public record Permission(String id, int level) {
}
