// Stand-in for Minecraft's Blocks: the vanilla blocks the Dorratra mod names, their tags and plain drops.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers a small set of vanilla blocks, most as plain Block where Minecraft uses special
 * classes, so sand and gravel do not fall here. Block tags are filled with only these blocks.
 */
public final class Blocks {
    private static final Map<Block, Supplier<ItemStack>> DROPS = new HashMap<>();

    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(rock(1.5f)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(rock(2f)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(rock(3.5f)));
    public static final Block NETHERRACK = register("netherrack", new Block(rock(0.4f)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f, 3600000f)));
    public static final Block SANDSTONE = register("sandstone", new Block(rock(0.8f).mapColor(MapColor.SAND)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(rock(0.8f).mapColor(MapColor.SAND)));
    /**
     * These ores are plain blocks that give no experience, and rock gives them resistance 6,
     * unlike Minecraft's ore blocks with resistance 3.
     */
    public static final Block COAL_ORE = register("coal_ore", new Block(rock(3f)));
    public static final Block IRON_ORE = register("iron_ore", new Block(rock(3f)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(rock(3f)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(rock(3f)));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(rock(3f)));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(rock(3f)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(rock(3f)));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(rock(3f)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(rock(3.5f)));
    public static final Block DIRT = register("dirt", new Block(soil(0.5f, MapColor.DIRT)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(soil(0.6f, MapColor.GRASS)));
    public static final Block FARMLAND = register("farmland", new Block(soil(0.6f, MapColor.DIRT)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(soil(0.65f, MapColor.DIRT)));
    public static final Block SAND = register("sand", new Block(soil(0.5f, MapColor.SAND).sound(SoundType.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(soil(0.6f, MapColor.STONE).sound(SoundType.GRAVEL)));
    public static final Block CLAY = register("clay", new Block(soil(0.6f, MapColor.CLAY)));
    public static final Block SOUL_SAND = register("soul_sand", new Block(soil(0.5f, MapColor.DIRT)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(soil(0.5f, MapColor.DIRT)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(soil(0.2f, MapColor.SNOW).requiresCorrectToolForDrops()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block OAK_LOG = register("oak_log", new Block(wood(2f)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(wood(2f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(wood(2f)));
    public static final Block OAK_FENCE = register("oak_fence", new Block(wood(2f).noOcclusion()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(wood(3f).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(wood(2.5f).noOcclusion()));
    public static final Block BARREL = register("barrel", new BarrelBlock(wood(2.5f)));
    public static final Block PUMPKIN = register("pumpkin", new Block(wood(1f)));
    public static final Block MELON = register("melon", new Block(wood(1f)));
    public static final Block BAMBOO = register("bamboo", new Block(wood(1f).noOcclusion()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2f).sound(SoundType.GRASS).noOcclusion()));
    public static final Block BIRCH_LOG = register("birch_log", new Block(wood(2f)));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2f).sound(SoundType.GRASS).noOcclusion()));
    public static final Block CACTUS = register("cactus", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.4f).sound(SoundType.GRASS)));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(plant()));
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(plant()));
    public static final Block BIRCH_SAPLING = register("birch_sapling", new Block(plant()));
    public static final Block MANGROVE_PROPAGULE = register("mangrove_propagule", new Block(plant()));
    public static final Block WHEAT = register("wheat", new CropBlock(plant().sound(SoundType.CROP)));
    public static final Block CARROTS = register("carrots", new CropBlock(plant().sound(SoundType.CROP)));
    public static final Block POTATOES = register("potatoes", new CropBlock(plant().sound(SoundType.CROP)));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(plant().sound(SoundType.CROP)) {
        @Override public int getMaxAge() { return 3; }
    });
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().noCollision().sound(SoundType.WOOD).lightLevel(s -> 14)));
    public static final Block WATER = register("water", new LiquidBlock(FluidState.WATER,
            Properties.of().mapColor(MapColor.WATER).noCollision().replaceable().strength(100f)));

    static {
        // Each tag holds only the blocks listed here, fewer than Minecraft's tags.
        BlockTags.LOGS.add(OAK_LOG, BIRCH_LOG);
        BlockTags.PLANKS.add(SPRUCE_PLANKS, OAK_PLANKS);
        BlockTags.DOORS.add(OAK_DOOR);
        BlockTags.SAND.add(SAND);
        BlockTags.SUBSTRATE_OVERWORLD.add(DIRT, GRASS_BLOCK, FARMLAND);
        BlockTags.BASE_STONE_OVERWORLD.add(STONE);
        BlockTags.MINEABLE_WITH_PICKAXE.add(STONE, COBBLESTONE, COBBLED_DEEPSLATE, NETHERRACK, BEDROCK, SANDSTONE, RED_SANDSTONE, COAL_ORE, IRON_ORE,
                COPPER_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE, FURNACE);
        BlockTags.MINEABLE_WITH_SHOVEL.add(DIRT, GRASS_BLOCK, FARMLAND, DIRT_PATH, SAND, GRAVEL, CLAY, SOUL_SAND, SOUL_SOIL, SNOW_BLOCK);
        BlockTags.MINEABLE_WITH_AXE.add(OAK_LOG, BIRCH_LOG, SPRUCE_PLANKS, OAK_PLANKS, OAK_FENCE, OAK_DOOR, CHEST, BARREL, PUMPKIN, MELON, BAMBOO);
        BlockTags.MINEABLE_WITH_HOE.add(OAK_LEAVES, BIRCH_LEAVES);
        BlockTags.LEAVES.add(OAK_LEAVES, BIRCH_LEAVES);
        BlockTags.NEEDS_STONE_TOOL.add(IRON_ORE, COPPER_ORE, LAPIS_ORE);
        BlockTags.NEEDS_IRON_TOOL.add(GOLD_ORE, REDSTONE_ORE, DIAMOND_ORE, EMERALD_ORE);
        common("stones").add(STONE);
        common("cobblestones").add(COBBLESTONE);
        common("ores").add(COAL_ORE, IRON_ORE, COPPER_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE);
        common("glass_blocks").add(GLASS);
        common("sands").add(SAND);
        common("gravels").add(GRAVEL);
        common("sandstone/blocks").add(SANDSTONE, RED_SANDSTONE);

        // Counts are fixed here, while Minecraft's loot tables roll copper 2 to 5, redstone 4 to
        // 5, lapis 4 to 9 and melon 3 to 7. They also apply Fortune and Silk Touch, and give wheat
        // or beetroot only when grown, with seeds.
        drop(STONE, () -> new ItemStack(Items.COBBLESTONE));
        drop(GRASS_BLOCK, () -> new ItemStack(Items.DIRT));
        drop(FARMLAND, () -> new ItemStack(Items.DIRT));
        drop(DIRT_PATH, () -> new ItemStack(Items.DIRT));
        drop(GLASS, () -> ItemStack.EMPTY);
        drop(COAL_ORE, () -> new ItemStack(Items.COAL));
        drop(IRON_ORE, () -> new ItemStack(Items.RAW_IRON));
        drop(COPPER_ORE, () -> new ItemStack(Items.RAW_COPPER, 3));
        drop(GOLD_ORE, () -> new ItemStack(Items.RAW_GOLD));
        drop(REDSTONE_ORE, () -> new ItemStack(Items.REDSTONE, 4));
        drop(LAPIS_ORE, () -> new ItemStack(Items.LAPIS_LAZULI, 5));
        drop(DIAMOND_ORE, () -> new ItemStack(Items.DIAMOND));
        drop(EMERALD_ORE, () -> new ItemStack(Items.EMERALD));
        drop(MELON, () -> new ItemStack(Items.MELON_SLICE, 5));
        drop(WHEAT, () -> new ItemStack(Items.WHEAT));
        drop(BEETROOTS, () -> new ItemStack(Items.BEETROOT));
    }

    private Blocks() {}

    private static Properties rock(float strength) {
        return Properties.of().mapColor(MapColor.STONE).strength(strength, 6f).requiresCorrectToolForDrops();
    }

    private static Properties soil(float strength, MapColor color) {
        return Properties.of().mapColor(color).strength(strength).sound(SoundType.GRAVEL);
    }

    private static Properties wood(float strength) {
        return Properties.of().mapColor(MapColor.WOOD).strength(strength).sound(SoundType.WOOD);
    }

    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).noCollision().sound(SoundType.GRASS);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    private static TagKey<Block> common(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", name));
    }

    private static void drop(Block block, Supplier<ItemStack> stack) {
        DROPS.put(block, stack);
    }

    /** The declared drop of a block that gives something other than itself, else null. */
    static ItemStack dropOf(Block block) {
        Supplier<ItemStack> stack = DROPS.get(block);
        return stack == null ? null : stack.get();
    }
}
