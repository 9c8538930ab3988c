// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) { this.types = types; }

    /**
     * Any render type is accepted and kept in argument order; NeoForge's set takes only chunk
     * layers and iterates them in layer order.
     */
    public static ChunkRenderTypeSet of(RenderType... renderTypes) { return new ChunkRenderTypeSet(new LinkedHashSet<>(List.of(renderTypes))); }

    @Override
    public Iterator<RenderType> iterator() { return types.iterator(); }
}
