// Stand-in for Minecraft's ItemStack: only what the Dorratra mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Saved as {id, count, components}; the components are those that differ from the item's own. */
    public static final Codec<ItemStack> CODEC = CompoundTag.CODEC.xmap(ItemStack::load, ItemStack::save);
    /**
     * Sends the saved tag as one JSON string of at most 1 << 20 characters; Minecraft writes the
     * count, item and component patch as binary fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of((buf, stack) -> buf.writeUtf(NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, stack.save()).toString(), 1 << 20),
                    buf -> load((CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, JsonParser.parseString(buf.readUtf(1 << 20)))));

    private final Item item;
    private int count;
    /**
     * Kept apart from the components here; Minecraft stores damage as a data component, which save
     * and load imitate with the minecraft:damage key.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        components = new HashMap<>(this.item == null ? Map.of() : this.item.components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) count = max;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(getItem());
    }

    /**
     * Read from the item alone; Minecraft reads the stack's max stack size component, so a
     * per-stack change to it has no effect here, and getMaxDamage works the same way.
     */
    public int getMaxStackSize() {
        return getItem().maxStackSize;
    }

    public boolean isStackable() {
        // Any damageable item is unstackable here; Minecraft rules one out only once it is
        // actually damaged.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getItem().maxDamage;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player p && p.getAbilities().instabuild) return;
        // Damage is added as given and breaking plays no effects; Minecraft first lets
        // enchantments such as Unbreaking change the amount.
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    /** A tool loses its per-block durability when it breaks a block that is not instant. */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        Tool tool = get(DataComponents.TOOL);
        if (tool != null && tool.damagePerBlock() > 0 && state.getDestroySpeed(level, pos) != 0.0F)
            hurtAndBreak(tool.damagePerBlock(), player, EquipmentSlot.MAINHAND);
    }

    public float getDestroySpeed(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool == null ? 1.0F : tool.getMiningSpeed(state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public boolean isEnchanted() {
        var enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) return remove(type);
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    @Nullable
    public ItemStackTemplate getCraftingRemainder() {
        Item rest = getItem().craftingRemainder;
        return rest == null ? null : new ItemStackTemplate(rest, 1);
    }

    public SwingAnimation getAttackAnimation() {
        return SwingAnimation.DEFAULT;
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    @Nullable
    public <T, C> T getCapability(ItemCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.damage == b.damage && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) return tag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag patch = new CompoundTag();
        if (damage > 0) patch.putInt("minecraft:damage", damage);
        components.forEach((type, value) -> {
            if (type.codec() != null && !Objects.equals(item.components.get(type), value)) patch.put(
                    BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encode(type, value));
        });
        if (!patch.isEmpty()) tag.put("components", patch);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> net.minecraft.nbt.Tag encode(DataComponentType<T> type, Object value) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    /**
     * An empty tag loads as EMPTY, so CODEC round-trips empty stacks here, whereas Minecraft's
     * CODEC rejects them and leaves them to OPTIONAL_CODEC.
     */
    private static ItemStack load(CompoundTag tag) {
        String id = tag.getStringOr("id", "");
        if (id.isEmpty()) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)), tag.getIntOr("count", 1));
        CompoundTag patch = tag.getCompoundOrEmpty("components");
        for (String key : patch.keySet()) {
            if (key.equals("minecraft:damage")) {
                stack.damage = patch.getIntOr(key, 0);
                continue;
            }
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
            if (type != null && type.codec() != null) type.codec().parse(NbtOps.INSTANCE, patch.get(key)).result()
                    .ifPresent(value -> stack.components.put(type, value));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
