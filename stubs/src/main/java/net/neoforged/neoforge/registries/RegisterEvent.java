// Stand-in for NeoForge's RegisterEvent: fired once a registry, in order, for deferred registers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> key;

    public RegisterEvent(ResourceKey<? extends Registry<?>> key) { this.key = key; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return key; }

    /** Makes the value and enters it in the built-in registry, when this event is for that registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registry, Identifier id, Supplier<T> value) {
        if (registry != key) return;
        Registry.register((Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier()), id, value.get());
    }
}
