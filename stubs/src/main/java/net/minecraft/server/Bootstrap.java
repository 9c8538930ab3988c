// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server;

/** Carrega as classes de constantes do jogo (que se registram ao carregar), na ordem dos registros. */
public class Bootstrap {
    private static final String[] CLASSES = {
            "net.minecraft.core.registries.BuiltInRegistries",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.neoforged.neoforge.common.NeoForgeMod",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.item.ArmorMaterials",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.item.CreativeModeTabs",
            "net.minecraft.advancements.CriteriaTriggers",
            "net.minecraft.world.level.levelgen.feature.Feature",
            "net.minecraft.world.level.levelgen.placement.PlacementModifierType",
            "net.minecraft.stats.Stats",
    };
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String name : CLASSES) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Classe que o substituto não tem: nada a registrar.
            }
        }
    }
}
