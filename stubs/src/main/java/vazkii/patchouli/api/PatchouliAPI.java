// Substituto simples da API do Patchouli (stand-in): só os membros que o mod usa.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import vazkii.patchouli.impl.PatchouliHost;

public final class PatchouliAPI {
    public interface IPatchouliAPI {
        void openBookGUI(ResourceLocation book);

        void openBookEntry(ResourceLocation book, ResourceLocation entry, int page);
    }

    // Abre a tela do livro carregado: na capa (entrada nula) ou na página da entrada.
    private static final IPatchouliAPI INSTANCE = new IPatchouliAPI() {
        @Override public void openBookGUI(ResourceLocation book) { PatchouliHost.open(book, null, 0); }

        @Override public void openBookEntry(ResourceLocation book, ResourceLocation entry, int page) {
            PatchouliHost.open(book, entry, page);
        }
    };

    private PatchouliAPI() {}

    /**
     * This stub forwards both calls to PatchouliHost, not to Patchouli's book screens.
     */
    public static IPatchouliAPI get() {
        return INSTANCE;
    }
}
