// Substituto simples do NeoForge 21.1 (stand-in): o início que faz o papel do host ao carregar a mod.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Carrega a mod como o NeoForge faz (barramento da mod, construtor, registros, eventos de setup), sobe um servidor
 * com os níveis e lê comandos do console até o fim da entrada. Uso: {@code Main [--client | --data]}.
 */
public final class Main {
    private static MinecraftServer server;
    private static IEventBus modBus;
    private static ModContainer container;

    private Main() {}

    /** Passos 1 a 3: carrega a mod (e o cliente, se pedido) e sobe o servidor. Uma vez por processo. */
    public static synchronized MinecraftServer boot(boolean client) {
        if (server != null) return server;
        loadMod(client);
        loadLanguage();
        Minecraft mc = client ? Minecraft.getInstance() : null;
        if (client) {
            modBus.post(new FMLClientSetupEvent(container));
            modBus.post(new RegisterMenuScreensEvent());
            var layers = new EntityRenderersEvent.RegisterLayerDefinitions();
            modBus.post(layers);
            layers.getLayerDefinitions().forEach((id, definition) -> mc.getEntityModels().register(id, definition.get()));
            var registered = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(registered);
            // Como o jogo ao carregar os recursos: os renderizadores saem dos fornecedores registrados.
            var renderers = mc.getEntityRenderDispatcher();
            // Os do jogo que a mod desenha (o suporte de armadura da prévia do exotraje); os da mod vêm por cima.
            renderers.renderers().put(EntityType.ARMOR_STAND, new ArmorStandRenderer(renderers.context()));
            registered.getEntityRenderers().forEach((type, provider) -> renderers.renderers().put(type, provider.create(renderers.context())));
            for (PlayerSkin.Model skin : PlayerSkin.Model.values())
                renderers.playerRenderers().put(skin, new PlayerRenderer(renderers.context(), skin == PlayerSkin.Model.SLIM));
            var blockEntities = mc.getBlockEntityRenderDispatcher();
            var context = new BlockEntityRendererProvider.Context(mc.getEntityModels());
            registered.getBlockEntityRenderers().forEach((type, provider) -> blockEntities.renderers().put(type, provider.create(context)));
            modBus.post(new EntityRenderersEvent.AddLayers(renderers.renderers(), renderers.playerRenderers()));
            modBus.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
            modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
            modBus.post(new RegisterClientExtensionsEvent());
            modBus.post(new RegisterKeyMappingsEvent(mc.options));
            var guiLayers = new RegisterGuiLayersEvent();
            modBus.post(guiLayers);
            // Como o NeoForge: cada camada com nome entre RenderGuiLayerEvent.Pre (que pode cancelá-la) e Post.
            guiLayers.getLayers().forEach((id, layer) -> mc.guiLayers.add((graphics, delta) -> {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id)).isCanceled()) return;
                layer.render(graphics, delta);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(id));
            }));
            var loaders = new ModelEvent.RegisterGeometryLoaders();
            modBus.post(loaders);
            var additional = new ModelEvent.RegisterAdditional();
            modBus.post(additional);
            mc.getModelManager().loadModels(mc.getResourceManager(), loaders.getLoaders(), additional.getModels());
            modBus.post(new ModelEvent.ModifyBakingResult(mc.getModelManager().getModels()));
            mc.getSoundManager().reload(mc.getResourceManager());
        }

        // Como no NeoForge: comandos e dados (tags ligadas, TagsUpdatedEvent) antes de o servidor começar.
        MinecraftServer srv = client ? new IntegratedServer() : new MinecraftServer();
        srv.getCommands();
        ReloadableServerResources.loadResources(srv);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(srv));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(srv));
        if (client) joinLocalPlayer(mc, (IntegratedServer) srv);
        if (client) Compat.joinClient();
        server = srv;
        return srv;
    }

    /** Passos 1 e 2: barramento da mod, construtores, registros e eventos de setup comuns. */
    private static void loadMod(boolean client) {
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        try {
            Mixins.load();
            EnumExtensions.load();
        } catch (Throwable e) {
            throw new IllegalStateException("Mixins e enums da mod: " + e, e);
        }
        Bootstrap.bootStrap();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(new IModInfo() {
            public String getModId() { return "brinotro"; }
            public String getDisplayName() { return "Power of Energy"; }
        }, modBus);
        ModList.get().addContainer(container);
        new brinotro.BrinoTro(modBus, container);
        if (client) new brinotro.BrinoTroClient(modBus, container);
        container.getConfigs().forEach(config -> config.getSpec().load()); // como o NeoForge: config/<modid>-<tipo>.toml

        for (var registry : List.copyOf(BuiltInRegistries.REGISTRY.stream().toList())) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new FMLCommonSetupEvent(container));
        Compat.load();
    }

    /** Como o servidor do NeoForge: o idioma en_us junta todo assets/<ns>/lang/en_us.json do classpath. */
    private static void loadLanguage() {
        Map<String, String> entries = new HashMap<>();
        try {
            List<Path> roots = new ArrayList<>();
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("assets"))) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()).getParent());
            }
            var assets = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, roots);
            // no cliente, os mesmos recursos (assets) servem às telas e aos desenhos
            if (FMLEnvironment.dist == Dist.CLIENT) Minecraft.getInstance().setResourceManager(assets);
            var files = assets.listResourceStacks("lang", id -> id.getPath().equals("lang/en_us.json"));
            for (List<Resource> stack : files.values()) {
                for (Resource resource : stack) {
                    try (Reader in = resource.openAsReader()) {
                        JsonParser.parseReader(in).getAsJsonObject().asMap().forEach((k, v) -> entries.put(k, v.getAsString()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Language.inject(Language.fromMap(entries));
    }

    /** Execução de dados ({@code --data}): GatherDataEvent e os provedores da mod gravam em src/generated/resources. */
    private static void runData() throws Exception {
        loadMod(false);
        Path out = Path.of("src/generated/resources");
        DataGenerator generator = new DataGenerator(out);
        ExistingFileHelper files = new ExistingFileHelper(List.of(Path.of("src/main/resources"), out), true);
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(RegistryAccess.createStandIn());
        modBus.post(new GatherDataEvent(generator, files, lookup, true, true));
        generator.run();
    }

    /** Jogo local: um jogador no servidor e o seu par no cliente; menus abrem telas e pacotes cruzam os lados. */
    private static void joinLocalPlayer(Minecraft mc, IntegratedServer srv) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerPlayer serverPlayer = new ServerPlayer(srv, srv.overworld(), profile);
        mc.setSingleplayerServer(srv);
        ClientPacketListener connection = new ClientPacketListener(mc);
        mc.setConnection(connection);
        mc.gameMode = new MultiPlayerGameMode(mc);
        mc.level = new ClientLevel(Level.OVERWORLD, srv.registryAccess(), srv.getRecipeManager(), srv.getScoreboard(), srv.potionBrewing());
        mc.player = new LocalPlayer(mc, mc.level, connection, profile);
        NetworkRegistry.clientPlayerFor = p -> p == serverPlayer ? mc.player : null;
        NetworkRegistry.serverPlayerForClient = () -> serverPlayer;
        // O menu aberto no servidor: o cliente recebe antes o que o servidor já mandou (blocos, entidades), monta o seu menu
        // e a tela, e o do servidor passa a sincronizar com ele; o fechado pelo servidor fecha a tela do cliente.
        ServerPlayer.menuOpened = (p, title, extraData) -> {
            if (p != serverPlayer) return;
            connection.tick();
            var menu = p.containerMenu;
            if (MenuScreens.create(menu.getType(), mc, menu.containerId, title, extraData)) menu.setRemote(mc.player.containerMenu);
        };
        ServerPlayer.menuClosed = p -> {
            if (p == serverPlayer) mc.player.clientSideCloseContainer();
        };
        // O que muda no nível do jogador vai ao cliente (a ligação do jogo local; o resto chega a cada tique do cliente).
        ServerLevel.blockChanged = (level, pos) -> {
            if (level == serverPlayer.level()) connection.blockChanged(pos);
        };
        srv.getPlayerList().placeNewPlayer(serverPlayer);
        serverPlayer.inventoryMenu.setRemote(mc.player.inventoryMenu); // o menu do inventário sincroniza desde a entrada
        // As tags chegam ao cliente ao entrar e depois de cada recarga (TagsUpdatedEvent do cliente).
        PlayerList.tagsSent = p -> {
            if (p == serverPlayer) mc.execute(connection::handleUpdateTags);
        };
        connection.handleUpdateTags();
        // Como o jogo ao entrar no mundo: o conteúdo de cada aba criativa sai do seu gerador.
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tab -> tab.buildContents(new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters()));
        // Como o NeoForge ao entrar no mundo: a árvore de comandos do cliente (RegisterClientCommandsEvent).
        net.neoforged.neoforge.client.ClientCommandHandler.init();
    }

    /** Passos 4 e 5: 20 tiques por segundo e uma linha do console por comando, até o fim da entrada. */
    public static void main(String[] args) throws Exception {
        if (List.of(args).contains("--data")) {
            runData();
            return;
        }
        run(List.of(args).contains("--client"), System.in);
        System.exit(0);
    }

    /**
     * O laço do jogo. Sem o cliente, cada linha é um comando do console (servidor dedicado); com ele, cada linha vai
     * para onde o chat manda um comando digitado (ClientPacketListener.sendCommand: comandos do cliente e, os outros,
     * no servidor como o jogador local), e cada volta desenha um quadro. Termina no fim da entrada ou com Minecraft.stop().
     */
    public static void run(boolean client, InputStream input) throws InterruptedException {
        MinecraftServer srv = boot(client);
        System.out.println("[Power of Energy] Servidor pronto. Digite comandos (ex.: brinotro reload); fim da entrada encerra.");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("<fim>");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(end);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        Minecraft mc = client ? Minecraft.getInstance() : null;
        loop:
        while (mc == null || mc.isRunning()) {
            long start = System.nanoTime();
            srv.tickServer();
            if (mc != null) {
                mc.tick();
                mc.renderFrame();
            }
            for (String line; (line = lines.poll()) != null; ) {
                if (line == end) break loop;
                String command = line.strip();
                if (command.isEmpty()) continue;
                if (mc != null) mc.getConnection().sendCommand(command.startsWith("/") ? command.substring(1) : command);
                else srv.getCommands().performPrefixedCommand(srv.createCommandSourceStack(), command);
            }
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        if (mc != null) mc.disconnect();
        stop(srv);
    }

    private static void stop(MinecraftServer srv) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(srv));
        srv.stopServer();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(srv));
    }
}
