// Stand-in for Minecraft's GizmoStyle: only what the Dorratra mod calls.
package net.minecraft.gizmos;

/** How a debug shape is drawn: edge colour and width, and fill colour (0 for none), all ARGB. */
public record GizmoStyle(int stroke, float width, int fill) {
    public static GizmoStyle stroke(int color, float width) { return new GizmoStyle(color, width, 0); }

    public static GizmoStyle strokeAndFill(int stroke, float width, int fill) { return new GizmoStyle(stroke, width, fill); }
}
