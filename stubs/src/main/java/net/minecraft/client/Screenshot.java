// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.network.chat.Component;

// Sem imagem para gravar: só avisa que nada foi salvo.
public final class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget buffer, Consumer<Component> messageConsumer) {
        messageConsumer.accept(Component.translatable("screenshot.failure", name));
    }
}
