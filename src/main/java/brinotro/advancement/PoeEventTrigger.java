package brinotro.advancement;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * O critério {@code brinotro:event}: cumprido quando o mod dispara o evento de
 * mesmo nome para o jogador (ver {@link ModTriggers#award}).
 */
public class PoeEventTrigger extends SimpleCriterionTrigger<PoeEventTrigger.TriggerInstance> {

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Dispara o evento {@code event} para o jogador. */
    public void trigger(ServerPlayer player, String event) {
        super.trigger(player, instance -> instance.event().equals(event));
    }

    /** O critério de um avanço que espera o evento {@code event}. */
    public Criterion<TriggerInstance> on(String event) {
        return createCriterion(new TriggerInstance(Optional.empty(), event));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, String event)
            implements SimpleCriterionTrigger.SimpleInstance {

        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                Codec.STRING.fieldOf("event").forGetter(TriggerInstance::event)
        ).apply(instance, TriggerInstance::new));
    }
}
