// Stand-in for Jade's ITooltip: only what the Dorratra mod calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
