/*
 * Adds dorratra details to Jade's entity tooltip on the client. Registration binds one stateless
 * provider to DorratraEntity, and appendTooltip adds lines in a fixed order: activity label, status,
 * build progress for builders with a total, energy percentage, and the owner's name when that
 * player is present in the dorratra's level.
 */
package com.dorratra.compat.jade;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade integration: adds the dorratra's activity, status, build progress, energy
 * and owner to its tooltip.
 */
@WailaPlugin("dorratra")
public class DorratraJadePlugin implements IWailaPlugin {

    /**
     * Returned by getUid to identify the provider to Jade.
     */
    static final Identifier INFO = Dorratra.id("dorratra");

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Client-side registration only, so every line below comes from state the client already
        // holds for the entity.
        registration.registerEntityComponent(Info.INSTANCE, DorratraEntity.class);
    }

    /**
     * An enum singleton gives one shared, stateless provider instance.
     */
    enum Info implements IEntityComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            if (!(accessor.getEntity() instanceof DorratraEntity dorratra)) return;

            Mode mode = dorratra.getMode();
            // A working dorratra shows its job label; any other mode shows the mode's own label.
            Component modeLabel = mode == Mode.WORK
                    ? Component.translatable(dorratra.getJob().key())
                    : Component.translatable(mode.key());
            tooltip.add(modeLabel.copy().withStyle(ChatFormatting.GOLD));

            Status status = dorratra.getStatus();
            // Problem statuses are red, all others gray.
            tooltip.add(dorratra.statusText().copy()
                    .withStyle(status.problem ? ChatFormatting.RED : ChatFormatting.GRAY));

            // The total is set by handOver; requiring it above zero keeps a builder with no
            // counted plan from showing 0 of 0. With total 40 and 15 left the line reads 25 of 40.
            if (dorratra.getJob() == JobType.BUILDER && dorratra.getBuildTotal() > 0) {
                int total = dorratra.getBuildTotal();
                tooltip.add(Component.translatable("dorratra.tooltip.build",
                        total - dorratra.getBuildLeft(), total).withStyle(ChatFormatting.GRAY));
            }

            // The fraction is scaled and rounded to a whole percent, so 0.456 shows as 46.
            tooltip.add(Component.translatable("dorratra.tooltip.energy",
                            Math.round(dorratra.energyFraction() * 100.0F))
                    .withStyle(ChatFormatting.GRAY));

            if (dorratra.getOwnerUUID() != null) {
                // The lookup covers only players in the dorratra's level, so an offline owner or one
                // in another dimension adds no line.
                Player owner = dorratra.level().getPlayerByUUID(dorratra.getOwnerUUID());
                if (owner != null) {
                    tooltip.add(owner.getName().copy().withStyle(ChatFormatting.DARK_GRAY));
                }
            }
        }

        @Override
        public Identifier getUid() {
            return INFO;
        }
    }
}
