/*
 * Builds the /dorratra demo playground around a player in one pass: it checks for vertical room,
 * flattens an 89 by 89 square, lays out each job's plot and the central plaza, then moves the
 * player onto the plaza. Every coordinate goes through at(), relative to the player's column and
 * the ground height sampled there. Workers come from dorratra() or worker(), which count them for the
 * final message.
 */
package com.dorratra.command;

import com.dorratra.Dorratra;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.compat.BlueprintDemo;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.CourierMode;
import com.dorratra.entity.JobType;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * A showcase playground you can walk through: one small real site per job, each
 * pre-filled the way a player would leave it.
 *
 * Everything stands on a freshly flattened piece of ground, so the demo looks the same on
 * a mountainside or an ocean floor. Dorratra names land by translation key and follow the
 * client language.
 */
public final class DemoScene {

    /** How far the build reaches from the center, horizontally. */
    public static final int RADIUS = 44;

    private static final String TAG = "dorratra_demo";

    private final ServerPlayer player;
    private final ServerLevel level;
    private final int cx;
    private final int cz;
    /**
     * Heightmap height at the player's column, the first free block above the surface, which
     * becomes y 0 for at().
     */
    private final int ground;
    /**
     * Counts Bubies summoned through dorratra(); animals and husks are not counted.
     */
    private int bubies;

    private DemoScene(ServerPlayer player, int ground) {
        this.player = player;
        this.level = player.level();
        this.cx = player.getBlockX();
        this.cz = player.getBlockZ();
        this.ground = ground;
    }

    /** The entry point — returns what happened. */
    public static Component build(ServerPlayer player) {
        ServerLevel level = player.level();
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                player.getBlockX(), player.getBlockZ());
        // Needs the whole build between the floor and the build limit: room below for the
        // ground layers, room above for the trees.
        if (ground - 14 <= level.getMinY() || ground + 34 >= level.getMaxY()) {
            return Component.translatable("dorratra.demo.bad_height");
        }
        DemoScene scene = new DemoScene(player, ground);
        // Flattening has to come first: every plot builds on the fresh grass layer at y -1 and the
        // air above it, and the entity sweep would otherwise discard the Bubies and animals the
        // plots summon.
        scene.flatten();
        // Vanilla commands, run from the server's own command source.
        cmd(player, "time set day");
        cmd(player, "weather clear");
        scene.forest();
        scene.farm();
        scene.ranch();
        scene.quarry();
        scene.dune();
        scene.tunnel();
        scene.rock();
        // Returns false when the blueprint integration is absent, leaving that plot empty and
        // adding a note to the result.
        boolean builder = scene.builder();
        scene.plaza();
        // Put the player on the plaza, facing north over the plots.
        player.teleportTo(level, scene.cx + 0.5, ground, scene.cz + 8.5,
                Set.of(), 180.0f, 10.0f, true);
        Component done = Component.translatable("dorratra.demo.done", scene.bubies);
        if (!builder) done = done.copy().append(" ")
                .append(Component.translatable("dorratra.demo.no_blueprint"));
        if (level.getDifficulty() == Difficulty.PEACEFUL) done = done.copy().append(" ")
                .append(Component.translatable("dorratra.demo.peaceful"));
        return done;
    }

    // ── Plumbing ────────────────────────────────────────────────────────────

    /** A position relative to the center: x to the east, y up from the ground, z south. */
    private BlockPos at(int x, int y, int z) {
        // For example at(-10, 0, -10) is ten blocks west and north of the player's column, on the
        // first layer above the grass.
        return new BlockPos(cx + x, ground + y, cz + z);
    }

    private void set(int x, int y, int z, Block block) {
        // Flag 2 sends the change to clients but skips neighbour updates; chests, fences and doors
        // go through setBlockAndUpdate instead.
        level.setBlock(at(x, y, z), block.defaultBlockState(), 2);
    }

    private static void cmd(ServerPlayer p, String c) {
        // Runs as the server's command source in the player's level with output suppressed, so it
        // does not depend on the player's own permissions and prints nothing to chat.
        p.level().getServer().getCommands().performPrefixedCommand(
                p.level().getServer().createCommandSourceStack()
                        .withLevel(p.level()).withSuppressedOutput(), c);
    }

    /** A chest with its contents, returned for the workers to use. */
    private BlockPos chest(int x, int z, ItemStack... contents) {
        BlockPos pos = at(x, 0, z);
        // Contents fill slots 0 upwards in argument order; a call with no contents leaves an empty
        // chest.
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity be) {
            for (int i = 0; i < contents.length; i++) be.setItem(i, contents[i]);
        }
        return pos;
    }

    /** Summon one Dorratra with a name, a job and a tool, owned by the player. */
    private DorratraEntity dorratra(int x, int z, JobType job, ItemStack tool, String suffix) {
        DorratraEntity b = Dorratra.DORRATRA_ENTITY.get().create(level, EntitySpawnReason.COMMAND);
        b.snapTo(cx + x + 0.5, ground, cz + z + 0.5, 0, 0);
        b.setOwnerUUID(player.getUUID());
        b.setEnergy(40000);
        b.addTag(TAG);
        if (!tool.isEmpty()) b.setItemSlot(EquipmentSlot.MAINHAND, tool);
        b.setJob(job);
        // The name is the translated job name plus a suffix, such as " 2" for the second worker of
        // a plot.
        b.setCustomName(Component.translatable(job.key()).append(suffix));
        level.addFreshEntity(b);
        bubies++;
        return b;
    }

    /** A Dorratra sent to work an area, delivering to a chest. */
    private DorratraEntity worker(int x, int z, JobType job, ItemStack tool, WorkArea area,
                               BlockPos chest, String suffix) {
        DorratraEntity b = dorratra(x, z, job, tool, suffix);
        b.setArea(area);
        b.setChest(chest);
        b.setMode(Mode.WORK);
        return b;
    }

    private WorkArea area(int x1, int y1, int z1, int x2, int y2, int z2) {
        return WorkArea.of(at(x1, y1, z1), at(x2, y2, z2));
    }

    /** A floating text label, so every plot explains itself. */
    private void label(int x, int y, int z, String key) {
        BlockPos p = at(x, y, z);
        // The display is centered on the block, tagged with TAG, and shows the translated key in a
        // fixed colour.
        cmd(player, "summon minecraft:text_display "
                + (p.getX() + 0.5) + " " + p.getY() + " " + (p.getZ() + 0.5)
                + " {billboard:\"center\",Tags:[\"" + TAG + "\"],background:1711276032,"
                + "text:{translate:\"" + key + "\",color:\"#F5BE68\"}}");
    }

    // ── Ground ──────────────────────────────────────────────────────────────

    private void flatten() {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Each of the 89 by 89 columns gets 45 layers: air from y 0 to 32, grass at -1, dirt at -2
        // and -3, and stone from -4 to -12, which is 356,445 block writes in all.
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                for (int y = -12; y <= 32; y++) {
                    pos.set(cx + x, ground + y, cz + z);
                    Block block;
                    if (y >= 0) block = Blocks.AIR;
                    else if (y == -1) block = Blocks.GRASS_BLOCK;
                    else if (y > -4) block = Blocks.DIRT;
                    else block = Blocks.STONE;
                    level.setBlock(pos, block.defaultBlockState(), 2);
                }
            }
        }
        // Clear every non-player entity in and around the build.
        AABB box = new AABB(
                cx - RADIUS - 2, ground - 14, cz - RADIUS - 2,
                cx + RADIUS + 3, ground + 34, cz + RADIUS + 3);
        for (var e : level.getEntities((Entity) null, box,
                en -> !(en instanceof Player))) {
            e.discard();
        }
    }

    // ── The plots ───────────────────────────────────────────────────────────

    private void forest() {
        // Real trees, placed as vanilla features.
        int[][] trees = {{-31, -31}, {-25, -33}, {-33, -24}, {-26, -26},
                {-19, -31}, {-31, -18}, {-20, -21}, {-25, -19}};
        for (int i = 0; i < trees.length; i++) {
            BlockPos p = at(trees[i][0], 0, trees[i][1]);
            // Indices 2 and 5 become birches and the other six oaks, each placed at ground level
            // by the vanilla place feature command.
            cmd(player, "place feature minecraft:" + (i % 3 == 2 ? "birch" : "oak")
                    + " " + p.getX() + " " + p.getY() + " " + p.getZ());
        }
        BlockPos chest = chest(-10, -10);
        // The area starts at y -1, so it takes in the grass layer the trunks stand on, and reaches
        // 12 blocks up.
        WorkArea forest = area(-35, -1, -35, -15, 12, -15);
        worker(-16, -16, JobType.LUMBERJACK, new ItemStack(Items.IRON_AXE), forest, chest, "");
        worker(-17, -14, JobType.LUMBERJACK, new ItemStack(Items.IRON_AXE), forest, chest, " 2");
        worker(-14, -17, JobType.COLLECTOR, ItemStack.EMPTY,
                area(-35, 0, -35, -15, 3, -15), chest, "");
        // Items lying on the ground: the collector's first errand.
        ItemStack[] litter = {
                new ItemStack(Items.OAK_SAPLING, 2), new ItemStack(Items.STICK, 3),
                new ItemStack(Items.APPLE), new ItemStack(Items.BIRCH_SAPLING),
                new ItemStack(Items.OAK_LOG, 2), new ItemStack(Items.STICK, 2)};
        for (int i = 0; i < litter.length; i++) {
            // Items sit three blocks apart from x -30 to -15, alternating between z -22 and -16.
            BlockPos p = at(-30 + i * 3, 0, -22 + (i % 2) * 6);
            level.addFreshEntity(new ItemEntity(level,
                    p.getX() + 0.5, p.getY() + 0.2, p.getZ() + 0.5, litter[i]));
        }
        label(-25, 13, -25, "dorratra.demo.forest");
    }

    private void farm() {
        for (int x = -34; x <= -18; x++) {
            for (int z = -6; z <= 6; z++) {
                // Column x -26 becomes water; every other column of the 17 by 13 field is
                // farmland, with wheat north of z 0 and carrots from z 0 south.
                if (x == -26) {
                    set(x, -1, z, Blocks.WATER); // water channel down the middle
                } else {
                    set(x, -1, z, Blocks.FARMLAND);
                    CropBlock crop = (z < 0) ? (CropBlock) Blocks.WHEAT : (CropBlock) Blocks.CARROTS;
                    // The mask gives a repeatable age from 0 to 7, even for negative coordinates:
                    // x -34, z -6 gives -256 & 7 = 0, and x -33, z -6 gives -249 & 7 = 7.
                    int age = (x * 7 + z * 3) & 7;
                    level.setBlock(at(x, 0, z),
                            crop.getStateForAge(Math.min(age, crop.getMaxAge())), 2);
                }
            }
        }
        worker(-16, 0, JobType.FARMER, new ItemStack(Items.IRON_HOE),
                area(-34, -1, -6, -18, 1, 6), chest(-12, 0), "");
        label(-26, 4, 0, "dorratra.demo.farm");
    }

    private void ranch() {
        // Fence, door, animals, a rancher who brought his own buckets.
        for (int x = -34; x <= -20; x++) {
            for (int z = 18; z <= 32; z++) {
                // Only the outer ring of the 15 by 15 square gets fence, with a door in the east
                // side at z 25, facing the plaza.
                boolean edge = x == -34 || x == -20 || z == 18 || z == 32;
                if (!edge) continue;
                if (x == -20 && z == 25) {
                    BlockState lower =
                            Blocks.OAK_DOOR.defaultBlockState()
                                    .setValue(DoorBlock.FACING, Direction.EAST)
                                    .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
                    level.setBlockAndUpdate(at(x, 0, z), lower);
                    level.setBlockAndUpdate(at(x, 1, z), lower.setValue(
                            DoorBlock.HALF, DoubleBlockHalf.UPPER));
                } else {
                    level.setBlockAndUpdate(at(x, 0, z), Block.updateFromNeighbourShapes(
                            Blocks.OAK_FENCE.defaultBlockState(), level, at(x, 0, z)));
                }
            }
        }
        EntityType<?>[] animals = {EntityTypes.SHEEP, EntityTypes.SHEEP, EntityTypes.SHEEP,
                EntityTypes.COW, EntityTypes.COW, EntityTypes.CHICKEN};
        for (int i = 0; i < animals.length; i++) {
            Entity e = animals[i].create(level, EntitySpawnReason.COMMAND);
            if (e != null) {
                // Animal i stands at x -31 + 2i and at z 21, 24 or 27 by i mod 3, turned i * 60
                // degrees, so all six stand inside the fence facing different ways.
                e.snapTo(cx - 31 + (i * 2) + 0.5, ground, cz + 21 + (i % 3) * 3 + 0.5, i * 60f, 0);
                level.addFreshEntity(e);
            }
        }
        DorratraEntity rancher = worker(-27, 25, JobType.RANCHER, new ItemStack(Items.SHEARS),
                area(-33, 0, 19, -21, 3, 31), chest(-10, 10), "");
        rancher.insert(new ItemStack(Items.BUCKET, 3));
        rancher.insert(new ItemStack(Items.WHEAT, 16));
        rancher.insert(new ItemStack(Items.WHEAT_SEEDS, 16));
        // The guard's area extends a few blocks past the pen on each side, taking in the husks
        // spawned outside the fence; it shares the chest position (-10, 10) with the rancher.
        worker(-17, 25, JobType.GUARD, new ItemStack(Items.IRON_SWORD),
                area(-38, 0, 14, -16, 3, 36), chest(-10, 10), "");
        if (level.getDifficulty() != Difficulty.PEACEFUL) {
            for (int[] p : new int[][]{{-37, 15}, {-37, 35}, {-30, 36}}) {
                Mob husk = EntityTypes.HUSK.create(level, EntitySpawnReason.COMMAND);
                if (husk != null) {
                    husk.snapTo(cx + p[0] + 0.5, ground, cz + p[1] + 0.5, 0, 0);
                    // Persistence keeps the husks from despawning; on peaceful none are spawned
                    // and the result message adds a note instead.
                    husk.setPersistenceRequired();
                    level.addFreshEntity(husk);
                }
            }
        }
        label(-27, 4, 25, "dorratra.demo.ranch");
    }

    private void quarry() {
        // A 9 by 9 pit from y -9 up to the surface, shared by both quarry workers and their chest;
        // each worker carries 16 torches.
        WorkArea pit = area(18, -9, -30, 26, 0, -22);
        BlockPos chest = chest(10, -10);
        DorratraEntity a = worker(16, -20, JobType.QUARRY, new ItemStack(Items.IRON_PICKAXE), pit, chest, "");
        DorratraEntity b = worker(17, -19, JobType.QUARRY, new ItemStack(Items.IRON_PICKAXE), pit, chest, " 2");
        a.insert(new ItemStack(Items.TORCH, 16));
        b.insert(new ItemStack(Items.TORCH, 16));
        label(22, 4, -26, "dorratra.demo.quarry");
    }

    private void dune() {
        for (int x = 18; x <= 28; x++) {
            for (int z = -6; z <= 6; z++) {
                // Chebyshev distance from the dune's center column x 23, z 0: three layers (clay,
                // gravel, sand) within 2, two layers from 3 to 5, and a single clay layer at 6 on
                // the z edges.
                int dist = Math.max(Math.abs(x - 23), Math.abs(z));
                int h = 3 - dist / 3;
                for (int y = 0; y < Math.max(1, h); y++) {
                    set(x, y, z, y == 0 ? Blocks.CLAY : (y == 1 ? Blocks.GRAVEL : Blocks.SAND));
                }
            }
        }
        worker(16, 0, JobType.DIGGER, new ItemStack(Items.IRON_SHOVEL),
                area(18, -2, -6, 28, 3, 6), chest(12, 0), "");
        label(23, 5, 0, "dorratra.demo.dune");
    }

    private void tunnel() {
        // Ores scattered underground along the tunnel's path.
        Block[] ores = {Blocks.COAL_ORE, Blocks.IRON_ORE,
                Blocks.COPPER_ORE, Blocks.DIAMOND_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.GOLD_ORE};
        // Spot i holds ore i, all between y -5 and -7 in the stone layer, running from x 30 west
        // to 19 along the miner's path.
        int[][] spots = {{30, -6, 21}, {29, -5, 20}, {26, -7, 19}, {25, -6, 22},
                {22, -6, 19}, {21, -7, 17}, {19, -5, 20}};
        for (int i = 0; i < spots.length; i++) {
            set(spots[i][0], spots[i][1], spots[i][2], ores[i]);
        }
        BlockPos chest = chest(10, 10);
        // The miner starts east of the ores at x 34, is set to tunnel west, and carries 32
        // torches; its area spans only y -7 to -6.
        DorratraEntity miner = worker(34, 20, JobType.MINER, new ItemStack(Items.IRON_PICKAXE),
                area(18, -7, 16, 32, -6, 24), chest, "");
        miner.setMineMode(MineMode.TUNNEL);
        miner.setTunnelDir(Direction.WEST);
        miner.insert(new ItemStack(Items.TORCH, 32));
        label(34, 4, 20, "dorratra.demo.tunnel");
    }

    private void rock() {
        // A stepped mound of stone with a vein of mixed ores running through it.
        Block[] ores = {Blocks.COAL_ORE, Blocks.IRON_ORE,
                Blocks.COPPER_ORE, Blocks.GOLD_ORE, Blocks.LAPIS_ORE, Blocks.EMERALD_ORE};
        for (int layer = 0; layer < 5; layer++) {
            // The five layers shrink from an 11 by 11 square at y 0 to 3 by 3 at y 4, all centered
            // on x 23, z 33.
            int r = 5 - layer;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // A winding vein of varied ores.
                    int vein = Math.floorMod(x * 3 + z * 5 + layer * 7, 13);
                    Block b = vein < 2
                            ? ores[Math.floorMod(x + z + layer, ores.length)] : Blocks.STONE;
                    set(23 + x, layer, 33 + z, b);
                }
            }
        }
        worker(14, 30, JobType.MINER, new ItemStack(Items.IRON_PICKAXE),
                area(16, 0, 26, 30, 5, 40), chest(10, 10), " 2");
        label(23, 7, 33, "dorratra.demo.rock");
    }

    private boolean builder() {
        if (!BlueprintCompat.loaded()) return false;
        BlockPos builderChest = chest(0, -17);
        // A supply chest nearby, stocked with building materials.
        chest(6, -17,
                new ItemStack(Items.SPRUCE_PLANKS, 64), new ItemStack(Items.SPRUCE_PLANKS, 64),
                new ItemStack(Items.SPRUCE_PLANKS, 64), new ItemStack(Items.COBBLESTONE, 64),
                new ItemStack(Items.DIRT, 32));
        // Summoned with no job; the builder name is set only after handOver.
        DorratraEntity builder = dorratra(0, -26, JobType.NONE, ItemStack.EMPTY, "");
        builder.setChest(builderChest);
        // Hand the blueprint over from the build site, then put the player back.
        double px = player.getX(), py = player.getY(), pz = player.getZ();
        player.teleportTo(cx + 0.5, ground, cz - 18 + 0.5);
        BlueprintCompat.handOver(builder, player, BlueprintDemo.blueprint());
        player.teleportTo(px, py, pz);
        builder.setCustomName(Component.translatable(JobType.BUILDER.key()));
        // This courier gathers in the small area around the supply chest at (6, -17) and delivers
        // into the builder's chest.
        DorratraEntity feeder = worker(3, -15, JobType.COURIER, ItemStack.EMPTY,
                area(5, 0, -18, 7, 1, -16), builderChest, " 2");
        feeder.setCourierMode(CourierMode.GATHER);
        label(0, 5, -26, "dorratra.demo.builder");
        return true;
    }

    private void plaza() {
        BlockPos warehouse = chest(0, -2);
        // This courier gathers across the 27 by 27 plaza around the center and delivers into the
        // warehouse chest two blocks north.
        DorratraEntity courier = worker(2, 0, JobType.COURIER, ItemStack.EMPTY,
                area(-13, 0, -13, 13, 1, 13), warehouse, "");
        courier.setCourierMode(CourierMode.GATHER);
        label(0, 4, -2, "dorratra.demo.warehouse");

        BlockPos station = at(-4, 0, 20);
        level.setBlockAndUpdate(station,
                Dorratra.STATION.get().defaultBlockState());
        DorratraEntity home = dorratra(-4, 19, JobType.NONE, ItemStack.EMPTY, "");
        home.setHome(station);
        home.setMode(Mode.STAY);
        home.setCustomName(Component.translatable("dorratra.demo.name.home"));
        label(-4, 3, 20, "dorratra.demo.station");

        // A training dummy, and a Dorratra that follows the player around.
        DorratraEntity dummy = dorratra(4, 22, JobType.DUMMY, ItemStack.EMPTY, "");
        dummy.setMode(Mode.WORK);
        label(4, 3, 22, "dorratra.demo.dummy");

        DorratraEntity buddy = dorratra(1, 9, JobType.NONE, ItemStack.EMPTY, "");
        buddy.setCustomName(Component.translatable("dorratra.demo.name.buddy"));
        buddy.setMode(Mode.FOLLOW);
    }
}
