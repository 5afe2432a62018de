// Stand-in for Minecraft's KeyMapping: only what the Dorratra mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    public record Category(Identifier id) {
    }

    private final String name;
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int key,
            Category category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** Updates from the raw key state: the key held together with its modifier, where its context is active. */
    public void update(Window window, boolean screenOpen) {
        boolean inContext = context == KeyConflictContext.UNIVERSAL || (context == KeyConflictContext.GUI) == screenOpen;
        // In this stub only keyboard mappings can be down, so a mapping bound to a mouse button
        // never is, unlike Minecraft, which supports mouse-button keys.
        down = inContext && type == InputConstants.Type.KEYBOARD && window.isKeyDown(key) && modifier.isActive(window);
    }

    public boolean isDown() {
        return down;
    }
}
