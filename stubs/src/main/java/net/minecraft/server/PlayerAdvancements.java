// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final ServerPlayer player;

    /**
     * Unlike Minecraft, no saved progress is read from a file here, so every advancement starts
     * with new progress.
     */
    public PlayerAdvancements(ServerPlayer player, ServerAdvancementManager manager) {
        this.player = player;
        reload(manager);
    }

    // liga os critérios de todos os avanços conhecidos aos gatilhos
    public void reload(ServerAdvancementManager manager) {
        stopListening();
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            getOrStartProgress(holder);
            holder.value().criteria().forEach((name, criterion) -> listen(holder, name, criterion));
        }
    }

    private <T extends CriterionTriggerInstance> void listen(AdvancementHolder holder, String name, Criterion<T> criterion) {
        if (!getOrStartProgress(holder).isDone())
            criterion.trigger().addPlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), holder, name));
    }

    private <T extends CriterionTriggerInstance> void unlisten(AdvancementHolder holder, String name, Criterion<T> criterion) {
        criterion.trigger().removePlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), holder, name));
    }

    public void stopListening() {
        for (AdvancementHolder holder : progress.keySet())
            holder.value().criteria().values().forEach(c -> c.trigger().removePlayerListeners(this));
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(h.value().requirements());
            return p;
        });
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Minecraft here also grants the advancement's rewards and broadcasts the announcement to
        // all players when the announceAdvancements rule is on; this stub grants no rewards and
        // tells only this player.
        if (!wasDone && p.isDone()) {
            holder.value().criteria().forEach((name, c) -> unlisten(holder, name, c));
            holder.value().display().filter(d -> d.shouldAnnounceChat())
                    .ifPresent(d -> player.sendSystemMessage(Component.translatable("chat.type.advancement." + d.getType().getSerializedName(),
                            player.getDisplayName(), d.getTitle())));
        }
        return true;
    }
}
