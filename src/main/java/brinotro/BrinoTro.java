/*
 * Entry point that NeoForge builds with the mod's event bus and container; the constructor wires
 * up the whole mod before any game content exists. It runs the init calls, attaches every deferred
 * register to the mod bus, and adds mod-bus listeners for data generation, capabilities,
 * networking, drone attributes and common setup. It then hooks game-bus listeners for commands,
 * ticks, login, logout, reload and server shutdown. Several managers keep static state that tick
 * or reload listeners fill and ServerStoppedEvent listeners empty. The common config spec is
 * registered last, and commonSetup later writes default files and loads rule data.
 */
package brinotro;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import brinotro.advancement.ModTriggers;
import brinotro.building.BuildingBlocks;
import brinotro.command.PoeCommands;
import brinotro.compat.ApotheosisCompat;
import brinotro.compat.script.ScriptHooks;
import brinotro.config.PoeConfig;
import brinotro.datagen.ModDataGen;
import brinotro.display.SpecimenRecordItem;
import brinotro.network.PoeNetwork;
import brinotro.pool.PoolManager;
import brinotro.reactor.PlasmaFuelManager;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModCapabilities;
import brinotro.registry.ModCreativeTab;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModEntities;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModMenus;
import brinotro.registry.ModModules;
import brinotro.registry.ModRecipes;
import brinotro.registry.ModSounds;
import brinotro.registry.ModTools;
import brinotro.worldgen.ModWorldgen;

@Mod(BrinoTro.MODID)
public class BrinoTro {
    public static final String MODID = "brinotro";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge injects both parameters; modEventBus carries registry and lifecycle events for this
     * mod only, while NeoForge.EVENT_BUS below carries game events.
     */
    public BrinoTro(IEventBus modEventBus, ModContainer modContainer) {
        // inicializa materiais, ferramentas, exosuito e módulos antes dos registros
        ModMaterials.init();
        ModTools.init();
        ModExosuit.init();
        ModModules.init();

        // registros
        ModExosuit.ARMOR_MATERIALS.register(modEventBus);
        ModFluids.init();
        ModFluids.FLUID_TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModCreativeTab.CREATIVE_TABS.register(modEventBus);
        BuildingBlocks.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModTriggers.TRIGGERS.register(modEventBus);
        ModWorldgen.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        brinotro.loot.ModLootModifiers.SERIALIZERS.register(modEventBus);

        // data generation
        modEventBus.addListener(ModDataGen::gather);

        // capabilities, canal de rede e atributos do drone
        modEventBus.addListener(ModCapabilities::register);
        modEventBus.addListener(PoeNetwork::register);
        // A living entity type has no attributes until one is supplied through
        // EntityAttributeCreationEvent, so the drone's attribute set is put here on the mod bus.
        // The lambda's explicit parameter type is what lets addListener know which event it
        // handles.
        modEventBus.addListener((net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent event) ->
                event.put(ModEntities.DRONE.get(), brinotro.drone.DroneEntity.createAttributes().build()));
        // FMLCommonSetupEvent fires after registration has finished, so commonSetup can rely on
        // registered content.
        modEventBus.addListener(this::commonSetup);

        // comandos do servidor
        NeoForge.EVENT_BUS.addListener(PoeCommands::register);

        // Registro de Espécime
        NeoForge.EVENT_BUS.addListener(SpecimenRecordItem::onDeath);
        NeoForge.EVENT_BUS.addListener(SpecimenRecordItem::onLeave);

        // /reload: hooks de script e pools
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGHEST, false,
                net.neoforged.neoforge.event.TagsUpdatedEvent.class, ScriptHooks::onTagsUpdated);
        NeoForge.EVENT_BUS.addListener(PoolManager::onTagsUpdated);
        // Pools are invalidated whenever a server starts, so a new world does not begin from the
        // state left by an earlier server in the same process.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStartingEvent event) -> PoolManager.invalidate());
        // The cable and fluid-pipe managers are driven by level ticks and emptied on
        // ServerStoppedEvent, as is the reactor shell registry. Otherwise their static contents
        // would survive into the next world opened in the same process.
        NeoForge.EVENT_BUS.addListener(brinotro.cable.CableNetworkManager::onLevelTick);
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent event) -> brinotro.cable.CableNetworkManager.clear());
        NeoForge.EVENT_BUS.addListener(brinotro.pipe.FluidPipeNetworkManager::onLevelTick);
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent event) -> brinotro.pipe.FluidPipeNetworkManager.clear());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent event) -> brinotro.reactor.ReactorShellRegistry.clear());
        // sync inicial no login
        NeoForge.EVENT_BUS.addListener(PoeNetwork::onPlayerLoggedIn);

        // sons das máquinas, alertas do tablet e guia no login
        NeoForge.EVENT_BUS.addListener(brinotro.machine.MachineSounds::onChunkWatch);
        NeoForge.EVENT_BUS.addListener(brinotro.tablet.TabletAlerts::onServerTick);
        NeoForge.EVENT_BUS.addListener(brinotro.tablet.TabletAlerts::onLogout);
        NeoForge.EVENT_BUS.addListener(brinotro.guide.GuideBook::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(brinotro.advancement.ModTriggers::onServerTick);

        // instrumentação de desempenho
        NeoForge.EVENT_BUS.addListener(brinotro.perf.PerfMonitor::onServerTickPre);
        NeoForge.EVENT_BUS.addListener(brinotro.perf.PerfMonitor::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(brinotro.perf.BenchField::onServerTick);
        NeoForge.EVENT_BUS.addListener(brinotro.perf.BenchRun::onServerTick);
        // Bench and advancement trigger state is static, so it is dropped on server stop in the
        // same way as the network managers above.
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent e) -> brinotro.perf.BenchRun.forget());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent e) -> brinotro.perf.BenchField.forget());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent e) -> brinotro.advancement.ModTriggers.clear());

        // habilidades das ferramentas
        NeoForge.EVENT_BUS.addListener(brinotro.tool.ToolAbilities::onBreak);
        NeoForge.EVENT_BUS.addListener(brinotro.tool.ToolAbilities::onDrops);
        NeoForge.EVENT_BUS.addListener(brinotro.tool.ToolAbilities::onBreakSpeed);
        NeoForge.EVENT_BUS.addListener(brinotro.tool.ToolAbilities::onDamage);
        // Exosuito: atributos da armadura, tick do jogador, dano recebido, pulo e logout
        NeoForge.EVENT_BUS.addListener(brinotro.exosuit.ExosuitArmorItem::onAttributes);
        NeoForge.EVENT_BUS.addListener(brinotro.exosuit.ExosuitModules::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(brinotro.exosuit.ExosuitModules::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(brinotro.exosuit.ExosuitModules::onJump);
        NeoForge.EVENT_BUS.addListener(brinotro.exosuit.ExosuitModules::onLogout);

        // /reload: recarrega as configs em JSON
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.exosuit.ExosuitEffects.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.capture.CaptureRules.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.replication.ReplicationBlacklist.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.reactor.ReactorCoolants.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.fluid.FluidRules.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.forcefield.ForceFieldRules.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.accelerator.AcceleratorRules.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.matter.MatterValues.load());
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.TagsUpdatedEvent event) -> brinotro.research.Research.load());

        // Pesquisa: envia o estado ao jogador no login
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                brinotro.research.Research.sync(player);
            }
        });

        // Campo de Força: checagem de spawn e explosões
        NeoForge.EVENT_BUS.addListener(brinotro.forcefield.ForceFieldManager::onSpawnCheck);
        NeoForge.EVENT_BUS.addListener(brinotro.forcefield.ForceFieldManager::onExplosion);
        NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent event) -> brinotro.forcefield.ForceFieldManager.clear());

        // Compat opcional com Apotheosis
        ApotheosisCompat.init();

        // config (common)
        modContainer.registerConfig(ModConfig.Type.COMMON, PoeConfig.SPEC);
    }

    /**
     * The three direct calls run on the thread that handles this event, which may run in parallel
     * with other mods' setup; CaptureRules.load is handed to enqueueWork instead. ExosuitEffects
     * and CaptureRules are loaded again on every TagsUpdatedEvent, so these are only the initial
     * loads.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // pools: gera os arquivos padrão se ainda não existirem
        PoolManager.writeDefaultsIfMissing();

        // combustíveis da câmara de plasma: escreve o padrão, se preciso
        PlasmaFuelManager.writeDefaultIfMissing();

        // efeitos do Exosuito
        brinotro.exosuit.ExosuitEffects.load();

        // regras de captura, carregadas na thread principal
        event.enqueueWork(brinotro.capture.CaptureRules::load);

        LOGGER.info("[Power of Energy] Pronto! Pools em {}", PoolManager.getPoolsDir());
    }

}
