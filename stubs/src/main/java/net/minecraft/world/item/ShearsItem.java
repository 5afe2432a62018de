// Stand-in for Minecraft's ShearsItem: only what the Dorratra mod calls.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
