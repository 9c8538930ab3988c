package brinotro.advancement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registro dos critérios de avanço do mod. Disparados via
 * {@link #award(ServerPlayer, String)} e
 * {@link #awardNearby(ServerLevel, BlockPos, double, String)}.
 *
 * <p>O avanço {@link #MELTDOWN_SURVIVED} é recompensado a quem sobrevive a um
 * meltdown: ao registrar um meltdown, {@link #meltdownWitnesses} guarda os
 * jogadores presentes, e {@link #onServerTick} dá o avanço ao achá-los com vida
 * passado um curto prazo (5 s) — sair/morrer nesse intervalo perde o crédito.
 */
public final class ModTriggers {
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "brinotro");

    public static final DeferredHolder<CriterionTrigger<?>, PoeEventTrigger> EVENT =
            TRIGGERS.register("event", PoeEventTrigger::new);

    public static final String MOB_CAPTURED = "mob_captured";
    public static final String BOSS_CAPTURED = "boss_captured";
    public static final String INFUSER_ENCHANT = "infuser_enchant";
    public static final String ALCHEMIST_BREW = "alchemist_brew";
    public static final String REACTOR_FORMED = "reactor_formed";
    public static final String BATTERY_FULL = "battery_full";
    public static final String MELTDOWN_SURVIVED = "meltdown_survived";
    public static final String RESEARCH_DONE = "research_done";
    public static final String EXOSUIT_COMPLETE = "exosuit_complete";

    /** Tempo (ticks) que o jogador deve continuar vivo após um meltdown (5 s). */
    private static final int SURVIVE_TICKS = 100;

    /** Jogadores que presenciaram um meltdown e o tick em que re-verificamos. */
    private record Witness(UUID player, ResourceKey<Level> dimension, long checkAt) {}
    /**
     * One entry per player per meltdown, so a player near two meltdowns is listed and checked
     * twice. Entries stay until they come due or clear() runs.
     */
    private static final List<Witness> WITNESSES = new ArrayList<>();

    private ModTriggers() {}

    /** Dispara o avanço {@code id} para o jogador. */
    public static void award(ServerPlayer player, String id) {
        EVENT.get().trigger(player, id);
    }

    /** Dispara {@code id} para todo jogador até {@code radius} blocos do centro. */
    public static void awardNearby(ServerLevel level, BlockPos center, double radius, String id) {
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator()
                    && player.distanceToSqr(center.getCenter()) <= radius * radius) {
                award(player, id);
            }
        }
    }

    /**
     * Registra os jogadores próximos de um meltdown; o avanço {@code meltdown_survived}
     * será dado se ainda estiverem vivos após {@link #SURVIVE_TICKS} ticks.
     */
    public static void meltdownWitnesses(ServerLevel level, BlockPos center) {
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator()
                    && player.distanceToSqr(center.getCenter()) <= 96.0 * 96.0) {
                // checkAt is taken from this dimension's clock, and onServerTick compares it
                // against the same dimension's game time.
                WITNESSES.add(new Witness(player.getUUID(), level.dimension(),
                        level.getGameTime() + SURVIVE_TICKS));
            }
        }
    }

    /** Confere, a cada fim de tick do servidor, quem sobreviveu aos meltdowns pendentes. */
    public static void onServerTick(ServerTickEvent.Post event) {
        // Most ticks have no pending witnesses, so this skips the server and level lookups.
        if (WITNESSES.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        // Every entry that reaches its deadline returns true, so each witness is checked exactly
        // once and then dropped.
        WITNESSES.removeIf(w -> {
            ServerLevel level = server.getLevel(w.dimension());
            if (level == null) {
                return true; // dimensão descarregada: descarta
            }
            if (level.getGameTime() < w.checkAt()) {
                return false; // ainda não é hora
            }
            // The player is looked up by UUID among online players. Being offline at check time
            // means no award, but the entry is still removed.
            ServerPlayer player = server.getPlayerList().getPlayer(w.player());
            // sobreviveu: online e vivo após a janela. Sair/morrer = sem avanço.
            if (player != null && player.isAlive()) {
                award(player, MELTDOWN_SURVIVED);
            }
            return true;
        });
    }

    /** Limpa as testemunhas pendentes. */
    public static void clear() {
        WITNESSES.clear();
    }
}
