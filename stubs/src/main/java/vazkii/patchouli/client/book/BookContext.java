// Substituto simples da API do Patchouli (stand-in): só os membros que o mod usa.
package vazkii.patchouli.client.book;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import vazkii.patchouli.api.IComponentRenderContext;

// Contexto de página do livro no substituto: guarda o tooltip pedido pelo componente.
public class BookContext implements IComponentRenderContext {
    private final Screen gui;
    public final List<Component> hoverTooltip = new ArrayList<>();

    public BookContext(Screen gui) {
        this.gui = gui;
    }

    @Override public Screen getGui() { return gui; }

    @Override public Style getFont() { return Style.EMPTY; }

    @Override public int getHeaderColor() { return 0x333333; }

    @Override public boolean isAreaHovered(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override public void setHoverTooltipComponents(List<Component> tooltip) {
        hoverTooltip.clear();
        hoverTooltip.addAll(tooltip);
    }
}
