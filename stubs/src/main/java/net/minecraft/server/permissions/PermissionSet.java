// Stand-in for Minecraft's PermissionSet.
package net.minecraft.server.permissions;

/** The permissions of an operator level (0 = none, 4 = owner). */
public record PermissionSet(int level) {
    public static final PermissionSet NO_PERMISSIONS = new PermissionSet(0);
    public static final PermissionSet ALL_PERMISSIONS = new PermissionSet(4);

    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
