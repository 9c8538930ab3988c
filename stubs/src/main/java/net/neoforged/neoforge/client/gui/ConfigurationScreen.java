// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

// Tela de configuração: uma linha por arquivo, seção e valor das configs do mod; fechar volta à tela anterior.
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("neoforge.configuration.uitext.title", mod.getModId()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        int y = 8;
        for (ModConfig config : mod.getConfigs()) {
            addRenderableWidget(new Row(y += 12, config.getFileName()));
            List<String> section = List.of();
            for (ModConfigSpec.ConfigValue<?> value : ((ModConfigSpec) config.getSpec()).getValues()) {
                List<String> at = value.getPath().subList(0, value.getPath().size() - 1);
                if (!at.equals(section)) addRenderableWidget(new Row(y += 12, "[" + String.join(".", section = at) + "]"));
                addRenderableWidget(new Row(y += 12, value.getPath().getLast() + " = " + value.get()));
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    /** Uma linha de texto. */
    private class Row extends AbstractWidget {
        Row(int y, String text) {
            super(10, y, ConfigurationScreen.this.width - 20, 12, Component.literal(text));
            // Rows are inactive labels, so values can only be read in this stub, while NeoForge's
            // screen lets each value be edited.
            active = false;
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            guiGraphics.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFF);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
}
