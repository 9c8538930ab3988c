// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

// Tipos de render por nome (e textura); iguais quando pedidos com os mesmos argumentos.
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
            Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType cached(String key, VertexFormat format, VertexFormat.Mode mode) {
        return CACHE.computeIfAbsent(key, k -> create(k, format, mode, 1536, false, false, CompositeState.builder().createCompositeState(false)));
    }

    public static RenderType solid() { return cached("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }

    public static RenderType cutout() { return cached("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }

    public static RenderType cutoutMipped() { return cached("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }

    public static RenderType translucent() { return cached("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }

    public static RenderType lines() { return cached("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES); }

    public static RenderType debugQuads() { return cached("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS); }

    public static RenderType entitySolid(ResourceLocation texture) { return cached("entity_solid:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public static RenderType entityCutout(ResourceLocation texture) { return cached("entity_cutout:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return cached("entity_cutout_no_cull:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public static RenderType entityTranslucent(ResourceLocation texture) { return cached("entity_translucent:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public static RenderType entityTranslucentCull(ResourceLocation texture) { return cached("entity_translucent_cull:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return cached("entity_translucent_emissive:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public static RenderType eyes(ResourceLocation texture) { return cached("eyes:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return cached("item_entity_translucent_cull:" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    static RenderType blockSheet(String name) { return cached(name + ":" + TextureAtlas.LOCATION_BLOCKS, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS); }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public int bufferSize() { return bufferSize; }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
            this.state = state;
        }

        public CompositeState state() { return state; }
    }

    public static final class CompositeState {
        private final java.util.List<RenderStateShard> states;
        private final boolean outline;

        CompositeState(java.util.List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public java.util.List<RenderStateShard> states() { return states; }

        public boolean outline() { return outline; }

        public static class CompositeStateBuilder {
            private final java.util.List<RenderStateShard> states = new java.util.ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                states.add(shard);
                return this;
            }

            public CompositeStateBuilder setTextureState(RenderStateShard.EmptyTextureStateShard state) { return add(state); }

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) { return add(state); }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) { return add(state); }

            public CompositeStateBuilder setTexturingState(RenderStateShard.TexturingStateShard state) { return add(state); }

            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard state) { return add(state); }

            public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard state) { return add(state); }

            public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard state) { return add(state); }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) { return add(state); }

            public CompositeState createCompositeState(boolean outline) { return new CompositeState(java.util.List.copyOf(states), outline); }
        }
    }
}
