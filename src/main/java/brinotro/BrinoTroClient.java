/*
 * Wires up the client side of the mod at startup: screens for menus, tint functions for blocks and
 * items, renderers for block entities and entities, custom item renderers, fluid textures, HUD
 * layers and runtime input and render hooks. The constructor subscribes listeners to two buses:
 * the mod event bus, which delivers one-time registration events during loading, and the NeoForge
 * game bus, which delivers ticks, level rendering, tooltips and logout while the game runs. The
 * private static handlers below each take a single registration event and fill it in. Tint
 * functions return -1 for tint layers they do not handle, which multiplies by white and leaves
 * that layer uncoloured. State kept here is limited to the lazily built item renderers held inside
 * each anonymous extension object.
 */
package brinotro;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;

import brinotro.accelerator.AcceleratorBlockEntity;
import brinotro.battery.PlasmaBatteryBlock;
import brinotro.battery.PlasmaBatteryItem;
import brinotro.cable.EnergyCableBlock;
import brinotro.cable.EnergyCableItem;
import brinotro.client.AcceleratorScreen;
import brinotro.client.ArcaneInfuserRenderer;
import brinotro.client.ArcaneInfuserScreen;
import brinotro.client.AutoTechTableRenderer;
import brinotro.client.AutoTechTableScreen;
import brinotro.client.BlackHoleRenderer;
import brinotro.client.BossContainmentRenderer;
import brinotro.client.CellFactoryRenderer;
import brinotro.client.CellFactoryScreen;
import brinotro.client.CombustionGeneratorScreen;
import brinotro.client.ContainmentSphereItemRenderer;
import brinotro.client.ContainmentSphereRenderer;
import brinotro.client.CryoFreezerRenderer;
import brinotro.client.CryoFreezerScreen;
import brinotro.client.DevWindow;
import brinotro.client.DisplayRenderer;
import brinotro.client.DisplayScreen;
import brinotro.client.DroneRenderer;
import brinotro.client.DroneScreen;
import brinotro.client.ExosuitClient;
import brinotro.client.ExosuitHud;
import brinotro.client.ExosuitKeys;
import brinotro.client.ExosuitTableRenderer;
import brinotro.client.ExosuitTableScreen;
import brinotro.client.ExperienceDistillerScreen;
import brinotro.client.FloatingMachineItemRenderer;
import brinotro.client.FluidGeneratorRenderer;
import brinotro.client.FluidGeneratorScreen;
import brinotro.client.FluidTankScreen;
import brinotro.client.ForceFieldRenderer;
import brinotro.client.ForceFieldScreen;
import brinotro.client.FpsBenchmark;
import brinotro.client.GauntletClient;
import brinotro.client.GauntletScreen;
import brinotro.client.GeneratorItemRenderer;
import brinotro.client.GeneratorOrbRenderer;
import brinotro.client.GeneratorScreen;
import brinotro.client.GunClientHandler;
import brinotro.client.MatterScreen;
import brinotro.client.ModuleModels;
import brinotro.client.OreRefineryRenderer;
import brinotro.client.OreRefineryScreen;
import brinotro.client.OxygenGeneratorRenderer;
import brinotro.client.OxygenGeneratorScreen;
import brinotro.client.PlanterRenderer;
import brinotro.client.PlanterScreen;
import brinotro.client.PlasmaAlchemistRenderer;
import brinotro.client.PlasmaAlchemistScreen;
import brinotro.client.PlasmaBatteryRenderer;
import brinotro.client.PlasmaBatteryScreen;
import brinotro.client.PlasmaBeamRenderer;
import brinotro.client.PlasmaBoltRenderer;
import brinotro.client.PlasmaChargerScreen;
import brinotro.client.PlasmaReactorRenderer;
import brinotro.client.PortalRenderer;
import brinotro.client.PortalScreen;
import brinotro.client.QuantumBridgeScreen;
import brinotro.client.ReactorPreviewRenderer;
import brinotro.client.ReactorScreen;
import brinotro.client.RenewableScreen;
import brinotro.client.ReplicationChamberRenderer;
import brinotro.client.ReplicationChamberScreen;
import brinotro.client.ReplicatorRenderer;
import brinotro.client.ResearchLabRenderer;
import brinotro.client.ResearchLabScreen;
import brinotro.client.ScannerRenderer;
import brinotro.client.ScreenshotTour;
import brinotro.client.SideOverlay;
import brinotro.client.SpecimenCapsuleRenderer;
import brinotro.client.SpecimenScreen;
import brinotro.client.TechTableRenderer;
import brinotro.client.TechTableScreen;
import brinotro.client.TemporalAcceleratorRenderer;
import brinotro.client.ToolClientSetup;
import brinotro.client.ToolKeys;
import brinotro.client.WindTurbineItemRenderer;
import brinotro.client.WindTurbineRenderer;
import brinotro.client.building.ConnectedModel;
import brinotro.combustion.CombustionGeneratorBlock;
import brinotro.combustion.CombustionGeneratorItem;
import brinotro.config.PoeClientConfig;
import brinotro.fluid.FluidTankBlock;
import brinotro.fluid.FluidTankItem;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.MachineType;
import brinotro.machine.TierColors;
import brinotro.material.PoeMaterial;
import brinotro.module.EffectModuleItem;
import brinotro.multiblock.StructureCasingBlock;
import brinotro.network.ClientPoolData;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModEntities;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMenus;
import brinotro.registry.ModModules;
import brinotro.registry.ModTools;
import brinotro.renewable.RenewableBlock;
import brinotro.research.ClientResearch;
import brinotro.research.Research;
import brinotro.research.ResearchTree;
import brinotro.tool.ToolKind;

/**
 * Client-only wiring: screens, block/item tint handlers, and renderers.
 */
@Mod(value = "brinotro", dist = Dist.CLIENT)
public class BrinoTroClient {
    /**
     * NeoForge calls this constructor with the mod's event bus and container, and only on the
     * physical client because of dist = Dist.CLIENT. Listeners added with modEventBus receive
     * registration events, while those added with NeoForge.EVENT_BUS receive in-game events. The
     * parameter type of each method reference decides which event it subscribes to, so a wrong
     * signature subscribes to a different event rather than failing.
     */
    public BrinoTroClient(IEventBus modEventBus, ModContainer container) {
        // Lets the mod list open NeoForge's generated configuration screen for this mod's config
        // specs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Registers the client-side config spec. Its values live in a client config file rather
        // than being synced from a server.
        container.registerConfig(ModConfig.Type.CLIENT, PoeClientConfig.SPEC);
        modEventBus.addListener(BrinoTroClient::registerScreens);

        // Drops the client's synced pool data when the player logs out of a server or world, so
        // the next connection starts without values left over from the previous one.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> ClientPoolData.clear());
        NeoForge.EVENT_BUS.addListener(ReactorPreviewRenderer::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(SideOverlay::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(SideOverlay::onClientTick);
        // Draws the side overlay HUD layer directly above the vanilla crosshair layer.
        modEventBus.addListener((net.neoforged.neoforge.client.event.RegisterGuiLayersEvent e) ->
                e.registerAbove(VanillaGuiLayers.CROSSHAIR, SideOverlay.LAYER, SideOverlay::renderHud));
        modEventBus.addListener(BrinoTroClient::registerBlockColors);
        modEventBus.addListener(BrinoTroClient::registerItemColors);
        modEventBus.addListener(BrinoTroClient::registerRenderers);
        // Adds extra models to be loaded alongside the normal block and item models, so the
        // renderers can fetch them later.
        modEventBus.addListener(ModuleModels::register);
        modEventBus.addListener(CellFactoryRenderer::registerModels);
        modEventBus.addListener(OreRefineryRenderer::registerModels);
        modEventBus.addListener(BrinoTroClient::registerClientExtensions);
        modEventBus.addListener(ToolClientSetup::registerItemProperties);
        modEventBus.addListener(ToolClientSetup::registerExtensions);
        modEventBus.addListener(ExosuitClient::registerLayers);
        modEventBus.addListener(ExosuitClient::registerExtensions);
        modEventBus.addListener(ExosuitClient::addLayers);
        NeoForge.EVENT_BUS.addListener(ExosuitClient::hideSkinArms);
        // Any model JSON that names ConnectedModel.LOADER_ID as its loader is built by
        // ConnectedModel.LOADER instead of the standard block model loader.
        modEventBus.addListener((net.neoforged.neoforge.client.event.ModelEvent.RegisterGeometryLoaders e) ->
                e.register(ConnectedModel.LOADER_ID, ConnectedModel.LOADER));
        // GauntletClient attaches its own listeners to the mod bus, so the gauntlet's client
        // events are not listed here.
        GauntletClient.register(modEventBus);
        modEventBus.addListener(ExosuitKeys::register);
        NeoForge.EVENT_BUS.addListener(ExosuitKeys::onClientTick);
        // effect modules tint layer 1 with the effect's color
        modEventBus.addListener((RegisterColorHandlersEvent.Item e) -> e.register((stack, tintIndex) -> {
            // Only tint layer 1 is coloured. Every other layer returns -1 and keeps its texture
            // colours.
            if (tintIndex != 1) return -1;
            // The id is null when the stack carries no effect. A non-null id that is not present
            // in the effect registry also yields null from the lookup.
            ResourceLocation id = EffectModuleItem.effect(stack);
            MobEffect effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.get(id);
            // When no effect is found, a fixed fallback colour is used. opaque sets the alpha byte
            // to full so the colour is not rendered transparent.
            return FastColor.ARGB32.opaque(effect != null ? effect.getColor() : 0x8a97a6);
        }, ModModules.EFFECT_MODULE.get()));

        NeoForge.EVENT_BUS.addListener(GunClientHandler::onInteraction);
        NeoForge.EVENT_BUS.addListener(GunClientHandler::onClientTick);
        NeoForge.EVENT_BUS.addListener(GunClientHandler::onComputeFov);
        modEventBus.addListener(ToolKeys::register);
        NeoForge.EVENT_BUS.addListener(ToolKeys::onClientTick);
        // screenshot tour only outside production
        if (!net.neoforged.fml.loading.FMLEnvironment.production) {
            NeoForge.EVENT_BUS.addListener(ScreenshotTour::register);
            NeoForge.EVENT_BUS.addListener(ScreenshotTour::onClientTick);
        }
        // Unlike the screenshot tour, the FPS benchmark listeners attach in every environment.
        NeoForge.EVENT_BUS.addListener(FpsBenchmark::register);
        NeoForge.EVENT_BUS.addListener(FpsBenchmark::onFrame);
        NeoForge.EVENT_BUS.addListener(FpsBenchmark::onClientTick);
        NeoForge.EVENT_BUS.addListener(ToolKeys::onTooltip);
        // research: gated items show the required research in their tooltip
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.ItemTooltipEvent e) -> {
            // The entity can be null when tooltips are built with no player present. Research
            // checks need a player, so those tooltips are left unchanged. If research is disabled,
            // or the player can already craft the item, nothing is added.
            if (e.getEntity() != null && ClientResearch.enabled()
                    && !Research.canCraft(e.getEntity(), e.getItemStack())) {
                // requiredNode can return null even when crafting is blocked. In that case no line
                // is added rather than showing an empty requirement.
                ResearchTree.Node node = Research.requiredNode(e.getEntity(), e.getItemStack());
                if (node != null) {
                    // The research name fills the translation key's argument, and the line is
                    // appended in red to the end of the existing tooltip.
                    e.getToolTip().add(Component.translatable("tooltip.brinotro.research.required", Research.name(node))
                            .withStyle(ChatFormatting.RED));
                }
            }
        });
        NeoForge.EVENT_BUS.addListener(GunClientHandler::onScroll);
        NeoForge.EVENT_BUS.addListener(GunClientHandler::onTurn);
        NeoForge.EVENT_BUS.addListener(GunClientHandler::onRenderHand);
        NeoForge.EVENT_BUS.addListener(DevWindow::onClientTick);
        NeoForge.EVENT_BUS.addListener(GunClientHandler::onRenderLayer);
        // Draws the scope overlay above the crosshair layer, the same anchor the side overlay
        // uses.
        modEventBus.addListener((net.neoforged.neoforge.client.event.RegisterGuiLayersEvent e) ->
                e.registerAbove(VanillaGuiLayers.CROSSHAIR, GunClientHandler.SCOPE_LAYER, GunClientHandler::renderScope));
        // The exosuit HUD is anchored above the hotbar rather than the crosshair.
        modEventBus.addListener((net.neoforged.neoforge.client.event.RegisterGuiLayersEvent e) ->
                e.registerAbove(VanillaGuiLayers.HOTBAR, ExosuitHud.LAYER, ExosuitHud::render));
    }

    /**
     * Maps each menu type to the screen the client opens when the server opens that menu. The
     * lambda is invoked with the synced menu, the player inventory and the title. Each screen
     * class must accept the menu class of its menu type, and a menu type with no entry here cannot
     * be shown on the client.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.GENERATOR.get(), (menu, inventory, title) -> new GeneratorScreen(menu, inventory, title));
        event.register(ModMenus.COMBUSTION_GENERATOR.get(), (menu, inventory, title) -> new CombustionGeneratorScreen(menu, inventory, title));
        event.register(ModMenus.REACTOR.get(), (menu, inventory, title) -> new ReactorScreen(menu, inventory, title));
        event.register(ModMenus.PLASMA_BATTERY.get(), (menu, inventory, title) -> new PlasmaBatteryScreen(menu, inventory, title));
        event.register(ModMenus.FLUID_GENERATOR.get(), (menu, inventory, title) -> new FluidGeneratorScreen(menu, inventory, title));
        event.register(ModMenus.FLUID_TANK.get(), (menu, inventory, title) -> new FluidTankScreen(menu, inventory, title));
        event.register(ModMenus.TECH_TABLE.get(), (menu, inventory, title) -> new TechTableScreen(menu, inventory, title));
        event.register(ModMenus.AUTOMATED_TECH_TABLE.get(), (menu, inventory, title) -> new AutoTechTableScreen(menu, inventory, title));
        event.register(ModMenus.CRYO_FREEZER.get(), (menu, inventory, title) -> new CryoFreezerScreen(menu, inventory, title));
        event.register(ModMenus.CELL_FACTORY.get(), (menu, inventory, title) -> new CellFactoryScreen(menu, inventory, title));
        event.register(ModMenus.ORE_REFINERY.get(), (menu, inventory, title) -> new OreRefineryScreen(menu, inventory, title));
        event.register(ModMenus.OXYGEN_GENERATOR.get(), (menu, inventory, title) -> new OxygenGeneratorScreen(menu, inventory, title));
        event.register(ModMenus.PLASMA_CHARGER.get(), (menu, inventory, title) -> new PlasmaChargerScreen(menu, inventory, title));
        event.register(ModMenus.RENEWABLE.get(), (menu, inventory, title) -> new RenewableScreen(menu, inventory, title));
        event.register(ModMenus.ARCANE_INFUSER.get(), (menu, inventory, title) -> new ArcaneInfuserScreen(menu, inventory, title));
        event.register(ModMenus.REPLICATION_CHAMBER.get(), (menu, inventory, title) -> new ReplicationChamberScreen(menu, inventory, title));
        event.register(ModMenus.EXPERIENCE_DISTILLER.get(), (menu, inventory, title) -> new ExperienceDistillerScreen(menu, inventory, title));
        event.register(ModMenus.PLASMA_ALCHEMIST.get(), (menu, inventory, title) -> new PlasmaAlchemistScreen(menu, inventory, title));
        event.register(ModMenus.QUANTUM_BRIDGE.get(), (menu, inventory, title) -> new QuantumBridgeScreen(menu, inventory, title));
        event.register(ModMenus.FORCE_FIELD.get(), (menu, inventory, title) -> new ForceFieldScreen(menu, inventory, title));
        event.register(ModMenus.DRONE.get(), (menu, inventory, title) -> new DroneScreen(menu, inventory, title));
        event.register(ModMenus.GAUNTLET.get(), (menu, inventory, title) -> new GauntletScreen(menu, inventory, title));
        event.register(ModMenus.TEMPORAL_ACCELERATOR.get(), (menu, inventory, title) -> new AcceleratorScreen(menu, inventory, title));
        event.register(ModMenus.DIMENSIONAL_PORTAL.get(), (menu, inventory, title) -> new PortalScreen(menu, inventory, title));
        event.register(ModMenus.MATTER.get(), (menu, inventory, title) -> new MatterScreen(menu, inventory, title));
        event.register(ModMenus.RESEARCH_LAB.get(), (menu, inventory, title) -> new ResearchLabScreen(menu, inventory, title));
        event.register(ModMenus.EXOSUIT_TABLE.get(), (menu, inventory, title) -> new ExosuitTableScreen(menu, inventory, title));
        event.register(ModMenus.SPECIMEN.get(), (menu, inventory, title) -> new SpecimenScreen(menu, inventory, title));
        event.register(ModMenus.DISPLAY.get(), (menu, inventory, title) -> new DisplayScreen(menu, inventory, title));
        event.register(ModMenus.PLANTER.get(), (menu, inventory, title) -> new PlanterScreen(menu, inventory, title));
    }

    /** Block tint handlers, mostly by tier color. */
    private static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Generator blocks take their colour from their own block state. Each listed block must
        // define both the TIER and ACTIVE properties, or getValue throws when the colour is
        // computed.
        event.register((state, level, pos, tintIndex) ->
                        tintIndex != 0 ? -1
                                : TierColors.opaque(TierColors.forBlock(state.getValue(AbstractGeneratorBlock.TIER),
                                state.getValue(AbstractMachineBlock.ACTIVE))),
                ModBlocks.MINERAL_GENERATOR.get(), ModBlocks.PASTORAL_GENERATOR.get(),
                ModBlocks.SHADOW_GENERATOR.get(), ModBlocks.NUTRITIVE_GENERATOR.get(),
                ModBlocks.FLUID_GENERATOR.get());
        // accelerator tints by the tier synced to its block entity; tier 0 uses a fixed grey
        event.register((state, level, pos, tintIndex) -> {
            // Only layer 0 is tinted. The default tier of 3 is used when there is no level or
            // position, or when the block entity at that position is not an accelerator.
            if (tintIndex != 0) return -1;
            int tier = 3;
            if (level != null && pos != null
                    && level.getBlockEntity(pos) instanceof AcceleratorBlockEntity be) {
                // The tier is read from the client copy held by the block entity rather than from
                // the block state, so the colour follows whatever was last synced.
                tier = be.getClientTier();
            }
            // Example: a synced tier of 0 returns the fixed grey. A tier of 2 returns forBlock(2,
            // active), with active taken from the block state.
            return TierColors.opaque(tier > 0
                    ? TierColors.forBlock(tier, state.getValue(AbstractMachineBlock.ACTIVE)) : 0x6a6f75);
        }, ModBlocks.TEMPORAL_ACCELERATOR.get());
        // combustion generators tint by tier, dimmed while inactive
        event.register((state, level, pos, tintIndex) -> {
            // The instanceof check makes any block that is not a combustion generator fall through
            // to -1. The tier comes from the block object itself, not from the state.
            if (tintIndex == 0 && state.getBlock() instanceof CombustionGeneratorBlock b) {
                int rgb = TierColors.rgb(b.getTier());
                // Example: an inactive generator passes its tier colour through dim with a factor
                // of 0.45, while an active one shows the full tier colour.
                return TierColors.opaque(state.getValue(AbstractMachineBlock.ACTIVE)
                        ? rgb : TierColors.dim(rgb, 0.45f));
            }
            return -1;
        }, ModBlocks.COMBUSTION_GENERATORS.stream().map(DeferredHolder::get).toArray(net.minecraft.world.level.block.Block[]::new));
        event.register((state, level, pos, tintIndex) -> {
            // Fluid tanks ignore activity and always show their block's full tier colour on layer
            // 0.
            if (tintIndex == 0 && state.getBlock() instanceof FluidTankBlock b) {
                return TierColors.opaque(TierColors.rgb(b.getTier()));
            }
            return -1;
        }, ModBlocks.FLUID_TANKS.stream().map(DeferredHolder::get).toArray(net.minecraft.world.level.block.Block[]::new));
        // plasma batteries tint by tier
        event.register((state, level, pos, tintIndex) -> {
            // Battery colour depends only on the tier fixed on the block instance.
            if (tintIndex == 0 && state.getBlock() instanceof PlasmaBatteryBlock b) {
                return TierColors.opaque(TierColors.rgb(b.getTier()));
            }
            return -1;
        }, ModBlocks.PLASMA_BATTERIES.stream().map(DeferredHolder::get).toArray(net.minecraft.world.level.block.Block[]::new));
        // structure blocks tint by their tier state
        event.register((state, level, pos, tintIndex) -> {
            // The tier is read from the block state here, not from a block entity, so these blocks
            // need no level or position.
            if (tintIndex != 0) return -1;
            int tier = state.getValue(StructureCasingBlock.TIER);
            // A tier above 0 is passed as active and tier 0 as inactive. For example, tier 0 gives
            // forBlock(0, false) and tier 3 gives forBlock(3, true).
            return TierColors.opaque(TierColors.forBlock(tier, tier > 0));
        }, ModBlocks.STRUCTURE_CASING.get(), ModBlocks.STRUCTURE_ENERGY_PORT.get(),
            ModBlocks.STRUCTURE_ITEM_PORT.get(), ModBlocks.STRUCTURE_FLUID_PORT.get(),
            ModBlocks.STRUCTURE_GLASS.get());
        // Force fields, like the accelerator, read the tier synced to their block entity. The
        // fallback tier is 0, and tier 0 goes through forBlock like any other tier instead of
        // using a fixed grey.
        event.register((state, level, pos, tintIndex) -> {
            if (tintIndex != 0) return -1;
            int tier = 0;
            if (level != null && pos != null
                    && level.getBlockEntity(pos) instanceof ForceFieldBlockEntity be) {
                tier = be.getClientTier();
            }
            return TierColors.opaque(TierColors.forBlock(tier, state.getValue(AbstractMachineBlock.ACTIVE)));
        }, ModBlocks.FORCE_FIELD.get());

        // cables tint by tier
        event.register((state, level, pos, tintIndex) -> {
            // Each cable block carries its own tier, so one function serves every tier's block.
            if (tintIndex == 0 && state.getBlock() instanceof EnergyCableBlock b) {
                return TierColors.opaque(TierColors.rgb(b.getTier()));
            }
            return -1;
        }, ModBlocks.ENERGY_CABLES.stream().map(DeferredHolder::get).toArray(net.minecraft.world.level.block.Block[]::new));

        // solar panels and wind turbines tint by tier
        event.register((state, level, pos, tintIndex) -> {
            // Solar panels and wind turbines share this function by concatenating both block
            // lists. Each block's tier is read from the RenewableBlock instance.
            if (tintIndex == 0 && state.getBlock() instanceof RenewableBlock b) {
                return TierColors.opaque(TierColors.rgb(b.getTier()));
            }
            return -1;
        }, java.util.stream.Stream.concat(ModBlocks.SOLAR_PANELS.stream(),
                ModBlocks.WIND_TURBINES.stream()).map(DeferredHolder::get).toArray(Block[]::new));
    }

    /** Item tint handlers. */
    private static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Each lambda captures its own material m, so each drone item is tinted with its own
        // material colour. The loop expects DRONES to supply a holder for every PoeMaterial value.
        for (PoeMaterial m : PoeMaterial.values()) {
            // OR-ing with 0xff000000 forces full alpha onto the material's RGB colour. For
            // example, a colour of 0x3366cc becomes 0xff3366cc.
            event.register((stack, tintIndex) -> tintIndex == 0 ? 0xff000000 | m.color() : -1, ModItems.DRONES.get(m).get());
        }
        // plasma gun: tint layer 2 takes the material color
        for (PoeMaterial m : PoeMaterial.values()) {
            // Gun layers 0 and 1 keep their texture colours, and only layer 2 takes the material
            // colour.
            event.register((stack, tintIndex) -> tintIndex == 2 ? 0xff000000 | m.color() : -1,
                    ModTools.get(m, ToolKind.PLASMA_GUN));
        }
        // solar panels tint layer 0, wind turbines layer 1, by tier
        event.register((stack, tintIndex) ->
                        tintIndex == 0 && stack.getItem() instanceof BlockItem bi
                                && bi.getBlock() instanceof RenewableBlock b ? TierColors.opaque(TierColors.rgb(b.getTier())) : -1,
                ModItems.SOLAR_PANELS.stream().map(DeferredHolder::get).toArray(ItemLike[]::new));
        // Turbine items tint layer 1 instead of 0, so a different part of the turbine item model
        // is coloured than on solar panel items.
        event.register((stack, tintIndex) ->
                        tintIndex == 1 && stack.getItem() instanceof BlockItem bi
                                && bi.getBlock() instanceof RenewableBlock b ? TierColors.opaque(TierColors.rgb(b.getTier())) : -1,
                ModItems.WIND_TURBINES.stream().map(DeferredHolder::get).toArray(ItemLike[]::new));
        // generators tint with the tier 1 color
        event.register((stack, tintIndex) ->
                        tintIndex != 0 ? -1 : TierColors.opaque(TierColors.rgb(1)),
                ModItems.MINERAL_GENERATOR.get(), ModItems.PASTORAL_GENERATOR.get(),
                ModItems.SHADOW_GENERATOR.get(), ModItems.NUTRITIVE_GENERATOR.get(),
                ModItems.FLUID_GENERATOR.get());
        // Combustion generator items read the tier from the item class. Unlike the placed block,
        // they are never dimmed.
        event.register((stack, tintIndex) ->
                        tintIndex == 0 && stack.getItem() instanceof CombustionGeneratorItem item
                                ? TierColors.opaque(TierColors.rgb(item.getTier())) : -1,
                ModItems.COMBUSTION_GENERATORS.stream().map(DeferredHolder::get).toArray(net.minecraft.world.item.Item[]::new));
        event.register((stack, tintIndex) ->
                        tintIndex == 0 && stack.getItem() instanceof FluidTankItem item
                                ? TierColors.opaque(TierColors.rgb(item.getTier())) : -1,
                ModItems.FLUID_TANKS.stream().map(DeferredHolder::get).toArray(net.minecraft.world.item.Item[]::new));
        event.register((stack, tintIndex) ->
                        tintIndex == 0 && stack.getItem() instanceof PlasmaBatteryItem item
                                ? TierColors.opaque(TierColors.rgb(item.getTier())) : -1,
                ModItems.PLASMA_BATTERIES.stream().map(DeferredHolder::get).toArray(net.minecraft.world.item.Item[]::new));
        // The force field item always shows the tier 1 colour. The placed block's colour instead
        // follows the tier synced to its block entity.
        event.register((stack, tintIndex) ->
                        tintIndex == 0 ? TierColors.opaque(TierColors.rgb(1)) : -1,
                ModItems.FORCE_FIELD.get());
        // Structure items use the same colour as a tier 0 block in the inactive state, matching
        // what forBlock(0, false) gives the placed block at tier 0.
        event.register((stack, tintIndex) ->
                        tintIndex == 0 ? TierColors.opaque(TierColors.forBlock(0, false)) : -1,
                ModItems.STRUCTURE_CASING.get(), ModItems.STRUCTURE_ENERGY_PORT.get(),
                ModItems.STRUCTURE_ITEM_PORT.get(), ModItems.STRUCTURE_FLUID_PORT.get());

        // cables tint layer 0 by tier
        event.register((stack, tintIndex) ->
                        tintIndex == 0 && stack.getItem() instanceof EnergyCableItem cable
                                ? TierColors.opaque(TierColors.rgb(cable.getTier())) : -1,
                (ItemLike[]) ModItems.ENERGY_CABLES.stream().map(DeferredHolder::get).toArray(net.minecraft.world.item.Item[]::new));
    }

    /**
     * Binds each block entity type and entity type to a renderer factory. The game calls the
     * constructor reference with a context when it builds its renderers. Several types share one
     * renderer class: the four orb-style generators all use GeneratorOrbRenderer, and the fluid
     * generator, fluid tank and experience distiller all use FluidGeneratorRenderer.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.MINERAL_GENERATOR.get(), GeneratorOrbRenderer::new);
        // One renderer class serves every renewable block entity, covering both solar panels and
        // wind turbines.
        event.registerBlockEntityRenderer(ModBlockEntities.RENEWABLE.get(), WindTurbineRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PASTORAL_GENERATOR.get(), GeneratorOrbRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SHADOW_GENERATOR.get(), GeneratorOrbRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.NUTRITIVE_GENERATOR.get(), GeneratorOrbRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.REACTOR_CONTROLLER.get(), PlasmaReactorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PLASMA_BATTERY.get(), PlasmaBatteryRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FLUID_GENERATOR.get(), FluidGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FLUID_TANK.get(), FluidGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TECH_TABLE.get(), TechTableRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ARCANE_INFUSER.get(), ArcaneInfuserRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.REPLICATION_CHAMBER.get(), ReplicationChamberRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.EXPERIENCE_DISTILLER.get(), FluidGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PLASMA_ALCHEMIST.get(), PlasmaAlchemistRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FORCE_FIELD.get(), ForceFieldRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TEMPORAL_ACCELERATOR.get(), TemporalAcceleratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.MATTER_RECYCLER.get(), BlackHoleRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.MATTER_SCANNER.get(), ScannerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.MATTER_REPLICATOR.get(), ReplicatorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DIMENSIONAL_PORTAL.get(), PortalRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RESEARCH_LAB.get(), ResearchLabRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.EXOSUIT_TABLE.get(), ExosuitTableRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AUTOMATED_TECH_TABLE.get(), AutoTechTableRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CRYO_FREEZER.get(), CryoFreezerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CELL_FACTORY.get(), CellFactoryRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ORE_REFINERY.get(), OreRefineryRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.OXYGEN_GENERATOR.get(), OxygenGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DISPLAY.get(), DisplayRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SPECIMEN_CAPSULE.get(), SpecimenCapsuleRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BOSS_CONTROLLER.get(), BossContainmentRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PLANTER.get(), PlanterRenderer::new);
        // Entity renderers are registered in the same event as block entity renderers, but through
        // registerEntityRenderer.
        event.registerEntityRenderer(ModEntities.PLASMA_BEAM.get(), PlasmaBeamRenderer::new);
        event.registerEntityRenderer(ModEntities.DRONE.get(), DroneRenderer::new);
        event.registerEntityRenderer(ModEntities.PLASMA_BOLT.get(), PlasmaBoltRenderer::new);
        event.registerEntityRenderer(ModEntities.CONTAINMENT_SPHERE.get(), ContainmentSphereRenderer::new);
    }

    /** Custom item renderers (created lazily) and fluid textures. */
    private static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The renderer is built the first time getCustomRenderer is called, not during
        // registration. The single instance is then reused for every wind turbine item registered
        // with this extension.
        IClientItemExtensions turbine = new IClientItemExtensions() {
            private WindTurbineItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new WindTurbineItemRenderer();
                return renderer;
            }
        };
        // The same extension object is registered for every wind turbine item, so all of them
        // share one renderer.
        ModItems.WIND_TURBINES.forEach(item -> event.registerItem(turbine, item.get()));
        IClientItemExtensions floating = new IClientItemExtensions() {
            private FloatingMachineItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new FloatingMachineItemRenderer();
                return renderer;
            }
        };
        // One floating renderer instance serves all three of these machine items.
        event.registerItem(floating, ModItems.TEMPORAL_ACCELERATOR.get(),
                ModItems.MATTER_RECYCLER.get(), ModItems.DIMENSIONAL_PORTAL.get());
        IClientItemExtensions sphere = new IClientItemExtensions() {
            private ContainmentSphereItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new ContainmentSphereItemRenderer();
                return renderer;
            }
        };
        // Every containment sphere item shares this one lazily built renderer.
        ModItems.CONTAINMENT_SPHERES.forEach(item -> event.registerItem(sphere, item.get()));
        // Each fluid type gets a still and a flowing texture, named by paths in the mod's
        // namespace under block/.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/experience_still");
            }
            @Override
            public ResourceLocation getFlowingTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/experience_flow");
            }
        }, ModFluids.EXPERIENCE_TYPE.get());
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/cryofluid_still");
            }
            @Override
            public ResourceLocation getFlowingTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/cryofluid_flow");
            }
        }, ModFluids.CRYOFLUID_TYPE.get());
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/plasma_matter_still");
            }
            @Override
            public ResourceLocation getFlowingTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/plasma_matter_flow");
            }
        }, ModFluids.PLASMA_MATTER_TYPE.get());
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/oxygen_still");
            }
            @Override
            public ResourceLocation getFlowingTexture() {
                return ResourceLocation.fromNamespaceAndPath("brinotro", "block/oxygen_flow");
            }
        }, ModFluids.OXYGEN_TYPE.get());
        // Each generator item gets a separate extension and renderer, configured by its
        // MachineType, unlike the shared turbine and sphere renderers above.
        registerGeneratorItem(event, ModItems.MINERAL_GENERATOR.get(), MachineType.MINERAL);
        registerGeneratorItem(event, ModItems.PASTORAL_GENERATOR.get(), MachineType.PASTORAL);
        registerGeneratorItem(event, ModItems.SHADOW_GENERATOR.get(), MachineType.SHADOW);
        registerGeneratorItem(event, ModItems.NUTRITIVE_GENERATOR.get(), MachineType.NUTRITIVE);
    }

    /**
     * Each call creates a new extension capturing the given type, so the first getCustomRenderer
     * call on it builds a GeneratorItemRenderer for that type alone. Calling this twice for the
     * same item would register two extensions for it.
     */
    private static void registerGeneratorItem(RegisterClientExtensionsEvent event, net.minecraft.world.item.Item item, MachineType type) {
        event.registerItem(new IClientItemExtensions() {
            private GeneratorItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new GeneratorItemRenderer(type);
                return renderer;
            }
        }, item);
    }
}
