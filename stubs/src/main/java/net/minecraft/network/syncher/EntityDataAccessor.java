// Stand-in for Minecraft's EntityDataAccessor: only what the Dorratra mod calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
