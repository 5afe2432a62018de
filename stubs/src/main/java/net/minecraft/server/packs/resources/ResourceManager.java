// Stand-in for Minecraft's ResourceManager: only what the Dorratra mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.Identifier;

/** Opens a resource (e.g. dorratra:textures/entity/x.png) of the loaded packs. */
public interface ResourceManager {
    InputStream open(Identifier id) throws IOException;
}
