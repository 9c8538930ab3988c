// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

// Modelo com uma lista fixa de quads (sem face: todos; com face: os daquela face).
public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final boolean hasAmbientOcclusion;
    private final boolean isGui3d;
    private final boolean usesBlockLight;
    private final TextureAtlasSprite particleIcon;
    private final ItemTransforms transforms;
    private final ItemOverrides overrides;

    public SimpleBakedModel(List<BakedQuad> quads, boolean hasAmbientOcclusion, boolean usesBlockLight, boolean isGui3d, TextureAtlasSprite particleIcon,
            ItemTransforms transforms, ItemOverrides overrides) {
        this.quads = quads;
        this.hasAmbientOcclusion = hasAmbientOcclusion;
        this.usesBlockLight = usesBlockLight;
        this.isGui3d = isGui3d;
        this.particleIcon = particleIcon;
        this.transforms = transforms;
        this.overrides = overrides;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random) {
        // Null gives every quad and a face filters quads by their own facing, unlike Minecraft,
        // where null gives only the unculled quads and a face gives the quads culled by it.
        return direction == null ? quads : quads.stream().filter(q -> q.getDirection() == direction).toList();
    }

    @Override
    public boolean useAmbientOcclusion() { return hasAmbientOcclusion; }

    @Override
    public boolean isGui3d() { return isGui3d; }

    @Override
    public boolean usesBlockLight() { return usesBlockLight; }

    @Override
    public boolean isCustomRenderer() { return false; }

    @Override
    public TextureAtlasSprite getParticleIcon() { return particleIcon; }

    @Override
    public ItemTransforms getTransforms() { return transforms; }

    @Override
    public ItemOverrides getOverrides() { return overrides; }
}
