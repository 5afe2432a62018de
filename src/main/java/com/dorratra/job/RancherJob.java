/*
 * Picks one animal chore at a time and carries it out. next() rescans the area at most once every
 * SCAN_EVERY ticks and stores the chosen chore as pending, isTarget() matches only that chore's
 * position, and perform() consumes it and rechecks everything before acting. Chores are ranked:
 * shearing first, then milking or stew, then feeding a breeding pair. Two maps hold per-animal
 * expiry times in game ticks, milked for cows already milked and failed for animals found out of
 * reach, and scan() prunes both before use. perform() relies on the next() call that set pending,
 * since it reads and clears that field.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.WorkArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The rancher: shears grown sheep, milks cows into a bucket, scoops mushroom stew, and breeds a pair
 * that will both eat something in its backpack. It ranges every animal inside its area, but stops
 * breeding once the area holds {@link #HERD_LIMIT} animals.
 */
public class RancherJob extends Job {
    private static final int SCAN_EVERY = 20;
    /**
     * Squared distance, compared against distanceToSqr, so the real reach is 4.5 blocks.
     */
    private static final double REACH = 4.5 * 4.5;
    /**
     * Ticks a cow or mooshroom is left alone after being milked; FAIL_COOLDOWN does the same for
     * an animal found out of reach.
     */
    private static final int MILK_COOLDOWN = 1200;
    private static final int FAIL_COOLDOWN = 200;
    /**
     * Counts only Animal entities in the area; at 12 or more, scan() offers no breeding.
     */
    private static final int HERD_LIMIT = 12;

    private enum Kind {SHEAR, MILK, BOWL, FEED}

    /**
     * entityId finds the animal again in perform(); pos is what next() hands out and isTarget()
     * matches; food is set only for FEED.
     */
    private record Task(int entityId, BlockPos pos, Kind kind, @Nullable Item food) {}

    private static final List<Item> FEED = List.of(Items.WHEAT, Items.CARROT, Items.POTATO,
            Items.BEETROOT, Items.WHEAT_SEEDS, Items.MELON_SEEDS, Items.PUMPKIN_SEEDS,
            Items.BEETROOT_SEEDS, Items.TORCHFLOWER_SEEDS, Items.PITCHER_POD, Items.DANDELION);

    /**
     * A hash set of the feed list, so keep() tests membership without walking the list.
     */
    private static final Set<Item> KEEP = new HashSet<>(FEED);

    private final Map<UUID, Long> milked = new HashMap<>();
    private final Map<UUID, Long> failed = new HashMap<>();
    @Nullable
    private Task pending;
    /**
     * Starting one interval in the past makes the first next() call scan at once, for any game
     * time of zero or more.
     */
    private long scannedAt = -SCAN_EVERY;

    public RancherJob(DorratraEntity dorratra, WorkArea area) {
        super(dorratra, area);
    }

    @Override
    public boolean instant() {
        return true;
    }

    @Override
    public boolean plugsFluids() {
        return false;
    }

    @Override
    public int keep(ItemStack stack) {
        Item item = stack.getItem();
        return item instanceof ShearsItem || item == Items.BUCKET || item == Items.BOWL
                || KEEP.contains(item) ? 64 : 0;
    }

    @Override
    public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
        return pending != null && pending.pos().equals(pos);
    }

    @Nullable
    @Override
    public BlockPos next(JobRunner runner) {
        long now = dorratra.level().getGameTime();
        // With nothing pending and the interval not yet over, this returns null without scanning,
        // e.g. with scannedAt 100 and now 110.
        if (pending == null && now - scannedAt < SCAN_EVERY) return null;
        // Once the interval is over, a fresh scan replaces any pending chore, so a stale target
        // lasts at most SCAN_EVERY ticks; with scannedAt 100, a call at now 120 rescans.
        if (now - scannedAt >= SCAN_EVERY) {
            scannedAt = now;
            pending = scan(now);
        }
        // NOTHING is returned only right after a scan that found no chore; between scans with
        // nothing pending, the check above returned null instead.
        return pending == null ? JobRunner.NOTHING : pending.pos();
    }

    @Nullable
    private Task scan(long now) {
        if (!(dorratra.level() instanceof ServerLevel level)) return null;
        // Expired entries are dropped here, including one whose time equals now, so the maps hold
        // only live cooldowns.
        milked.entrySet().removeIf(e -> e.getValue() <= now);
        failed.entrySet().removeIf(e -> e.getValue() <= now);

        List<LivingEntity> animals = new ArrayList<>(level.getEntitiesOfClass(
                LivingEntity.class, area.box(), LivingEntity::isAlive));

        // shearing first, then milking, then breeding
        for (LivingEntity animal : animals) {
            // readyShears() comes last because it may move shears from storage into the main hand,
            // which then happens only when a sheep actually qualifies.
            if (animal instanceof Sheep sheep && !sheep.isBaby() && sheep.readyForShearing()
                    && !blocked(sheep, now) && readyShears()) {
                return new Task(sheep.getId(), sheep.blockPosition(), Kind.SHEAR, null);
            }
        }
        for (LivingEntity animal : animals) {
            if (animal.isBaby() || blocked(animal, now) || milked.containsKey(animal.getUUID())) continue;
            // The mooshroom check comes first, so a mooshroom with bowls on hand yields a BOWL
            // chore before any bucket test.
            if (animal instanceof MushroomCow cow && dorratra.count(Items.BOWL) > 0)
                return new Task(cow.getId(), cow.blockPosition(), Kind.BOWL, null);
            if (animal instanceof Cow cow && dorratra.count(Items.BUCKET) > 0)
                return new Task(cow.getId(), cow.blockPosition(), Kind.MILK, null);
        }
        // no breeding once the area holds enough animals
        long herd = animals.stream().filter(a -> a instanceof Animal).count();
        if (herd >= HERD_LIMIT) return null;
        for (int i = 0; i < animals.size(); i++) {
            if (!(animals.get(i) instanceof Animal a)) continue;
            if (!readyToBreed(a) || blocked(a, now)) continue;
            for (int j = 0; j < animals.size(); j++) {
                // Every other animal is tried as a partner, one already in love included, and
                // partners must be of exactly the same class, not merely both animals.
                if (j == i || !(animals.get(j) instanceof Animal b) || b.getClass() != a.getClass()
                        || !(readyToBreed(b) || b.isInLove()) || blocked(b, now)) continue;
                Item food = foodFor(a, b);
                // Only the first animal of the pair becomes the target; the partner is not fed by
                // this chore.
                if (food != null) return new Task(a.getId(), a.blockPosition(), Kind.FEED, food);
            }
        }
        return null;
    }

    private static boolean readyToBreed(Animal animal) {
        // Requires an adult whose age is exactly zero, which the game uses for an adult with no
        // breeding cooldown, that can still fall in love and is not already in love.
        return !animal.isBaby() && animal.getAge() == 0 && animal.canFallInLove() && !animal.isInLove();
    }

    private boolean blocked(LivingEntity animal, long now) {
        Long until = failed.get(animal.getUUID());
        return until != null && until > now;
    }

    /** A food both parents will eat, if Dorratra is carrying at least two of it. */
    @Nullable
    private Item foodFor(Animal a, Animal b) {
        for (Item food : FEED) {
            // Two of the food are needed even though perform() spends one, or one when the partner
            // is already in love; the list order decides which food is picked when several fit.
            if (dorratra.count(food) < (b.isInLove() ? 1 : 2)) continue;
            // isFood takes a stack, so a single-item stack of the food is built for the test.
            ItemStack one = new ItemStack(food);
            if (a.isFood(one) && b.isFood(one)) return food;
        }
        return null;
    }

    private boolean readyShears() {
        // Shears already usable in hand need no swap.
        if (usableShears(dorratra.getTool())) return true;
        ItemStack fromStorage = dorratra.takeOne(RancherJob::usableShears);
        if (fromStorage.isEmpty()) return false;
        // The old tool is copied before setItemSlot replaces the main hand, then returned to the
        // inventory; whatever does not fit is dropped at Dorratra, and only on a server level.
        ItemStack old = dorratra.getTool().copy();
        dorratra.setItemSlot(EquipmentSlot.MAINHAND, fromStorage);
        if (!old.isEmpty()) {
            ItemStack rest = dorratra.insert(old);
            if (!rest.isEmpty() && dorratra.level() instanceof ServerLevel server)
                dorratra.spawnAtLocation(server, rest);
        }
        return true;
    }

    /** A pair of shears Dorratra can still use — one hit from breaking does not count. */
    private static boolean usableShears(ItemStack stack) {
        if (!(stack.getItem() instanceof ShearsItem)) return false;
        // Unbreakable shears always count; damageable ones need more than one use left. With max
        // damage 10, damage 8 leaves 2 and passes, while damage 9 leaves 1 and fails, so the
        // single point spent per shear in perform() never uses the last one.
        return !stack.isDamageableItem() || stack.getMaxDamage() - stack.getDamageValue() > 1;
    }

    @Override
    public boolean perform(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool) {
        Task task = pending;
        // pending is cleared before any check, so every outcome consumes the chore, and a failed
        // one is not retried until a later scan picks it again.
        pending = null;
        if (task == null) return false;
        Entity found = level.getEntity(task.entityId());
        // The entity is looked up by its numeric id and may have died or changed level since the
        // scan.
        if (!(found instanceof LivingEntity animal) || !animal.isAlive() || animal.level() != level) {
            return false;
        }
        if (animal.distanceToSqr(dorratra) > REACH) {
            // out of reach: skip this animal for a while
            failed.put(animal.getUUID(), level.getGameTime() + FAIL_COOLDOWN);
            return false;
        }
        long now = level.getGameTime();
        // Each case rechecks its preconditions because the animal or the inventory can change
        // between scan and perform; a failed check returns false before anything is spent.
        switch (task.kind()) {
            case SHEAR -> {
                if (!(animal instanceof Sheep sheep) || !sheep.readyForShearing()) return false;
                ItemStack shears = dorratra.getTool();
                // The tool is checked again here, since the scan only made sure usable shears were
                // in hand at that moment.
                if (!usableShears(shears)) return false;
                sheep.shear(level, SoundSource.NEUTRAL, shears);
                if (shears.isDamageableItem()) shears.hurtAndBreak(1, dorratra, EquipmentSlot.MAINHAND);
                dorratra.spendEnergy(15.0);
                dorratra.showMood(Face.HAPPY, 25);
            }
            case MILK -> {
                if (!(animal instanceof Cow cow) || cow.isBaby()) return false;
                // The empty bucket is taken first; with none left, the chore ends with nothing
                // made.
                if (dorratra.takeOne(s -> s.is(Items.BUCKET)).isEmpty()) return false;
                give(new ItemStack(Items.MILK_BUCKET), level);
                level.playSound(null, cow.blockPosition(), SoundEvents.COW_MILK,
                        SoundSource.NEUTRAL, 0.8f, 1.0f);
                // Milking sets a cooldown from now, so scan() skips this cow until it expires.
                milked.put(cow.getUUID(), now + MILK_COOLDOWN);
                dorratra.showMood(Face.HAPPY, 20);
            }
            case BOWL -> {
                if (!(animal instanceof MushroomCow cow) || cow.isBaby()) return false;
                if (dorratra.takeOne(s -> s.is(Items.BOWL)).isEmpty()) return false;
                give(new ItemStack(Items.MUSHROOM_STEW), level);
                level.playSound(null, cow.blockPosition(), SoundEvents.MOOSHROOM_MILK,
                        SoundSource.NEUTRAL, 0.8f, 1.0f);
                milked.put(cow.getUUID(), now + MILK_COOLDOWN);
                dorratra.showMood(Face.HAPPY, 20);
            }
            case FEED -> {
                Item food = task.food();
                if (food == null || !(animal instanceof Animal a) || !readyToBreed(a)) return false;
                if (dorratra.takeOne(s -> s.is(food)).isEmpty()) return false;
                // Only this animal is put in love, for 600 ticks, after one piece of the food has
                // been taken from storage.
                a.setInLoveTime(600);
                level.playSound(null, a.blockPosition(), SoundEvents.GENERIC_EAT.value(),
                        SoundSource.NEUTRAL, 0.8f, 1.0f);
                dorratra.showMood(Face.HAPPY, 30);
            }
        }
        return true;
    }

    private void give(ItemStack stack, ServerLevel level) {
        // Whatever the inventory cannot take is dropped at Dorratra rather than lost.
        ItemStack rest = dorratra.insert(stack);
        if (!rest.isEmpty()) dorratra.spawnAtLocation(level, rest);
    }

    public static Component name() {
        return Component.translatable("dorratra.job.rancher");
    }
}
