// Stand-in for Minecraft's GameTestInfo: one running test, its plot, ticks and pending checks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private record Delayed(long at, Runnable action) {}

    final Identifier id;
    final GameTestInstance test;
    final ServerLevel level;
    final BlockPos origin;
    long tick;
    private boolean succeeded;
    private Throwable failure;
    GameTestAssertException lastWait;
    private final List<Runnable> everyTick = new ArrayList<>(), conditions = new ArrayList<>();
    private final List<Delayed> delayed = new ArrayList<>();
    final List<GameTestSequence> sequences = new ArrayList<>();

    public GameTestInfo(Identifier id, GameTestInstance test, ServerLevel level, BlockPos origin) {
        this.id = id;
        this.test = test;
        this.level = level;
        this.origin = origin;
    }

    public Identifier id() { return id; }

    public boolean done() { return succeeded || failure != null; }

    public boolean succeeded() { return succeeded; }

    public Throwable failure() { return failure; }

    public long ticks() { return tick; }

    void succeed() { if (!done()) succeeded = true; }

    void fail(Throwable t) { if (!done()) failure = t; }

    void onEachTick(Runnable r) { everyTick.add(r); }

    void succeedWhen(Runnable r) { conditions.add(r); }

    void runAfter(long ticks, Runnable r) { delayed.add(new Delayed(tick + ticks, r)); }

    /** Runs the test function: called once its setup ticks have passed. */
    public void start() { guard(() -> test.run(new GameTestHelper(this))); }

    /** After the world ticked: runs due work and checks, then times out past the test's tick limit. */
    public void tick() {
        tick++;
        for (Delayed d : List.copyOf(delayed)) {
            if (done()) return;
            if (d.at() <= tick) {
                delayed.remove(d);
                guard(d.action());
            }
        }
        for (Runnable r : List.copyOf(everyTick)) if (!done()) guard(r);
        for (GameTestSequence s : List.copyOf(sequences)) if (!done()) guard(() -> s.tick(tick));
        for (Runnable r : List.copyOf(conditions)) {
            if (done()) return;
            try {
                r.run();
                succeed();
            } catch (GameTestAssertException e) {
                lastWait = e;
            } catch (Throwable t) {
                fail(t);
            }
        }
        // A timeout fails with a plain GameTestAssertException in this stub, where Minecraft uses
        // its own timeout exception type.
        if (!done() && tick >= test.info().maxTicks())
            fail(new GameTestAssertException("Timed out after " + tick + " ticks"
                    + (lastWait != null ? ": " + lastWait.getMessage() : "")));
    }

    private void guard(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            fail(t);
        }
    }
}
