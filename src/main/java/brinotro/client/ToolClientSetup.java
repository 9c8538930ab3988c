/*
 * Adds the client-only visuals for every material's tools and for two mod items. During client
 * setup it registers item property functions: numeric values that item models read to pick a
 * variant, such as bow draw progress, crossbow charge and firework state, shield blocking, a
 * recorded pattern chip and the plasma linker's state. When the client extensions event fires, it
 * attaches a per-material shield renderer to each shield and the gun handler's extensions to each
 * plasma gun. Both loops walk every PoeMaterial, so each material is expected to have all four
 * tool kinds in ModTools.
 */
package brinotro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import brinotro.linker.PlasmaLinkerItem;
import brinotro.material.PoeMaterial;
import brinotro.matter.PatternChipItem;
import brinotro.registry.ModItems;
import brinotro.registry.ModTools;
import brinotro.tool.TieredBowItem;
import brinotro.tool.TieredCrossbowItem;
import brinotro.tool.ToolKind;

/** Registers tool item property functions and client item extensions. */
public final class ToolClientSetup {

    private ToolClientSetup() {
    }

    public static void registerItemProperties(FMLClientSetupEvent event) {
        // enqueueWork defers the registrations to the main thread instead of running them on the
        // parallel setup worker.
        event.enqueueWork(() -> {
            for (PoeMaterial material : PoeMaterial.values()) {
                Item bow = ModTools.get(material, ToolKind.BOW);
                Item crossbow = ModTools.get(material, ToolKind.CROSSBOW);
                Item shield = ModTools.get(material, ToolKind.SHIELD);

                // Draw progress is elapsed use ticks times the tier's drawSpeed over 20, so ten
                // ticks in gives 0.5 at speed 1.0 and 1.0 at speed 2.0. Each BOW item must be a
                // TieredBowItem, or the cast fails.
                ItemProperties.register(bow, mc("pull"), (stack, level, entity, seed) -> {
                    if (entity == null || entity.getUseItem() != stack) {
                        return 0.0F;
                    }
                    float drawSpeed = ((TieredBowItem) stack.getItem()).getStats().drawSpeed();
                    return (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) * drawSpeed / 20.0F;
                });
                ItemProperties.register(bow, mc("pulling"), (stack, level, entity, seed) ->
                        entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F);

                // Returns 0 once the crossbow is charged so the charged model takes over.
                // Otherwise it gives elapsed ticks over the item's charge time, so 12 of 25 ticks
                // gives 0.48.
                ItemProperties.register(crossbow, mc("pull"), (stack, level, entity, seed) -> {
                    if (entity == null || CrossbowItem.isCharged(stack)) {
                        return 0.0F;
                    }
                    int chargedTicks = ((TieredCrossbowItem) stack.getItem()).chargeTicks(stack, entity);
                    return (float) (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / (float) chargedTicks;
                });
                ItemProperties.register(crossbow, mc("pulling"), (stack, level, entity, seed) ->
                        entity != null && entity.isUsingItem() && entity.getUseItem() == stack
                                && !CrossbowItem.isCharged(stack) ? 1.0F : 0.0F);
                ItemProperties.register(crossbow, mc("charged"), (stack, level, entity, seed) ->
                        CrossbowItem.isCharged(stack) ? 1.0F : 0.0F);
                // Set to 1 only when the charged projectiles include a firework rocket, so the
                // loaded model can show it.
                ItemProperties.register(crossbow, mc("firework"), (stack, level, entity, seed) -> {
                    ChargedProjectiles charged = stack.get(DataComponents.CHARGED_PROJECTILES);
                    return charged != null && charged.contains(Items.FIREWORK_ROCKET) ? 1.0F : 0.0F;
                });

                // Set to 1 only while the holder is actively using this exact stack.
                ItemProperties.register(shield, mc("blocking"), (stack, level, entity, seed) ->
                        entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F);
            }

            // Any stored pattern selects the recorded model, whatever the pattern holds.
            ItemProperties.register(ModItems.PATTERN_CHIP.get(),
                    ResourceLocation.fromNamespaceAndPath("brinotro", "recorded"),
                    (stack, level, entity, seed) -> PatternChipItem.pattern(stack) != null ? 1.0F : 0.0F);
            // When the model is drawn without a level, such as in a GUI, it falls back to the
            // client's current level, which can itself be null when no world is loaded.
            ItemProperties.register(ModItems.PLASMA_LINKER.get(),
                    ResourceLocation.fromNamespaceAndPath("brinotro", "link_state"),
                    (stack, level, entity, seed) -> PlasmaLinkerItem.visualState(
                            stack, level != null ? level : Minecraft.getInstance().level));
        });
    }

    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        for (PoeMaterial material : PoeMaterial.values()) {
            boolean glowing = true;
            // Each material gets its own extension object, and that object builds its shield
            // renderer on first request, then caches and reuses it.
            event.registerItem(new IClientItemExtensions() {
                private TieredShieldRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    if (renderer == null) {
                        renderer = new TieredShieldRenderer(material, glowing);
                    }
                    return renderer;
                }
            }, ModTools.get(material, ToolKind.SHIELD));
            event.registerItem(GunClientHandler.extensions(), ModTools.get(material, ToolKind.PLASMA_GUN));
        }
    }

    /**
     * Uses the vanilla namespace so the property names match the keys that bow, crossbow and
     * shield model overrides already use.
     */
    private static ResourceLocation mc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
