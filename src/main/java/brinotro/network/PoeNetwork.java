/*
 * Registers every payload type this mod sends or receives, ties each one to its handler, and
 * pushes the pool map to clients. Client-bound handlers pass the payload to a client-side
 * receiver. Server-bound handlers queue their work, check that the sender is a ServerPlayer and,
 * for menu actions, that the open menu matches the payload's container id and is still valid. Only
 * then do they call into game code. Outbound sends first check that the client has the payload's
 * channel, so a client without the mod receives nothing.
 */
package brinotro.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import brinotro.alchemy.PlasmaAlchemistMenu;
import brinotro.client.ClientMachineSounds;
import brinotro.client.SideOverlay;
import brinotro.client.TabletClient;
import brinotro.exosuit.ExosuitModules;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.infuser.ArcaneInfuserMenu;
import brinotro.machine.MachineSounds;
import brinotro.machine.side.SideConfigurable;
import brinotro.plasma.PlasmaGunItem;
import brinotro.pool.PoolManager;
import brinotro.research.ClientResearch;
import brinotro.tablet.HoloTabletItem;
import brinotro.tablet.TabletService;
import brinotro.techtable.AutoTechTableMenu;
import brinotro.techtable.TechTableFill;
import brinotro.techtable.TechTableMenu;
import brinotro.techtable.TechTableRecipe;
import brinotro.tool.ToolAbilities;

/** Networking: payload registration and pool sync. */
public final class PoeNetwork {

    /**
     * Version string the shared registrar is created with; every payload below is registered under
     * it.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Static-only holder, so it is never instantiated.
     */
    private PoeNetwork() {}

    /**
     * Payloads are *optional*, so clients without the mod can still connect;
     * nothing is sent to a client that lacks the matching channel.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All registrations below share this one registrar, and with it the same version and
        // optional setting.
        PayloadRegistrar r = event.registrar(PROTOCOL_VERSION).optional();

        // enqueueWork defers the client-side accept to the main thread instead of running it on
        // the network thread; every handler below follows the same pattern.
        r.playToClient(PoolSyncPayload.TYPE, PoolSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientPoolData.accept(payload)));

        // Tablet GUI sync (server -> that viewer) and its actions (viewer -> server).
        r.playToClient(TabletDataPayload.TYPE, TabletDataPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> TabletClient.accept(payload)));
        // Alerts go to a separate client entry point from the full tablet data refresh above.
        r.playToClient(TabletAlertPayload.TYPE, TabletAlertPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> TabletClient.alert(payload)));
        // Tablet actions are resolved against the tablet in the hand named by the payload, not
        // against any stored state.
        r.playToServer(TabletActionPayload.TYPE, TabletActionPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    // The instanceof check also drops any context with no server player, so none
                    // of the code below runs for it.
                    if (ctx.player() instanceof ServerPlayer sp) {
                        // Only 1 selects the off hand; 0, and any other value such as 7, fall back
                        // to the main hand.
                        InteractionHand hand = payload.hand() == 1
                                ? InteractionHand.OFF_HAND
                                : InteractionHand.MAIN_HAND;
                        // The hand is read again on the server, so it is the item held now that
                        // counts, not the one held when the client sent the request.
                        ItemStack tablet = sp.getItemInHand(hand);
                        // If that hand no longer holds a tablet, the request is dropped and no
                        // data is sent back.
                        if (tablet.getItem() instanceof HoloTabletItem) {
                            // REFRESH (-1) skips the action but still falls through to the resend
                            // below.
                            if (payload.action() != TabletActionPayload.REFRESH) {
                                TabletService.act(sp, tablet, payload.pos(), payload.action());
                            }
                            // Data is resent after every accepted request, so the client view
                            // shows the result of the action just taken.
                            HoloTabletItem.sendData(sp, hand, false);
                        }
                    }
                }));

        // Machine side config: answered only for nearby, loaded, configurable machines.
        r.playToServer(SideQueryPayload.TYPE, SideQueryPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    // Checks run in order: the sender, a distance of at most 64 blocks (squared
                    // distance from the block centre against 4096), a loaded position, then a
                    // configurable block entity. Because isLoaded is checked before
                    // getBlockEntity, an unloaded position is never looked up. A machine 70 blocks
                    // away gives 4900 > 4096, so the client gets no reply.
                    if (ctx.player() instanceof ServerPlayer sp
                            && sp.distanceToSqr(payload.pos().getCenter()) <= 64 * 64
                            && sp.level().isLoaded(payload.pos())
                            && sp.level().getBlockEntity(payload.pos())
                                    instanceof SideConfigurable cfg) {
                        // The reply goes through sendTo, so it is dropped if the client lacks the
                        // side_info channel.
                        sendTo(sp, new SideInfoPayload(payload.pos(), cfg.getSideConfig().packAll()));
                    }
                }));
        // The position is passed on exactly as sent; MachineSounds.toggle decides what it affects.
        r.playToServer(ToggleMachineSoundPayload.TYPE, ToggleMachineSoundPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        MachineSounds.toggle(sp, payload.pos());
                    }
                }));
        // Client side of the side query above: the packed config is handed to the overlay.
        r.playToClient(SideInfoPayload.TYPE, SideInfoPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> SideOverlay.accept(payload)));

        // Machine sounds (server -> client).
        r.playToClient(MachineSoundPayload.TYPE, MachineSoundPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientMachineSounds.accept(payload)));

        // Only the sender's identity is used; no payload fields are read here.
        r.playToServer(FirePlasmaGunPayload.TYPE, FirePlasmaGunPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        PlasmaGunItem.handleFire(sp);
                    }
                }));

        r.playToServer(ToggleToolModePayload.TYPE, ToggleToolModePayload.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        // Ability 4 goes to the gauntlet's mode cycle, and every other value goes
                        // to ToolAbilities.toggle unchanged.
                        if (payload.ability() == 4) {
                            PlasmaGauntletItem.cycleMode(sp);
                        } else {
                            ToolAbilities.toggle(sp, payload.ability());
                        }
                    }
                }));

        r.playToServer(ExosuitTogglePayload.TYPE, ExosuitTogglePayload.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        // Piece and index are passed through unchanged.
                        ExosuitModules.toggle(sp, payload.piece(), payload.index());
                    }
                }));

        // Arcane infuser: actions from the open menu screen.
        r.playToServer(InfuserActionPayload.TYPE, InfuserActionPayload.STREAM_CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    // The container id must match the open menu, so an action from a screen that
                    // has since been replaced is ignored. stillValid rejects a menu the player may
                    // no longer use.
                    if (ctx.player() instanceof ServerPlayer sp
                            && sp.containerMenu instanceof ArcaneInfuserMenu m
                            && m.containerId == payload.containerId()
                            && m.stillValid(sp)) {
                        // Action, enchantment and level go to the infuser as the client sent them.
                        m.getInfuser().handleAction(sp, payload.action(),
                                payload.enchantment(), payload.level());
                    }
                }));

        // Tech table: the client tells us which recipe the player wants filled.
        r.playToServer(TechTableFillPayload.TYPE, TechTableFillPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        AbstractContainerMenu menu = sp.containerMenu;
                        // Both the manual and the automatic table menu are accepted, under the
                        // same id and validity checks.
                        if ((menu instanceof TechTableMenu
                                    || menu instanceof AutoTechTableMenu)
                                && menu.containerId == payload.containerId()
                                && menu.stillValid(sp)) {
                            // An unknown recipe id gives an empty Optional, so nothing happens.
                            sp.server.getRecipeManager().byKey(payload.recipe()).ifPresent(holder -> {
                                // A known recipe that is not a tech table recipe is ignored as
                                // well.
                                if (holder.value() instanceof TechTableRecipe recipe) {
                                    if (menu instanceof TechTableMenu tech) {
                                        // On the manual table only, the fabrication tab button is
                                        // pressed before filling; the automatic table skips this
                                        // step.
                                        tech.clickMenuButton(sp, TechTableMenu.BUTTON_TAB_FABRICATION);
                                    }
                                    // The max flag is passed straight to the fill.
                                    TechTableFill.fill(sp, menu, recipe, payload.max());
                                }
                            });
                        }
                    }
                }));

        // Plasma alchemist: the client picks potion, form and potency.
        r.playToServer(AlchemistSelectPayload.TYPE, AlchemistSelectPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp
                            && sp.containerMenu instanceof PlasmaAlchemistMenu m
                            && m.containerId == payload.containerId()
                            && m.stillValid(sp)) {
                        // Potion, form and potency are passed unchanged to the alchemist of the
                        // matching menu.
                        m.getAlchemist().select(payload.potion(), payload.form(), payload.potency());
                    }
                }));

        // Research tree and progress (server -> client).
        r.playToClient(ResearchSyncPayload.TYPE, ResearchSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientResearch.accept(payload)));
    }

    /** Sync the current pool map to a player as soon as they join. */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Join-time sync, skipped for clients without the pool_sync channel.
        if (event.getEntity() instanceof ServerPlayer sp && canReceivePools(sp)) {
            PacketDistributor.sendToPlayer(sp, PoolManager.createSyncPayload());
        }
    }

    /** Broadcast the current pool map to every connected player. */
    public static void sendToAll() {
        // There may be no current server, or it may be shutting down; in either case nothing is
        // broadcast.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.isRunning()) {
            return;
        }
        // The payload is built lazily, once, and shared by all recipients. If no player has the
        // channel, it is never built. With three players of whom two have the mod,
        // createSyncPayload runs once and two sends follow.
        PoolSyncPayload payload = null;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (canReceivePools(player)) {
                if (payload == null) {
                    payload = PoolManager.createSyncPayload();
                }
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * Send a payload only if the player's client can receive it, so a client
     * without the mod never gets an unknown payload id.
     */
    public static void sendTo(ServerPlayer player, CustomPacketPayload payload) {
        // The connection is null-checked before its channels are queried.
        if (player.connection != null && player.connection.hasChannel(payload.type())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Same check as sendTo, fixed to the pool sync channel.
     */
    private static boolean canReceivePools(ServerPlayer player) {
        return player.connection != null && player.connection.hasChannel(PoolSyncPayload.TYPE);
    }
}
