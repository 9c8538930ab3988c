/*
 * Game tests for the mod's advancement tree, run on the shared "platform" template. The helpers
 * put a survival mock player near relative (2.5, 2, 2.5), look up advancements under "main/", and
 * read whether one is done. The tests check that the tree loads with a tab root, and that an event
 * trigger grants only its own advancement. They also check that carried items resolve item
 * advancements, that only living witnesses of a meltdown are rewarded after a delay, and that
 * wearing a full Zenithium set without modules does not count as complete.
 */
package brinotro.gametest;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.advancement.ModTriggers;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitModules;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;

/** Teste em jogo da árvore de conquistas. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class AdvancementTests {

    private static ServerPlayer player(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // The position is relative to the test structure, so awardNearby around block (2, 2, 2)
        // finds this player within its 8-block radius.
        Vec3 abs = h.absoluteVec(new Vec3(2.5, 2.0, 2.5));
        player.moveTo(abs.x, abs.y, abs.z);
        return player;
    }

    private static AdvancementHolder advancement(GameTestHelper h, String path) {
        AdvancementHolder holder = h.getLevel().getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("brinotro", "main/" + path));
        if (holder == null) {
            // A missing id fails the test at once rather than producing a null progress.
            throw new IllegalStateException("conquista não carregada: main/" + path);
        }
        return holder;
    }

    private static boolean done(GameTestHelper h, ServerPlayer player, String path) {
        // getOrStartProgress cria o progresso zerado se faltar; isDone só é verdadeiro quando a conquista
        // foi de fato concedida.
        return player.getAdvancements().getOrStartProgress(advancement(h, path)).isDone();
    }

    /** Todas as conquistas estão carregadas, e a raiz tem fundo (vira aba). */
    @GameTest(template = "platform")
    public static void advancementTreeLoads(GameTestHelper h) {
        // Any id in this list that did not load makes advancement() throw, which fails the test.
        String[] paths = {"root", "mineral_generator", "combustion_generator", "tier_core_5", "upgrade_card",
                "ore_voltium", "ore_zenithium", "tools_pyrium", "exosuit_nyxium", "exosuit_complete",
                "containment_sphere", "mob_captured", "boss_captured", "infuser_enchant", "alchemist_brew",
                "reactor_formed", "battery_full", "meltdown_survived", "research_done"};
        for (String path : paths) {
            advancement(h, path); // lança se faltar
        }
        // The root must have no parent and a display background, which is what makes it its own
        // advancement tab.
        h.assertTrue(advancement(h, "root").value().parent().isEmpty(), "a raiz não tem pai");
        h.assertTrue(advancement(h, "root").value().display().orElseThrow().getBackground().isPresent(),
                "a raiz tem fundo (vira aba)");
        h.succeed();
    }

    /** Um disparador leva sua conquista, e só a dela. */
    @GameTest(template = "platform")
    public static void eventTriggerGrantsOnlyItsAdvancement(GameTestHelper h) {
        ServerPlayer player = player(h);
        h.assertFalse(done(h, player, "mob_captured"), "começa sem a captura");
        ModTriggers.award(player, "mob_captured");
        h.assertTrue(done(h, player, "mob_captured"), "captura concedida");
        // Checking two other advancements shows the award did not spill over to other events.
        h.assertFalse(done(h, player, "boss_captured"), "chefe não veio junto");
        h.assertFalse(done(h, player, "infuser_enchant"), "outro evento não veio junto");

        // O jogador perto do Alquimista leva a conquista.
        ModTriggers.awardNearby(h.getLevel(), h.absolutePos(new BlockPos(2, 2, 2)), 8.0, "alchemist_brew");
        h.assertTrue(done(h, player, "alchemist_brew"), "jogador perto do Alquimista");
        h.succeed();
    }

    /** Item no inventário resolve a conquista, a raiz vem com o primeiro, a mais longe fica trancada. */
    @GameTest(template = "platform")
    public static void itemAdvancementsFromInventory(GameTestHelper h) {
        ServerPlayer player = player(h);
        player.getInventory().add(new ItemStack((ItemLike) ModItems.TIER_CORE_1.get()));
        player.getInventory().add(new ItemStack((ItemLike) ModMaterials.get(PoeMaterial.VOLTIUM).raw().get()));
        // Broadcasting the inventory change is what lets inventory-based criteria see the new
        // items.
        player.inventoryMenu.broadcastChanges();

        // succeedWhen repeats the checks each tick until all pass or the test times out, since the
        // grants need not land on the same tick.
        h.succeedWhen(() -> {
            h.assertTrue(done(h, player, "tier_core_1"), "Núcleo T1");
            h.assertTrue(done(h, player, "ore_voltium"), "Voltium bruto");
            h.assertTrue(done(h, player, "root"), "raiz");
            h.assertFalse(done(h, player, "tier_core_2"), "T2 não");
        });
    }

    /**
     * Both players stand at the same spot when the meltdown at (2, 2, 2) registers them, and one
     * dies before the delay ends; the 200-tick timeout leaves room for the 110-tick wait.
     */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void meltdownSurvivorsOnly(GameTestHelper h) {
        ServerPlayer alive = player(h);
        ServerPlayer dead = player(h);
        ModTriggers.meltdownWitnesses(h.getLevel(), h.absolutePos(new BlockPos(2, 2, 2)));
        dead.kill();

        // Right after the meltdown nothing is granted yet, since the reward only comes after the
        // wait.
        h.assertFalse(done(h, alive, "meltdown_survived"), "ainda não (espera 5 s)");
        // 110 ticks is 5.5 s at 20 ticks per second, just past the 5 s wait.
        h.runAfterDelay(110L, () -> {
            h.assertTrue(done(h, alive, "meltdown_survived"), "sobrevivente ganha");
            h.assertFalse(done(h, dead, "meltdown_survived"), "quem morreu não ganha");
            h.succeed();
        });
    }

    /** Conjunto vestido sem módulos não é exosuit completo. */
    @GameTest(template = "platform")
    public static void exosuitCompleteNeedsModules(GameTestHelper h) {
        ServerPlayer player = player(h);
        Map<ArmorItem.Type, DeferredItem<ExosuitArmorItem>> pieces = ModExosuit.PIECES.get(PoeMaterial.ZENITHIUM);
        // Every armour piece of the Zenithium set goes into its own equipment slot with no modules
        // installed.
        pieces.forEach((type, item) -> player.setItemSlot(type.getSlot(), new ItemStack((ItemLike) item.get())));
        h.assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).getItem()
                        == pieces.get(ArmorItem.Type.CHESTPLATE).get(), "peitoral vestido");
        // The whole set is worn, yet without modules it must still not count as a complete
        // exosuit.
        h.assertFalse(ExosuitModules.isCompleteZenithium(player), "sem módulos não conta");
        h.succeed();
    }
}
