/*
 * Stages a showcase scene in the singleplayer world and takes a set of screenshots, driven from
 * the client tick. build() fills the static steps list once, and each step holds a delay in ticks
 * and an action; tick() counts that delay down and then runs the action, one step after another.
 * Any change to the world goes through server(), which runs on the integrated server thread with
 * the ServerPlayer that matches the client player. Camera moves are flying teleports with a
 * computed yaw and pitch. The steps share static state in a fixed order: the biome search sets
 * centerX and centerZ, flatten sets groundY, and scenes sets shotDorratra, so those steps must run
 * before anything that reads them.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Outfit;
import com.dorratra.entity.WorkArea;
import com.dorratra.item.ChipType;
import com.dorratra.menu.DorratraMenu;
import com.dorratra.network.StationBubiesPayload;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

// Only active with -Ddorratra.shots=true or -Ddorratra.logos=true: builds a staged showcase area,
// drives the camera and takes screenshots. Never active in normal play.
@EventBusSubscriber(value = Dist.CLIENT, modid = "dorratra")
public final class ShotDirector {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Boolean.getBoolean is true only when the property's text equals "true", ignoring case; any
     * other value leaves LOGOS false.
     */
    private static final boolean LOGOS = Boolean.getBoolean("dorratra.logos");
    /**
     * Only ON gates tick(), so dorratra.hatshots or dorratra.djshots on its own starts nothing; one of
     * these two flags must also be set.
     */
    private static final boolean ON = Boolean.getBoolean("dorratra.shots") || LOGOS;

    /**
     * delay is the number of ticks to wait after the previous action before this action runs.
     */
    private record Step(int delay, Runnable action) {}
    private static final List<Step> steps = new ArrayList<>();
    /**
     * -1 marks the list as not yet built; tick() builds it on the first tick that has a player and
     * an integrated server.
     */
    private static int idx = -1;
    private static int timer;

    private ShotDirector() {}

    /**
     * These defaults stay in effect when the plains biome search finds nothing.
     */
    private static int centerX = 3000;
    private static int centerZ = 3000;
    /**
     * groundY is the first air layer after flatten, so an entity at at(dx, 0, dz) stands on grass;
     * it is only valid once flatten has run.
     */
    private static int groundY;

    /**
     * The server player is looked up inside the task, on the server thread, when the task runs
     * rather than when it is queued. Calls must only happen once tick() has checked that a
     * singleplayer server exists.
     */
    private static void server(Consumer<ServerPlayer> work) {
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        server.execute(() -> work.accept(server.getPlayerList().getPlayer(mc.player.getUUID())));
    }

    /**
     * Runs with owner permission and suppressed output, so gamerule, time, forceload and place
     * commands run whatever the player's own rights are, and nothing is echoed to chat.
     */
    private static void cmd(ServerPlayer player, String command) {
        player.level().getServer().getCommands()
                .performPrefixedCommand(
                        player.createCommandSourceStack().withPermission(LevelBasedPermissionSet.OWNER).withSuppressedOutput(),
                        command);
    }

    /**
     * Aims from the eye position (y plus eye height) at the target. atan2(-dx, dz) gives the
     * game's yaw, where 0 faces +Z and 90 faces -X. For example, a camera 3.1 blocks south of its
     * target has dx 0 and dz -3.1, which gives a yaw of ±180, facing north. Pitch is negative when
     * the target is above the eyes.
     */
    private static void look(ServerPlayer player, double x, double y, double z, double tx, double ty, double tz) {
        double dx = tx - x;
        double dy = ty - (y + player.getEyeHeight());
        double dz = tz - z;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // Flying keeps the player from dropping out of position after the teleport, and the zeroed
        // motion removes any leftover drift before the frame is captured.
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        player.teleportTo(player.level(), x, y, z, Set.of(), yaw, pitch, true);
        player.setDeltaMovement(0, 0, 0);
    }

    private static void shot(String name) {
        var mc = Minecraft.getInstance();
        // Saves the frame under the game directory with a "dorratra_" prefix; the callback only logs
        // the name once the capture has been handled.
        Screenshot.grab(mc.gameDirectory, "dorratra_" + name + ".png", mc.gameRenderer.mainRenderTarget(),
                1, comp -> LOG.info("shot {}", name));
    }

    private static BlockPos at(int dx, int dy, int dz) {
        // The offset is applied to the showcase origin; for example, at(4, 0, -6) is (centerX + 4,
        // groundY, centerZ - 6).
        return new BlockPos(centerX + dx, groundY + dy, centerZ + dz);
    }

    private static DorratraEntity spawn(ServerPlayer player, int dx, int dz, float yaw) {
        var level = (ServerLevel) player.level();
        DorratraEntity dorratra = Dorratra.DORRATRA_ENTITY.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        // The +0.5 centres the entity on its block. The yaw is copied to the head and body
        // rotations as well, so the model faces that way on its first rendered frame rather than
        // turning into place.
        dorratra.snapTo(centerX + dx + 0.5, groundY, centerZ + dz + 0.5, yaw, 0);
        dorratra.yHeadRot = yaw;
        dorratra.yBodyRot = yaw;
        dorratra.setOwnerUUID(player.getUUID());
        dorratra.setEnergy(40000);
        level.addFreshEntity(dorratra);
        return dorratra;
    }

    /**
     * Set on the server thread in scenes(); later steps read it on both threads to recolour the
     * hero and open its menu.
     */
    private static DorratraEntity shotDorratra;

    private static void worker(ServerPlayer player, int dx, int dz, JobType job, ItemStack tool,
            BlockPos corner1, BlockPos corner2, BlockPos chestAt) {
        DorratraEntity dorratra = spawn(player, dx, dz, 0);
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, tool);
        dorratra.setJob(job);
        dorratra.setArea(WorkArea.of(corner1, corner2));
        var level = (ServerLevel) player.level();
        // The chest block must exist before setChest points the worker at it. WORK mode is set
        // last, after the tool, job, area and chest are all in place.
        level.setBlockAndUpdate(chestAt, Blocks.CHEST.defaultBlockState());
        dorratra.setChest(chestAt);
        dorratra.setMode(Mode.WORK);
    }

    private static void flatten(ServerPlayer player) {
        var level = (ServerLevel) player.level();
        // Takes the heightmap top at the centre column, which ignores leaves, as the new surface
        // level. Every other column is forced to match it.
        groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ);
        // flat ground: air above, one grass layer, then dirt, then stone
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Fills an 81 by 81 square from 8 below to 30 above groundY. With groundY 70, for example,
        // blocks 70 to 100 become air, 69 grass, 67 and 68 dirt, and 62 to 66 stone. Flag 2 sends
        // the changes to clients without neighbour updates.
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                for (int y = groundY - 8; y <= groundY + 30; y++) {
                    pos.set(centerX + x, y, centerZ + z);
                    var block = y >= groundY ? Blocks.AIR
                            : y == groundY - 1 ? Blocks.GRASS_BLOCK
                            : y > groundY - 4 ? Blocks.DIRT : Blocks.STONE;
                    level.setBlock(pos, block.defaultBlockState(), 2);
                }
            }
        }
        // remove every non-player entity in the area
        for (Entity entity : level.getEntities((Entity) null,
                new AABB(centerX - 50, groundY - 10, centerZ - 50, centerX + 50, groundY + 40, centerZ + 50),
                e -> !(e instanceof net.minecraft.world.entity.player.Player))) {
            entity.discard();
        }
    }

    /**
     * Lays out every scene around the centre: the hero trio at z 0, the lumberjack grove to the
     * east, wheat to the west, the quarry to the south, the look lineup at z -20, the builder at
     * (-14, -14) and the station at (4, -6). The camera steps in build() aim at exactly these
     * offsets.
     */
    private static void scenes(ServerPlayer player) {
        var level = (ServerLevel) player.level();
        // hero lineup row
        DorratraEntity santa = spawn(player, -1, 0, 0);
        santa.setMode(Mode.STAY);
        santa.setLook(new Look(0, 0, 0, 0, 0, Outfit.SANTA.ordinal()));
        DorratraEntity hero = spawn(player, 0, 0, 0);
        // The middle entity of the trio, at the exact centre, becomes shotDorratra. The portrait
        // shots and the menu steps that find the entity at at(0, 0, 0) use it.
        shotDorratra = hero;
        hero.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_PICKAXE));
        // stay first, then follow
        hero.setMode(Mode.STAY);
        hero.setMode(Mode.FOLLOW);
        DorratraEntity elf = spawn(player, 1, 0, 0);
        elf.setLook(new Look(7, 0, 0, 0, 0, Outfit.ELF.ordinal()));
        // The large duration keeps the happy face showing through every shot of the trio.
        elf.showMood(com.dorratra.entity.Face.HAPPY, 100000);

        // lumberjack: a small grove of oaks
        int[][] trees = { {12, -2}, {16, 2}, {12, 5} };
        for (int[] tree : trees) {
            cmd(player, "place feature minecraft:oak " + (centerX + tree[0]) + " " + groundY + " "
                    + (centerZ + tree[1]));
        }
        // The work area runs from (10, 0, -4) to (19, 10, 7), which takes in all three trees and
        // ten blocks of height for their trunks and leaves.
        worker(player, 9, 1, JobType.LUMBERJACK, new ItemStack(Items.IRON_AXE),
                at(10, 0, -4), at(19, 10, 7), at(8, 0, 4));

        // farmer: farmland with ripe wheat around one water source
        for (int dx = -16; dx <= -10; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos soil = at(dx, -1, dz);
                if (dx == -13 && dz == 0) {
                    level.setBlockAndUpdate(soil, Blocks.WATER.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(soil, Blocks.FARMLAND.defaultBlockState());
                    level.setBlockAndUpdate(soil.above(), Blocks.WHEAT.defaultBlockState()
                            .setValue(CropBlock.AGE, 7));
                }
            }
        }
        worker(player, -9, 0, JobType.FARMER, ItemStack.EMPTY, at(-16, 0, -3), at(-10, 1, 3), at(-9, 0, 4));

        // quarry
        worker(player, 0, 12, JobType.QUARRY, new ItemStack(Items.IRON_PICKAXE),
                at(-2, -4, 14), at(3, -1, 19), at(-4, 0, 13));

        // full character lineup
        Look[] looks = {
            new Look(1, 3, 2, 6, 1),
            new Look(4, 10, 3, 7, 7),
            new Look(2, 4, 7, 2, 8),
            new Look(0, 0, 0, 0, 0),
            new Look(7, 5, 6, 3, 4, Outfit.SANTA.ordinal()),
            new Look(4, 10, 3, 7, 7, Outfit.ELF.ordinal()),
            new Look(3, 2, 4, 14, 5),
        };
        // Spreads the seven looks along x = -6, -4, ..., 6 at z = -20. They have no owner and no
        // AI, so they stay in line for the lineup shots.
        for (int i = 0; i < looks.length; i++) {
            DorratraEntity roster = spawn(player, -6 + i * 2, -20, 0);
            roster.setOwnerUUID(null);
            roster.setLook(looks[i]);
            roster.setNoAi(true);
        }

        // builder with a chest of spruce planks and a blueprint, if blueprint support is loaded
        if (com.dorratra.compat.BlueprintCompat.loaded()) {
            BlockPos builderChest = at(-9, 0, -9);
            level.setBlockAndUpdate(builderChest, Blocks.CHEST.defaultBlockState());
            if (level.getBlockEntity(builderChest) instanceof ChestBlockEntity chest) {
                for (int i = 0; i < 4; i++) {
                    chest.setItem(i, new ItemStack(Items.SPRUCE_PLANKS, 64));
                }
            }
            DorratraEntity builder = spawn(player, -14, -14, 0);
            builder.setChest(builderChest);
            ItemStack paper = BuilderShots.blueprint();
            // stand the player near the builder for the hand-over
            player.setPos(centerX - 14 + 0.5, groundY, centerZ - 6 + 0.5);
            com.dorratra.compat.BlueprintCompat.handOver(builder, player, paper);
        }

        // station for the open shot
        level.setBlockAndUpdate(at(4, 0, -6), Dorratra.STATION.get().defaultBlockState());
        DorratraEntity homed = spawn(player, 4, -5, 0); // homed at the station
        homed.setHome(at(4, 0, -6));
        homed.setMode(Mode.STAY);
    }

    // ---- choreography ----

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        if (!ON) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) return;
        if (idx < 0) {
            // Without this, losing window focus would pause the integrated server and stall the
            // server-side steps while client-side steps kept running.
            mc.options.pauseOnLostFocus = false;
            build();
            idx = 0;
            // The first action waits out these 100 ticks; its own delay is never read. After each
            // action, the next step's delay loads into timer. Because of the pre-decrement, a
            // delay of 1 runs on the very next tick, and a delay of d runs d ticks after the
            // previous action.
            timer = 100;
        }
        // Once every step has run, the method returns here every tick. The final step in each
        // sequence stops the client.
        if (idx >= steps.size()) return;
        if (--timer > 0) return;
        steps.get(idx).action().run();
        if (++idx < steps.size()) {
            timer = steps.get(idx).delay();
        }
    }

    private static void add(int delay, Runnable action) {
        steps.add(new Step(delay, action));
    }

    /**
     * Any value sets this flag, including an empty one, unlike the Boolean.getBoolean flags above.
     */
    private static final boolean HATS_ONLY = System.getProperty("dorratra.hatshots") != null;
    /**
     * The index of each job fixes where its entity stands (dx = 2i), and hatSteps aims its
     * closeups by that same index.
     */
    private static final com.dorratra.entity.JobType[] HAT_JOBS = {
        com.dorratra.entity.JobType.FARMER, com.dorratra.entity.JobType.RANCHER,
        com.dorratra.entity.JobType.MINER, com.dorratra.entity.JobType.BUILDER,
        com.dorratra.entity.JobType.LUMBERJACK, com.dorratra.entity.JobType.COURIER,
        com.dorratra.entity.JobType.GUARD, com.dorratra.entity.JobType.DIGGER };

    /**
     * Places eight job holders in a row at dx 0, 2, ..., 14, frozen with no AI. A dummy-job entity
     * in WORK mode stands six blocks south of the first one, for the combat shots.
     */
    private static void hatScene(ServerPlayer player) {
        for (int i = 0; i < HAT_JOBS.length; i++) {
            DorratraEntity hatBuddy = spawn(player, i * 2, 0, 0);
            hatBuddy.setJob(HAT_JOBS[i]);
            hatBuddy.setMode(Mode.STAY);
            hatBuddy.setNoAi(true);
        }
        // target dummy for the combat shots
        DorratraEntity dummy = spawn(player, 0, 6, 0);
        dummy.setJob(com.dorratra.entity.JobType.DUMMY);
        dummy.setMode(Mode.WORK);
    }

    private static DorratraEntity dorratraAt(ServerPlayer player, int dx, int dz) {
        // Searches the block box at that offset grown by 0.8 on every side, and returns the first
        // match or null if the entity is gone.
        var list = player.level().getEntitiesOfClass(DorratraEntity.class, new AABB(at(dx, 0, dz)).inflate(0.8));
        return list.isEmpty() ? null : list.get(0);
    }

    private static void hatSteps(Minecraft mc) {
        add(200, () -> server(ShotDirector::flatten));
        add(40, () -> server(ShotDirector::hatScene));
        add(20, () -> DorratraUi.hideHud(mc, true));
        // row shot from the south looking north
        double midX = HAT_JOBS.length - 1 + 0.5;
        add(20, () -> server(p -> look(p, centerX + midX, groundY + 1.2, centerZ + 7.5,
                centerX + midX, groundY + 0.6, centerZ + 0.5)));
        add(60, () -> shot("hats_row"));
        // per-hat closeups
        for (int i = 0; i < HAT_JOBS.length; i++) {
            // Each closeup camera sits 0.9 east and 1.8 south of its entity's centre (dx + 0.5),
            // slightly below head height.
            int dx = i * 2;
            String name = HAT_JOBS[i].name().toLowerCase();
            add(5, () -> server(p -> look(p, centerX + dx + 1.4, groundY + 0.55, centerZ + 2.3,
                    centerX + dx + 0.5, groundY + 0.7, centerZ + 0.5)));
            add(25, () -> shot("hat_" + name));
        }
        // miner hat at night
        add(5, () -> server(p -> cmd(p, "time set 18000")));
        add(5, () -> server(p -> look(p, centerX + 4.5 + 0.9, groundY + 0.55, centerZ + 2.3,
                centerX + 4.5, groundY + 0.7, centerZ + 0.5)));
        add(40, () -> shot("hat_miner_night"));
        add(5, () -> server(p -> cmd(p, "time set 6000")));
        add(5, () -> DorratraUi.hideHud(mc, false));
        // combat: sword hits and an arrow on the dummy, then its menu
        add(5, () -> server(p -> {
            look(p, centerX + 0.5, groundY, centerZ + 7.6, centerX + 0.5, groundY + 0.6, centerZ + 6.5);
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                    new ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD));
        }));
        // Six attacks, 14 ticks apart. Each one looks the dummy up again and does nothing if it
        // has been removed.
        for (int i = 0; i < 6; i++) {
            // skip the hit if the dummy is gone
            add(14, () -> server(p -> {
                var target = dorratraAt(p, 0, 6);
                if (target == null) return;
                p.attack(target);
            }));
        }
        add(3, () -> shot("dummy_hit"));
        add(10, () -> server(p -> {
            var target = dorratraAt(p, 0, 6);
            if (target != null) {
                // The arrow damage source has no arrow entity, only the player as its cause, and
                // deals 6 damage to the dummy.
                target.hurt(p.damageSources().arrow(null, p), 6.0F);
            }
            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }));
        // right click the dummy to open its menu
        add(10, () -> server(p -> {
            var target = dorratraAt(p, 0, 6);
            if (target != null) {
                // This interaction is meant to open the dummy's menu; the next step switches that
                // screen to tab 1 before the capture.
                target.interact(p, net.minecraft.world.InteractionHand.MAIN_HAND, p.position());
            }
        }));
        add(20, () -> DorratraScreen.selectTab(1));
        add(20, () -> shot("menu_dummy"));
        add(5, () -> mc.gui.setScreen(null));
        add(20, () -> LOG.info("hat shots done"));
        add(20, () -> Minecraft.getInstance().stop());
    }

    private static final boolean DJ_ONLY = System.getProperty("dorratra.djshots") != null;

    /**
     * The DJ holds a music disc in slot 0 and has its player toggled on. The friend stands at (2,
     * 1), turned to yaw 150.
     */
    private static void djScene(ServerPlayer player) {
        DorratraEntity dj = spawn(player, 0, 0, 0);
        dj.setMode(Mode.STAY);
        dj.disc().setItem(0, new ItemStack(Items.MUSIC_DISC_PIGSTEP));
        dj.dj().toggle();
        // a mint friend standing by
        DorratraEntity friend = spawn(player, 2, 1, 150);
        friend.setLook(new Look(4, 10, 3, 7, 7));
        friend.setMode(Mode.STAY);
    }

    /**
     * Uses the same flatten-then-scene sequence as the hat shots, but with the DJ layout.
     */
    private static void djSteps(Minecraft mc) {
        add(200, () -> server(ShotDirector::flatten));
        add(40, () -> server(ShotDirector::djScene));
        add(20, () -> DorratraUi.hideHud(mc, true));
        // closeup on the DJ's face
        add(20, () -> server(p -> look(p, centerX + 1.2, groundY + 0.4, centerZ + 3.4,
                centerX + 1.0, groundY + 0.55, centerZ + 0.5)));
        add(40, () -> shot("dj_face"));
        // a second face shot a few ticks later
        add(7, () -> shot("dj_face2"));
        add(5, () -> DorratraUi.hideHud(mc, false));
        add(5, () -> server(p -> look(p, centerX + 0.5, groundY + 0.6, centerZ + 2.4,
                centerX + 0.5, groundY + 0.5, centerZ + 0.5)));
        add(20, () -> shot("dj_title"));
        // right click the DJ to open its menu
        add(5, () -> server(p -> {
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Finds the DJ in the box around the centre block grown by 0.6, then right-clicks it
            // with an empty hand.
            var list = p.level().getEntitiesOfClass(DorratraEntity.class, new AABB(at(0, 0, 0)).inflate(0.6));
            if (!list.isEmpty()) {
                list.get(0).interact(p, net.minecraft.world.InteractionHand.MAIN_HAND, p.position());
            }
        }));
        add(20, () -> DorratraScreen.selectTab(3)); // DJ tab
        add(20, () -> shot("menu_dj"));
        add(5, () -> mc.gui.setScreen(null));
        add(20, () -> LOG.info("dj shots done"));
        add(20, () -> Minecraft.getInstance().stop());
    }

    /**
     * The logo branch needs no world and ends here. Every other branch starts with the shared
     * world-setup step and then adds one of the DJ, hat or full sequences.
     */
    private static void build() {
        var mc = Minecraft.getInstance();
        if (LOGOS) {
            add(20, () -> DorratraUi.hideHud(mc, true));
            add(10, () -> mc.gui.setScreen(new LogoScreen(LogoScreen.Kind.MOD)));
            add(30, () -> shot("logo_mod"));
            add(10, () -> mc.gui.setScreen(new LogoScreen(LogoScreen.Kind.PACK)));
            add(30, () -> shot("logo_pack"));
            add(20, () -> Minecraft.getInstance().stop());
            return;
        }

        // world setup: fixed time and weather, find a plains biome, force-load the showcase area
        add(1, () -> server(player -> {
            // Freezes the time and weather, stops mob spawning, switches to creative, and removes
            // any bubies left over from an earlier run.
            for (String c : List.of("gamerule doDaylightCycle false", "gamerule doWeatherCycle false",
                    "gamerule doMobSpawning false", "time set 6000", "weather clear",
                    "gamemode creative", "kill @e[type=dorratra:dorratra]")) {
                cmd(player, c);
            }
            // Searches for the plains biome nearest (6000, 64, 6000) within 6400 blocks, sampling
            // every 32 blocks horizontally and every 64 vertically. The first element of the
            // result is the position found.
            var found = player.level().findClosestBiome3d(b -> b.is(Biomes.PLAINS), new BlockPos(6000, 64, 6000), 6400, 32, 64);
            if (found != null) {
                centerX = found.getFirst().getX();
                centerZ = found.getFirst().getZ();
            }
            // Keeps a 97 by 97 block square around the centre loaded, so the scenes keep running
            // while the camera is elsewhere.
            cmd(player, "forceload add " + (centerX - 48) + " " + (centerZ - 48) + " "
                    + (centerX + 48) + " " + (centerZ + 48));
            // move high above the showcase center
            player.teleportTo(player.level(), centerX, 200, centerZ, Set.of(), 0, 0, true);
        }));

        if (DJ_ONLY) {
            djSteps(mc);
            return;
        }

        if (HATS_ONLY) {
            hatSteps(mc);
            return;
        }
        // The 200-tick wait separates the teleport from flatten, which reads the heightmap at the
        // centre column.
        add(200, () -> server(ShotDirector::flatten));
        add(40, () -> server(ShotDirector::scenes));

        // hero portrait straight on, HUD hidden
        add(20, () -> DorratraUi.hideHud(mc, true));
        add(20, () -> server(p -> look(p, centerX + 0.5, groundY + 0.3, centerZ + 3.6,
                centerX + 0.5, groundY + 0.55, centerZ + 0.5)));
        add(60, () -> shot("portrait"));
        // same hero from the side
        add(5, () -> server(p -> look(p, centerX + 2.6, groundY + 0.6, centerZ + 2.4,
                centerX + 0.5, groundY + 0.5, centerZ + 0.5)));
        add(60, () -> shot("portrait_side"));
        // christmas: santa and elf beside the hero
        add(5, () -> server(p -> look(p, centerX + 0.5, groundY + 0.45, centerZ + 3.2,
                centerX + 0.5, groundY + 0.7, centerZ + 0.5)));
        add(50, () -> shot("christmas"));

        // lumberjack at work in the grove
        add(5, () -> server(p -> look(p, centerX + 6, groundY + 2.5, centerZ + 7,
                centerX + 11, groundY + 1, centerZ + 1)));
        // The 120-tick waits before this shot and the farmer shot give the workers time to act
        // before capture. The quarry gets 300 ticks.
        add(120, () -> shot("lumberjack"));

        // farmer at the wheat field
        add(5, () -> server(p -> look(p, centerX - 6, groundY + 5, centerZ + 9,
                centerX - 13, groundY, centerZ)));
        add(120, () -> shot("farmer"));

        // quarry from above
        add(5, () -> server(p -> look(p, centerX + 0.5, groundY + 6, centerZ + 9,
                centerX + 0.5, groundY - 2, centerZ + 16)));
        add(300, () -> shot("quarry"));

        // station
        add(5, () -> server(p -> look(p, centerX + 6, groundY + 2, centerZ - 3,
                centerX + 4, groundY + 0.5, centerZ - 5.5)));
        add(40, () -> shot("station"));

        // builder
        add(5, () -> server(p -> {
            look(p, centerX - 7, groundY + 5, centerZ - 5,
                    centerX - 14, groundY + 1, centerZ - 14);
        }));
        add(60, () -> shot("builder"));

        // walk up to the hero, fill its inventory, right click to open its menu
        add(5, () -> DorratraUi.hideHud(mc, false));
        // The player lands two blocks south of the hero and empties its hand. The hero's inventory
        // and extra slots are filled, and then it is right-clicked, which opens the menu that the
        // tab steps below switch between.
        add(5, () -> server(p -> {
            look(p, centerX + 0.5, groundY, centerZ + 2.5, centerX + 0.5, groundY + 0.5, centerZ + 0.5);
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            var list = p.level().getEntitiesOfClass(DorratraEntity.class, new AABB(at(0, 0, 0)).inflate(0.5));
            if (!list.isEmpty()) {
                DorratraEntity dorratra = list.get(0);
                dorratra.insert(new ItemStack(Items.OAK_LOG, 37));
                dorratra.insert(new ItemStack(Items.WHEAT_SEEDS, 12));
                dorratra.extra().setItem(0, new ItemStack(Items.REDSTONE, 9));
                dorratra.extra().setItem(1, new ItemStack(Dorratra.CHIPS.get(ChipType.SPEED).get()));
                dorratra.interact(p, net.minecraft.world.InteractionHand.MAIN_HAND, p.position());
            }
        }));
        add(30, () -> shot("menu_status"));
        add(5, () -> DorratraScreen.selectTab(1));
        add(10, () -> shot("menu_job"));
        add(5, () -> DorratraScreen.selectTab(2));
        add(10, () -> shot("menu_area"));
        // open the look editor from the menu
        add(5, () -> {
            var screen = mc.gui.screen();
            if (screen instanceof DorratraScreen dorratraScreen && dorratraScreen.getMenu().dorratra() != null) {
                var editor = new LookScreen(dorratraScreen, dorratraScreen.getMenu().dorratra());
                mc.gui.setScreen(editor);
                editor.setLook(new Look(1, 3, 2, 6, 1));
            }
        });
        add(40, () -> shot("editor"));
        add(5, () -> {
            var screen = mc.gui.screen();
            if (screen instanceof LookScreen editor) editor.setLook(new Look(4, 10, 3, 7, 7));
        });
        add(30, () -> shot("editor_mint"));
        // Closing the editor returns to its parent screen; that screen is then switched back to
        // tab 0 and cleared.
        add(5, () -> { if (mc.gui.screen() != null) mc.gui.screen().onClose(); });
        add(5, () -> DorratraScreen.selectTab(0));

        add(5, () -> mc.gui.setScreen(null));

        // station menu: stand beside it and open it server side, then capture
        add(5, () -> server(p -> {
            BlockPos st = at(4, 0, -6);
            look(p, centerX + 4.5, groundY, centerZ - 3.5, centerX + 4.5, groundY + 0.5, centerZ - 5.5);
            var be = p.level().getBlockEntity(st);
            if (be instanceof MenuProvider provider) {
                p.openMenu(provider, buf -> buf.writeBlockPos(st));
            }
        }));
        add(40, () -> shot("menu_station"));

        // camera view of the first dorratra listed by the station
        add(10, () -> {
            // Reads the list the client last received. If it is empty, the camera and info steps
            // do nothing, but their shots are still taken of whatever is on screen.
            var list = StationBubiesPayload.latest;
            if (list.isEmpty()) return;
            // The camera screen is opened only when watching succeeded.
            if (DorratraCam.watch(list.get(0))) {
                mc.gui.setScreen(new DorratraCamScreen(null));
            }
        });
        add(40, () -> shot("cam_pov"));

        // info screen for the same dorratra
        add(10, () -> {
            var list = StationBubiesPayload.latest;
            if (list.isEmpty()) return;
            // The camera view is stopped before the info screen opens.
            DorratraCam.stop();
            mc.gui.setScreen(new DorratraInfoScreen(list.get(0), null));
        });
        add(40, () -> shot("info"));
        add(5, () -> mc.gui.setScreen(null));
        // the character lineup
        add(10, () -> {
            DorratraUi.hideHud(mc, true);
            // Aims from 5 blocks north of the lineup row, at z -20, toward its centre at x 0.5.
            server(p -> look(p, centerX + 0.5, groundY + 0.9, centerZ - 14.5,
                    centerX + 0.5, groundY + 0.5, centerZ - 19.5));
        });
        add(60, () -> shot("lineup"));
        add(10, () -> {
            // night
            DorratraUi.hideHud(mc, true);
            server(p -> cmd(p, "time set 18000"));
        });
        add(10, () -> server(p -> look(p, centerX + 0.5, groundY + 0.4, centerZ + 3.4,
                centerX + 0.5, groundY + 0.6, centerZ + 0.5)));
        add(80, () -> shot("night"));
        // the lineup again at night
        add(10, () -> server(p -> look(p, centerX + 0.5, groundY + 0.9, centerZ - 14.5,
                centerX + 0.5, groundY + 0.5, centerZ - 19.5)));
        add(60, () -> shot("lineup_night"));

        // santa and elf pair away from the rest
        add(20, () -> {
            DorratraUi.hideHud(mc, true);
            server(p -> {
                cmd(p, "time set 6000");
                DorratraEntity santa = spawn(p, 30, -30, 0);
                santa.setLook(new Look(0, 0, 0, 0, 0, Outfit.SANTA.ordinal()));
                santa.setMode(Mode.STAY);
                santa.setNoAi(true);
                DorratraEntity elf = spawn(p, 32, -30, 0);
                elf.setLook(new Look(7, 0, 0, 0, 0, Outfit.ELF.ordinal()));
                elf.setMode(Mode.STAY);
                elf.setNoAi(true);
            });
        });
        add(20, () -> server(p -> look(p, centerX + 31.0, groundY + 0.2, centerZ - 27.6,
                centerX + 31.0, groundY + 0.55, centerZ - 30.0)));
        add(40, () -> shot("xmas_front"));
        add(10, () -> server(p -> look(p, centerX + 34.0, groundY + 0.2, centerZ - 27.4,
                centerX + 31.0, groundY + 0.55, centerZ - 30.0)));
        add(40, () -> shot("xmas_side"));
        add(10, () -> server(p -> look(p, centerX + 31.0, groundY + 0.2, centerZ - 32.4,
                centerX + 31.0, groundY + 0.5, centerZ - 30.0)));
        add(40, () -> shot("xmas_back"));
        add(10, () -> DorratraUi.hideHud(mc, false));
        // recolor the hero
        add(10, () -> server(p -> {
            if (shotDorratra != null) {
                shotDorratra.setLook(new Look(1, 9, 2, 6, 1));
            }
        }));
        add(20, () -> {
            // open the hero's menu on the client
            if (mc.player != null && shotDorratra != null) {
                // shotDorratra is the server-side entity, so its id is used to find the matching
                // client entity before the screen is built locally with menu id 0.
                var entity = mc.level.getEntity(shotDorratra.getId());
                if (entity instanceof DorratraEntity dorratra) {
                    mc.gui.setScreen(new com.dorratra.client.DorratraScreen(
                            new com.dorratra.menu.DorratraMenu(0, mc.player.getInventory(), dorratra),
                            mc.player.getInventory(), dorratra.getDisplayName()));
                }
            }
        });
        add(60, () -> shot("menu_pink"));
        add(10, () -> {
            // recolor again
            server(p -> {
                if (shotDorratra != null) {
                    // Recoloured again while its menu is still open, so the next shot shows the
                    // same screen with the new colours.
                    shotDorratra.setLook(new Look(7, 1, 0, 3, 4));
                }
            });
        });
        add(40, () -> shot("menu_charcoal"));
        add(10, () -> {
            // look editor with a santa look
            var screen = mc.gui.screen();
            if (shotDorratra != null && mc.level.getEntity(shotDorratra.getId()) instanceof DorratraEntity dorratra) {
                // The editor's parent is whatever screen is open at that moment, normally the
                // hero's menu from the steps above.
                var editor = new LookScreen(screen, dorratra);
                mc.gui.setScreen(editor);
                editor.selectTab(1); // outfits tab
                editor.setLook(new Look(7, 5, 6, 3, 4, com.dorratra.entity.Outfit.SANTA.ordinal()));
            }
        });
        add(80, () -> shot("editor_outfits"));
        add(10, () -> {
            // back to the first tab with a new look
            var screen = mc.gui.screen();
            if (screen instanceof LookScreen editor) {
                editor.selectTab(0);
                editor.setLook(new Look(1, 9, 2, 6, 1));
            }
        });
        add(60, () -> shot("editor_pink"));
        // Closing hands control to the parent screen; the next step then clears any screen still
        // showing.
        add(10, () -> { if (mc.gui.screen() != null) mc.gui.screen().onClose(); });
        add(10, () -> mc.gui.setScreen(null));

        add(20, () -> LOG.info("shots done"));
        // Stopping the client ends the run; idx then equals the step count, so tick() does nothing
        // more.
        add(20, () -> Minecraft.getInstance().stop());
    }
}
