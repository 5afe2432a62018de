/*
 * Keeps two server-wide maps in one saved-data object: each owner's set of Dorratra UUIDs, and the
 * last recorded Sighting of each Dorratra. Callers fetch the single instance through get, then change
 * it with add, remove, sight and forget, each of which marks the data dirty only when a map really
 * changed. livingAt and livingAtTracked answer which Bubies belong to a station by scanning every
 * sighting. The Minecraft saved-data system round-trips the whole object through CODEC, which maps
 * a CompoundTag to and from load and save.
 */
package com.dorratra.data;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Server-wide saved data: which Bubies each owner has, and the last known sighting of
 *  each Dorratra. */
public class DorratraRegistry extends SavedData {

	/**
	 * Decoding goes through load and encoding through save, which always writes into a fresh empty
	 * tag.
	 */
	private static final Codec<DorratraRegistry> CODEC = CompoundTag.CODEC.xmap(DorratraRegistry::load, r -> r.save(new CompoundTag()));
	/**
	 * When no saved data exists yet, computeIfAbsent builds an empty registry through the
	 * no-argument constructor.
	 */
	private static final SavedDataType<DorratraRegistry> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("dorratra", "registry"), DorratraRegistry::new, CODEC);

	/**
	 * Owner UUID to the UUIDs of that owner's Bubies; remove deletes an owner's entry once its set
	 * becomes empty.
	 */
	private final Map<UUID, Set<UUID>> byOwner = new HashMap<>();

	/** The last known state of each Dorratra, by its UUID. */
	private final Map<UUID, Sighting> sightings = new HashMap<>();

	/** What a Dorratra was like when last seen. */
	public record Sighting(String name, String dimension, String homeDimension, long pos, long home, int doing, int status, int face, int energy, int look, int id) {

		/**
		 * Writes every field under a fixed key that load reads back, so both methods must change
		 * together.
		 */
		CompoundTag save () {
			CompoundTag tag = new CompoundTag();
			tag.putString("Name", name);
			tag.putString("Dim", dimension);
			tag.putString("HomeDim", homeDimension);
			tag.putLong("Pos", pos);
			tag.putLong("Home", home);
			tag.putInt("Doing", doing);
			tag.putInt("Status", status);
			tag.putInt("Face", face);
			tag.putInt("Energy", energy);
			tag.putInt("Look", look);
			tag.putInt("Id", id);
			return tag;
		}

		/** Reads one back. Missing fields take their defaults; a missing home dimension
		 *  falls back to the current dimension. */
		static Sighting load (CompoundTag tag) {
			String dimension = tag.getStringOr("Dim", "");
			// If HomeDim is present but not a string, getStringOr still falls back to the current
			// dimension.
			return new Sighting(tag.getStringOr("Name", ""), dimension, tag.contains("HomeDim") ? tag.getStringOr("HomeDim", dimension) : dimension,
				tag.getLongOr("Pos", 0), tag.getLongOr("Home", 0), tag.getIntOr("Doing", 0), tag.getIntOr("Status", 0), tag.getIntOr("Face", 0),
				tag.getIntOr("Energy", 0), tag.getIntOr("Look", 0), tag.getIntOr("Id", 0));
		}
	}

	/** Records what a Dorratra is like now; marks the data dirty only when it changed. */
	public void sight (UUID dorratra, Sighting now) {
		// Map.put returns the previous sighting, or null for a new Dorratra, which never equals now,
		// so a first sighting always marks dirty. Records compare every component, so a change in
		// any field counts.
		if (!now.equals(sightings.put(dorratra, now))) setDirty();
	}

	/** Drops a Dorratra's sighting. */
	public void forget (UUID dorratra) {
		// Only an actual removal marks dirty, so forgetting an unknown Dorratra costs nothing.
		if (sightings.remove(dorratra) != null) setDirty();
	}

	/** A sighting paired with its Dorratra's UUID. */
	public record Tracked(UUID uuid, Sighting sighting) {}

	/** The last sighting of a Dorratra, or {@code null} if none is recorded. */
	@Nullable
	public Sighting sighting (UUID dorratra) {
		return sightings.get(dorratra);
	}

	/** Every Dorratra homed at {@code station} that is currently in {@code dimension}, with its
	 *  UUID, sorted by name and then position. */
	public List<Tracked> livingAtTracked (String dimension, BlockPos station) {
		// Stations are matched by BlockPos.asLong, so a sighting's home must have been stored with
		// the same packing.
		long home = station.asLong();
		List<Tracked> list = new ArrayList<>();
		sightings.forEach((uuid, sighting) -> {
			// Unlike livingAt, this matches the dimension the Dorratra is in now, not its home
			// dimension.
			if (sighting.home() == home && sighting.dimension().equals(dimension)) list.add(new Tracked(uuid, sighting));
		});
		// Ties on name are broken by the packed position, so two Bubies named "A" at packed
		// positions 5 and 2 come out as 2, then 5.
		list.sort(Comparator.comparing((Tracked t) -> t.sighting().name()).thenComparingLong(tracked -> tracked.sighting().pos()));
		return list;
	}

	/** Every sighting homed at {@code station} whose home dimension is {@code dimension},
	 *  sorted by name and then position. */
	public List<Sighting> livingAt (String dimension, BlockPos station) {
		long home = station.asLong();
		List<Sighting> list = new ArrayList<>();
		for (Sighting sighting : sightings.values()) {
			// Matches on home dimension, so a Dorratra that has left for another dimension is still
			// listed here.
			if (sighting.home() == home && sighting.homeDimension().equals(dimension)) list.add(sighting);
		}
		list.sort(Comparator.comparing(Sighting::name).thenComparingLong(Sighting::pos));
		return list;
	}

	public static DorratraRegistry get (MinecraftServer server) {
		// Always returns the same shared instance for the server, creating it on first use.
		return server.getDataStorage().computeIfAbsent(TYPE);
	}

	/** How many Bubies are registered to this owner. */
	public int count (UUID owner) {
		Set<UUID> bubies = byOwner.get(owner);
		return bubies == null ? 0 : bubies.size();
	}

	public void add (UUID owner, UUID dorratra) {
		// HashSet.add returns false for a Dorratra already in the owner's set, so duplicates leave
		// the data clean.
		if (byOwner.computeIfAbsent(owner, uuid -> new HashSet<>()).add(dorratra)) setDirty();
	}

	/** Drops a Dorratra from its owner's set, removing the owner once the set is empty.
	 *  A {@code null} owner is ignored. */
	public void remove (@Nullable UUID owner, UUID dorratra) {
		if (owner == null) return;
		Set<UUID> bubies = byOwner.get(owner);
		if (bubies != null && bubies.remove(dorratra)) {
			if (bubies.isEmpty()) byOwner.remove(owner);
			setDirty();
		}
	}

	private CompoundTag save (CompoundTag tag) {
		ListTag owners = new ListTag();
		// Each owner becomes one compound holding its UUID and a list of four-int arrays, one per
		// Dorratra.
		byOwner.forEach((owner, bubies) -> {
			CompoundTag entry = new CompoundTag();
			entry.store("Owner", UUIDUtil.CODEC, owner);
			ListTag list = new ListTag();
			for (UUID dorratra : bubies) list.add(new IntArrayTag(UUIDUtil.uuidToIntArray(dorratra)));
			entry.put("Bubies", list);
			owners.add(entry);
		});
		tag.put("Owners", owners);

		ListTag seen = new ListTag();
		// Each sighting is flattened into its own compound, with the Dorratra UUID added under Dorratra
		// beside the fields Sighting.save writes.
		sightings.forEach((dorratra, sighting) -> {
			CompoundTag entry = sighting.save();
			entry.store("Dorratra", UUIDUtil.CODEC, dorratra);
			seen.add(entry);
		});
		tag.put("Sightings", seen);
		return tag;
	}

	private static DorratraRegistry load (CompoundTag tag) {
		DorratraRegistry registry = new DorratraRegistry();
		// An absent Owners list yields an empty list, so a fresh tag loads as an empty registry.
		for (Tag t : tag.getListOrEmpty("Owners")) {
			CompoundTag entry = (CompoundTag) t;
			Set<UUID> set = new HashSet<>();
			for (Tag id : entry.getListOrEmpty("Bubies")) {
				// Entries that are not four-int arrays are skipped, so an owner can load with an
				// empty set, and count then reports 0.
				if (id instanceof IntArrayTag ints && ints.size() == 4) set.add(UUIDUtil.uuidFromIntArray(ints.getAsIntArray()));
			}
			// orElseThrow means an owner entry without a readable Owner UUID stops the whole load.
			registry.byOwner.put(entry.read("Owner", UUIDUtil.CODEC).orElseThrow(), set);
		}

		for (Tag t : tag.getListOrEmpty("Sightings")) {
			CompoundTag entry = (CompoundTag) t;
			// Sighting entries without a readable Dorratra UUID are dropped without error.
			entry.read("Dorratra", UUIDUtil.CODEC).ifPresent(uuid -> registry.sightings.put(uuid, Sighting.load(entry)));
		}
		return registry;
	}
}
