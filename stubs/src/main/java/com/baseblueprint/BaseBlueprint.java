// Stand-in for Base Blueprint's mod class: only what the Dorratra mod calls.
package com.baseblueprint;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(BaseBlueprint.MOD_ID)
public final class BaseBlueprint {
    public static final String MOD_ID = "baseblueprint";
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredItem<BlueprintItem> BLUEPRINT =
            ITEMS.registerItem("base_blueprint", BlueprintItem::new, p -> p.stacksTo(1));

    public BaseBlueprint(IEventBus modBus) {
        ITEMS.register(modBus);
        ModComponents.TYPES.register(modBus);
    }
}
