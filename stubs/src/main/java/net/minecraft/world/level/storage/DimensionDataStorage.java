// Stand-in for Minecraft's DimensionDataStorage: the server's saved data, one live object per type.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> live = new HashMap<>();

    /** The data of this type, made on first use. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) live.computeIfAbsent(type.id(), id -> type.constructor().get());
    }
}
