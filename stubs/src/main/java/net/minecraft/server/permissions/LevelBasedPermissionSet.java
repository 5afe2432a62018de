// Stand-in for Minecraft's LevelBasedPermissionSet: only what the Dorratra mod calls.
package net.minecraft.server.permissions;

/** The operator levels 0 to 4; each grants the permissions of its level and below. */
public enum LevelBasedPermissionSet implements PermissionSet {
    ALL, MODERATOR, GAMEMASTER, ADMIN, OWNER;

    @Override
    public boolean hasPermission(Permission permission) { return ordinal() >= permission.level(); }
}
