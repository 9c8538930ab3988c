// Substituto simples do Patchouli (stand-in): carrega os livros das mods e os abre numa tela que mostra o texto.
package vazkii.patchouli.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.ICustomComponent;

public final class PatchouliHost {
    // Um livro: o book.json e, pelo id, as categorias, as entradas e os modelos de página (templates).
    public record Book(ResourceLocation id, JsonObject json, Map<ResourceLocation, JsonObject> categories,
                       Map<ResourceLocation, JsonObject> entries, Map<ResourceLocation, JsonObject> templates) {}

    public static final Map<ResourceLocation, Book> BOOKS = new LinkedHashMap<>();

    private PatchouliHost() {}

    // Cada data/<ns>/patchouli_books/<livro>/book.json; o conteúdo fica em <livro>/en_us/ ao lado dele ou, com
    // use_resource_pack, no mesmo caminho em assets/.
    public static void load() {
        MultiPackResourceManager data = resources(PackType.SERVER_DATA), assets = resources(PackType.CLIENT_RESOURCES);
        data.listResources("patchouli_books", f -> f.getPath().endsWith("/book.json")).forEach((file, resource) -> {
            JsonObject json = read(resource);
            // Only the en_us folder is read, so each book always shows its English text; Patchouli
            // itself also looks for the player's language folder and falls back to en_us.
            String name = file.getPath().split("/")[1], dir = "patchouli_books/" + name + "/en_us/";
            Map<String, Map<ResourceLocation, JsonObject>> parts = new HashMap<>();
            boolean pack = json.has("use_resource_pack") && json.get("use_resource_pack").getAsBoolean();
            (pack ? assets : data).listResources(dir.substring(0, dir.length() - 1),
                    f -> f.getNamespace().equals(file.getNamespace()) && f.getPath().endsWith(".json")).forEach((f, r) -> {
                String rel = f.getPath().substring(dir.length());
                int slash = rel.indexOf('/');
                parts.computeIfAbsent(rel.substring(0, slash), k -> new LinkedHashMap<>()).put(
                        ResourceLocation.fromNamespaceAndPath(f.getNamespace(), rel.substring(slash + 1, rel.length() - 5)), read(r));
            });
            Book book = new Book(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name), json,
                    parts.getOrDefault("categories", Map.of()), parts.getOrDefault("entries", Map.of()),
                    parts.getOrDefault("templates", Map.of()));
            BOOKS.put(book.id(), book);
            System.out.println("[Patchouli] Livro carregado: " + book.id() + " (" + book.categories().size() + " categorias, "
                    + book.entries().size() + " entradas)");
        });
    }

    private static MultiPackResourceManager resources(PackType type) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(PatchouliHost.class.getClassLoader().getResources(type.getDirectory()))) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()).getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new MultiPackResourceManager(type, roots);
    }

    private static JsonObject read(Resource resource) {
        try (Reader in = resource.openAsReader()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Abre o livro na capa (entrada nula) ou na página dupla da entrada; livro ou entrada que não existe só dá um aviso.
    public static void open(ResourceLocation id, @Nullable ResourceLocation entry, int page) {
        Book book = BOOKS.get(id);
        if (book == null || entry != null && !book.entries().containsKey(entry)) {
            System.out.println("[Patchouli] Livro ou entrada inexistente: " + id + (entry == null ? "" : " " + entry));
            return;
        }
        Minecraft.getInstance().setScreen(new BookScreen(book, entry, page));
    }

    // A tela do livro: a capa mostra o texto de abertura e as categorias; a entrada, o nome e as páginas abertas
    // (page e page + 1): o texto e os componentes próprios (patchouli:custom) dos modelos de página.
    public static class BookScreen extends Screen implements IComponentRenderContext {
        public final Book book;
        @Nullable public final ResourceLocation entry;
        private final int page;
        private final List<String> lines = new ArrayList<>();
        private final List<ICustomComponent> components = new ArrayList<>();
        private List<Component> tooltip = List.of();

        BookScreen(Book book, @Nullable ResourceLocation entry, int page) {
            super(Component.literal(book.json().get("name").getAsString()));
            this.book = book;
            this.entry = entry;
            this.page = page;
        }

        @Override
        protected void init() {
            lines.clear();
            components.clear();
            if (entry == null) {
                if (book.json().has("landing_text")) lines.add(book.json().get("landing_text").getAsString());
                book.categories().values().forEach(c -> lines.add(c.get("name").getAsString()));
                return;
            }
            JsonObject json = book.entries().get(entry);
            lines.add(json.get("name").getAsString());
            var pages = json.getAsJsonArray("pages");
            for (int i = page; i < Math.min(page + 2, pages.size()); i++) {
                JsonObject p = pages.get(i).getAsJsonObject();
                if (p.has("text")) lines.add(p.get("text").getAsString());
                JsonObject template = book.templates().get(ResourceLocation.parse(p.get("type").getAsString()));
                // Pages of a built-in Patchouli type, such as patchouli:text, find no template
                // here and show only their text field, while Patchouli draws each built-in type
                // with its own layout.
                if (template == null) continue;
                for (JsonElement c : template.getAsJsonArray("components")) {
                    if (!c.getAsJsonObject().get("type").getAsString().equals("patchouli:custom")) continue;
                    ICustomComponent component;
                    try {
                        component = (ICustomComponent) new Gson().fromJson(c, Class.forName(c.getAsJsonObject().get("class").getAsString()));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    // "#nome" no modelo é o valor "nome" da página
                    component.onVariablesAvailable(v -> v.asString().startsWith("#") && p.has(v.asString().substring(1))
                            ? () -> p.get(v.asString().substring(1)) : v, minecraft.level.registryAccess());
                    component.build(i % 2 * 140, 0, i);
                    components.add(component);
                }
            }
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.drawString(font, title, 10, 10, 0x333333);
            // Text strings are drawn as they are, so Patchouli's $(...) formatting macros appear
            // literally instead of becoming styles and links as they do in Patchouli.
            for (int i = 0; i < lines.size(); i++) graphics.drawString(font, lines.get(i), 10, 24 + i * 10, 0);
            tooltip = List.of();
            for (ICustomComponent c : components) c.render(graphics, this, partialTick, mouseX, mouseY);
            for (Component line : tooltip) graphics.renderTooltip(font, line, mouseX, mouseY);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            for (ICustomComponent c : components) if (c.mouseClicked(this, mouseX, mouseY, button)) return true;
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override public Screen getGui() { return this; }

        @Override public Style getFont() { return Style.EMPTY; }

        @Override public int getHeaderColor() { return 0x333333; }

        @Override public boolean isAreaHovered(int mouseX, int mouseY, int x, int y, int width, int height) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        @Override public void setHoverTooltipComponents(List<Component> tooltip) { this.tooltip = tooltip; }
    }
}
