// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

// Tipos de render por nome (e textura); iguais quando pedidos com os mesmos argumentos.
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
            Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    RenderType(String name) { super(name, () -> {}, () -> {}); }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, CompositeState state) {
        // Only the name reaches the result: format, mode, buffer size, both flags and the
        // composite state are dropped, whereas Minecraft's CompositeRenderType keeps them and
        // applies the state when drawing.
        return new CompositeRenderType(name);
    }

    private static RenderType cached(String key) {
        return CACHE.computeIfAbsent(key, CompositeRenderType::new);
    }

    public static RenderType solid() { return cached("solid"); }

    public static RenderType cutout() { return cached("cutout"); }

    public static RenderType cutoutMipped() { return cached("cutout_mipped"); }

    public static RenderType translucent() { return cached("translucent"); }

    public static RenderType lines() { return cached("lines"); }

    public static RenderType debugQuads() { return cached("debug_quads"); }

    public static RenderType entitySolid(ResourceLocation texture) { return cached("entity_solid:" + texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return cached("entity_cutout_no_cull:" + texture); }

    public static RenderType entityTranslucent(ResourceLocation texture) { return cached("entity_translucent:" + texture); }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return cached("entity_translucent_emissive:" + texture); }

    public static RenderType eyes(ResourceLocation texture) { return cached("eyes:" + texture); }

    static RenderType blockSheet(String name) { return cached(name + ":" + TextureAtlas.LOCATION_BLOCKS); }

    public static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name) { super(name); }
    }

    // Estado composto: sem GL, as peças não guardam nada.
    public static final class CompositeState {
        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            public CompositeStateBuilder setTextureState(RenderStateShard.EmptyTextureStateShard state) { return this; }

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) { return this; }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) { return this; }

            public CompositeStateBuilder setTexturingState(RenderStateShard.TexturingStateShard state) { return this; }

            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard state) { return this; }

            public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard state) { return this; }

            public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard state) { return this; }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) { return this; }

            /**
             * Every setter above ignores its shard and this returns an empty state, unlike
             * Minecraft, whose builder records each shard into the composite state.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
