/*
 * Game tests that drive the exosuit module handlers directly instead of waiting for real server
 * ticks. Each test makes a survival player on the platform template, equips exosuit pieces through
 * wear with installed modules and a chosen FE charge, then calls ExosuitModules handlers (player
 * tick, incoming damage, jump, toggle). It checks the resulting effects, attribute values,
 * inventory and remaining energy against PoeConfig values. Energy checks for continuous modules
 * expect one process call to cost PERIOD times the per-tick FE setting. Because wear returns the
 * stack held in the slot, later energy edits change what the handlers read on the next call.
 */
package brinotro.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.config.PoeConfig;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitModules;
import brinotro.material.PoeMaterial;
import brinotro.module.ExoModuleItem;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.plasma.PlasmaGunItem;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModModules;
import brinotro.registry.ModTools;
import brinotro.techtable.EffectEngraveRecipe;
import brinotro.techtable.TechTableInput;
import brinotro.tool.ToolKind;

/**
 * Exotraje + módulos: cada módulo aplica e gasta FE enquanto a peça é usada.
 * Sala = placa {@code platform}; jogador de sobrevivência com as peças vestidas.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ExosuitModuleTests {

    /**
     * Ticks charged by one processing pass. For example, night vision starting at 10000 FE is
     * expected to end at 10000 minus MOD_NIGHT_VISION_FE times 10.
     */
    private static final int PERIOD = 10;

    /**
     * Mock server player placed in the test level. It is set to survival and moved to the bottom
     * centre of relative block (4, 2, 4), converted to absolute coordinates, so it stands on the
     * platform.
     */
    private static ServerPlayer player(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.moveTo(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(4, 2, 4))));
        return player;
    }

    /**
     * Installs modules and then equips the piece in its own equipment slot. Each module is either
     * a ModuleType, optionally followed by an Integer level, or a prepared ItemStack. For example,
     * (LUCK, 2, WATER_BREATHING) installs Luck at level 2 and Water Breathing without a level
     * component. The piece is returned as read back from the slot.
     */
    private static ItemStack wear(ServerPlayer player, PoeMaterial material, ArmorItem.Type type, int energy, Object... modules) {
        ExosuitArmorItem item = ModExosuit.get(material, type);
        ItemStack piece = new ItemStack(item);
        for (int i = 0; i < modules.length; i++) {
            ItemStack module;
            if (modules[i] instanceof ModuleType moduleType) {
                module = new ItemStack(ModModules.get(moduleType));
                // Lookahead for a level. When the next argument is an Integer it becomes the
                // module level, and i++ makes the loop skip it. A type with no Integer after it
                // keeps the item's default level.
                if (i + 1 < modules.length && modules[i + 1] instanceof Integer level) {
                    module.set(ModDataComponents.MODULE_LEVEL.get(), level);
                    i++;
                }
            } else {
                // Any argument that is neither a ModuleType nor a consumed Integer is cast to
                // ItemStack; another type would throw ClassCastException.
                module = (ItemStack) modules[i];
            }
            ModularItem.install(piece, module);
        }
        // Energy is set after every module is installed because capacity(piece) is given the
        // finished stack. chargerAndCapacity passes Integer.MAX_VALUE, which is cut to the
        // capacity that already includes the Energy Capacity module.
        piece.set(ModDataComponents.ENERGY.get(), Math.min(energy, item.capacity(piece)));
        player.setItemSlot(item.getEquipmentSlot(), piece);
        // Returns the slot's stack rather than the local piece, so that tests setting ENERGY on
        // the result affect the stack the handlers see.
        return player.getItemBySlot(item.getEquipmentSlot());
    }

    private static void process(ServerPlayer player) {
        // The tick counter is reset to 0 before each call, so every process call is meant to start
        // from the same tick count; the tests expect work and FE cost from each call.
        player.tickCount = 0;
        // Calls the Post-phase tick handler by hand; nothing is posted on the event bus, so only
        // this handler runs.
        ExosuitModules.onPlayerTick(new PlayerTickEvent.Post(player));
    }

    private static int energy(ItemStack piece) {
        return ExosuitArmorItem.getEnergy(piece);
    }

    /** Dano que sobra depois dos módulos; -1.0 se o evento foi cancelado. */
    private static float incoming(ServerPlayer player, DamageSource source, float amount) {
        // The event is created and handed straight to ExosuitModules.onIncomingDamage, so no other
        // listener changes the amount. Resistance and fall protection are the only modules that
        // act on it.
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(player, new DamageContainer(source, amount));
        ExosuitModules.onIncomingDamage(event);
        return event.isCanceled() ? -1f : event.getAmount();
    }

    /**
     * Night vision: the effect is applied and FE is spent while energy is available, and neither
     * happens with zero energy or a disabled module.
     */
    @GameTest(template = "platform")
    public static void nightVisionNeedsEnergyAndSwitch(GameTestHelper h) {
        ServerPlayer player = player(h);
        // Enquanto a peça é usada: aplica e gasta FE.
        ItemStack helmet = wear(player, PoeMaterial.VOLTIUM, ArmorItem.Type.HELMET, 10000, ModuleType.NIGHT_VISION);
        process(player);
        h.assertTrue(player.hasEffect(MobEffects.NIGHT_VISION), "visão noturna aplicada");
        h.assertValueEqual(energy(helmet), 10000 - PoeConfig.MOD_NIGHT_VISION_FE.get() * PERIOD, "FE gasto pela visão noturna");
        // Sem energia, o buff some.
        player.removeAllEffects();
        // Effects from the first pass were cleared just before this, so this zero-energy pass has
        // to re-add night vision for the check to fail.
        helmet.set(ModDataComponents.ENERGY.get(), 0);
        process(player);
        h.assertFalse(player.hasEffect(MobEffects.NIGHT_VISION), "sem energia não aplica");
        // Desligado, também não gasta.
        helmet.set(ModDataComponents.ENERGY.get(), 5000);
        // The test expects this call to disable the helmet's first installed module, as the next
        // line asserts. Energy was refilled to 5000 beforehand, so an unchanged 5000 shows that a
        // disabled module costs nothing.
        ExosuitModules.toggle(player, 0, 0);
        h.assertFalse(ModularItem.modules(helmet).get(0).enabled(), "módulo desligado");
        process(player);
        h.assertFalse(player.hasEffect(MobEffects.NIGHT_VISION), "desligado não aplica");
        h.assertValueEqual(energy(helmet), 5000, "desligado não gasta");
        h.succeed();
    }

    /**
     * Attribute modules scale linearly with their level and disappear once their piece has no
     * energy.
     */
    @GameTest(template = "platform")
    public static void attributeModulesScaleWithLevel(GameTestHelper h) {
        ServerPlayer player = player(h);
        // Base values are read before anything is worn, so the expected values add only the module
        // bonuses.
        double baseHealth = player.getAttributeValue(Attributes.MAX_HEALTH);
        double baseSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double baseJump = player.getAttributeValue(Attributes.JUMP_STRENGTH);

        // Each piece carries one module with a level, and 1_000_000 FE so that one pass cannot
        // drain it.
        ItemStack chest = wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.CHESTPLATE, 1_000_000, ModuleType.EXTRA_HEALTH, 3);
        ItemStack legs = wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.LEGGINGS, 1_000_000, ModuleType.SPEED, 2);
        ItemStack boots = wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.BOOTS, 1_000_000, ModuleType.JUMP_BOOST, 4);
        process(player);

        // Vida extra: nível 3 soma três vezes o valor por nível.
        h.assertValueEqual(player.getAttributeValue(Attributes.MAX_HEALTH), baseHealth + 3 * PoeConfig.MOD_HEALTH_PER_LEVEL.get(), "vida extra nível 3");
        // Speed is multiplicative: base × (1 + level × per-level). At level 2 with a per-level of
        // 0.1 the expected value is base × 1.2. Doubles are compared within 1e-6 instead of
        // exactly.
        h.assertTrue(Math.abs(player.getAttributeValue(Attributes.MOVEMENT_SPEED) - baseSpeed * (1 + 2 * PoeConfig.MOD_SPEED_PER_LEVEL.get())) < 1e-6,
                "velocidade nível 2");
        // Jump is additive: base + 4 × per-level for the level 4 boots.
        h.assertTrue(Math.abs(player.getAttributeValue(Attributes.JUMP_STRENGTH) - (baseJump + 4 * PoeConfig.MOD_JUMP_PER_LEVEL.get())) < 1e-6,
                "super pulo nível 4");

        // O extra de vida gasta FE enquanto os modificadores estão ativos.
        h.assertTrue(energy(chest) < 1_000_000, "a vida extra gasta FE");

        // O pulo gasta FE a cada salto.
        int before = energy(boots);
        // The jump handler is called directly. The cost scales with level, so the level 4 boots
        // are expected to lose 4 × MOD_JUMP_FE for a single jump.
        ExosuitModules.onJump(new LivingEvent.LivingJumpEvent(player));
        h.assertValueEqual(energy(boots), before - PoeConfig.MOD_JUMP_FE.get() * 4, "FE por pulo");

        // Sem energia, os atributos voltam sozinhos.
        chest.set(ModDataComponents.ENERGY.get(), 0);
        // All three pieces are emptied before one pass, which must remove every modifier at once.
        legs.set(ModDataComponents.ENERGY.get(), 0);
        boots.set(ModDataComponents.ENERGY.get(), 0);
        process(player);
        h.assertValueEqual(player.getAttributeValue(Attributes.MAX_HEALTH), baseHealth, "sem energia a vida volta");
        h.assertTrue(Math.abs(player.getAttributeValue(Attributes.MOVEMENT_SPEED) - baseSpeed) < 1e-6, "sem energia a velocidade volta");
        h.assertTrue(Math.abs(player.getAttributeValue(Attributes.JUMP_STRENGTH) - baseJump) < 1e-6, "sem energia o pulo volta");
        // Once the health bonus is removed, current health must not stay above the lowered
        // maximum.
        h.assertTrue(player.getHealth() <= player.getMaxHealth(), "a vida não fica acima do máximo");
        h.succeed();
    }

    /**
     * Resistance scales damage down by level up to a cap. Fall protection spends boot FE per point
     * of fall damage, and falls it cannot fully cover are reduced as far as the energy allows.
     */
    @GameTest(template = "platform")
    public static void resistanceAndFallProtection(GameTestHelper h) {
        ServerPlayer player = player(h);
        wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.CHESTPLATE, 1_000_000, ModuleType.RESISTANCE, 5);
        ItemStack boots = wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.BOOTS, 100_000, ModuleType.FALL_PROTECTION);
        process(player);

        // The reduction is capped. For example, with 0.1 per level and a cap of 0.4, level 5 gives
        // min(0.4, 0.5) = 0.4, and a 10-point hit leaves 6.
        double reduction = Math.min(PoeConfig.MOD_RESISTANCE_MAX.get(), 5 * PoeConfig.MOD_RESISTANCE_PER_LEVEL.get());
        float hit = incoming(player, h.getLevel().damageSources().generic(), 10f);
        h.assertTrue(Math.abs(hit - 10f * (1 - reduction)) < 1e-3, "resistência nível 5: esperado " + 10f * (1 - reduction) + ", veio " + hit);

        // Queda anulada: a energia das botas é cobrada por ponto de dano.
        int before = energy(boots);
        // Boots with enough FE absorb all 6 points of the fall, so the event is cancelled and
        // incoming reports the -1 sentinel.
        h.assertValueEqual(incoming(player, h.getLevel().damageSources().fall(), 6f), -1f, "queda anulada");
        h.assertValueEqual(energy(boots), before - 6 * PoeConfig.MOD_FALL_FE.get(), "FE gasto na queda");

        // Energia curta: reduz o que cabe e segue gastando até zerar.
        boots.set(ModDataComponents.ENERGY.get(), 2 * PoeConfig.MOD_FALL_FE.get());
        // With FE for only 2 points, 2 of the 6 are absorbed. The remaining 4 are then reduced by
        // the chest's resistance, which gives 4 × (1 − reduction). This shows that the fall
        // reduction comes before resistance and that the boots are drained to exactly 0.
        float rest = incoming(player, h.getLevel().damageSources().fall(), 6f);
        h.assertTrue(Math.abs(rest - 4f * (1 - reduction)) < 1e-3, "a energia cobre só parte da queda: veio " + rest);
        h.assertValueEqual(energy(boots), 0, "botas esgotadas");
        h.succeed();
    }

    /**
     * Auto-feed eats only when hunger is at or below the configured level, skips food with a
     * harmful effect, and charges one fixed FE cost per meal.
     */
    @GameTest(template = "platform")
    public static void autoFeedEatsSafeFood(GameTestHelper h) {
        ServerPlayer player = player(h);
        ItemStack helmet = wear(player, PoeMaterial.VOLTIUM, ArmorItem.Type.HELMET, 50_000, ModuleType.AUTO_FEED);
        // Rotten flesh is placed in slot 1, before the bread in slot 2, so it would be found first
        // if harmful food were not skipped.
        player.getInventory().setItem(1, new ItemStack(Items.ROTTEN_FLESH, 4));
        player.getInventory().setItem(2, new ItemStack(Items.BREAD, 4));
        // Fome acima do limite: nada é comido.
        player.getFoodData().setFoodLevel(PoeConfig.MOD_AUTO_FEED_HUNGER.get() + 1);
        // The food level is one above the threshold, so this pass must leave the bread untouched.
        process(player);
        h.assertValueEqual(player.getInventory().getItem(2).getCount(), 4, "com fome acima do limite não come");

        // Abaixo do limite, não come a carne podre (efeito ruim) e come o pão.
        player.getFoodData().setFoodLevel(Math.max(0, PoeConfig.MOD_AUTO_FEED_HUNGER.get() - 4));
        // The food level is set 4 below the threshold, clamped at 0. One pass is expected to eat
        // exactly one bread.
        process(player);
        h.assertValueEqual(player.getInventory().getItem(2).getCount(), 3, "comeu um pão");
        h.assertValueEqual(player.getInventory().getItem(1).getCount(), 4, "carne podre (efeito ruim) não é comida");
        h.assertTrue(player.getFoodData().getFoodLevel() > PoeConfig.MOD_AUTO_FEED_HUNGER.get() - 4, "a fome subiu");
        // The meal cost is charged once per meal and is not multiplied by PERIOD.
        h.assertValueEqual(energy(helmet), 50_000 - PoeConfig.MOD_AUTO_FEED_FE.get(), "FE da refeição");
        h.succeed();
    }

    /**
     * The flight module grants creative flight through an attribute, spends FE while the player is
     * flying, and removes flight when energy runs out.
     */
    @GameTest(template = "platform")
    public static void flightFollowsEnergy(GameTestHelper h) {
        ServerPlayer player = player(h);
        ItemStack chest = wear(player, PoeMaterial.PYRIUM, ArmorItem.Type.CHESTPLATE, 100_000, ModuleType.FLIGHT);
        // A module list of size 1 proves install accepted Flight on a Pyrium chestplate.
        h.assertTrue(ModularItem.modules(chest).size() == 1, "o Voo entra no peitoral de Pyrium");

        process(player);
        h.assertTrue(player.getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT) > 0, "voo liberado");

        // Flying is switched on by hand before the pass whose cost is measured, so the assertion
        // checks the cost of flying.
        player.getAbilities().flying = true;
        int before = energy(chest);
        process(player);
        h.assertValueEqual(energy(chest), before - PoeConfig.MOD_FLIGHT_FE.get() * PERIOD, "voando gasta FE");

        // Sem energia, o voo acaba e o modificador some.
        chest.set(ModDataComponents.ENERGY.get(), 0);
        // With zero energy, the CREATIVE_FLIGHT attribute is expected to fall back to exactly 0,
        // so no exosuit modifier remains.
        process(player);
        h.assertValueEqual(player.getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT), 0D, "sem energia o voo acaba");
        h.succeed();
    }

    /**
     * Potion modules give their effect at amplifier = level − 1: Haste level 3 gives amplifier 2
     * (Haste III), and Strength and Luck level 2 give amplifier 1.
     */
    @GameTest(template = "platform")
    public static void potionModulesApplyLevel(GameTestHelper h) {
        ServerPlayer player = player(h);
        wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.LEGGINGS, 1_000_000, ModuleType.HASTE, 3, ModuleType.STRENGTH, 2);
        wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.HELMET, 1_000_000, ModuleType.LUCK, 2, ModuleType.WATER_BREATHING);
        wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.CHESTPLATE, 1_000_000, ModuleType.FIRE_RESISTANCE);
        process(player);

        MobEffectInstance haste = player.getEffect(MobEffects.DIG_SPEED);
        MobEffectInstance strength = player.getEffect(MobEffects.DAMAGE_BOOST);
        MobEffectInstance luck = player.getEffect(MobEffects.LUCK);
        h.assertTrue(haste != null && haste.getAmplifier() == 2, "Pressa III");
        h.assertTrue(strength != null && strength.getAmplifier() == 1, "Força II");
        h.assertTrue(luck != null && luck.getAmplifier() == 1, "Sorte II");
        h.assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE), "resistência ao fogo");
        // Respiração aquática só debaixo d'água.
        h.assertFalse(player.hasEffect(MobEffects.WATER_BREATHING), "respiração aquática só debaixo d'água");
        h.succeed();
    }

    /**
     * The generic effect module reads its effect id and level from data components: regeneration
     * at level 2 should give amplifier 1 and cost FE.
     */
    @GameTest(template = "platform")
    public static void effectModuleUsesJsonList(GameTestHelper h) {
        ServerPlayer player = player(h);
        ItemStack module = new ItemStack(ModModules.EFFECT_MODULE.get());
        module.set(ModDataComponents.MODULE_EFFECT.get(), ResourceLocation.withDefaultNamespace("regeneration"));
        module.set(ModDataComponents.MODULE_LEVEL.get(), 2);
        ItemStack chest = wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.CHESTPLATE, 1_000_000, module);
        // The prepared stack goes through the ItemStack branch of wear, so its components are what
        // install receives.
        h.assertValueEqual(ModularItem.modules(chest).size(), 1, "módulo de efeito instalado");

        process(player);
        MobEffectInstance regen = player.getEffect(MobEffects.REGENERATION);
        h.assertTrue(regen != null && regen.getAmplifier() == 1, "Regeneração II");
        h.assertTrue(energy(chest) < 1_000_000, "o efeito gasta FE");
        h.succeed();
    }

    /**
     * Effects on the default list get dedicated module items that work in the suit like the
     * generic one. Effects not on the list stay on the generic Effect Module.
     */
    @GameTest(template = "platform")
    public static void ownEffectModulesWork(GameTestHelper h) {
        ServerPlayer player = player(h);
        // Cada efeito da lista padrão tem um módulo próprio.
        ResourceLocation absorption = ResourceLocation.withDefaultNamespace("absorption");
        // effectModule returns the dedicated item for a listed effect, with the level given, here
        // 2, which should become amplifier 1 once worn.
        ItemStack own = ModModules.effectModule(absorption, 2);
        h.assertTrue(own.is(ModModules.EFFECT_MODULES.get(absorption).get()), "Absorção tem módulo próprio");
        // The map of dedicated modules must hold exactly the 8 default effects; changing that list
        // breaks this count.
        h.assertValueEqual(ModModules.EFFECT_MODULES.size(), 8, "os 8 efeitos da lista padrão");

        ItemStack chest = wear(player, PoeMaterial.ZENITHIUM, ArmorItem.Type.CHESTPLATE, 1_000_000, own);
        h.assertValueEqual(ModularItem.modules(chest).size(), 1, "módulo próprio instalado");

        process(player);
        MobEffectInstance effect = player.getEffect(MobEffects.ABSORPTION);
        h.assertTrue(effect != null && effect.getAmplifier() == 1, "Absorção II");

        // Efeito fora da lista: fica no Módulo de Efeito genérico.
        h.assertTrue(ModModules.effectModule(ResourceLocation.withDefaultNamespace("night_vision"), 1)
                .is(ModModules.EFFECT_MODULE.get()), "efeito sem módulo próprio fica no Módulo de Efeito");
        h.succeed();
    }

    /**
     * Legacy generic modules carrying a listed effect turn into the dedicated item. This happens
     * both in the inventory on tick and when an installed record is turned back into a stack, and
     * the level is kept in both cases.
     */
    @GameTest(template = "platform")
    public static void oldEffectModulesBecomeTheirOwn(GameTestHelper h) {
        ServerPlayer player = player(h);
        // Mundo antigo: o módulo velho no inventário vira o módulo próprio no tick.
        ResourceLocation regen = ResourceLocation.withDefaultNamespace("regeneration");
        ItemStack old = new ItemStack(ModModules.EFFECT_MODULE.get());
        old.set(ModDataComponents.MODULE_EFFECT.get(), regen);
        old.set(ModDataComponents.MODULE_LEVEL.get(), 3);
        player.getInventory().setItem(5, old);
        // Only the inventory tick is run, so the conversion of slot 5 must happen there.
        player.getInventory().tick();

        ItemStack now = player.getInventory().getItem(5);
        h.assertTrue(now.is(ModModules.EFFECT_MODULES.get(regen).get()), "virou o módulo de Regeneração");
        h.assertValueEqual(ExoModuleItem.level(now), 3, "mesmo nível no inventário");

        // Traje antigo: o registro legado volta como o módulo próprio, com o mesmo nível.
        InstalledModule installed = new InstalledModule(
                BuiltInRegistries.ITEM.getKey(ModModules.EFFECT_MODULE.get()), true, 4, Optional.of(regen));
        // The record uses the generic item's registry key, is enabled, has level 4 and carries the
        // regeneration effect. toStack is expected to return the dedicated Regeneration module at
        // level 4.
        ItemStack back = installed.toStack();
        h.assertTrue(back.is(ModModules.EFFECT_MODULES.get(regen).get()), "removido do traje antigo volta como o módulo próprio");
        h.assertValueEqual(ExoModuleItem.level(back), 4, "mesmo nível ao sair do traje");
        h.succeed();
    }

    /**
     * Engraving a generic Effect Module with a Regeneration potion at the tech table produces the
     * dedicated Regeneration module instead of a generic one carrying the effect.
     */
    @GameTest(template = "platform")
    public static void engravingGivesTheOwnModule(GameTestHelper h) {
        EffectEngraveRecipe recipe = new EffectEngraveRecipe();
        ItemStack potion = PotionContents.createItemStack(Items.POTION, Potions.REGENERATION);
        TechTableInput input = new TechTableInput(
                new ItemStack(ModModules.EFFECT_MODULE.get()), List.of(potion));
        // The input is the generic module plus a single Regeneration potion; matches must accept
        // it before assemble is called.
        h.assertTrue(recipe.matches(input, h.getLevel()), "a gravação aceita a poção de Regeneração");

        ItemStack out = recipe.assemble(input, h.getLevel().registryAccess());
        h.assertTrue(out.is(ModModules.EFFECT_MODULES.get(
                ResourceLocation.withDefaultNamespace("regeneration")).get()), "saiu o módulo de Regeneração");
        h.succeed();
    }

    /**
     * The Energy Capacity module raises the capacity by level, and energy above the base is cut
     * when it is removed. The Charger module moves FE from the chestplate into an energy item in
     * the inventory.
     */
    @GameTest(template = "platform")
    public static void chargerAndCapacity(GameTestHelper h) {
        ServerPlayer player = player(h);
        // The bare item is kept for capacity(), the base value without modules, to compare with
        // capacity(stack).
        ExosuitArmorItem chestItem = ModExosuit.get(PoeMaterial.NYXIUM, ArmorItem.Type.CHESTPLATE);

        // Injetor + Capacidade de Energia nível 2: cabe mais que a base.
        ItemStack chest = wear(player, PoeMaterial.NYXIUM, ArmorItem.Type.CHESTPLATE, Integer.MAX_VALUE, ModuleType.CHARGER, ModuleType.ENERGY_CAPACITY, 2);
        // The expected capacity is the base × (1 + 2 × per-level), truncated to int. For example,
        // a base of 1,000,000 with 0.5 per level gives 2,000,000.
        h.assertTrue(chestItem.capacity(chest) == (int) (chestItem.capacity() * (1.0 + 2 * PoeConfig.MOD_CAPACITY_PER_LEVEL.get())),
                "capacidade +50% por nível");
        h.assertTrue(energy(chest) > chestItem.capacity(), "cabe mais que a capacidade base");

        // Injeta na Plasma Gun de Voltium do inventário.
        ItemStack gun = new ItemStack(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.PLASMA_GUN));
        // The Voltium plasma gun in slot 3 is the only inventory item that can take energy.
        player.getInventory().setItem(3, gun);
        int before = energy(chest);
        process(player);
        int charged = PlasmaGunItem.getEnergy(player.getInventory().getItem(3));
        h.assertTrue(charged > 0, "a arma recebeu energia do peitoral");
        // The FE the chestplate lost must equal exactly what the gun gained, so nothing is created
        // or lost in the transfer.
        h.assertValueEqual(before - energy(chest), charged, "a energia saiu do peitoral");

        // Sem o módulo de capacidade, a energia acima do máximo base é cortada.
        ModularItem.remove(chest, 1);
        // Module index 1 is Energy Capacity, installed after the Charger at index 0. After it is
        // removed, one pass must cut the stored energy to the base capacity.
        process(player);
        h.assertTrue(energy(chest) <= chestItem.capacity(), "energia cortada no limite sem o módulo");
        h.succeed();
    }

    /**
     * Flight from another source must survive when the exosuit's flight stops; the player stops
     * flying only when no source is left.
     */
    @GameTest(template = "platform")
    public static void otherModFlightIsNotCancelled(GameTestHelper h) {
        // Jogador fake: o único voo dele virá do modificador de outro mod.
        ServerPlayer player = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "voo_teste"));
        // A fake player is set up with the same mode and position that player() uses.
        player.setGameMode(GameType.SURVIVAL);
        player.moveTo(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(4, 2, 4))));

        AttributeInstance attribute = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        ResourceLocation other = ResourceLocation.fromNamespaceAndPath("outro_mod", "anel_de_voo");
        // A transient modifier under a foreign id adds 1 to CREATIVE_FLIGHT apart from any exosuit
        // modifier, acting as the other flight source.
        attribute.addOrUpdateTransientModifier(new AttributeModifier(other, 1D, AttributeModifier.Operation.ADD_VALUE));
        player.getAbilities().flying = true;

        // Sem Exotraje: o tick não toca no voo.
        process(player);
        // With no exosuit worn, the tick must not clear the flying flag.
        h.assertTrue(player.getAbilities().flying, "sem Exotraje: o voo do outro mod continua");

        // Agora com o peitoral de Pyrium e o módulo de voo equipado:
        // com energia, o Exotraje também dá voo.
        ItemStack chest = wear(player, PoeMaterial.PYRIUM, ArmorItem.Type.CHESTPLATE, 100_000, ModuleType.FLIGHT);
        // A powered Flight module now adds the exosuit's own flight on top of the other source.
        process(player);
        // Sem energia, mas o outro mod ainda dá voo: o jogador CONTINUA voando.
        chest.set(ModDataComponents.ENERGY.get(), 0);
        // The exosuit has lost its energy, but the foreign modifier still keeps the attribute
        // above 0, so flying must stay true.
        process(player);
        h.assertTrue(player.getAbilities().flying, "Exotraje sem energia, mas o outro mod ainda dá voo: continua voando");

        // Sem o outro mod, só o Exotraje com energia dá voo.
        attribute.removeModifier(other);
        // After the foreign modifier is removed, the chestplate is refilled so that the exosuit is
        // the only source of flight.
        chest.set(ModDataComponents.ENERGY.get(), 100_000);
        process(player);
        h.assertTrue(player.getAbilities().flying, "voando só pelo Exotraje");
        chest.set(ModDataComponents.ENERGY.get(), 0);
        // This pass has no energy and no other modifier, so the flying flag is expected to be
        // cleared.
        process(player);
        // Sem energia e sem outro voo, o jogador para de voar.
        h.assertFalse(player.getAbilities().flying, "o voo do Exotraje acabou e mais nada dá voo: para de voar");
        h.succeed();
    }
}
