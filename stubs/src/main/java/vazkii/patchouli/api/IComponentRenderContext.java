// Substituto simples da API do Patchouli (stand-in): só os membros que o mod usa.
package vazkii.patchouli.api;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public interface IComponentRenderContext {
    Screen getGui();

    Style getFont();

    int getHeaderColor();

    boolean isAreaHovered(int mouseX, int mouseY, int x, int y, int width, int height);

    void setHoverTooltipComponents(List<Component> tooltip);
}
