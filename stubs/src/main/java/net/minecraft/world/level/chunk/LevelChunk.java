// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level (the level itself holds the blocks).
package net.minecraft.world.level.chunk;

public class LevelChunk {
    public final int x, z;

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
