// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

// Tela de configuração: uma linha por arquivo, seção e valor das configs do mod; um clique num valor
// booleano ou enum o troca e grava o arquivo; fechar volta à tela anterior.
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
            addRenderableWidget(new Row(y += 12, config.getFileName(), null));
            List<String> section = List.of();
            for (ModConfigSpec.ConfigValue<?> value : ((ModConfigSpec) config.getSpec()).getValues()) {
                List<String> at = value.getPath().subList(0, value.getPath().size() - 1);
                if (!at.equals(section)) addRenderableWidget(new Row(y += 12, "[" + String.join(".", section = at) + "]", null));
                addRenderableWidget(new Row(y += 12, null, value));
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

    /** Uma linha de texto; a de um valor booleano ou enum é um botão que passa à opção seguinte. */
    private class Row extends AbstractButton {
        private final ModConfigSpec.ConfigValue<?> value;

        Row(int y, String text, ModConfigSpec.ConfigValue<?> value) {
            super(10, y, ConfigurationScreen.this.width - 20, 12, Component.literal(value == null ? text : label(value)));
            this.value = value;
            active = value != null && (value.get() instanceof Boolean || value.get() instanceof Enum);
        }

        private static String label(ModConfigSpec.ConfigValue<?> value) { return value.getPath().getLast() + " = " + value.get(); }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onPress() {
            Object current = value.get();
            Object[] options = current instanceof Enum<?> e ? e.getDeclaringClass().getEnumConstants() : new Object[] {false, true};
            ((ModConfigSpec.ConfigValue) value).set(options[(List.of(options).indexOf(current) + 1) % options.length]);
            value.save();
            setMessage(Component.literal(label(value)));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
}
