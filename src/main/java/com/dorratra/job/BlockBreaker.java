/*
 * Performs single-block actions for a Dorratra through a fake player standing in its place: breaking,
 * right-clicking, placing, and measuring break speed. Each action builds the player with player,
 * works, then empties it in a finally block, since the same fake player can come back for the same
 * profile. Breaking sets the static capturing field around the destroy call so onDrops, fired
 * during it, routes drops into Dorratra's inventory. collectLoose then sweeps up fresh item entities
 * nearby, and both paths pass items through processed.
 */
package com.dorratra.job;

import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.item.ChipType;
import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * One-block operations for a Dorratra: breaking, using and placing blocks.
 * All of them go through a {@link FakePlayer}, so the usual player hooks and
 * events apply to what Dorratra does.
 */
@EventBusSubscriber(modid = "dorratra")
public final class BlockBreaker {
    /**
     * The Dorratra whose block break is in progress; its drops go straight into its inventory.
     */
    @Nullable
    private static DorratraEntity capturing;

    private BlockBreaker() {
    }

    /**
     * A fake player acting for {@code dorratra}, standing where it stands and holding {@code inHand}.
     * It uses the owner's UUID, or Dorratra's own when it has no owner.
     */
    public static FakePlayer player(DorratraEntity dorratra, ItemStack inHand) {
        // The cast assumes a server-side Dorratra; on a client level it throws ClassCastException.
        var level = (ServerLevel) dorratra.level();
        var owner = dorratra.getOwnerUUID() != null ? dorratra.getOwnerUUID() : dorratra.getUUID();
        var player = FakePlayerFactory.get(level, new GameProfile(owner, "[Dorratra]"));
        // Put the fake player where Dorratra stands, facing the same way.
        player.setPos(dorratra.getX(), dorratra.getY(), dorratra.getZ());
        player.setYRot(dorratra.getYRot());
        player.setXRot(dorratra.getXRot());
        player.setOnGround(true);
        // Wipe leftovers from an earlier use so the player holds only inHand.
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, inHand);
        return player;
    }

    private static void clear(FakePlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.getInventory().clearContent();
    }

    /**
     * True if the tool stores energy and has none left.
     */
    public static boolean outOfEnergy(ItemStack tool) {
        var energy = Inv.energy(tool);
        return energy != null && energy.getAmountAsLong() == 0;
    }

    /**
     * The share of the block broken per tick with {@code tool} in {@code dorratra}'s hand.
     */
    public static float progressPerTick(DorratraEntity dorratra, BlockPos pos, BlockState state, ItemStack tool) {
        var player = player(dorratra, tool);
        try {
            // Speed comes from the player's held tool, so the tool must be in hand first; a result
            // of 0.25 means four ticks to break the block.
            return state.getDestroyProgress(player, dorratra.level(), pos);
        } finally {
            clear(player);
        }
    }

    /**
     * Destroys the block on the server. Its drops go into Dorratra's inventory, and
     * fresh items lying around the block are collected afterwards.
     */
    public static boolean breakBlock(DorratraEntity dorratra, BlockPos pos, ItemStack tool) {
        // Identity, not equality: only when the caller passed the very stack Dorratra holds is its
        // hand rewritten after the break, so a copy or outside tool never lands in Dorratra's hand.
        var ownTool = !tool.isEmpty() && tool == dorratra.getTool();
        var player = player(dorratra, tool);
        // Must be set before destroyBlock, because onDrops fires inside that call and reads it;
        // the finally block resets it so other fake-player breaks are not captured.
        capturing = dorratra;
        var broke = false;
        try {
            broke = player.gameMode.destroyBlock(pos);
        } finally {
            capturing = null;
            // Hand the used tool back to Dorratra's main hand.
            if (ownTool) dorratra.setItemSlot(EquipmentSlot.MAINHAND, player.getMainHandItem());
            clear(player);
        }
        // A box two blocks out on each side, 5 by 5 by 5, catches items that still reached the
        // world, such as drops that did not fit in onDrops.
        if (broke) collectLoose(dorratra, new AABB(pos).inflate(2));
        return broke;
    }

    /**
     * Right-clicks the block with an empty hand, then collects fresh items around it.
     */
    public static boolean useBlock(DorratraEntity dorratra, BlockPos pos) {
        var player = player(dorratra, ItemStack.EMPTY);
        try {
            var state = dorratra.level().getBlockState(pos);
            // The hit is the centre of the top face; items the block gives out are gathered from a
            // 4 by 4 by 4 box right after.
            var result = state.useWithoutItem(dorratra.level(), player,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            collectLoose(dorratra, new AABB(pos).inflate(1.5));
            return result.consumesAction();
        } finally {
            clear(player);
        }
    }

    /**
     * Uses {@code one} on the top face of {@code pos}. Whatever is left in the
     * fake player's hand goes back into Dorratra's inventory, or is dropped if it
     * does not fit.
     */
    public static boolean place(DorratraEntity dorratra, BlockPos pos, ItemStack one) {
        if (one.isEmpty()) return false;
        var player = player(dorratra, one);
        try {
            // Placement goes through the player's hand, so the stack left there afterwards, not
            // one, is what gets returned.
            var result = one.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
            var left = player.getMainHandItem();
            if (!left.isEmpty()) {
                var rest = dorratra.insert(left);
                if (!rest.isEmpty() && dorratra.level() instanceof ServerLevel server)
                    dorratra.spawnAtLocation(server, rest);
            }
            return result.consumesAction();
        } finally {
            clear(player);
        }
    }

    /**
     * Picks up item entities in the box that are at most 10 ticks old.
     * What does not fit stays on the ground.
     */
    public static void collectLoose(DorratraEntity dorratra, AABB box) {
        for (var item : dorratra.level().getEntitiesOfClass(ItemEntity.class, box)) {
            // Only items at most 10 ticks old are taken, so things already lying here stay; an
            // item aged 11 is skipped.
            if (!item.isAlive() || item.getAge() > 10) continue;
            var rest = dorratra.insert(processed(dorratra, item.getItem()));
            if (rest.isEmpty()) item.discard();
            else item.setItem(rest);
        }
    }

    /**
     * With a {@link ChipType#SMELTING SMELTING} chip, raw materials and ores are
     * smelted on pickup, at 100 energy per item. Anything else comes back unchanged.
     */
    public static ItemStack processed(DorratraEntity dorratra, ItemStack stack) {
        // Without a smelting chip nothing is processed.
        if (dorratra.chipCount(ChipType.SMELTING) == 0) return stack;
        // Only raw materials or ores are considered; other smeltable items come back untouched.
        if (!stack.is(Tags.Items.RAW_MATERIALS) && !stack.is(Tags.BlockItems.ORES.item())) return stack;

        var level = (ServerLevel) dorratra.level();
        var input = new SingleRecipeInput(stack);
        // If no smelting recipe matches, orElse returns the input unchanged and no energy is
        // spent.
        return level.recipeAccess().getRecipeFor(RecipeType.SMELTING, input, level)
                .map(holder -> {
                    var result = holder.value().assemble(input);
                    if (result.isEmpty()) return stack;
                    // Output scales with input count, capped at one stack: 3 inputs for a 1-item
                    // recipe give 3.
                    result.setCount(Math.min(result.getMaxStackSize(), result.getCount() * stack.getCount()));
                    // Energy is charged per input item, 100 each: 3 items cost 300.
                    dorratra.spendEnergy(100.0 * stack.getCount());
                    return result;
                })
                .orElse(stack);
    }

    @SubscribeEvent
    static void onDrops(BlockDropsEvent event) {
        var dorratra = capturing;
        // Acts only while breakBlock has set capturing and the breaker is a fake player, so real
        // players' breaks keep their normal drops.
        if (dorratra == null || !(event.getBreaker() instanceof FakePlayer)) return;

        // Move the drops into Dorratra's inventory, smelting them on the way if possible.
        var drops = event.getDrops().iterator();
        while (drops.hasNext()) {
            var drop = drops.next();
            var rest = dorratra.insert(processed(dorratra, drop.getItem()));
            // Removing a drop from the event list keeps it from spawning; a partly inserted drop
            // stays in the list with its smaller count.
            if (rest.isEmpty()) drops.remove();
            else drop.setItem(rest);
        }
    }
}
