// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;

// Tela da bigorna: as vagas do menu e o custo do conserto em níveis (ou "caro demais").
public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> {
    public AnvilScreen(AnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        titleLabelX = 60;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {}

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        super.renderLabels(guiGraphics, mouseX, mouseY);
        int cost = menu.getCost();
        if (cost <= 0) return;
        boolean expensive = cost >= 40 && !minecraft.player.getAbilities().instabuild;
        Component text = expensive ? Component.translatable("container.repair.expensive")
                : Component.translatable("container.repair.cost", cost);
        guiGraphics.drawString(font, text, imageWidth - 8 - font.width(text), 69, expensive || !menu.getSlot(2).hasItem() ? 0xFF6060 : 0x80FF20);
    }
}
