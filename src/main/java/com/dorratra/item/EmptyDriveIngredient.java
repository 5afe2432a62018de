/*
 * Defines a recipe ingredient that accepts a hard drive stack only when DriveItem.hasContents
 * reports false, and exposes it as a stateless singleton. SERIALIZER's JSON and network parse
 * methods both return INSTANCE, and its write sends nothing, so reading and writing need no
 * payload. m_43942_ emits just the type id of SERIALIZER.
 */
package com.dorratra.item;

import com.dorratra.Dorratra;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.AbstractIngredient;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.IIngredientSerializer;

/**
 * Custom crafting-recipe ingredient that matches an <em>empty</em> Hard Drive — i.e. a
 * hard drive stack where {@link DriveItem#hasContents(ItemStack)} is {@code false}.
 *
 * <p>It offers one representative stack for display, while {@link #test(ItemStack)} also
 * requires the drive to hold no contents. The serializer carries no data and always yields
 * the single {@link #INSTANCE}.
 */
public final class EmptyDriveIngredient extends AbstractIngredient {

    public static final EmptyDriveIngredient INSTANCE = new EmptyDriveIngredient();

    /**
     * The ingredient has no fields, so write emits no bytes and both parse overloads ignore their
     * input. Reading nothing therefore matches writing nothing.
     */
    public static final IIngredientSerializer<EmptyDriveIngredient> SERIALIZER = new IIngredientSerializer<EmptyDriveIngredient>() {
        @Override
        public EmptyDriveIngredient parse(FriendlyByteBuf buffer) {
            return INSTANCE;
        }

        @Override
        public EmptyDriveIngredient parse(JsonObject json) {
            return INSTANCE;
        }

        @Override
        public void write(FriendlyByteBuf buffer, EmptyDriveIngredient ingredient) {
        }
    };

    private EmptyDriveIngredient() {
    }

    @Override
    public ItemStack[] m_43908_() {
        // A fresh array and stack are built on each call, so a caller that mutates the result
        // cannot change what later calls return.
        return new ItemStack[]{new ItemStack((ItemLike) Dorratra.HARD_DRIVE.get())};
    }

    @Override
    public boolean m_43947_() {
        // Never empty: it always offers the hard drive.
        return false;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // The null check runs first, then any other item is rejected. Only after both does the
        // contents check run, so hasContents is only ever called on hard drive stacks.
        return stack != null && stack.m_150930_((Item) Dorratra.HARD_DRIVE.get()) && !DriveItem.hasContents(stack);
    }

    public boolean isSimple() {
        // NBT-gated matching is not simple.
        return false;
    }

    public IIngredientSerializer<? extends Ingredient> getSerializer() {
        return SERIALIZER;
    }

    public JsonElement m_43942_() {
        JsonObject json = new JsonObject();
        // The type id is the only property. Since parse(JsonObject) ignores everything else,
        // reading this JSON back yields INSTANCE.
        json.addProperty("type", CraftingHelper.getID(SERIALIZER).toString());
        return json;
    }
}
