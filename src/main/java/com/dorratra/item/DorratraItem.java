/*
 * Item form of a Dorratra: capture saves a Dorratra's data and name into a new stack, and useOn spawns a
 * Dorratra back from a stack, either restoring that data or starting fresh. Placing checks the
 * per-player limit and free room before spawning, then binds a home Station and registers the
 * Dorratra with its new owner. The tooltip reads the same stored tag to show job, energy percent,
 * carried items and chips.
 */
package com.dorratra.item;

import com.dorratra.Dorratra;
import com.dorratra.DorratraConfig;
import com.dorratra.block.StationBlock;
import com.dorratra.data.DorratraRegistry;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.JobType;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A Dorratra as a single item. Its saved Dorratra data lives in the item's CUSTOM_DATA
 * component and is restored when it is placed again.
 */
public class DorratraItem extends Item {

    /**
     * Dorratra data sits under this key inside the CUSTOM_DATA root; its presence is what marks a
     * stack as holding a stored Dorratra.
     */
    private static final String KEY = "Dorratra";

    public DorratraItem(Item.Properties properties) {
        super(properties);
    }

    /** A Dorratra converted into an item: all DorratraData goes into the CUSTOM_DATA component. */
    public static ItemStack capture(DorratraEntity dorratra) {
        ItemStack stack = new ItemStack(Dorratra.DORRATRA_ITEM.get());
        CompoundTag data = new CompoundTag();
        dorratra.writeDorratraData(data);
        CompoundTag root = new CompoundTag();
        root.put(KEY, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        if (dorratra.hasCustomName()) {
            stack.set(DataComponents.CUSTOM_NAME, dorratra.getCustomName());
        }
        return stack;
    }

    @Nullable
    private static CompoundTag data(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) {
            return null;
        }
        // copyTag works on a copy, so reading never changes the stack's component; null means a
        // fresh, never-captured item.
        CompoundTag root = custom.copyTag();
        return root.contains(KEY) ? root.getCompoundOrEmpty(KEY) : null;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.FAIL;
        }
        if (!(level instanceof ServerLevel server)) {
            // On the client nothing spawns; SUCCESS only lets the use go through while the server
            // does the real work.
            return InteractionResult.SUCCESS;
        }
        DorratraRegistry registry = DorratraRegistry.get(server.getServer());
        int max = DorratraConfig.maxPerPlayer(server.getServer());
        // Creative players skip the per-player limit; others are refused before any entity is
        // created, so nothing is consumed.
        if (registry.count(player.getUUID()) >= max && !player.isCreative()) {
            player.sendOverlayMessage(Component.translatable("dorratra.message.limit", max));
            return InteractionResult.FAIL;
        }

        DorratraEntity dorratra = Dorratra.DORRATRA_ENTITY.get().create(server, EntitySpawnReason.SPAWN_ITEM_USE);
        if (dorratra == null) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = context.getItemInHand();
        CompoundTag data = data(stack);
        if (data != null) {
            dorratra.readDorratraData(data);
        } else {
            // A fresh item starts with 12000 energy, which is 25% of the 48000 fallback maximum
            // used in the tooltip.
            dorratra.setEnergy(12000);
        }
        // Set after readDorratraData, so the placing player becomes owner even if the stored data
        // named someone else.
        dorratra.setOwnerUUID(player.getUUID());
        dorratra.setHealth(dorratra.getMaxHealth());
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            dorratra.setCustomName(stack.getHoverName());
        }

        BlockPos pos = context.getClickedPos();
        // A solid clicked block places the Dorratra on the clicked face; a block with no collision
        // shape is taken as the spot itself.
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            pos = pos.relative(context.getClickedFace());
        }
        // Centred on the block and turned 180 degrees from the player's yaw so it faces whoever
        // placed it; head and body are set to match so it does not turn on spawn.
        dorratra.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot() + 180.0F, 0.0F);
        dorratra.yHeadRot = dorratra.getYRot();
        dorratra.yBodyRot = dorratra.getYRot();
        // Checked before addFreshEntity, so a blocked spot fails without spawning or using up the
        // item.
        if (!level.noCollision(dorratra)) {
            player.sendOverlayMessage(Component.translatable("dorratra.message.no_room"));
            return InteractionResult.FAIL;
        }
        server.addFreshEntity(dorratra);
        dorratra.startBoot();

        // Only a Dorratra without a stored home gets one here: the clicked block if it is a Station,
        // else the nearest Station to the spawn position; a restored home is kept and reported
        // instead.
        if (dorratra.getHome() == null) {
            BlockPos clicked = context.getClickedPos();
            BlockPos station = level.getBlockState(clicked).is(Dorratra.STATION.get())
                    ? clicked : StationBlock.findNearest(level, pos);
            if (station != null) {
                dorratra.setHome(station);
            }
        } else {
            dorratra.reportToTrackerNow();
        }
        registry.add(player.getUUID(), dorratra.getUUID());
        dorratra.showMood(Face.HAPPY, 60);
        server.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.NEUTRAL, 0.6F, 1.8F);

        if (!player.getAbilities().instabuild || data != null) {
            stack.shrink(1); // creative keeps a new Dorratra item; a stored Dorratra is always used up
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        CompoundTag data = data(stack);
        if (data == null) {
            tooltip.accept(Component.translatable("item.dorratra.dorratra.new").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.accept(Component.translatable("item.dorratra.dorratra.off").withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("dorratra.tooltip.pick_up").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("dorratra.tooltip.job",
                Component.translatable(JobType.byId(data.getByteOr("Job", (byte) 0)).key()))
                .withStyle(ChatFormatting.GRAY));
        // Falls back to 48000 when the config is not loaded; for example, 12000 stored energy
        // shows as 25.
        int max = DorratraConfig.SPEC.isLoaded() ? DorratraConfig.MAX_ENERGY.get() : 48000;
        tooltip.accept(Component.translatable("dorratra.tooltip.energy",
                Math.round(100.0F * data.getIntOr("Energy", 0) / max)).withStyle(ChatFormatting.GRAY));
        int items = 0;
        for (Tag t : data.getListOrEmpty("Storage")) {
            // Sums stack counts, not entries, so two entries of 32 and 5 show 37 items.
            items += ((CompoundTag) t).getIntOr("count", 0);
        }
        if (items > 0) {
            tooltip.accept(Component.translatable("dorratra.tooltip.items", items).withStyle(ChatFormatting.GRAY));
        }
        ListTag extra = data.getListOrEmpty("Extra");
        int chips = 0;
        for (Tag t : extra) {
            if (((CompoundTag) t).getByteOr("Slot", (byte) 0) > 0) {
                chips++; // slot 0 is not counted as a chip
            }
        }
        if (chips > 0) {
            tooltip.accept(Component.translatable("dorratra.tooltip.chips", chips).withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return false; // never shows the enchantment glow
    }
}
