// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/** No substituto o trabalho "enfileirado" roda na hora, na thread do host. */
public abstract class ParallelDispatchEvent extends ModLifecycleEvent {
    protected ParallelDispatchEvent(ModContainer container) { super(container); }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // A throwing task throws here; NeoForge fails the returned future instead.
        work.run();
        return CompletableFuture.completedFuture(null);
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) { return CompletableFuture.completedFuture(work.get()); }
}
