// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

public interface IGuiHandlerRegistration {
    void addGenericGuiContainerHandler(Class<?> containerScreenClass, IGuiContainerHandler<?> containerHandler);
}
