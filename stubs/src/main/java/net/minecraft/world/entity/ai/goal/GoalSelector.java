// Stand-in for Minecraft's GoalSelector: goals by priority, each flag held by at most one running goal.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();
    private final Map<Goal.Flag, Entry> owners = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void tick() {
        for (Entry e : List.copyOf(running)) if (!e.goal().canContinueToUse()) stop(e);
        for (Entry e : goals) {
            if (running.contains(e) || !canReplace(e) || !e.goal().canUse()) continue;
            for (Goal.Flag f : e.goal().getFlags()) {
                Entry owner = owners.get(f);
                if (owner != null) stop(owner);
                owners.put(f, e);
            }
            running.add(e);
            e.goal().start();
        }
        for (Entry e : List.copyOf(running)) if (running.contains(e)) e.goal().tick();
    }

    /** Every flag the goal needs is free or held by an interruptable goal of a lower priority (higher number). */
    private boolean canReplace(Entry e) {
        for (Goal.Flag f : e.goal().getFlags()) {
            Entry owner = owners.get(f);
            if (owner != null && (owner.priority() <= e.priority() || !owner.goal().isInterruptable())) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        running.remove(e);
        owners.values().removeIf(o -> o == e);
        e.goal().stop();
    }
}
