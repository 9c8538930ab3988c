// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

// estado de um teste em execução; o host chama tick() a cada tick do nível
public class GameTestInfo {
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private long tickCount;
    private boolean done;
    @Nullable private Throwable error;
    @Nullable Throwable lastAssertion;
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Delayed> delayed = new ArrayList<>();
    final List<GameTestSequence> sequences = new ArrayList<>();

    private record Delayed(long at, Runnable task) {}

    public GameTestInfo(String testName, ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = timeoutTicks;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos getStructureBlockPos() { return origin; }
    public long getTick() { return tickCount; }
    public boolean isDone() { return done; }
    @Nullable public Throwable getError() { return error; }

    /**
     * Finishing a test here only sets the flag and the error, while Minecraft's GameTestInfo also
     * notifies its registered listeners of success or failure.
     */
    public void succeed() { if (!done) done = true; }
    public void fail(Throwable t) { if (!done) { error = t; done = true; } }

    void onEveryTick(Runnable r) { everyTick.add(r); }
    void runAfter(long ticks, Runnable r) { delayed.add(new Delayed(tickCount + ticks, r)); }

    // executa a função do teste; falhas de asserção viram falha do teste
    public void run(Consumer<GameTestHelper> test) {
        try { test.accept(new GameTestHelper(this)); } catch (Throwable t) { fail(t); }
    }

    public void tick() {
        if (done) return;
        tickCount++;
        try {
            for (Delayed d : new ArrayList<>(delayed)) if (d.at <= tickCount) { delayed.remove(d); d.task.run(); }
            for (GameTestSequence s : new ArrayList<>(sequences)) s.tickAndContinue(tickCount);
            for (Runnable r : new ArrayList<>(everyTick)) r.run();
        } catch (Throwable t) {
            fail(t);
        }
        if (!done && tickCount >= timeoutTicks) {
            try { for (GameTestSequence s : sequences) s.tickAndFailIfNotComplete(tickCount); } catch (Throwable t) { fail(t); }
            if (!done) fail(lastAssertion != null ? lastAssertion : new GameTestTimeoutException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
        }
    }
}
