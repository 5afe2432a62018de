// Stand-in for Minecraft's Items: only what the Dorratra mod calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.Tags;

/** The vanilla items the mod and the host's drops use, and the item tags beside them. */
public final class Items {
    public static final Item AIR = item("air");
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item COBBLED_DEEPSLATE = block("cobbled_deepslate", Blocks.COBBLED_DEEPSLATE);
    public static final Item NETHERRACK = block("netherrack", Blocks.NETHERRACK);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item GRASS_BLOCK = block("grass_block", Blocks.GRASS_BLOCK);
    public static final Item DIRT_PATH = block("dirt_path", Blocks.DIRT_PATH);
    public static final Item FARMLAND = block("farmland", Blocks.FARMLAND);
    public static final Item BEDROCK = block("bedrock", Blocks.BEDROCK);
    public static final Item SAND = block("sand", Blocks.SAND);
    public static final Item SANDSTONE = block("sandstone", Blocks.SANDSTONE);
    public static final Item RED_SANDSTONE = block("red_sandstone", Blocks.RED_SANDSTONE);
    public static final Item GRAVEL = block("gravel", Blocks.GRAVEL);
    public static final Item CLAY = block("clay", Blocks.CLAY);
    public static final Item SNOW_BLOCK = block("snow_block", Blocks.SNOW_BLOCK);
    public static final Item SOUL_SAND = block("soul_sand", Blocks.SOUL_SAND);
    public static final Item SOUL_SOIL = block("soul_soil", Blocks.SOUL_SOIL);
    public static final Item GLASS = block("glass", Blocks.GLASS);
    /**
     * Plain items in this stub, so byBlock never finds them and useOn places nothing; in Minecraft
     * the glass pane, bricks, hopper, TNT, target, dandelion and redstone block are block items.
     */
    public static final Item GLASS_PANE = item("glass_pane");
    public static final Item BRICKS = item("bricks");
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item OAK_LEAVES = block("oak_leaves", Blocks.OAK_LEAVES);
    public static final Item BIRCH_LOG = block("birch_log", Blocks.BIRCH_LOG);
    public static final Item BIRCH_LEAVES = block("birch_leaves", Blocks.BIRCH_LEAVES);
    public static final Item SPRUCE_PLANKS = block("spruce_planks", Blocks.SPRUCE_PLANKS);
    public static final Item OAK_SAPLING = block("oak_sapling", Blocks.OAK_SAPLING);
    public static final Item BIRCH_SAPLING = block("birch_sapling", Blocks.BIRCH_SAPLING);
    public static final Item MANGROVE_PROPAGULE = block("mangrove_propagule", Blocks.MANGROVE_PROPAGULE);
    public static final Item OAK_DOOR = block("oak_door", Blocks.OAK_DOOR);
    public static final Item OAK_FENCE = block("oak_fence", Blocks.OAK_FENCE);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item BARREL = block("barrel", Blocks.BARREL);
    public static final Item FURNACE = block("furnace", Blocks.FURNACE);
    public static final Item TORCH = block("torch", Blocks.TORCH);
    public static final Item HOPPER = item("hopper");
    public static final Item TNT = item("tnt");
    public static final Item TARGET = item("target");
    public static final Item CACTUS = block("cactus", Blocks.CACTUS);
    public static final Item SUGAR_CANE = block("sugar_cane", Blocks.SUGAR_CANE);
    public static final Item BAMBOO = block("bamboo", Blocks.BAMBOO);
    public static final Item PUMPKIN = block("pumpkin", Blocks.PUMPKIN);
    public static final Item MELON = block("melon", Blocks.MELON);
    public static final Item DANDELION = item("dandelion");
    public static final Item COAL_ORE = block("coal_ore", Blocks.COAL_ORE);
    public static final Item IRON_ORE = block("iron_ore", Blocks.IRON_ORE);
    public static final Item COPPER_ORE = block("copper_ore", Blocks.COPPER_ORE);
    public static final Item GOLD_ORE = block("gold_ore", Blocks.GOLD_ORE);
    public static final Item REDSTONE_ORE = block("redstone_ore", Blocks.REDSTONE_ORE);
    public static final Item LAPIS_ORE = block("lapis_ore", Blocks.LAPIS_ORE);
    public static final Item DIAMOND_ORE = block("diamond_ore", Blocks.DIAMOND_ORE);
    public static final Item EMERALD_ORE = block("emerald_ore", Blocks.EMERALD_ORE);
    public static final Item REDSTONE_BLOCK = item("redstone_block");

    public static final Item COAL = item("coal");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item REDSTONE = item("redstone");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item STICK = item("stick");
    public static final Item APPLE = item("apple");
    public static final Item LEAD = item("lead");
    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);
    public static final Item WHEAT = item("wheat");
    public static final Item CARROT = block("carrot", Blocks.CARROTS);
    public static final Item POTATO = block("potato", Blocks.POTATOES);
    public static final Item BEETROOT = item("beetroot");
    public static final Item BEETROOT_SEEDS = block("beetroot_seeds", Blocks.BEETROOTS);
    /**
     * Plain items here; in Minecraft melon, pumpkin and torchflower seeds and the pitcher pod
     * place their crops.
     */
    public static final Item MELON_SEEDS = item("melon_seeds");
    public static final Item PUMPKIN_SEEDS = item("pumpkin_seeds");
    public static final Item TORCHFLOWER_SEEDS = item("torchflower_seeds");
    public static final Item PITCHER_POD = item("pitcher_pod");
    public static final Item MELON_SLICE = item("melon_slice");
    public static final Item SUGAR = item("sugar");
    public static final Item PAPER = item("paper");
    public static final Item QUARTZ = item("quartz");
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item COMPARATOR = item("comparator");
    public static final Item SPYGLASS = item("spyglass", new Item.Properties().stacksTo(1));
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    public static final Item MILK_BUCKET = item("milk_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item BOWL = item("bowl");
    /**
     * No food or bowl return here, so the stew cannot be eaten as it can in Minecraft.
     */
    public static final Item MUSHROOM_STEW = item("mushroom_stew", new Item.Properties().stacksTo(1));
    /**
     * Plain items here; Minecraft's wool of every colour is a block item.
     */
    public static final Dyed<Item> WOOL = new Dyed<>(c -> item(c.name().toLowerCase(Locale.ROOT) + "_wool"));
    /**
     * Only the leaves rule here; Minecraft's shears also mine cobweb, wool and some other blocks
     * faster.
     */
    public static final Item SHEARS = register("shears", ShearsItem::new, new Item.Properties().durability(238)
            .component(DataComponents.TOOL, new Tool(List.of(Tool.Rule.minesAndDrops(BlockTags.LEAVES, 15.0F)), 1.0F, 1)));
    public static final Item MUSIC_DISC_CAT = disc("music_disc_cat", "cat", 185);
    public static final Item MUSIC_DISC_PIGSTEP = disc("music_disc_pigstep", "pigstep", 149);

    /**
     * These tools carry no attack damage or attack speed modifiers, which Minecraft's tools do.
     */
    public static final Item WOODEN_PICKAXE = tool("wooden_pickaxe", BlockTags.MINEABLE_WITH_PICKAXE, 0, 2.0F, 59);
    public static final Item STONE_PICKAXE = tool("stone_pickaxe", BlockTags.MINEABLE_WITH_PICKAXE, 1, 4.0F, 131);
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", BlockTags.MINEABLE_WITH_PICKAXE, 2, 6.0F, 250);
    public static final Item DIAMOND_PICKAXE = tool("diamond_pickaxe", BlockTags.MINEABLE_WITH_PICKAXE, 3, 8.0F, 1561);
    public static final Item IRON_SHOVEL = tool("iron_shovel", BlockTags.MINEABLE_WITH_SHOVEL, 2, 6.0F, 250);
    public static final Item DIAMOND_SHOVEL = tool("diamond_shovel", BlockTags.MINEABLE_WITH_SHOVEL, 3, 8.0F, 1561);
    /**
     * Plain items with no use action here; Minecraft's axe strips logs, its shovel makes paths and
     * its hoe tills dirt.
     */
    public static final Item IRON_AXE = tool("iron_axe", BlockTags.MINEABLE_WITH_AXE, 2, 6.0F, 250);
    public static final Item IRON_HOE = tool("iron_hoe", BlockTags.MINEABLE_WITH_HOE, 2, 6.0F, 250);
    /**
     * No cobweb or speed rules and no attack speed modifier here, unlike Minecraft's swords.
     */
    public static final Item IRON_SWORD = sword("iron_sword", 250, 5);
    public static final Item DIAMOND_SWORD = sword("diamond_sword", 1561, 6);

    static {
        // Tags are filled in code here and hold only these entries; in Minecraft they are loaded
        // from data packs and list many more.
        ItemTags.SAPLINGS.add(OAK_SAPLING, BIRCH_SAPLING, MANGROVE_PROPAGULE);
        Tags.Items.DUSTS_REDSTONE.add(REDSTONE);
        Tags.Items.RAW_MATERIALS.add(RAW_IRON, RAW_COPPER, RAW_GOLD);
        Tags.BlockItems.ORES.item().add(COAL_ORE, IRON_ORE, COPPER_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE,
                DIAMOND_ORE, EMERALD_ORE);
        Tags.BlockItems.COBBLESTONES.item().add(COBBLESTONE, COBBLED_DEEPSLATE);
        Tags.BlockItems.STORAGE_BLOCKS_REDSTONE.item().add(REDSTONE_BLOCK);
    }

    private Items() {
    }

    private static Item item(String name) {
        return item(name, new Item.Properties());
    }

    private static Item item(String name, Item.Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item block(String name, Block block) {
        return register(name, p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ITEM, id, factory.apply(properties.setId(ResourceKey.create(Registries.ITEM, id))));
    }

    /** A tool of a tier: 0 wood, 1 stone, 2 iron, 3 diamond; blocks needing a higher tier give no drops. */
    private static Item tool(String name, TagKey<Block> mineable, int tier, float speed, int durability) {
        List<Tool.Rule> rules = new java.util.ArrayList<>();
        if (tier < 3) rules.add(Tool.Rule.deniesDrops(BlockTags.NEEDS_DIAMOND_TOOL));
        if (tier < 2) rules.add(Tool.Rule.deniesDrops(BlockTags.NEEDS_IRON_TOOL));
        if (tier < 1) rules.add(Tool.Rule.deniesDrops(BlockTags.NEEDS_STONE_TOOL));
        rules.add(Tool.Rule.minesAndDrops(mineable, speed));
        return item(name, new Item.Properties().durability(durability)
                .component(DataComponents.TOOL, new Tool(List.copyOf(rules), 1.0F, 1)));
    }

    /** A sword adds its attack damage to its holder's hits. */
    private static Item sword(String name, int durability, double attackDamage) {
        AttributeModifier damage = new AttributeModifier(Identifier.withDefaultNamespace("base_attack_damage"), attackDamage, AttributeModifier.Operation.ADD_VALUE);
        return item(name, new Item.Properties().durability(durability)
                .component(DataComponents.TOOL, new Tool(List.of(), 1.0F, 2))
                .component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, damage)))));
    }

    private static Item disc(String name, String song, float seconds) {
        SoundEvent sound = new SoundEvent(Identifier.withDefaultNamespace("music_disc." + song));
        JukeboxSong jukeboxSong = new JukeboxSong(Holder.direct(sound),
                Component.translatable("jukebox_song.minecraft." + song), seconds);
        return item(name, new Item.Properties().stacksTo(1)
                .component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(Holder.direct(jukeboxSong))));
    }

    /** One value per dye colour. */
    public static final class Dyed<T> {
        private final Map<DyeColor, T> values = new EnumMap<>(DyeColor.class);

        Dyed(Function<DyeColor, T> make) {
            for (DyeColor c : DyeColor.values()) values.put(c, make.apply(c));
        }

        public T pick(DyeColor color) {
            return values.get(color);
        }

        public T white() {
            return pick(DyeColor.WHITE);
        }
    }
}
