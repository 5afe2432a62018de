// Stand-in for Minecraft's EntityTypes: only what the Dorratra mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Sheep> SHEEP = make("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Cow> COW = make("cow", Cow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Pig> PIG = make("pig", Pig::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Chicken> CHICKEN = make("chicken", Chicken::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Zombie> ZOMBIE = make("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * Husks are plain Zombie here; Minecraft builds them as its own Husk class.
     */
    public static final EntityType<Zombie> HUSK = make("husk", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Creeper> CREEPER = make("creeper", Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Marker> MARKER = make("marker", Marker::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<ItemEntity> ITEM = make("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<ItemFrame> ITEM_FRAME = make("item_frame", ItemFrame::new, MobCategory.MISC, 0.5F, 0.5F);
    /** Players join through the server, never through the type's factory. */
    public static final EntityType<Player> PLAYER = EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).build(key("player"));

    private EntityTypes() {}

    /**
     * make sets no eye height, so each type's eyes sit at 0.85 of its height; Minecraft sets some
     * itself, such as zombie eyes at 1.74.
     */
    private static <T extends Entity> EntityType<T> make(String name, EntityType.EntityFactory<T> factory, MobCategory category, float w, float h) {
        return EntityType.Builder.of(factory, category).sized(w, h).build(key(name));
    }

    private static ResourceKey<EntityType<?>> key(String name) { return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", name)); }
}
