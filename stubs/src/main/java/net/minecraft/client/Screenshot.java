// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.network.chat.Component;

// Grava o quadro (em branco: nada é desenhado) do tamanho da janela em screenshots/<nome> e avisa pelo retorno.
public final class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget buffer, Consumer<Component> messageConsumer) {
        Window window = Minecraft.getInstance().getWindow();
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB), "png", file);
            messageConsumer.accept(Component.translatable("screenshot.success", Component.literal(file.getName())));
        } catch (IOException e) {
            messageConsumer.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }
}
