// Stand-in for NeoForge's RegisterKeyMappingsEvent: only what the Dorratra mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    public final List<KeyMapping.Category> categories = new ArrayList<>();
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    /**
     * Only lists the mapping; NeoForge's event adds it to the options' key mappings.
     */
    public void register(KeyMapping mapping) {
        if (!categories.contains(mapping.getCategory()))
            throw new IllegalStateException("Key " + mapping.getName() + " names an unregistered category");
        mappings.add(mapping);
    }
}
