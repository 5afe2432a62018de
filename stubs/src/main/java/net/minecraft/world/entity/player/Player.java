// Stand-in for Minecraft's Player: only what the Dorratra mod calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    protected PermissionSet permissions = LevelBasedPermissionSet.ALL;

    protected Player(Level level, GameProfile profile) {
        super(EntityTypes.PLAYER, level);
        this.profile = profile;
        setUUID(profile.id());
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    public PermissionSet permissions() { return permissions; }
    public void onUpdateAbilities() {}
    @Override public Component getName() { return Component.literal(profile.name()); }

    /** The main hand is the selected hotbar slot. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(Inventory.SELECTED, stack);
        else super.setItemSlot(slot, stack);
    }

    /**
     * Minecraft sends the message to the player's client; this stub prints it to standard output,
     * and overlay messages go the same way.
     */
    public void sendSystemMessage(Component message) { System.out.println("[" + profile.name() + "] " + message.getString()); }
    public void sendOverlayMessage(Component message) { sendSystemMessage(message); }

    /** Opening menus is the server player's part; elsewhere nothing opens. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { return OptionalInt.empty(); }

    /** Throws the stack from the eyes, straight ahead or in a random direction. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (throwRandomly) {
            double a = random.nextDouble() * Math.PI * 2, f = random.nextDouble() * 0.5;
            item.setDeltaMovement(-Math.sin(a) * f, 0.2, Math.cos(a) * f);
        } else {
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        }
        level().addFreshEntity(item);
        return item;
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Hits the target with the player's attack damage. */
    public void attack(Entity target) {
        // Minecraft's attack also scales damage by the attack cooldown and adds critical hits,
        // knockback and sweeping; here the damage is dealt once with none of that.
        if (level() instanceof ServerLevel s)
            target.hurtServer(s, damageSources().playerAttack(this), (float) withHeldItem(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE));
    }

    /**
     * Unlike Minecraft, where a flying player still moves, a flying player here skips travel and
     * stays in place.
     */
    @Override
    protected void travel(Vec3 input) {
        if (!abilities.flying) super.travel(input);
    }

    /** Picks up items lying within reach once their pickup delay is over. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide() && isAlive())
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1, 0.5, 1)))
                item.playerTouch(this);
    }
}
