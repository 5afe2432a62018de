// Stand-in for Base Blueprint's blueprint item: a click with a helper blueprint asks a helper to build.
package com.baseblueprint;

import com.baseblueprint.api.HelperBuildEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.common.NeoForge;

public class BlueprintItem extends Item {
    public BlueprintItem(Properties properties) { super(properties); }

    /** The base goes on top of the clicked face; a helper that accepts reports back to the player. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!BaseBuilder.settings(context.getItemInHand()).helper()) return InteractionResult.PASS;
        if (context.getPlayer() instanceof ServerPlayer player) {
            HelperBuildEvent event = NeoForge.EVENT_BUS.post(new HelperBuildEvent(player, context.getItemInHand(),
                    context.getClickedPos().relative(context.getClickedFace())));
            if (event.isAccepted()) player.sendOverlayMessage(event.message());
        }
        return InteractionResult.SUCCESS;
    }
}
