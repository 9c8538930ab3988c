// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

// Cliente sem janela: guarda jogador, mundo, tela e os serviços de desenho (que não desenham nada).
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory = new File(".");
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public HitResult hitResult;
    private boolean attacking;
    // Camadas da HUD (o host as põe a partir do RegisterGuiLayersEvent).
    public final LayeredDraw guiLayers = new LayeredDraw();
    private final Window window = new Window();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(true);
    private final ToastComponent toasts = new ToastComponent(this);
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager, itemColors);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ResourceManager resourceManager;
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private double mouseDX, mouseDY;
    private volatile boolean running = true;

    // Como o jogo ao abrir a janela: o teclado dela vem para o cliente (keyPress).
    private Minecraft() {
        GLFW.glfwSetKeyCallback(window.getWindow(), (handle, key, scanCode, action, modifiers) -> keyPress(key, scanCode, action, modifiers));
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // Como o KeyboardHandler do jogo: com uma tela aberta, a tecla apertada vai ao keyPressed dela (Esc a fecha); sem
    // tela, às teclas do jogo ligadas a ela (apertada, com um clique). Soltar solta as teclas ligadas.
    private void keyPress(int key, int scanCode, int action, int modifiers) {
        boolean down = action != GLFW.GLFW_RELEASE;
        if (down && screen != null) {
            screen.keyPressed(key, scanCode, modifiers);
            return;
        }
        for (KeyMapping mapping : options.keyMappings) if (mapping.matches(key, scanCode)) mapping.setDown(down);
    }

    // Métodos do host: ligam o cliente ao servidor e ao mundo em processo.
    public void setSingleplayerServer(IntegratedServer server) { this.singleplayerServer = server; }

    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    // Um tique do cliente: tarefas pendentes e o que o servidor mandou, tela aberta ou teclas do jogo, campo de visão,
    // o mundo do cliente (tempo, block entities, entidades), os sons e ClientTickEvent.Pre/Post.
    public void tick() {
        runTasks();
        if (connection != null) connection.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (gameMode != null && player != null) gameMode.tick();
        if (screen != null) screen.tick();
        else if (player != null) handleKeybinds();
        gameRenderer.tick();
        if (level != null) level.tick();
        soundManager.tick(isPaused());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // A tecla do inventário abre a tela do inventário. Cliques de ataque e uso passam pelo InteractionKeyMappingTriggered.
    // O ataque não cancelado golpeia a entidade mirada e, segurado, quebra o bloco mirado; o uso não cancelado vai à
    // entidade ou ao bloco mirado e, se eles não o consomem, ao item; soltar o uso larga o item em uso.
    private void handleKeybinds() {
        BlockHitResult block = hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK ? hit : null;
        Entity target = hitResult instanceof EntityHitResult hit ? hit.getEntity() : null;
        while (options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
        while (options.keyAttack.consumeClick()) {
            attacking = !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0)).isCanceled();
            if (attacking && target != null) gameMode.attack(player, target);
        }
        attacking &= options.keyAttack.isDown();
        if (attacking && block != null) gameMode.continueDestroyBlock(block.getBlockPos(), block.getDirection());
        else gameMode.stopDestroyBlock();
        while (options.keyUse.consumeClick()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1)).isCanceled()) continue;
            if (target != null && gameMode.interact(player, target, InteractionHand.MAIN_HAND).consumesAction()) continue;
            if (block == null || !gameMode.useItemOn(player, InteractionHand.MAIN_HAND, block).consumesAction())
                gameMode.useItem(player, InteractionHand.MAIN_HAND);
        }
        if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
    }

    // Host: a roda do mouse no jogo (sem tela): MouseScrollingEvent e, se ninguém cancelar, troca o slot da barra.
    public void scrollMouse(double delta) {
        if (screen != null || player == null || delta == 0) return;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled()) return;
        player.getInventory().selected = Math.floorMod(player.getInventory().selected - (int) Math.signum(delta), 9);
    }

    // Host: o mouse andou; no próximo quadro o jogador gira, em graus por unidade, na sensibilidade do CalculatePlayerTurnEvent.
    public void moveMouse(double dx, double dy) {
        mouseDX += dx;
        mouseDY += dy;
    }

    private void turnPlayer() {
        double sensitivity = NeoForge.EVENT_BUS.post(new CalculatePlayerTurnEvent(options.sensitivity().get())).getMouseSensitivity();
        player.setYRot(player.getYRot() + (float) (mouseDX * sensitivity));
        player.setXRot(Mth.clamp(player.getXRot() + (float) (mouseDY * sensitivity), -90.0F, 90.0F));
        mouseDX = mouseDY = 0;
    }

    // O mundo: a câmera no olho do jogador, as entidades (menos o próprio jogador) e os block entities pelos seus
    // renderizadores; os blocos não são desenhados. Depois o que a mod desenha por cima (RenderLevelStageEvent) e as mãos.
    private void renderLevel() {
        float partialTick = timer.getGameTimeDeltaPartialTick(false);
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(level, player, false, false, partialTick);
        Vec3 eye = camera.getPosition();
        // Como o GameRenderer.pick: o bloco que o jogador mira, do olho até o alcance de interação; a entidade mais perto
        // no raio, dentro do alcance de entidades e antes do bloco, ganha dele.
        hitResult = level.clip(new ClipContext(player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double reach = player.entityInteractionRange();
        if (hitResult.getType() != HitResult.Type.MISS) reach = Math.min(reach, hitResult.getLocation().distanceTo(player.getEyePosition()));
        Vec3 ray = player.getLookAngle().scale(reach);
        EntityHitResult picked = ProjectileUtil.getEntityHitResult(player, player.getEyePosition(), player.getEyePosition().add(ray),
                player.getBoundingBox().expandTowards(ray).inflate(1.0), e -> !e.isSpectator() && e.isPickable(), reach * reach);
        if (picked != null) hitResult = picked;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == player) continue;
            entityRenderDispatcher.render(entity, Mth.lerp(partialTick, entity.xo, entity.getX()) - eye.x, Mth.lerp(partialTick, entity.yo, entity.getY()) - eye.y,
                    Mth.lerp(partialTick, entity.zo, entity.getZ()) - eye.z, entity.getYRot(), partialTick, new PoseStack(), renderBuffers.bufferSource(),
                    LevelRenderer.getLightColor(level, entity.blockPosition()));
        }
        for (BlockEntity blockEntity : level.getBlockEntities()) blockEntityRenderDispatcher.render(blockEntity, partialTick, new PoseStack(), renderBuffers.bufferSource());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), timer,
                gameRenderer.getMainCamera()));
        for (InteractionHand hand : InteractionHand.values()) {
            NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), renderBuffers.bufferSource(), LightTexture.FULL_BRIGHT,
                    partialTick, 0.0F, 0.0F, player.getItemInHand(hand)));
        }
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // Desenha a tela aberta num GuiGraphics novo e devolve-o (o texto fica em drawnText()).
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0F);
        toasts.render(graphics);
        return graphics;
    }

    // Desenha a HUD num GuiGraphics novo e devolve-o (o texto fica em drawnText()).
    public GuiGraphics renderGui() {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        guiLayers.render(graphics, timer);
        return graphics;
    }

    // Host: um quadro, com RenderFrameEvent.Pre/Post em volta: giro pelo mouse, mundo e mãos (com jogador) e a HUD.
    public GuiGraphics renderFrame() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        if (player != null && level != null) {
            turnPlayer();
            renderLevel();
        }
        GuiGraphics graphics = renderGui();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        return graphics;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void execute(Runnable task) { tasks.add(task); }

    // Host: o jogador local sai do mundo (ClientPlayerNetworkEvent.LoggingOut) e o cliente fica sem jogador e sem mundo.
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        level = null;
    }

    // Fecha o jogo: o laço do host (standin.Main) para na próxima volta.
    public void stop() { running = false; }

    public boolean isRunning() { return running; }

    // O host nunca pausa o jogo.
    public boolean isPaused() { return false; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public ClientPacketListener getConnection() { return connection; }

    public Window getWindow() { return window; }

    public DeltaTracker getTimer() { return timer; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public ToastComponent getToasts() { return toasts; }

    public SoundManager getSoundManager() { return soundManager; }

    public ModelManager getModelManager() { return modelManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public ItemColors getItemColors() { return itemColors; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) resourceManager = ResourceManager.Empty.INSTANCE;
        return resourceManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return modelManager.getAtlas(atlas)::getSprite;
    }
}
