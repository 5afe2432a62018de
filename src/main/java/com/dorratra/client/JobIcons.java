/*
 * Maps each JobType to a vanilla item and hands out one cached ItemStack per job for icon drawing.
 */
package com.dorratra.client;

import com.dorratra.entity.JobType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Minecraft item art for a dorratra's work job. */
public final class JobIcons {
    private static final Map<JobType, ItemStack> ICONS = new EnumMap<>(JobType.class);

    private JobIcons() {
    }

    /** Cached per job. */
    public static ItemStack of(JobType job) {
        // Creates the stack on the first request and returns that same instance afterward, so a
        // caller that changes it changes every later icon for that job.
        return ICONS.computeIfAbsent(job, j -> new ItemStack(item(j)));
    }

    private static Item item(JobType job) {
        // A switch expression over the enum with no default must cover every constant, so a new
        // JobType will not compile until it gets an item here.
        return switch (job) {
            case NONE -> Items.LEAD;
            case LUMBERJACK -> Items.IRON_AXE;
            case DIGGER -> Items.IRON_SHOVEL;
            case QUARRY -> Items.TNT;
            case FARMER -> Items.IRON_HOE;
            case MINER -> Items.IRON_PICKAXE;
            case COLLECTOR -> Items.HOPPER;
            case BUILDER -> Items.BRICKS;
            case COURIER -> Items.CHEST;
            case GUARD -> Items.IRON_SWORD;
            case RANCHER -> Items.SHEARS;
            case DUMMY -> Items.TARGET;
        };
    }
}
