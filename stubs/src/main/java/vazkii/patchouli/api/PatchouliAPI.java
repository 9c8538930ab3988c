// Substituto simples da API do Patchouli (stand-in): só os membros que o mod usa.
package vazkii.patchouli.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class PatchouliAPI {
    // Pedido de abrir o livro: entrada nula é a capa.
    public record Opened(ResourceLocation book, ResourceLocation entry, int page) {}

    public interface IPatchouliAPI {
        void openBookGUI(ResourceLocation book);

        void openBookEntry(ResourceLocation book, ResourceLocation entry, int page);
    }

    // No substituto não há tela de livro: os pedidos ficam guardados para quem quiser ler.
    public static final List<Opened> OPENED = new ArrayList<>();

    private static final IPatchouliAPI INSTANCE = new IPatchouliAPI() {
        @Override public void openBookGUI(ResourceLocation book) { OPENED.add(new Opened(book, null, 0)); }

        @Override public void openBookEntry(ResourceLocation book, ResourceLocation entry, int page) {
            OPENED.add(new Opened(book, entry, page));
        }
    };

    private PatchouliAPI() {}

    public static IPatchouliAPI get() {
        return INSTANCE;
    }
}
