// Stand-in for Minecraft's Path: only what the Dorratra mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import javax.annotation.Nullable;


/** The cells to walk through, and whether the last one reaches the target. */
public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int next;

    public Path(List<Node> nodes, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.reached = reached;
    }

    public boolean canReach() { return reached; }
    @Nullable public Node getEndNode() { return nodes.isEmpty() ? null : nodes.getLast(); }
    public int getNodeCount() { return nodes.size(); }
    public Node getNode(int i) { return nodes.get(i); }
    public int getNextNodeIndex() { return next; }
    public Node getNextNode() { return nodes.get(next); }
    public void advance() { next++; }
    public boolean isDone() { return next >= nodes.size(); }
}
