/*
 * Bridges CompoundTags to the ValueOutput/ValueInput save API and to ItemStack.CODEC. The FLAT map
 * codec spreads a compound's entries into the surrounding record on write and collects every entry
 * back on read, converting each value between NBT and the active DynamicOps. The stack helpers run
 * ItemStack.CODEC over RegistryOps built from a registry lookup, so registry-bound stack data can
 * be resolved.
 */
package com.dorratra.data;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Helpers for moving a {@link CompoundTag} through {@link ValueOutput} and
 *  {@link ValueInput}, and for encoding and decoding {@link ItemStack}s as NBT. */
public final class Nbt {

	private Nbt () {}

	/** Writes a compound's entries directly into the surrounding map, and reads every entry
	 *  of that map back into a compound. */
	private static final MapCodec<CompoundTag> FLAT = new MapCodec<>() {
		@Override
		public <T> Stream<T> keys (DynamicOps<T> ops) {
			// Advertises no fixed keys, since the set of entries depends on the tag being written.
			return Stream.empty();
		}

		@Override
		public <T> DataResult<CompoundTag> decode (DynamicOps<T> ops, MapLike<T> input) {
			CompoundTag tag = new CompoundTag();
			// Every entry of the surrounding map is taken, not just ones this codec wrote; keys
			// that are not strings are skipped, and decoding never fails.
			input.entries().forEach(entry -> ops.getStringValue(entry.getFirst()).result()
				.ifPresent(key -> tag.put(key, ops.convertTo(NbtOps.INSTANCE, entry.getSecond()))));
			return DataResult.success(tag);
		}

		@Override
		public <T> RecordBuilder<T> encode (CompoundTag tag, DynamicOps<T> ops, RecordBuilder<T> prefix) {
			// Each value is converted from NBT into whatever format the output uses, so the
			// entries sit beside other stored fields with no wrapping key.
			for (String key : tag.keySet())
				prefix.add(key, NbtOps.INSTANCE.convertTo(ops, tag.get(key)));
			return prefix;
		}
	};

	/** Writes the entries of {@code tag} into {@code out}. */
	public static void write (ValueOutput out, CompoundTag tag) {
		out.store(FLAT, tag);
	}

	/** Reads a tag written by {@link #write}; a fresh, empty one if there is none. */
	public static CompoundTag read (ValueInput in) {
		// FLAT decoding itself always succeeds; the empty fallback covers an input that yields no
		// result at all.
		return in.read(FLAT).orElseGet(CompoundTag::new);
	}

	/** Encodes {@code stack} into {@code into}, throwing if it cannot be encoded. */
	public static CompoundTag saveStack (HolderLookup.Provider registries, ItemStack stack, CompoundTag into) {
		// The stack is merged into into, which is also returned, so existing entries in that tag
		// are kept unless the codec writes the same keys.
		return (CompoundTag) ItemStack.CODEC.encode(stack, RegistryOps.create(NbtOps.INSTANCE, registries), into).getOrThrow();
	}

	/** A fresh tag holding just this stack. */
	public static CompoundTag saveStack (HolderLookup.Provider registries, ItemStack stack) {
		return saveStack(registries, stack, new CompoundTag());
	}

	/** Reads one back; an empty tag, or one that won't decode, is no stack at all. */
	public static ItemStack parseStack (HolderLookup.Provider registries, CompoundTag tag) {
		// An empty tag short-circuits to EMPTY before decoding is attempted.
		if (tag.isEmpty()) return ItemStack.EMPTY;
		return ItemStack.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, registries), tag)
			.result().orElse(ItemStack.EMPTY);
	}
}
