// Stand-in for Jade's client side: finds the @WailaPlugin classes, lets them register, and builds entity tooltips.
package snownee.jade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class Jade {
    private static final Map<Class<? extends Entity>, List<IEntityComponentProvider>> ENTITY = new LinkedHashMap<>();
    private static final IPluginConfig CONFIG = new IPluginConfig() {};

    private Jade() {}

    /** Constructs each @WailaPlugin class whose mod (the annotation's value, if any) is loaded and hands it the client registration. */
    public static void load() throws IOException {
        ENTITY.clear();
        for (Class<?> c : ModLoader.annotated(WailaPlugin.class)) {
            String mod = c.getAnnotation(WailaPlugin.class).value();
            if (!mod.isEmpty() && !ModList.get().isLoaded(mod)) continue;
            IWailaPlugin plugin;
            try {
                plugin = (IWailaPlugin) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Jade plugin " + c.getName() + " failed to construct", e);
            }
            plugin.registerClient((provider, type) -> ENTITY.computeIfAbsent(type, k -> new ArrayList<>()).add(provider));
        }
    }

    /** The lines the providers registered for the entity's class or a supertype add, in registration order. */
    public static List<Component> tooltip(Entity entity) {
        List<Component> lines = new ArrayList<>();
        ENTITY.forEach((type, providers) -> {
            if (type.isInstance(entity)) providers.forEach(p -> p.appendTooltip(lines::add, () -> entity, CONFIG));
        });
        return lines;
    }
}
