/*
 * Defines the gameplay limits and costs as one SYNCED ModConfigSpec, so every client sees the
 * server's values. Each value gets a default and, where numeric, a range the config system
 * enforces. Code reads them through get() once the config has loaded. maxPerPlayer picks between
 * the two per-player caps by server type.
 */
package com.dorratra;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Server-side tunables, synced to clients. */
public final class DorratraConfig {

    public static final ModConfigSpec SPEC;

    /**
     * Applies only on a dedicated server; see maxPerPlayer below.
     */
    public static final ModConfigSpec.IntValue MAX_PER_PLAYER;
    /** A separate limit in a singleplayer world, where the computer only has your
     *  own Bubies to run. */
    public static final ModConfigSpec.IntValue MAX_PER_PLAYER_SINGLEPLAYER;
    /**
     * The comment text states that with this off Bubies work without spending energy.
     */
    public static final ModConfigSpec.BooleanValue REQUIRE_ENERGY;
    public static final ModConfigSpec.IntValue MAX_ENERGY;
    /** Battery units (ticks of work) one redstone dust is worth. */
    public static final ModConfigSpec.IntValue REDSTONE_ENERGY;
    /** FE Dorratra Stations spend per unit of Dorratra energy. */
    public static final ModConfigSpec.IntValue FE_PER_ENERGY;
    /** Multiplier on break speed vs a player (0.75 = a bit slower). */
    public static final ModConfigSpec.DoubleValue BREAK_SPEED;
    public static final ModConfigSpec.IntValue AREA_SIZE;
    public static final ModConfigSpec.IntValue SCAN_PER_TICK;
    public static final ModConfigSpec.BooleanValue STATION_LOADS_CHUNKS;
    public static final ModConfigSpec.BooleanValue TELEPORT_WHEN_STUCK;
    public static final ModConfigSpec.IntValue HOME_RADIUS;
    /** When on, the Miner, Builder, Courier and Guard jobs need a Program Chip
     *  first. Off by default — every job is open from the start. */
    public static final ModConfigSpec.BooleanValue ADVANCED_JOBS_NEED_CHIP;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Default 3, and the config accepts values from 1 to 64.
        MAX_PER_PLAYER = b
                .comment("How many Bubies each player can have placed in the world at once, on a dedicated server.")
                .defineInRange("maxPerPlayer", 3, 1, 64);
        MAX_PER_PLAYER_SINGLEPLAYER = b
                .comment("The same limit in a singleplayer world (also while it is open to LAN),",
                        "where the computer only has your own Bubies to run.")
                .defineInRange("maxPerPlayerSingleplayer", 12, 1, 64);
        REQUIRE_ENERGY = b
                .comment("Bubies spend energy while working and stop when it runs out. Off: they work forever.")
                .define("requireEnergy", true);
        // The default is 48000 ticks, which is 40 minutes of work at 20 ticks per second. At the
        // default 6000 per dust, that takes 8 redstone dust to fill from empty.
        MAX_ENERGY = b
                .comment("Battery size, in ticks of work (20 ticks = 1 second).")
                .defineInRange("maxEnergy", 48000, 1000, 10_000_000);
        // Per the comment text, a block of redstone gives 9 × 6000 = 54000 at the default, more
        // than a default full battery of 48000.
        REDSTONE_ENERGY = b
                .comment("Bubies run on redstone or FE, not on coal. Energy from one redstone dust in the fuel slot",
                        "(a block of redstone gives 9 times this). 6000 = 5 minutes of work.")
                .defineInRange("redstoneEnergy", 6000, 1, 1_000_000);
        // At the default of 4, filling a 48000-unit battery costs 192000 FE. The range allows 0.
        FE_PER_ENERGY = b
                .comment("FE the Dorratra Station spends per unit of Dorratra energy.")
                .defineInRange("fePerEnergy", 4, 0, 10_000);
        // At 0.75, a break that takes a player 20 ticks takes about 27.
        BREAK_SPEED = b
                .comment("Mining speed compared with a player using the same tool (1.0 = same speed).")
                .defineInRange("breakSpeed", 0.75, 0.05, 10.0);
        // Per the comment text, with the default 32 and two Range Chips the side can reach 32 + 2
        // × 32 = 96 blocks.
        AREA_SIZE = b
                .comment("Largest work area side, in blocks, without Range Chips. Each chip adds this much again.")
                .defineInRange("areaSize", 32, 4, 256);
        // Caps per-Dorratra search work each tick. At the default 512, one Dorratra could look through a
        // 32 × 32 × 32 area (32768 blocks) in 64 ticks.
        SCAN_PER_TICK = b
                .comment("Blocks each Dorratra may inspect per tick while looking for work (performance).")
                .defineInRange("scanPerTick", 512, 16, 65536);
        // Off by default, so stations keep no chunks loaded unless a pack or server turns it on.
        STATION_LOADS_CHUNKS = b
                .comment("A Dorratra Station keeps the 3x3 chunks around it loaded, so Bubies work while you are away.")
                .define("stationLoadsChunks", false);
        TELEPORT_WHEN_STUCK = b
                .comment("A Dorratra that cannot walk back to its chest or station (e.g. from the bottom of a sand pit) teleports there.")
                .define("teleportWhenStuck", true);
        // Default radius 8 covers a 17-block-wide square around the home when the area is taken as
        // a square.
        HOME_RADIUS = b
                .comment("Without a marked area, a new Dorratra works this many blocks around its chest (or Station).",
                        "Each Dorratra can change it in its menu.")
                .defineInRange("homeRadius", 8, 2, 64);
        ADVANCED_JOBS_NEED_CHIP = b
                .comment("The Miner, Builder, Courier and Guard jobs need a Program Chip installed.",
                        "Off: every job is open from the start. Packs can turn it on to pace progression.")
                .define("advancedJobsNeedChip", false);
        // Must follow every define, since the spec contains only what was defined on the builder
        // before build().
        SPEC = b.build();
    }

    private DorratraConfig() {}

    /** The limit that applies in this world: a LAN world counts as singleplayer. */
    public static int maxPerPlayer(MinecraftServer server) {
        // isDedicatedServer() is false for the integrated server, including one opened to LAN.
        // Those worlds get the singleplayer cap, 12 by default, instead of 3.
        return server.isDedicatedServer()
                ? MAX_PER_PLAYER.get() : MAX_PER_PLAYER_SINGLEPLAYER.get();
    }
}
