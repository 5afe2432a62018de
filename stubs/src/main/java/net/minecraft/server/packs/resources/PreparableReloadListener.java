// Stand-in for Minecraft's PreparableReloadListener: only what the Dorratra mod calls.
package net.minecraft.server.packs.resources;

/** Told when the resources are (re)loaded. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
