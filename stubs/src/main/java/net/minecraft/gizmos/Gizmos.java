// Stand-in for Minecraft's Gizmos (debug shapes drawn in the world): only what the Dorratra mod calls.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** Records the shapes asked for; each client tick starts with an empty DRAWN. */
public final class Gizmos {
    public static final List<Cuboid> DRAWN = new ArrayList<>();

    private Gizmos() {
    }

    public static Cuboid cuboid(AABB box, GizmoStyle style) {
        Cuboid c = new Cuboid(box, style);
        synchronized (DRAWN) {
            if (DRAWN.size() >= 4096) DRAWN.remove(0);
            DRAWN.add(c);
        }
        return c;
    }

    public static final class Cuboid {
        public final AABB box;
        public final GizmoStyle style;
        public boolean alwaysOnTop;

        Cuboid(AABB box, GizmoStyle style) {
            this.box = box;
            this.style = style;
        }

        public Cuboid setAlwaysOnTop() {
            alwaysOnTop = true;
            return this;
        }
    }
}
