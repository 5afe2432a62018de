// Stand-in for Minecraft's PathType: only what the Dorratra mod calls.
package net.minecraft.world.level.pathfinder;

/** What a cell is to a walker, with its default extra cost (negative: never entered). */
public enum PathType {
    BLOCKED(-1), OPEN(0), DOOR_OPEN(0), DOOR_WOOD_CLOSED(-1), WATER(8), LAVA(-1), FIRE(-1),
    FIRE_IN_NEIGHBOR(8), DAMAGING(-1), DAMAGING_IN_NEIGHBOR(8), ON_TOP_OF_POWDER_SNOW(-1);

    private final float malus;

    PathType(float malus) { this.malus = malus; }

    public float getMalus() { return malus; }
}
