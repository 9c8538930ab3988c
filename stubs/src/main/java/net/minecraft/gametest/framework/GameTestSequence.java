// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private final GameTestInfo parent;
    private final List<Step> steps = new ArrayList<>();
    private long idleUntil = -1;

    // espera = repete até não lançar; idle = espera n ticks
    private record Step(Runnable action, boolean waits, int idle) {}

    GameTestSequence(GameTestInfo parent) { this.parent = parent; }

    public GameTestSequence thenExecute(Runnable r) { steps.add(new Step(r, false, 0)); return this; }
    public GameTestSequence thenWaitUntil(Runnable r) { steps.add(new Step(r, true, 0)); return this; }
    public GameTestSequence thenIdle(int ticks) { steps.add(new Step(() -> {}, false, ticks)); return this; }
    public void thenSucceed() { steps.add(new Step(parent::succeed, false, 0)); }

    void tickAndContinue(long tick) {
        while (!steps.isEmpty()) {
            Step s = steps.get(0);
            if (s.idle > 0) {
                if (idleUntil < 0) idleUntil = tick + s.idle;
                if (tick < idleUntil) return;
                idleUntil = -1;
                steps.remove(0);
                continue;
            }
            if (s.waits) {
                try { s.action.run(); } catch (GameTestAssertException e) { parent.lastAssertion = e; return; }
            } else {
                s.action.run();
            }
            steps.remove(0);
        }
    }

    void tickAndFailIfNotComplete(long tick) {
        if (!steps.isEmpty() && steps.get(0).waits) steps.get(0).action.run();
    }
}
