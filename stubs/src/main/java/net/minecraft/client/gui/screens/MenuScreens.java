// Stand-in for Minecraft's MenuScreens: only what the Dorratra mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    /** Builds a menu's screen from the menu, the player's inventory and the title. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu> void register(MenuType<? extends M> type, ScreenConstructor<M, ?> factory) {
        SCREENS.put(type, factory);
    }

    /** Opens the screen registered for the menu's type, if there is one. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> void open(MenuType<?> type, Minecraft minecraft, M menu, Component title) {
        ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (factory != null && minecraft.player != null)
            minecraft.gui.setScreen(factory.create(menu, minecraft.player.getInventory(), title));
    }
}
