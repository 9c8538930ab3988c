// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context, BooleanSupplier isValid) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
        this.isValid = isValid;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
                                                           BooleanSupplier isValid, Runnable invalidationListener) {
        // The invalidation listener is dropped and never run, unlike NeoForge, which calls it when
        // the capability may have changed.
        return new BlockCapabilityCache<>(capability, level, pos, context, isValid);
    }

    // Sem cache de verdade: pergunta ao mundo a cada chamada (sempre atual).
    @Nullable
    public T getCapability() {
        return isValid.getAsBoolean() ? level.getCapability(capability, pos, context) : null;
    }
}
