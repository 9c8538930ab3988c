package brinotro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import brinotro.compat.patchouli.PatchouliCompat;
import brinotro.config.PoeClientConfig;

/**
 * Client-side glue for the guide book: opens the Portuguese or the English book as chosen in the client
 * config (or by the game's language). A player without Patchouli installed gets a message instead.
 */
public final class GuideClient {

    public static final ResourceLocation BOOK_PT = ResourceLocation.fromNamespaceAndPath("brinotro", "guide_pt");
    public static final ResourceLocation BOOK_EN = ResourceLocation.fromNamespaceAndPath("brinotro", "guide_en");

    private GuideClient() {
    }

    /** Opens the book in the chosen language. */
    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        // PatchouliCompat is only called when the mod is loaded. The message needs a player, so
        // outside a world nothing is shown.
        if (!ModList.get().isLoaded("patchouli")) {
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("message.brinotro.guide.no_patchouli"), true);
            }
            return;
        }
        PatchouliCompat.openBook(chooseBook());
    }

    /**
     * Opens the book in the chosen language on {@code entry}.
     */
    public static void openEntry(ResourceLocation entry) {
        Minecraft mc = Minecraft.getInstance();
        if (!ModList.get().isLoaded("patchouli")) {
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("message.brinotro.guide.no_patchouli"), true);
            }
            return;
        }
        PatchouliCompat.openEntry(chooseBook(), entry);
    }

    /**
     * Switches the book language, saves it to the config and announces it in the action bar.
     */
    public static void toggleLanguage() {
        // This toggles from the book actually in use, so AUTO resolves first. After one toggle the
        // setting is an explicit language and no longer follows the game's language.
        boolean toPortuguese = chooseBook().equals(BOOK_EN);
        PoeClientConfig.BOOK_LANGUAGE.set(toPortuguese
                ? PoeClientConfig.BookLanguage.PORTUGUESE
                : PoeClientConfig.BookLanguage.ENGLISH);
        // Saving writes the choice to the client config file so it persists.
        PoeClientConfig.BOOK_LANGUAGE.save();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable(toPortuguese
                    ? "message.brinotro.guide.now_pt"
                    : "message.brinotro.guide.now_en"), true);
        }
    }

    public static ResourceLocation chooseBook() {
        return switch (PoeClientConfig.BOOK_LANGUAGE.get()) {
            case PORTUGUESE -> BOOK_PT;
            case ENGLISH -> BOOK_EN;
            // Any game language code starting with "pt" picks the Portuguese book; every other
            // language gets English.
            case AUTO -> Minecraft.getInstance().getLanguageManager().getSelected().startsWith("pt")
                    ? BOOK_PT
                    : BOOK_EN;
        };
    }
}
