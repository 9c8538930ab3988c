// Substituto simples da API do Patchouli (stand-in): só os membros que o mod usa.
package vazkii.patchouli.api;

import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.HolderLookup;

public interface ICustomComponent {
    void build(int componentX, int componentY, int pageNum);

    void render(GuiGraphics graphics, IComponentRenderContext context, float partialTick, int mouseX, int mouseY);

    void onVariablesAvailable(UnaryOperator<IVariable> lookup, HolderLookup.Provider registries);

    default boolean mouseClicked(IComponentRenderContext context, double mouseX, double mouseY, int mouseButton) {
        return false;
    }
}
