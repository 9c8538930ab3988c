/*
 * Defines the mod's custom render types. The class extends RenderType only to reach its protected
 * create method and state shards, and its constructor throws, so it is never instantiated. GLOW
 * and FORCE_GLOW are untextured position-colour quads that differ only in transparency (lightning
 * versus additive). Both write colour but not depth. BLOCK_MIPPED samples the block atlas with
 * mipmaps on and blur off. translucentNoDepth builds one type per atlas and caches it. shell
 * builds a fresh type on every call, because its texture offset is part of the state. All use 1536
 * as the buffer size.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/** Custom render types. */
public final class PoeRenderTypes extends RenderType {

    /**
     * Java requires a constructor that chains to RenderType's.
     */
    private PoeRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int buffer,
                           boolean affectedByCrumbling, boolean sortOnUpload,
                           Runnable setupState, Runnable clearState) {
        super(name, format, mode, buffer, affectedByCrumbling, sortOnUpload, setupState, clearState);
        // The throw makes any instantiation fail after the super call, so the class serves only as
        // a holder of static types.
        throw new UnsupportedOperationException();
    }

    /** Emissive glow quads: vertex colour only, no texture or lightmap. */
    public static final RenderType GLOW = create("brinotro_glow",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /** Block atlas with mipmapping, cutout, no culling. */
    public static final RenderType BLOCK_MIPPED = create("brinotro_block_mipped",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(
                            InventoryMenu.BLOCK_ATLAS, false, true))
                    .setTransparencyState(NO_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(true));

    /** Additive glow quads, colour only. */
    public static final RenderType FORCE_GLOW = create("brinotro_force_glow",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /** Translucent textured quads that don't write depth, cached per atlas. */
    private static final Function<ResourceLocation, RenderType>
            TRANSLUCENT_NO_DEPTH = Util.memoize(atlas -> create("brinotro_translucent_nodepth",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(atlas, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(true)));

    public static RenderType translucentNoDepth(ResourceLocation atlas) {
        // Util.memoize builds the type the first time an atlas is seen, then returns that same
        // instance for equal locations.
        return TRANSLUCENT_NO_DEPTH.apply(atlas);
    }

    /** Additive energy-swirl shell; the texture is offset by u/v. */
    public static RenderType shell(ResourceLocation texture, float u, float v) {
        // Every call creates a new RenderType under the same name with the given u/v offset baked
        // in. Nothing is cached, unlike translucentNoDepth.
        return create("brinotro_force_shell", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                        .setTexturingState(new RenderStateShard.OffsetTexturingStateShard(u, v))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }
}
