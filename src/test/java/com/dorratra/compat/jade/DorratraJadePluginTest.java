/*
 * Jade's stand-in finds DorratraJadePlugin by its @WailaPlugin mark when the client starts; a builder
 * handed a blueprint by its owner then shows its job, status, progress, energy and owner on its
 * client copy's tooltip, from what the server synced.
 */
package com.dorratra.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorratra.client.ClientFixture;
import com.dorratra.compat.BlueprintDemo;
import com.dorratra.entity.DorratraEntity;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import snownee.jade.Jade;

class DorratraJadePluginTest {
    @AfterEach
    void close() { ClientFixture.closeScreen(); }

    @Test
    void builderTooltipShowsJobStatusProgressEnergyAndOwner() {
        DorratraEntity dorratra = ClientFixture.ownDorratra(-24, 24);
        dorratra.setEnergy(dorratra.getMaxEnergy() / 4);
        ClientFixture.self().setItemInHand(InteractionHand.MAIN_HAND, BlueprintDemo.blueprint());
        ClientFixture.rightClick(dorratra);
        ClientFixture.self().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        var lines = Jade.tooltip(ClientFixture.copyOf(dorratra)).stream().map(Component::getString).toList();
        int total = dorratra.getBuildTotal();
        assertEquals(List.of("Builder", dorratra.statusText().getString(),
                "Built " + (total - dorratra.getBuildLeft()) + " of " + total + " blocks",
                "Energy: " + Math.round(dorratra.energyFraction() * 100) + "%", "Dev"), lines);
        assertTrue(total > 0 && dorratra.energyFraction() > 0, "a counted plan and energy left");
    }
}
