// Stand-in for Minecraft's GameTestSequence: only what the Dorratra mod calls.
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

/** Steps run one after another across ticks; a waiting step is retried each tick until it passes. */
public class GameTestSequence {
    private interface Step { boolean tryRun(long tick); }

    private final GameTestInfo info;
    private final Deque<Step> steps = new ArrayDeque<>();
    private long stepStart;

    GameTestSequence(GameTestInfo info) {
        this.info = info;
        stepStart = info.tick;
    }

    public GameTestSequence thenWaitUntil(Runnable check) {
        steps.add(tick -> {
            try {
                check.run();
                return true;
            } catch (GameTestAssertException e) {
                info.lastWait = e;
                return false;
            }
        });
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) { return thenExecuteAfter(0, action); }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(tick -> {
            if (tick - stepStart < ticks) return false;
            action.run();
            return true;
        });
        return this;
    }

    public void thenSucceed() {
        steps.add(tick -> {
            info.succeed();
            return true;
        });
    }

    /** Runs the steps that are ready this tick. */
    void tick(long tick) {
        while (!steps.isEmpty() && !info.done()) {
            if (!steps.peek().tryRun(tick)) return;
            steps.poll();
            stepStart = tick;
        }
    }
}
