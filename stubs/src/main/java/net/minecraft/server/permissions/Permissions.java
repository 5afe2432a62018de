// Stand-in for Minecraft's Permissions: only what the Dorratra mod calls.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster", 2);

    private Permissions() {
    }
}
