// Stand-in for Minecraft's Permission: only what the Dorratra mod calls.
package net.minecraft.server.permissions;

/** Something a source may be allowed to do, granted from an operator level up. */
public record Permission(String name, int level) {
}
