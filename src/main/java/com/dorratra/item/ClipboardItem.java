/*
 * Lets a player record a work area, a chest and a home on the clipboard stack, then hand them to a
 * Dorratra. useOn and use change the selection on the server. Each change reads the stored selection
 * with read, builds a new Selection record and saves it with write. applyTo and the tooltip only
 * read it. The stack's custom data is the only state. Each stored set of positions is tied to the
 * dimension string it was made in, so a click in another dimension, or an apply to a Dorratra
 * somewhere else, ignores the old positions.
 */
package com.dorratra.item;

import com.dorratra.Dorratra;
import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Dorratra Clipboard. On a block: the first use marks corner A of a work
 * area, the next marks corner B; once both are marked a use starts a fresh
 * area. Shift-clicking a block instead tags it — a station becomes the
 * Dorratra's home, a container becomes its chest. Shift-using it in the air
 * clears the selection. The selection (and the dimension it was made in, so
 * it never mixes worlds) lives in the stack's custom data.
 */
public class ClipboardItem extends Item {

    public ClipboardItem(Properties properties) {
        super(properties);
    }

    /**
     * Immutable snapshot of the stored selection. Any position may be null when it is unmarked,
     * and every edit replaces the whole record rather than one field.
     */
    public record Selection(@Nullable BlockPos a, @Nullable BlockPos b,
                            @Nullable BlockPos chest, @Nullable BlockPos home, String dimension) {

        /** The finished work area, once both corners are marked. */
        public @Nullable WorkArea area() {
            return a != null && b != null ? WorkArea.of(a, b) : null;
        }
    }

    /**
     * Missing custom data is read as an empty tag, so a fresh clipboard yields a selection with
     * all four positions null.
     */
    public static Selection read(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        return new Selection(pos(tag, "A"), pos(tag, "B"), pos(tag, "Chest"), pos(tag, "Home"),
                tag.getStringOr("Dim", ""));
    }

    /**
     * Positions are stored as packed longs from BlockPos.asLong. The contains check makes an
     * absent key come back as null rather than as a decoded default.
     */
    private static @Nullable BlockPos pos(CompoundTag tag, String key) {
        return tag.contains(key) ? BlockPos.of(tag.getLongOr(key, 0L)) : null;
    }

    /**
     * Builds a new tag on every call, so a null field drops its key instead of leaving an older
     * value behind.
     */
    private static void write(ItemStack stack, Selection s) {
        CompoundTag tag = new CompoundTag();
        if (s.a() != null) {
            tag.putLong("A", s.a().asLong());
        }
        if (s.b() != null) {
            tag.putLong("B", s.b().asLong());
        }
        if (s.chest() != null) {
            tag.putLong("Chest", s.chest().asLong());
        }
        if (s.home() != null) {
            tag.putLong("Home", s.home().asLong());
        }
        // Dim is always written. With only A set, the tag holds A and Dim (size 2) and is kept;
        // with no positions it holds just Dim (size 1) and is removed.
        tag.putString("Dim", s.dimension());
        // Only the dimension is set: nothing worth storing, so drop the data.
        if (tag.size() == 1) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Without a player there is nobody to message, so the click is passed on.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // The client reports success without touching the stack. All edits and messages happen on
        // the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        String dim = level.dimension().identifier().toString();

        Selection s = read(stack);
        if (!dim.equals(s.dimension())) {
            // Different dimension than the stored selection: start over here.
            s = new Selection(null, null, null, null, dim);
        }

        // A shift-click tags a block instead of marking a corner, and keeps both corners. The
        // station test comes first, so a station that also exposes an inventory is taken as the
        // home.
        if (player.isShiftKeyDown()) {
            if (level.getBlockState(pos).is(Dorratra.STATION.get())) {
                write(stack, new Selection(s.a(), s.b(), s.chest(), pos, dim));
                say(player, Component.translatable("dorratra.clipboard.home", pos.getX(), pos.getY(), pos.getZ()));
            } else if (Inv.at(level, pos, context.getClickedFace()) != null) {
                write(stack, new Selection(s.a(), s.b(), pos, s.home(), dim));
                say(player, Component.translatable("dorratra.clipboard.chest", pos.getX(), pos.getY(), pos.getZ()));
            } else {
                say(player, Component.translatable("dorratra.clipboard.not_container"));
            }
            // Shift-clicks consume the use even when the block was rejected, and they play no
            // sound.
            return InteractionResult.CONSUME;
        }

        // Clicks cycle A, then B, then a new A. Only a click made while A is set and B is not
        // finishes the area, so the third click drops B and starts again.
        if (s.a() != null && s.b() == null) {
            Selection done = new Selection(s.a(), pos, s.chest(), s.home(), dim);
            write(stack, done);
            // done has both corners, so area() is non-null here.
            say(player, Component.translatable("dorratra.clipboard.corner_b", done.area().describe()));
        } else {
            // No first corner yet, or the area is finished: start a fresh one.
            write(stack, new Selection(pos, null, s.chest(), s.home(), dim));
            say(player, Component.translatable("dorratra.clipboard.corner_a", pos.getX(), pos.getY(), pos.getZ()));
        }
        // With a null player, the page-turn sound plays for everyone nearby, the clicking player
        // included.
        level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.6f, 1.2f);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Clearing removes the whole component, so the chest and home are lost along with the
        // corners. The client only returns success.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide()) {
                stack.remove(DataComponents.CUSTOM_DATA);
                say(player, Component.translatable("dorratra.clipboard.cleared"));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Copies the clipboard selection onto a Dorratra. */
    public static void applyTo(ItemStack stack, DorratraEntity dorratra, Player player) {
        Selection s = read(stack);
        String dim = dorratra.level().dimension().identifier().toString();
        // A selection from another dimension, or one with no finished area, chest or home, counts
        // as empty. A single marked corner alone is therefore treated as nothing.
        if (!dim.equals(s.dimension()) || (s.area() == null && s.chest() == null && s.home() == null)) {
            say(player, Component.translatable("dorratra.clipboard.empty"));
            return;
        }
        WorkArea area = s.area();
        // This size check runs before any setter, so an oversized area also blocks the chest and
        // home. For example, a largest side of 40 against a maxAreaSide of 32 leaves the Dorratra
        // unchanged.
        if (area != null && area.largestSide() > dorratra.maxAreaSide()) {
            say(player, Component.translatable("dorratra.clipboard.too_big",
                    area.describe(), dorratra.maxAreaSide()));
            return;
        }
        // Each part is applied only when it is marked, so a clipboard holding just a chest keeps
        // the Dorratra's current area and home.
        if (area != null) {
            dorratra.setArea(area);
        }
        if (s.chest() != null) {
            dorratra.setChest(s.chest());
        }
        if (s.home() != null) {
            dorratra.setHome(s.home());
        }
        // A Dorratra whose job works starts working once it has an area or a home.
        if ((area != null || s.home() != null) && dorratra.getJob().works()) {
            dorratra.setMode(Mode.WORK);
        }
        dorratra.showMood(Face.HAPPY, 40);
        dorratra.playSound(SoundEvents.NOTE_BLOCK_BIT.value(), 0.8f, 1.8f);
        say(player, Component.translatable("dorratra.clipboard.applied",
                dorratra.getDisplayName(), Component.translatable(dorratra.getJob().key())));
    }

    private static void say(Player player, Component message) {
        player.sendOverlayMessage(message);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The tooltip reads the selection without checking the dimension. A finished area shows
        // its description, a lone first corner shows the half-done line, and the chest and home
        // each add a coordinate line.
        Selection s = read(stack);
        WorkArea area = s.area();
        if (area != null) {
            tooltip.accept(Component.translatable("dorratra.clipboard.tip_area", area.describe())
                    .withStyle(ChatFormatting.GOLD));
        } else if (s.a() != null) {
            tooltip.accept(Component.translatable("dorratra.clipboard.tip_half").withStyle(ChatFormatting.GOLD));
        }
        if (s.chest() != null) {
            tooltip.accept(Component.translatable("dorratra.clipboard.tip_chest",
                    s.chest().getX(), s.chest().getY(), s.chest().getZ()).withStyle(ChatFormatting.GRAY));
        }
        if (s.home() != null) {
            tooltip.accept(Component.translatable("dorratra.clipboard.tip_home",
                    s.home().getX(), s.home().getY(), s.home().getZ()).withStyle(ChatFormatting.GRAY));
        }
        // The three usage lines are always added, even for an empty clipboard.
        tooltip.accept(Component.translatable("item.dorratra.dorratra_clipboard.how1").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.accept(Component.translatable("item.dorratra.dorratra_clipboard.how2").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.accept(Component.translatable("item.dorratra.dorratra_clipboard.how3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
