// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

// Geometria sem quads.
public final class EmptyModel implements IUnbakedGeometry<EmptyModel> {
    /**
     * The particle sprite wraps a new 16x16 image, not NeoForge's shared unit sprite.
     */
    public static final BakedModel BAKED = new SimpleBakedModel(List.of(), false, false, false,
            new TextureAtlasSprite(new net.minecraft.client.renderer.texture.SpriteContents(
                    ResourceLocation.withDefaultNamespace("missingno"), new com.mojang.blaze3d.platform.NativeImage(16, 16, false)), 0F, 1F, 0F, 1F),
            ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY);

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState, ItemOverrides overrides) {
        return BAKED;
    }
}
