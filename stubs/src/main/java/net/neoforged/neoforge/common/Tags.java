// Stand-in for NeoForge's common (c:) tags: only what the Dorratra mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The c: tag keys; their members are declared beside the host's Blocks, Items and EntityTypes. */
public final class Tags {
    private static Identifier c(String path) { return Identifier.fromNamespaceAndPath("c", path); }

    public static final class Items {
        public static final TagKey<Item> DUSTS_REDSTONE = TagKey.create(Registries.ITEM, c("dusts/redstone"));
        public static final TagKey<Item> RAW_MATERIALS = TagKey.create(Registries.ITEM, c("raw_materials"));
    }

    /** A block tag and the item tag of the same name. */
    public record BlockItems(TagKey<Block> block, TagKey<Item> item) {
        public static final BlockItems STONES = of("stones");
        public static final BlockItems ORES = of("ores");
        public static final BlockItems GLASS_BLOCKS = of("glass_blocks");
        public static final BlockItems COBBLESTONES = of("cobblestones");
        public static final BlockItems SANDS = of("sands");
        public static final BlockItems GRAVELS = of("gravels");
        public static final BlockItems STORAGE_BLOCKS_REDSTONE = of("storage_blocks/redstone");

        private static BlockItems of(String path) {
            return new BlockItems(TagKey.create(Registries.BLOCK, c(path)), TagKey.create(Registries.ITEM, c(path)));
        }
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> CAPTURING_NOT_SUPPORTED =
                TagKey.create(Registries.ENTITY_TYPE, c("capturing_not_supported"));
    }
}
