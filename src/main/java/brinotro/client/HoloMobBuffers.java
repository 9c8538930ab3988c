package brinotro.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Buffers that draw a mob as a hologram: every requested layer goes to a translucent type without
 * depth writes, with the mob's texture, in the colour {@code rgb} with the given alpha, at full light.
 */
class HoloMobBuffers implements MultiBufferSource {

    private static final int FULL_BRIGHT = 0xF000F0;

    private final MultiBufferSource delegate;
    private final ResourceLocation texture;
    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;

    HoloMobBuffers(MultiBufferSource delegate, Entity mob, int rgb, float alpha) {
        this.delegate = delegate;
        this.texture = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(mob).getTextureLocation(mob);
        this.red = (rgb >> 16) & 0xFF;
        this.green = (rgb >> 8) & 0xFF;
        this.blue = rgb & 0xFF;
        this.alpha = (int) (Mth.clamp(alpha, 0f, 1f) * 255f);
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        return new Tinted(delegate.getBuffer(PoeRenderTypes.translucentNoDepth(texture)));
    }

    /** Passes the vertices on, swapping the colour for the hologram's and the light for full light. */
    private final class Tinted implements VertexConsumer {
        private final VertexConsumer inner;

        private Tinted(VertexConsumer inner) {
            this.inner = inner;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            inner.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            inner.setColor(red, green, blue, alpha * a / 255);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            inner.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            inner.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            inner.setLight(FULL_BRIGHT);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            inner.setNormal(x, y, z);
            return this;
        }
    }
}
