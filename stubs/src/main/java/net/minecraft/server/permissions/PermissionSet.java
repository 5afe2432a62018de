// Stand-in for Minecraft's PermissionSet: only what the Dorratra mod calls.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
