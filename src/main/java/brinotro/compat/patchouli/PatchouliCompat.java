package brinotro.compat.patchouli;

import net.minecraft.resources.ResourceLocation;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * Único ponto do mod que chama a API do Patchouli para abrir o livro: quem chama
 * ({@code GuideClient}) só chega aqui com o Patchouli carregado.
 */
public final class PatchouliCompat {

    private PatchouliCompat() {
    }

    /** Abre o livro na capa (ou onde o jogador parou). */
    public static void openBook(ResourceLocation book) {
        PatchouliAPI.get().openBookGUI(book);
    }

    /** Abre o livro na primeira página da entrada. */
    public static void openEntry(ResourceLocation book, ResourceLocation entry) {
        openEntry(book, entry, 0);
    }

    /** Abre o livro na página {@code page} da entrada. */
    public static void openEntry(ResourceLocation book, ResourceLocation entry, int page) {
        PatchouliAPI.get().openBookEntry(book, entry, page);
    }
}
