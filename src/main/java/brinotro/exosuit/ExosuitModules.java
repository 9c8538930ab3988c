/*
 * Applies worn exosuit armor modules to a server player every PERIOD ticks. Each enabled module
 * pays its energy cost from the piece that holds it, and the paid-for results become potion
 * effects and transient attribute modifiers. onPlayerTick also stores a per-player Active snapshot
 * in ACTIVE, and onIncomingDamage and onJump read it later, so those handlers act on the state
 * from the last processed tick and do nothing before one has run. onLogout drops the snapshot.
 * toggle flips a module's enabled flag in a piece's stored module list.
 */
package brinotro.exosuit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModDataComponents;

public final class ExosuitModules {
    /**
     * onPlayerTick does work only on ticks divisible by this, so drain multiplies every per-tick
     * cost by it and effect durations must outlast the gap between runs.
     */
    private static final int PERIOD = 10; // ticks; модули работают amortized
    /**
     * The array order is also the piece index that toggle accepts: 0 head, 1 chest, 2 legs, 3
     * feet.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    // Уникальные ID модификаторов атрибутов.
    private static final ResourceLocation ID_HEALTH = id("exosuit_extra_health");
    private static final ResourceLocation ID_SPEED  = id("exosuit_speed");
    private static final ResourceLocation ID_JUMP   = id("exosuit_jump");
    private static final ResourceLocation ID_STEP   = id("exosuit_step");
    private static final ResourceLocation ID_FLIGHT = id("exosuit_flight");

    private ExosuitModules() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("brinotro", path);
    }

    /** Полный сет: все четыре части из зенития на своих местах, все слоты модулей заняты. */
    public static boolean isCompleteZenithium(Player player) {
        // Any failing slot returns false: a wrong or mismatched item, a non-ZENITHIUM material, or
        // fewer installed modules than the piece's slot count.
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ExosuitArmorItem piece)
                    || piece.getEquipmentSlot() != slot
                    || piece.getPoeMaterial() != PoeMaterial.ZENITHIUM
                    || ModularItem.modules(stack).size() < piece.moduleSlots(stack)) {
                return false;
            }
        }
        return true;
    }

    /** Снимок активных потребителей прошлого тика — читается событиями урона и прыжка. */
    private record Active(int resistance, boolean fallProtection, int jump) {}
    /**
     * Keyed by player UUID and overwritten on every processed tick; entries live until onLogout
     * removes them.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client players and off-period ticks return at once, so the previous snapshot and
        // modifiers stay in place until the next run.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % PERIOD != 0) return;

        // The full-set check runs on every processed tick while the set is complete.
        if (isCompleteZenithium(player)) brinotro.advancement.ModTriggers.award(player, "exosuit_complete");

        // Module types assign their totals rather than add them, so the last paying module of a
        // type wins. For example, EXTRA_HEALTH 2 on the chest and 1 on the legs gives healthLevels
        // 1, because legs are processed after chest.
        int healthLevels = 0;
        int speedLevels = 0;
        int jumpLevels = 0;
        int resistanceLevels = 0;
        boolean step = false;
        boolean flight = false;
        boolean fallProtection = false;

        // Spectators run no modules, so every total stays zero and the modifiers below are
        // removed.
        if (!player.isSpectator()) {
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            // A piece worn outside its own slot is skipped and neither spends nor gives anything.
            if (!(stack.getItem() instanceof ExosuitArmorItem piece) || piece.getEquipmentSlot() != slot) continue;

            // Энергия выше ёмкости — зажимаем обратно.
            clampEnergy(stack, piece);
            // Modules are processed in stored order and each one drains its own piece, so an
            // earlier module can leave a later one unable to pay.
            for (InstalledModule installed : ModularItem.modules(stack)) {
                // A module that carries an effect id goes through effectModule and never reaches
                // the type switch, even if it also has a type.
                if (installed.enabled() && installed.effect().isPresent()) { effectModule(player, stack, installed); continue; }
                ModuleType type = installed.type();
                // Disabled or typeless modules cost nothing.
                if (!installed.enabled() || type == null) continue;
                int lvl = installed.level();
                switch (type) {
                    // Energy is drained on every run, even on runs where effect decides not to
                    // re-add the effect.
                    case NIGHT_VISION -> {
                        // Без FE эффект не обновляется и гаснет.
                        if (drain(stack, PoeConfig.MOD_NIGHT_VISION_FE.get())) effect(player, MobEffects.NIGHT_VISION, 0, 300);
                    }
                    case WATER_BREATHING -> {
                        // Paid for only while submerged; once out of water the last 40-tick effect
                        // simply runs out.
                        if (player.isUnderWater() && drain(stack, PoeConfig.MOD_WATER_BREATHING_FE.get()))
                            effect(player, MobEffects.WATER_BREATHING, 0, 40);
                    }
                    case FIRE_RESISTANCE -> {
                        boolean fire = player.isOnFire() || player.isInLava();
                        // While burning or in lava the burning cost applies; otherwise the idle
                        // cost keeps the effect up.
                        if (drain(stack, fire ? PoeConfig.MOD_FIRE_BURNING_FE.get() : PoeConfig.MOD_FIRE_FE.get()))
                            effect(player, MobEffects.FIRE_RESISTANCE, 0, 40);
                    }
                    case LUCK -> {
                        // Level maps to amplifier level minus one, and cost scales linearly. Level
                        // 2 at 3 FE/tick gives amplifier 1 and drains 6 × 10 = 60 FE per run.
                        if (drain(stack, PoeConfig.MOD_LUCK_FE.get() * lvl)) effect(player, MobEffects.LUCK, lvl - 1, 40);
                    }
                    case HASTE -> {
                        if (drain(stack, PoeConfig.MOD_HASTE_FE.get() * lvl)) effect(player, MobEffects.DIG_SPEED, lvl - 1, 40);
                    }
                    case STRENGTH -> {
                        if (drain(stack, PoeConfig.MOD_STRENGTH_FE.get() * lvl)) effect(player, MobEffects.DAMAGE_BOOST, lvl - 1, 40);
                    }
                    case EXTRA_HEALTH -> {
                        if (drain(stack, PoeConfig.MOD_HEALTH_FE.get() * lvl)) healthLevels = lvl;
                    }
                    case RESISTANCE -> {
                        if (drain(stack, PoeConfig.MOD_RESISTANCE_FE.get() * lvl)) resistanceLevels = lvl;
                    }
                    case SPEED -> {
                        // Скорость жрёт FE только пока бежим — стоя на месте энергию не сушит.
                        boolean moving = player.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
                        // Horizontal speed squared must exceed 1.0E-4, which is 0.01 blocks per
                        // tick. Below that the bonus stays as long as any energy remains, without
                        // spending it.
                        if (moving ? drain(stack, PoeConfig.MOD_SPEED_FE.get() * lvl) : ExosuitArmorItem.getEnergy(stack) > 0)
                            speedLevels = lvl;
                    }
                    case JUMP_BOOST -> {
                        // This only checks that one jump is affordable; onJump does the actual
                        // charging.
                        if (ExosuitArmorItem.getEnergy(stack) >= PoeConfig.MOD_JUMP_FE.get() * lvl) jumpLevels = lvl;
                    }
                    // Costs nothing here; energy is spent per point of fall damage in
                    // onIncomingDamage.
                    case FALL_PROTECTION -> fallProtection = ExosuitArmorItem.getEnergy(stack) > 0;
                    // Assigned, not OR-ed, so a later STEP_ASSIST module that cannot pay turns
                    // step assist off.
                    case STEP_ASSIST -> step = drain(stack, PoeConfig.MOD_STEP_FE.get());
                    case FLIGHT -> {
                        // Пока креатив-флай включён — полёт жрёт FE; запас кончился — флай выключится.
                        boolean fly = player.getAbilities().flying;
                        // Energy is drained only while actually flying; on the ground any
                        // remaining energy keeps the ability available.
                        flight = fly
                                ? drain(stack, PoeConfig.MOD_FLIGHT_FE.get())
                                : ExosuitArmorItem.getEnergy(stack) > 0;
                    }
                    // Runs on whichever piece holds the module, with that piece as the energy
                    // source.
                    case CHARGER -> charge(player, stack, piece);
                    // Runs on whichever piece holds the module; that piece pays for the food.
                    case AUTO_FEED -> autoFeed(player, stack);
                }
            }
        }
        } // notSpectator

        // Called even with a zero amount, because modifier removes the modifier when the module
        // stops paying.
        modifier(player, Attributes.MAX_HEALTH, ID_HEALTH, healthLevels * PoeConfig.MOD_HEALTH_PER_LEVEL.get(),
                AttributeModifier.Operation.ADD_VALUE);
        // Shrinking max health does not lower current health by itself, so it is capped here.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());

        modifier(player, Attributes.MOVEMENT_SPEED, ID_SPEED, speedLevels * PoeConfig.MOD_SPEED_PER_LEVEL.get(),
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(player, Attributes.JUMP_STRENGTH, ID_JUMP, jumpLevels * PoeConfig.MOD_JUMP_PER_LEVEL.get(),
                AttributeModifier.Operation.ADD_VALUE);
        // Step assist is a fixed 0.5 blocks extra and does not depend on level.
        modifier(player, Attributes.STEP_HEIGHT, ID_STEP, step ? 0.5 : 0, AttributeModifier.Operation.ADD_VALUE);

        // Роняем игрока из полёта, только если полёт давал наш модификатор и иначе летать он не может.
        AttributeInstance flightAttr = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        // Read before the update, because the modifier call below may remove it.
        boolean hadOurFlight = flightAttr != null && flightAttr.getModifier(ID_FLIGHT) != null;
        modifier(player, NeoForgeMod.CREATIVE_FLIGHT, ID_FLIGHT, flight ? 1.0 : 0.0,
                AttributeModifier.Operation.ADD_VALUE);
        // Drops the player only if our flight modifier was just lost, nothing else lets them fly,
        // and they are airborne in flight mode.
        if (hadOurFlight && !flight && !player.mayFly() && player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }

        // Written last, so damage and jump events see the totals that were actually paid for on
        // this run.
        ACTIVE.put(player.getUUID(), new Active(resistanceLevels, fallProtection, jumpLevels));
    }

    /** Эффект-модуль: FE/тик за уровень, эффект продлевается, пока хватает энергии. */
    private static void effectModule(ServerPlayer player, ItemStack stack, InstalledModule installed) {
        // Unknown effect ids with no entry leave the module idle and uncharged.
        brinotro.exosuit.ExosuitEffects.Entry entry =
                brinotro.exosuit.ExosuitEffects.get(installed.effect().get());
        if (entry == null) return;
        net.minecraft.core.Holder.Reference<net.minecraft.world.effect.MobEffect> holder =
                net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.getHolder(installed.effect().get()).orElse(null);
        if (holder == null) return; // эффект не зарегистрирован
        // Installed levels above the entry's maximum are clamped. The cost uses the clamped level,
        // so over-levelled modules do not pay extra.
        int level = Math.min(installed.level(), entry.maxLevel());
        if (!drain(stack, entry.fePerTickPerLevel() * level)) return;
        net.minecraft.world.effect.MobEffectInstance cur = player.getEffect(holder);
        // Re-added at 100 ticks only when the effect is missing, has another amplifier, or has
        // under 30 ticks left. Checked every 10 ticks, 100 falls to 20 before refreshing, so the
        // effect never lapses while paid.
        if (cur == null || cur.getAmplifier() != level - 1 || cur.getDuration() < 30) {
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(holder, 100, level - 1, true, false, true));
        }
    }

    /**
     * All-or-nothing. At 5 FE/tick the cost is 50, so with 40 stored nothing is taken and false is
     * returned. A zero rate always succeeds; a negative rate succeeds only while energy is above
     * zero.
     */
    private static boolean drain(ItemStack stack, int fePerTick) {
        int cost = fePerTick * PERIOD;
        int energy = ExosuitArmorItem.getEnergy(stack);
        if (cost <= 0) return energy > 0 || fePerTick == 0;
        if (energy < cost) return false;
        stack.set(ModDataComponents.ENERGY.get(), energy - cost);
        return true;
    }

    /**
     * Run before the modules spend, so stored energy above the piece's capacity is cut back to the
     * capacity first.
     */
    private static void clampEnergy(ItemStack stack, ExosuitArmorItem piece) {
        int cap = piece.capacity(stack);
        if (ExosuitArmorItem.getEnergy(stack) > cap) stack.set(ModDataComponents.ENERGY.get(), cap);
    }

    /** Обновляем эффект только при смене уровня или близком окончании. */
    private static void effect(Player player, Holder<MobEffect> effect, int amplifier, int duration) {
        MobEffectInstance cur = player.getEffect(effect);
        // Refresh threshold is duration - PERIOD - 5. For 40 ticks that is 25: the duration goes
        // 40, 30, then 20 < 25 triggers a refresh, so at least 20 ticks remain between runs.
        if (cur == null || cur.getAmplifier() != amplifier
                || cur.getDuration() < duration - PERIOD - 5) {
            player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
        }
    }

    /** Модификатор обновляется только при смене amount; нулевой снимается. */
    private static void modifier(Player player, Holder<Attribute> attribute, ResourceLocation id, double amount,
                                 AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        // A zero amount removes the modifier by id and ignores the operation.
        if (amount == 0) {
            instance.removeModifier(id);
            return;
        }
        AttributeModifier existing = instance.getModifier(id);
        // Skips re-adding an identical amount. Transient modifiers are not saved with the player,
        // and the next run re-applies them.
        if (existing == null || existing.amount() != amount) {
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }

    private static void autoFeed(ServerPlayer player, ItemStack helmet) {
        // Feeds only at or below the configured hunger level, and only if the helmet holds one
        // full feeding's cost.
        if (player.getFoodData().getFoodLevel() > PoeConfig.MOD_AUTO_FEED_HUNGER.get()) return;
        if (ExosuitArmorItem.getEnergy(helmet) < PoeConfig.MOD_AUTO_FEED_FE.get()) return;
        Inventory inv = player.getInventory();
        // Scans the main inventory in index order and eats at most one item per run: the first
        // food without effects.
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack food = inv.items.get(i);
            FoodProperties props = food.getFoodProperties(player);
            // Еду со статус-эффектами не трогаем.
            if (props != null && props.effects().isEmpty()) {
                player.eat(player.level(), food, props);
                // Energy is re-read and charged only after a successful eat, so a scan that finds
                // no food spends nothing.
                helmet.set(ModDataComponents.ENERGY.get(),
                        ExosuitArmorItem.getEnergy(helmet) - PoeConfig.MOD_AUTO_FEED_FE.get());
                return;
            }
        }
    }

    private static void charge(ServerPlayer player, ItemStack chest, ExosuitArmorItem piece) {
        // Budget per run scales with material tier. Rate 100 at tier 3 gives 100 × 3 × 10 = 3000
        // FE shared across all receivers.
        int budget = PoeConfig.MOD_CHARGER_RATE.get() * piece.getPoeMaterial().tier() * PERIOD;
        Inventory inv = player.getInventory();
        // Covers every inventory container slot and stops once the budget is spent.
        for (int i = 0; i < inv.getContainerSize() && budget > 0; i++) {
            ItemStack slotStack = inv.getItem(i);
            // Skips the charging piece itself, which would otherwise feed its own storage.
            if (slotStack.isEmpty() || slotStack == chest) continue;
            IEnergyStorage storage = slotStack.getCapability(Capabilities.EnergyStorage.ITEM);
            if (storage == null || !storage.canReceive()) continue;
            int energy = ExosuitArmorItem.getEnergy(chest);
            // Отдаём не больше бюджета и запаса костюма.
            int offer = Math.min(budget, energy);
            // Stops as soon as the suit has nothing left to give.
            if (offer <= 0) break;
            int received = storage.receiveEnergy(offer, false);
            if (received > 0) {
                // Energy is re-read and reduced only by what the receiver actually accepted, not
                // by the offer.
                chest.set(ModDataComponents.ENERGY.get(), ExosuitArmorItem.getEnergy(chest) - received);
                budget -= received;
            }
        }
    }

    /** Урон: сопротивление режет урон, защита от падения съедает fall damage за FE. */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Active active = ACTIVE.get(player.getUUID());
        // No snapshot yet means no processed tick has run, so no protection applies.
        if (active == null) return;

        if (active.fallProtection() && event.getSource().is(DamageTypeTags.IS_FALL)) {
            ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
            int cost = (int) Math.ceil(event.getAmount()) * PoeConfig.MOD_FALL_FE.get();
            int energy = ExosuitArmorItem.getEnergy(boots);
            // The flag comes from the last snapshot, but boots and energy are read live here.
            if (boots.getItem() instanceof ExosuitArmorItem && energy > 0) {
                // Гасим в пределах доступной энергии, остаток падения проходит по обычному flow.
                float coverable = Math.min(event.getAmount(), (float) energy / Math.max(1, PoeConfig.MOD_FALL_FE.get()));
                boots.set(ModDataComponents.ENERGY.get(), Math.max(0, energy - Math.min(cost, energy)));
                event.setAmount(event.getAmount() - coverable);
                // With 200 FE stored, the same fall takes 80 FE, leaves 0 damage, and the event is
                // canceled before resistance applies.
                if (event.getAmount() <= 0) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // Resistance also scales any fall damage left over from above. Damage that bypasses
        // invulnerability is never reduced.
        if (active.resistance() > 0 && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Reduction is capped by config. Three levels at 0.1 each cut damage by 30%, leaving
            // 70%.
            double reduce = Math.min(PoeConfig.MOD_RESISTANCE_MAX.get(),
                    active.resistance() * PoeConfig.MOD_RESISTANCE_PER_LEVEL.get());
            event.setAmount((float) (event.getAmount() * (1.0 - reduce)));
        }
    }

    /** Прыжковые ботинки жрут энергию при прыжке. */
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Active active = ACTIVE.get(player.getUUID());
        if (active == null || active.jump() <= 0) return;
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        // The jump level comes from the last snapshot, matching the jump boost modifier currently
        // applied.
        int cost = PoeConfig.MOD_JUMP_FE.get() * active.jump();
        int energy = ExosuitArmorItem.getEnergy(boots);
        if (boots.getItem() instanceof ExosuitArmorItem) {
            // Charged even if energy is short, floored at zero; the boost stays until the next run
            // sees too little energy.
            boots.set(ModDataComponents.ENERGY.get(), Math.max(0, energy - cost));
        }
    }

    /** Переключает модуль в части костюма (piece = индекс слота, -1 = модуль полёта в нагруднике). */
    public static void toggle(ServerPlayer player, int piece, int index) {
        EquipmentSlot slot;
        // Index -1 ignores the passed index and targets the chestplate's last FLIGHT module,
        // telling the player if there is none.
        if (piece == -1) {
            // Ищем модуль полёта в нагруднике; берётся последний найденный.
            slot = EquipmentSlot.CHEST;
            var mods = ModularItem.modules(player.getItemBySlot(slot));
            int flightSlot = -1;
            for (int i = 0; i < mods.size(); i++) {
                if (mods.get(i).type() == ModuleType.FLIGHT) flightSlot = i;
            }
            if (flightSlot < 0) {
                player.displayClientMessage(Component.translatable("message.brinotro.exosuit.no_flight"), true);
                return;
            }
            index = flightSlot;
        } else {
            // Out-of-range piece indexes are ignored without a message.
            if (piece < 0 || piece >= SLOTS.length) return;
            slot = SLOTS[piece];
        }
        ItemStack stack = player.getItemBySlot(slot);
        List<InstalledModule> modules = new ArrayList<>(ModularItem.modules(stack));
        // Mismatched items and bad module indexes are ignored silently.
        if (!(stack.getItem() instanceof ExosuitArmorItem) || index < 0 || index >= modules.size()) return;
        InstalledModule toggled = modules.get(index).withEnabled(!modules.get(index).enabled());
        modules.set(index, toggled);
        // Stores an unmodifiable copy of the edited list back on the stack.
        stack.set(ModDataComponents.MODULES.get(), List.copyOf(modules));
        player.displayClientMessage(Component.translatable(toggled.enabled()
                ? "message.brinotro.exosuit.module_on" : "message.brinotro.exosuit.module_off",
                toggled.displayName()), true);
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this the map would keep a snapshot for every player that ever logged in.
        ACTIVE.remove(event.getEntity().getUUID());
    }
}
