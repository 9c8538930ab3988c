// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;

// A imagem é lida só quando pedida.
public class SpriteContents {
    private final ResourceLocation name;
    private final Supplier<NativeImage> loader;
    private NativeImage originalImage;

    public SpriteContents(ResourceLocation name, NativeImage originalImage) {
        this(name, () -> originalImage);
    }

    SpriteContents(ResourceLocation name, Supplier<NativeImage> loader) {
        this.name = name;
        this.loader = loader;
    }

    public ResourceLocation name() { return name; }

    public int width() { return getOriginalImage().getWidth(); }

    /**
     * Gives the whole image's height, unlike Minecraft, which gives the height of one animation
     * frame.
     */
    public int height() { return getOriginalImage().getHeight(); }

    public NativeImage getOriginalImage() {
        if (originalImage == null) originalImage = loader.get();
        return originalImage;
    }
}
