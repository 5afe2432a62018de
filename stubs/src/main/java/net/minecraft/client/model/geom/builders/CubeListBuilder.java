// Stand-in for Minecraft's CubeListBuilder: only what the Dorratra mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /** One box: texture corner, origin and size in model units. */
    public record Cube(int u, int v, float x, float y, float z, float w, float h, float d) {
    }

    private final List<Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        cubes.add(new Cube(u, v, x, y, z, w, h, d));
        return this;
    }

    public List<Cube> getCubes() {
        return List.copyOf(cubes);
    }
}
