// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

// Guarda as notificações; render() as desenha uma vez e tira as que pedem HIDE.
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void addToast(Toast toast) { toasts.add(toast); }

    public void render(GuiGraphics guiGraphics) {
        toasts.removeIf(t -> t.render(guiGraphics, this, 0L) == Toast.Visibility.HIDE);
    }

    public Minecraft getMinecraft() { return minecraft; }

    public double getNotificationDisplayTimeMultiplier() { return 1.0D; }
}
