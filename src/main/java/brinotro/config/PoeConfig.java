/*
 * Declares the mod's one configuration spec and builds it. A static initializer walks a single
 * shared builder through a series of pushed sections. For each entry it defines a default plus a
 * range, enum or list validator, and stores the returned handle in a public static final field;
 * SPEC is built last. Private factories define repeated per-tier or per-card-level entries under
 * generated keys and return them as arrays, maps or records. Public lookups turn a tier, card
 * level or reactor edge into an index, clamp it to the table and read the current value through
 * get(). The static block and the lookups share each array, so the index convention chosen when an
 * array is filled must match the one its lookup uses.
 */
package brinotro.config;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

import brinotro.bridge.BridgeMath;
import brinotro.fluid.FluidCardType;
import brinotro.material.PoeMaterial;
import brinotro.planter.PlanterBlockEntity;
import brinotro.reactor.ReactorHeat;

/**
 * Configurações do mod (ModConfigSpec).
 */
public final class PoeConfig {

    /**
     * Shared builder used by the static block and by every private factory. It is declared before
     * the static block, so it is already assigned when the block runs. Each define call adds an
     * entry to the section most recently pushed and not yet popped. Because comment() attaches its
     * text to the next push or define, every comment call here is chained straight onto the call
     * it describes.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Assigned only at the very end of the static block, after every section and entry has been
     * defined, so the built spec covers all of them; readers get the current values through the
     * handles stored in the fields.
     */
    public static final ModConfigSpec SPEC;

    /** Modo do Meltdown (reator); 100% da barra de calor dispara. */
    public enum MeltdownMode { OFF, DAMAGE, EXPLOSION, CATASTROPHIC }

    // --- Geradores de recursos ---
    public static final ModConfigSpec.BooleanValue REQUIRE_ENERGY;
    /**
     * BASE_TIME through MAX_ENERGY_INPUT live in the generators section; the ranges keep the base
     * time at one tick or more and the buffer at 1,000 FE or more.
     */
    public static final ModConfigSpec.IntValue BASE_TIME;
    public static final ModConfigSpec.IntValue ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue MAX_ENERGY_INPUT;
    /**
     * Per-tier consumption handles for the resource generators, read through energyPerTick. That
     * method maps tiers 1 to 5 onto these five fields and returns 0 for any other tier, instead of
     * clamping like most lookups in this class.
     */
    public static final ModConfigSpec.IntValue TIER_1_ENERGY, TIER_2_ENERGY, TIER_3_ENERGY,
            TIER_4_ENERGY, TIER_5_ENERGY;
    public static final ModConfigSpec.BooleanValue GIVE_GUIDE_ON_FIRST_JOIN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST;
    public static final ModConfigSpec.DoubleValue[] SPEED_TIME;
    public static final ModConfigSpec.DoubleValue[] SPEED_ENERGY;
    public static final ModConfigSpec.IntValue[] STACK_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue STACK_ENERGY_PROPORTIONAL;
    public static final ModConfigSpec.IntValue[] FORTUNE_LEVEL;
    public static final ModConfigSpec.IntValue[] LOOTING_LEVEL;
    public static final ModConfigSpec.DoubleValue[] EFFICIENCY;
    public static final ModConfigSpec.DoubleValue SMELTER_ENERGY;
    public static final ModConfigSpec.DoubleValue SILK_TOUCH_ENERGY;
    public static final ModConfigSpec.IntValue CARD_MAX_STACK;
    public static final ModConfigSpec.DoubleValue CARD_EFFICIENCY_FLOOR;
    /**
     * REQUIRED_FOR_TIER, FORMED_SPEED_MULTIPLIER, FORMED_CAPACITY_MULTIPLIER and CHECK_INTERVAL
     * are defined inside the multiblock section, so their file keys sit under that table.
     */
    public static final ModConfigSpec.IntValue REQUIRED_FOR_TIER;
    public static final ModConfigSpec.DoubleValue FORMED_SPEED_MULTIPLIER;
    public static final ModConfigSpec.IntValue FORMED_CAPACITY_MULTIPLIER;
    public static final ModConfigSpec.IntValue CHECK_INTERVAL;

    // --- Reator de Plasma (+ calor) ---
    public static final ModConfigSpec.IntValue REACTOR_TINY_FE, REACTOR_SMALL_FE, REACTOR_MEDIUM_FE,
            REACTOR_LARGE_FE, REACTOR_HUGE_FE, REACTOR_COLOSSAL_FE;
    /**
     * REACTOR_BUFFER_TICKS, REACTOR_FUEL_CAPACITY and the other plain reactor values share the
     * reactor section; the heat values that follow are defined in its nested heat subsection.
     */
    public static final ModConfigSpec.IntValue REACTOR_BUFFER_TICKS;
    public static final ModConfigSpec.IntValue REACTOR_FUEL_CAPACITY;
    public static final ModConfigSpec.IntValue REACTOR_MAX_OUTPUT_PER_PORT;
    public static final ModConfigSpec.IntValue REACTOR_STARTUP_TICKS;
    public static final ModConfigSpec.IntValue PLASMA_CELL_TICKS;
    public static final ModConfigSpec.IntValue REFINED_PLASMA_CELL_TICKS;
    public static final ModConfigSpec.BooleanValue REACTOR_HEAT_ENABLED;
    /**
     * One handle per entry of ReactorHeat.SIZES, in the same order, filled by reactorHeat;
     * reactorHeatPerTick converts an edge length to this position through ReactorHeat.sizeIndex.
     */
    public static final ModConfigSpec.IntValue[] REACTOR_HEAT_PER_TICK;
    public static final ModConfigSpec.IntValue REACTOR_MELTDOWN_SECONDS;
    public static final ModConfigSpec.IntValue REACTOR_PASSIVE_COOLING;
    public static final ModConfigSpec.IntValue REACTOR_ALARM_PERCENT;
    public static final ModConfigSpec.IntValue REACTOR_DANGER_PERCENT;
    public static final ModConfigSpec.EnumValue<MeltdownMode> REACTOR_MELTDOWN_MODE;
    public static final ModConfigSpec.IntValue CRYO_CAPSULE_HEAT;
    public static final ModConfigSpec.IntValue REFINED_CRYO_CAPSULE_HEAT;
    public static final ModConfigSpec.IntValue REACTOR_COOLANT_ITEMS;
    public static final ModConfigSpec.IntValue REACTOR_COOLANT_TANK;

    // --- Gerador a Combustão ---
    public static final ModConfigSpec.IntValue[] COMBUSTION_TIER_FE;
    /**
     * COMBUSTION_TIER_FE and COMBUSTION_TIER_EFFICIENCY each hold five handles at index tier minus
     * 1. Their lookups clamp the tier to 1..5 first, so a generator with no core reads the tier 1
     * entries.
     */
    public static final ModConfigSpec.DoubleValue[] COMBUSTION_TIER_EFFICIENCY;
    public static final ModConfigSpec.IntValue COMBUSTION_CAPACITY;
    public static final ModConfigSpec.IntValue COMBUSTION_MAX_OUTPUT;

    // --- Gerador de Líquido ---
    public static final ModConfigSpec.IntValue[] FLUID_RATE;
    /**
     * FLUID_RATE, FLUID_TANK and FLUID_FE each hold five handles at index tier minus 1. The rate
     * and FE lookups return 0 for tier 0 or less, while the tank lookup clamps tier 0 up to the
     * tier 1 tank.
     */
    public static final ModConfigSpec.IntValue[] FLUID_TANK;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SOUL_LAVA_FLUIDS;
    public static final ModConfigSpec.IntValue[] FLUID_FE;
    /**
     * Filled by fluidFeMultipliers with one handle for every FluidCardType constant, so
     * fluidFePerTick can fetch the entry for any non-null card directly.
     */
    public static final Map<FluidCardType, ModConfigSpec.DoubleValue> FLUID_FE_MULTIPLIER;
    public static final ModConfigSpec.IntValue FLUID_ENERGY_CAPACITY;

    // --- Tanque de Líquido ---
    public static final ModConfigSpec.IntValue[] TANK_CAPACITY;
    /**
     * TANK_CAPACITY and TANK_TRANSFER are five-entry arrays at index tier minus 1, read through
     * tankCapacity and tankTransfer, which clamp the tier into 1..5.
     */
    public static final ModConfigSpec.IntValue[] TANK_TRANSFER;

    // --- Bateria de Plasma ---
    public static final ModConfigSpec.LongValue[] BATTERY_CAPACITY;
    /**
     * Battery transfer stays an int array while BATTERY_CAPACITY uses LongValue, because only the
     * capacity defaults go past the int range.
     */
    public static final ModConfigSpec.IntValue[] BATTERY_TRANSFER;

    // --- Reator + Vinculador ---
    public static final ModConfigSpec.IntValue LINK_MAX_RANGE;
    public static final ModConfigSpec.BooleanValue LINK_CROSS_DIMENSION;
    public static final ModConfigSpec.IntValue LINK_MAX_TRANSFER;
    /**
     * Built by tierValues, so index 0 is the value without a core and indexes 1 to 5 the core
     * tiers; byTier clamps any tier into those six positions.
     */
    public static final ModConfigSpec.IntValue[] LINK_LIMIT;
    public static final ModConfigSpec.IntValue LINK_LIMIT_CAP;

    // --- Cabos de Energia ---
    public static final ModConfigSpec.IntValue[] CABLE_RATES;

    // --- Geração dos minérios ---
    public static final Map<PoeMaterial, OreSettings> ORES;
    /**
     * Both Ancient City entries are defined in the ores section, after the five per-material
     * subsections have been pushed and popped.
     */
    public static final ModConfigSpec.BooleanValue ANCIENT_CITY_RESONITE;
    public static final ModConfigSpec.DoubleValue ANCIENT_CITY_RESONITE_CHANCE;

    // --- Habilidades das ferramentas/armas dos minérios ---
    public static final ModConfigSpec.BooleanValue AREA_MINING;
    public static final ModConfigSpec.BooleanValue VEIN_MINING;
    public static final ModConfigSpec.IntValue VEIN_MAX_BLOCKS;
    public static final ModConfigSpec.BooleanValue AUTO_SMELT;
    public static final ModConfigSpec.DoubleValue INSTANT_BREAK;
    /**
     * Three handles in the order Pyrium, Nyxium, Zenithium, matching the order of the array
     * literal in the static block.
     */
    public static final ModConfigSpec.DoubleValue[] LIFESTEAL;
    public static final ModConfigSpec.DoubleValue PROJECTILE_SPEED;
    public static final ModConfigSpec.DoubleValue PROJECTILE_DAMAGE;
    public static final ModConfigSpec.IntValue PLASMA_PIERCE;
    public static final ModConfigSpec.IntValue PLASMA_CHAIN;
    public static final ModConfigSpec.DoubleValue PLASMA_CHAIN_RANGE;
    public static final ModConfigSpec.DoubleValue PLASMA_CHAIN_DAMAGE;

    // --- Exotraje de Plasma ---
    public static final Map<PoeMaterial, ExosuitSettings> EXOSUIT;
    /**
     * EXOSUIT_CHARGE_RATE and the table and display values share the exosuit section with the
     * per-material subsections.
     */
    public static final ModConfigSpec.IntValue EXOSUIT_CHARGE_RATE;
    public static final ModConfigSpec.IntValue EXOSUIT_TABLE_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue EXOSUIT_TABLE_CHARGE;
    public static final ModConfigSpec.IntValue DISPLAY_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue DISPLAY_CHARGE;

    // --- Mesa Tecnológica ---
    public static final ModConfigSpec.IntValue AUTO_TECH_TABLE_INTERVAL;
    public static final ModConfigSpec.IntValue AUTO_TECH_TABLE_ENERGY_PER_CRAFT;
    public static final ModConfigSpec.IntValue AUTO_TECH_TABLE_ENERGY_CAPACITY;

    // --- Congelador Criogênico ---
    public static final ModConfigSpec.IntValue FREEZER_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue FREEZER_WATER_TANK;
    public static final ModConfigSpec.IntValue FREEZER_CRYOFLUID_TANK;
    public static final ModConfigSpec.IntValue FREEZER_CYCLE_TICKS;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> FREEZER_CORE_SPEED;
    public static final ModConfigSpec.IntValue[] FREEZER_WATER;   // Gelo, Gelo Compactado, Gelo Azul, Criofluido
    /**
     * FREEZER_WATER, FREEZER_ENERGY and FREEZER_MIN_TIER are parallel four-entry arrays in the
     * same product order, so a product's water, FE and minimum tier are all read at the same
     * index.
     */
    public static final ModConfigSpec.IntValue[] FREEZER_ENERGY;
    public static final ModConfigSpec.IntValue[] FREEZER_MIN_TIER;
    public static final ModConfigSpec.IntValue FREEZER_CRYOFLUID_PER_CYCLE;
    /**
     * Three handles for Stack cards I, II and III, at index level minus 1.
     */
    public static final ModConfigSpec.IntValue[] FREEZER_STACK;

    // --- Fábrica de Células ---
    public static final ModConfigSpec.IntValue FACTORY_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue FACTORY_FLUID_TANK;
    /**
     * Six-element list: position 0 is the value without a core and positions 1 to 5 the core
     * tiers; the validator rejects any element that is not a positive Integer.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> FACTORY_BATCH;
    public static final ModConfigSpec.DoubleValue FACTORY_ENERGY_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue FACTORY_TIME_MULTIPLIER;

    // --- Captura de mobs ---
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SPECIMEN_RECORD_BOSSES;
    public static final ModConfigSpec.BooleanValue CAPTURE_BOSS_RULE;
    public static final ModConfigSpec.DoubleValue CAPTURE_BOSS_HEALTH;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CAPTURE_EXTRA_BOSSES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CAPTURE_BLOCKED;

    // --- Geradores Renováveis ---
    public static final ModConfigSpec.IntValue[] SOLAR_FE;
    /**
     * SOLAR_FE and WIND_FE are five-entry arrays at index tier minus 1, filled by renewableFe with
     * keys such as solarTier3FePerTick and read through renewableFe(boolean, int).
     */
    public static final ModConfigSpec.IntValue[] WIND_FE;
    public static final ModConfigSpec.DoubleValue SOLAR_RAIN;
    public static final ModConfigSpec.DoubleValue SOLAR_NIGHT;
    public static final ModConfigSpec.DoubleValue SOLAR_NEW_MOON;
    public static final ModConfigSpec.IntValue WIND_MIN_Y;
    public static final ModConfigSpec.IntValue WIND_MAX_Y;
    public static final ModConfigSpec.DoubleValue WIND_MIN_FACTOR;
    public static final ModConfigSpec.DoubleValue WIND_MAX_BONUS;
    public static final ModConfigSpec.DoubleValue WIND_GUST;      // rajadas
    public static final ModConfigSpec.DoubleValue WIND_RAIN;
    public static final ModConfigSpec.DoubleValue WIND_THUNDER;
    public static final ModConfigSpec.IntValue RENEWABLE_BUFFER_TICKS;

    // --- Carregador de Plasma ---
    public static final ModConfigSpec.IntValue[] CHARGER_RATE;  // FE/t POR ITEM, índice = tier - 1
    public static final ModConfigSpec.IntValue[] CHARGER_RANGE; // blocos, índice = tier - 1
    /**
     * Value used by chargerRate when the tier is 0 or less; chargerRange returns 0 in that same
     * case, whatever the per-tier range table holds.
     */
    public static final ModConfigSpec.IntValue CHARGER_NO_CORE_RATE;
    public static final ModConfigSpec.IntValue CHARGER_BUFFER_TICKS;
    public static final ModConfigSpec.BooleanValue CHARGER_CROSS_DIMENSION;

    // --- Infusor Arcano ---
    public static final ModConfigSpec.IntValue INFUSER_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue INFUSER_ENERGY_INPUT;
    public static final ModConfigSpec.IntValue INFUSER_XP_CAPACITY;
    public static final ModConfigSpec.IntValue INFUSER_LIBRARY_CAPACITY;
    public static final ModConfigSpec.BooleanValue INFUSER_INFINITE_LIBRARY;
    public static final ModConfigSpec.BooleanValue INFUSER_IGNORE_INCOMPATIBLE;
    public static final ModConfigSpec.BooleanValue INFUSER_PRIOR_WORK;
    public static final ModConfigSpec.IntValue INFUSER_XP_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue INFUSER_LEVEL_EXPONENT;
    public static final ModConfigSpec.IntValue INFUSER_FE_PER_XP;
    public static final ModConfigSpec.BooleanValue INFUSER_COLLECT_ORBS;
    public static final ModConfigSpec.IntValue INFUSER_ORB_RADIUS;

    // --- Cano de Líquido ---
    public static final ModConfigSpec.IntValue PIPE_TRANSFER;

    // --- Câmara de Replicação ---
    public static final ModConfigSpec.IntValue REPLICATION_TIME;
    /**
     * REPLICATION_FE_PER_HEALTH and REPLICATION_BOSS_MULTIPLIER are combined by the chamber; the
     * boss range starts at 1.0, so a boss can never cost less than the base.
     */
    public static final ModConfigSpec.IntValue REPLICATION_FE_PER_HEALTH;
    public static final ModConfigSpec.DoubleValue REPLICATION_BOSS_MULTIPLIER;
    public static final ModConfigSpec.IntValue REPLICATION_BOSS_TIER;
    public static final ModConfigSpec.BooleanValue REPLICATION_PLAYER_KILL;
    public static final ModConfigSpec.BooleanValue REPLICATION_XP;
    public static final ModConfigSpec.IntValue REPLICATION_ENERGY_CAPACITY;
    public static final ModConfigSpec.IntValue REPLICATION_ENERGY_INPUT;

    // --- Destilador de Experiência + Alquimista de Plasma ---
    public static final ModConfigSpec.IntValue[] DISTILLER_RATE;
    /**
     * DISTILLER_RATE, unlike most per-tier arrays here, has six entries: index 0 is the rate
     * without a core and 1 to 5 the tiers, read through distillerRate.
     */
    public static final ModConfigSpec.IntValue DISTILLER_FE_PER_XP;
    public static final ModConfigSpec.IntValue DISTILLER_TANK;
    public static final ModConfigSpec.IntValue DISTILLER_BOTTLE_XP;
    public static final ModConfigSpec.IntValue DISTILLER_ENERGY_CAPACITY;
    /**
     * Six entries indexed by core tier with 0 meaning no core, read through alchemistBatch, which
     * clamps the tier into 0..5.
     */
    public static final ModConfigSpec.IntValue[] ALCHEMIST_BATCH;
    public static final ModConfigSpec.IntValue ALCHEMIST_STEP_TIME;
    public static final ModConfigSpec.IntValue ALCHEMIST_FE_PER_BOTTLE;
    public static final ModConfigSpec.IntValue ALCHEMIST_WATER_PER_BOTTLE;
    public static final ModConfigSpec.IntValue ALCHEMIST_BOTTLES_PER_INGREDIENT;
    public static final ModConfigSpec.IntValue[] ALCHEMIST_STACK;
    public static final ModConfigSpec.IntValue ALCHEMIST_TANK;
    public static final ModConfigSpec.IntValue ALCHEMIST_ENERGY_CAPACITY;

    // --- Ponte Quântica ---
    public static final ModConfigSpec.IntValue[] BRIDGE_ITEMS;
    /**
     * BRIDGE_ITEMS, BRIDGE_PERIOD and BRIDGE_FLUID are six-entry tierValues tables whose defaults
     * come from BridgeMath arrays.
     */
    public static final ModConfigSpec.IntValue[] BRIDGE_PERIOD;
    public static final ModConfigSpec.IntValue[] BRIDGE_FLUID;
    public static final ModConfigSpec.BooleanValue BRIDGE_REQUIRE_ENERGY;
    public static final ModConfigSpec.IntValue BRIDGE_FE_PER_ITEM;
    public static final ModConfigSpec.IntValue BRIDGE_FE_PER_BUCKET;
    public static final ModConfigSpec.IntValue BRIDGE_ENERGY_CAPACITY;

    // --- Holo-Tablet ---
    public static final ModConfigSpec.IntValue[] TABLET_RANGE;
    /**
     * TABLET_RANGE has five entries for tablet tiers 1 to 5 with no no-core slot, so tabletRange
     * subtracts 1 after clamping.
     */
    public static final ModConfigSpec.IntValue TABLET_SCAN_RADIUS;
    public static final ModConfigSpec.IntValue TABLET_MAX_LINKS;

    // --- Manopla de Plasma + Drone ---
    public static final ModConfigSpec.BooleanValue GAUNTLET_AREA_BREAKS_BLOCKS;
    public static final ModConfigSpec.IntValue GAUNTLET_BLOCK_COST;
    public static final ModConfigSpec.IntValue DRONE_COMBAT_COST;
    public static final ModConfigSpec.IntValue DRONE_REPAIR_COST;
    public static final ModConfigSpec.IntValue DRONE_LIGHT_COST;

    // --- Gerador de Campo de Força ---
    public static final ModConfigSpec.IntValue[] FORCE_FIELD_RADIUS;
    /**
     * FORCE_FIELD_RADIUS is a six-entry tierValues table; the FE per radius block is multiplied by
     * the radius the field uses.
     */
    public static final ModConfigSpec.IntValue FORCE_FIELD_FE_PER_RADIUS;
    public static final ModConfigSpec.IntValue FORCE_FIELD_ENERGY_CAPACITY;

    // --- Acelerador Temporal ---
    public static final ModConfigSpec.IntValue[] ACCELERATOR_RADIUS;
    public static final ModConfigSpec.IntValue[] ACCELERATOR_SPEED;
    public static final ModConfigSpec.IntValue[] ACCELERATOR_FE;
    /**
     * Separate from the ACCELERATOR_SPEED table, so lowering it caps every tier without editing
     * the table entries.
     */
    public static final ModConfigSpec.IntValue ACCELERATOR_MAX_SPEED;
    public static final ModConfigSpec.IntValue ACCELERATOR_ENERGY_CAPACITY;

    // --- Portal Dimensional ---
    public static final ModConfigSpec.IntValue[] PORTAL_RANGE;
    /**
     * Compared against the core tier; the range allows 6 so that no core tier from 0 to 5 can
     * reach it.
     */
    public static final ModConfigSpec.IntValue PORTAL_DIMENSION_TIER;
    public static final ModConfigSpec.IntValue PORTAL_FE_PER_BLOCK;
    public static final ModConfigSpec.IntValue PORTAL_DIMENSION_COST;
    public static final ModConfigSpec.IntValue PORTAL_COOLDOWN;
    public static final ModConfigSpec.IntValue PORTAL_ENERGY_CAPACITY;

    // --- Replicador de Matéria ---
    public static final ModConfigSpec.IntValue RECYCLER_TICKS;
    public static final ModConfigSpec.IntValue RECYCLER_FE_PER_TICK;
    /**
     * Each matter machine has a ticks value and an FE value; the FE entries are defined through
     * fe, which only sets a minimum of 0.
     */
    public static final ModConfigSpec.IntValue SCANNER_TICKS;
    public static final ModConfigSpec.IntValue SCANNER_FE_PER_TICK;
    public static final ModConfigSpec.IntValue REPLICATOR_TICKS;
    public static final ModConfigSpec.IntValue REPLICATOR_FE_PER_VALUE;
    public static final ModConfigSpec.IntValue MATTER_TANK;
    public static final ModConfigSpec.IntValue MATTER_ENERGY_CAPACITY;

    // --- Laboratório de Pesquisa ---
    public static final ModConfigSpec.BooleanValue RESEARCH_ENABLED;
    public static final ModConfigSpec.BooleanValue RESEARCH_TEAM_MODE;
    public static final ModConfigSpec.IntValue RESEARCH_ENERGY_CAPACITY;

    // --- Módulos do Exotraje ---
    public static final ModConfigSpec.IntValue MOD_NIGHT_VISION_FE;
    public static final ModConfigSpec.IntValue MOD_WATER_BREATHING_FE;
    public static final ModConfigSpec.IntValue MOD_AUTO_FEED_FE;
    public static final ModConfigSpec.IntValue MOD_AUTO_FEED_HUNGER;
    public static final ModConfigSpec.IntValue MOD_LUCK_FE;
    public static final ModConfigSpec.IntValue MOD_FLIGHT_FE;
    public static final ModConfigSpec.IntValue MOD_HEALTH_FE;
    public static final ModConfigSpec.DoubleValue MOD_HEALTH_PER_LEVEL;
    /**
     * MOD_RESISTANCE_FE, MOD_RESISTANCE_PER_LEVEL and MOD_RESISTANCE_MAX are stored in the
     * exosuit_modules section together with every other MOD_ field.
     */
    public static final ModConfigSpec.IntValue MOD_RESISTANCE_FE;
    public static final ModConfigSpec.DoubleValue MOD_RESISTANCE_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue MOD_RESISTANCE_MAX;
    public static final ModConfigSpec.IntValue MOD_FIRE_FE;
    public static final ModConfigSpec.IntValue MOD_FIRE_BURNING_FE;
    public static final ModConfigSpec.IntValue MOD_CHARGER_RATE;
    public static final ModConfigSpec.DoubleValue MOD_CAPACITY_PER_LEVEL;
    public static final ModConfigSpec.IntValue MOD_SPEED_FE;
    public static final ModConfigSpec.DoubleValue MOD_SPEED_PER_LEVEL;
    public static final ModConfigSpec.IntValue MOD_HASTE_FE;
    public static final ModConfigSpec.IntValue MOD_STRENGTH_FE;
    public static final ModConfigSpec.IntValue MOD_JUMP_FE;
    public static final ModConfigSpec.DoubleValue MOD_JUMP_PER_LEVEL;
    public static final ModConfigSpec.IntValue MOD_FALL_FE;
    public static final ModConfigSpec.IntValue MOD_STEP_FE;

    // --- Plantador ---
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PLANTER_SLOTS;
    /**
     * PLANTER_SLOTS is a six-element list indexed by core tier, read through planterPlots, which
     * clamps both the index and the returned value.
     */
    public static final ModConfigSpec.IntValue PLANTER_GROWTH_TICKS;
    public static final ModConfigSpec.IntValue PLANTER_TREE_TICKS;
    public static final ModConfigSpec.IntValue PLANTER_TREE_LOGS;
    public static final ModConfigSpec.IntValue PLANTER_TREE_LEAVES;
    public static final ModConfigSpec.IntValue PLANTER_FE_PER_PLOT;
    public static final ModConfigSpec.DoubleValue PLANTER_FE_TIER_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue PLANTER_WATER;
    public static final ModConfigSpec.DoubleValue PLANTER_WATER_SPEED;
    public static final ModConfigSpec.IntValue PLANTER_WATER_PER_PLOT;
    public static final ModConfigSpec.IntValue PLANTER_TANK;
    public static final ModConfigSpec.DoubleValue PLANTER_FERTILIZER_SPEED;
    public static final ModConfigSpec.IntValue PLANTER_FERTILIZER_TICKS;
    public static final ModConfigSpec.BooleanValue PLANTER_MYSTICAL_TIER;
    public static final ModConfigSpec.IntValue PLANTER_ENERGY_CAPACITY;
    public static final ModConfigSpec.DoubleValue PLANTER_HARVEST_CARD_ENERGY;
    public static final ModConfigSpec.IntValue PLANTER_SEED_RESERVE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PLANTER_COMPOST;
    public static final ModConfigSpec.IntValue PLANTER_COMPOST_RATIO;

    // --- Gerador de Oxigênio ---
    public static final ModConfigSpec.IntValue[] OXYGEN_RATE;
    public static final ModConfigSpec.IntValue OXYGEN_FE_PER_MB;
    public static final ModConfigSpec.IntValue OXYGEN_WATER_PER_MB;
    public static final ModConfigSpec.IntValue OXYGEN_TANKS;
    public static final ModConfigSpec.IntValue OXYGEN_ENERGY;
    public static final ModConfigSpec.BooleanValue OXYGEN_WATER_SOURCE;

    // --- Refinaria de Minérios ---
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> REFINERY_CHIP_SLOTS;
    /**
     * Refinery chip lists are indexed from chip tier 1 at position 0, the layout tierValue reads,
     * unlike PLANTER_SLOTS and FACTORY_BATCH, whose position 0 means no core.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> REFINERY_CHIP_BATCH;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> REFINERY_CHIP_ENERGY;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> REFINERY_CHIP_TICKS;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> REFINERY_LEVEL_ENERGY;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> REFINERY_LEVEL_BUFFER;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> REFINERY_LEVEL_UPGRADES;
    public static final ModConfigSpec.IntValue REFINERY_CRUSH_YIELD;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REFINERY_CRUSH_OVERRIDES;
    public static final ModConfigSpec.IntValue REFINERY_GRIND_YIELD;
    public static final ModConfigSpec.IntValue REFINERY_SMELT_YIELD;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> REFINERY_FORTUNE;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> REFINERY_EFFICIENCY;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> REFINERY_LOOT_BYPRODUCT;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> REFINERY_LOOT_EXTRA;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REFINERY_BYPRODUCTS;
    public static final ModConfigSpec.IntValue REFINERY_OXYGEN_TANK;
    public static final ModConfigSpec.IntValue REFINERY_OXYGEN_PER_ITEM;
    public static final ModConfigSpec.DoubleValue REFINERY_OXYGEN_EXTRA;
    public static final ModConfigSpec.IntValue REFINERY_QUEUE;

    static {
        // Each push opens a named section that stays open until the matching pop; every entry
        // defined in between is stored under that section's key in the file.
        BUILDER.comment("Configurações dos geradores de recursos (Mineral, Pastoril, Sombrio, Nutritivo)").push("generators");
        REQUIRE_ENERGY = BUILDER
                .comment("Se false, as máquinas funcionam sem consumir energia (FE).")
                .define("requireEnergy", true);
        BASE_TIME = BUILDER
                .comment("Tempo base de cada operação, em ticks (20 ticks = 1 segundo).")
                .defineInRange("baseTimeTicks", 100, 1, 72000);
        // The minimum of 1,000 FE keeps the generator buffer from being set to zero or a negative
        // size.
        ENERGY_CAPACITY = BUILDER
                .comment("Capacidade do buffer de energia de cada máquina (FE).")
                .defineInRange("energyCapacity", 1_000_000, 1_000, Integer.MAX_VALUE);
        MAX_ENERGY_INPUT = BUILDER
                .comment("Quantidade máxima de FE que a máquina aceita receber por tick.")
                .defineInRange("maxEnergyInput", 100_000, 1, Integer.MAX_VALUE);
        // tierEnergy defines tier1EnergyPerTick to tier5EnergyPerTick inside the generators
        // section; the defaults double at each tier, from 20 up to 320 FE per tick.
        TIER_1_ENERGY = tierEnergy(1, 20);
        TIER_2_ENERGY = tierEnergy(2, 40);
        TIER_3_ENERGY = tierEnergy(3, 80);
        TIER_4_ENERGY = tierEnergy(4, 160);
        TIER_5_ENERGY = tierEnergy(5, 320);
        GIVE_GUIDE_ON_FIRST_JOIN = BUILDER
                .comment("Entrega o livro guia (precisa do Patchouli) na primeira vez que o jogador entra no mundo.")
                .define("giveGuideOnFirstJoin", true);
        // The list may be empty, and the element check only requires a String, so an entry's
        // meaning as an item id or a #tag is decided by the code that reads it.
        BLACKLIST = BUILDER
                .comment("Itens que NUNCA serão gerados, mesmo que estejam em algum pool.",
                        "Aceita ID de item (\"minecraft:dirt\") ou tag com # (\"#c:ores/coal\").")
                .defineListAllowEmpty("blacklist", List.of(), () -> "minecraft:dirt", o -> o instanceof String);
        BUILDER.pop();

        // doubleLevels and intLevels take their defaults as varargs, so the three defaults passed
        // in each call give three entries keyed name1, name2 and name3, all sharing the same
        // minimum and maximum.
        BUILDER.comment("Cartões de Upgrade: valores por nível (I, II, III)").push("cards");
        SPEED_TIME = doubleLevels("speedTimeMultiplier",
                "Velocidade: multiplicador do tempo de cada operação.", 0.01, 1.0, 0.75, 0.5, 0.25);
        // The range starts at 1.0, so the Speed card's energy factor can raise consumption or
        // leave it unchanged but never lower it.
        SPEED_ENERGY = doubleLevels("speedEnergyMultiplier",
                "Velocidade: multiplicador do consumo de FE por tick.", 1.0, 1000.0, 1.5, 2.0, 3.0);
        STACK_MULTIPLIER = intLevels("stackMultiplier",
                "Stack: multiplicador da quantidade gerada por operação.", 1, 4096, 8, 16, 64);
        STACK_ENERGY_PROPORTIONAL = BUILDER
                .comment("Stack: se true, o consumo de FE é multiplicado pelo mesmo valor da quantidade.")
                .define("stackEnergyProportional", true);
        FORTUNE_LEVEL = intLevels("fortuneLevel",
                "Fortuna: nível equivalente do encantamento (fórmula de minério do vanilla).", 1, 20, 1, 2, 3);
        LOOTING_LEVEL = intLevels("lootingLevel",
                "Saque: nível equivalente do encantamento (soma de 0 até o nível por operação).", 1, 20, 1, 2, 3);
        EFFICIENCY = doubleLevels("efficiencyEnergyMultiplier",
                "Eficiência: multiplicador do consumo de FE.", 0.01, 1.0, 0.85, 0.7, 0.5);
        SMELTER_ENERGY = BUILDER
                .comment("Fundidor: multiplicador do consumo de FE.")
                .defineInRange("smelterEnergyMultiplier", 1.25, 0.0, 1000.0);
        SILK_TOUCH_ENERGY = BUILDER
                .comment("Toque Suave: multiplicador do consumo de FE.")
                .defineInRange("silkTouchEnergyMultiplier", 1.0, 0.0, 1000.0);
        CARD_MAX_STACK = BUILDER
                .comment("Quantos cartões IGUAIS cabem num slot de cartão (em todas as máquinas com cartões). Cada cartão a mais soma o efeito:",
                        "Velocidade e Stack somam (8x Stack III = 64 x 8), Fortuna e Saque somam o nível, Eficiência multiplica (até o piso abaixo).",
                        "Toque Suave, Fundidor, Filtro de Sementes e Compostagem empilham no slot, mas o efeito não soma (1 basta).")
                .defineInRange("maxCardsPerSlot", 64, 1, 64);
        // Stacked efficiency can multiply consumption down toward zero; this fraction, from 0.0 to
        // 1.0, is the floor named in the card comments above.
        CARD_EFFICIENCY_FLOOR = BUILDER
                .comment("Eficiência empilhada: o consumo de FE nunca cai abaixo desta fração (0.1 = 10%).")
                .defineInRange("efficiencyFloor", 0.1, 0.0, 1.0);
        BUILDER.pop();

        BUILDER.comment("Estrutura multibloco 3x3x3 em volta dos geradores de recursos").push("multiblock");
        // The range is 0 to 5; 0 is the value whose comment says the structure is never required,
        // and 5 makes only tier 5 cores need it.
        REQUIRED_FOR_TIER = BUILDER
                .comment("Núcleos deste tier ou acima só funcionam com a estrutura formada. 0 = nunca exigir.")
                .defineInRange("requiredForTier", 4, 0, 5);
        FORMED_SPEED_MULTIPLIER = BUILDER
                .comment("Multiplicador do tempo de cada operação com a estrutura formada (0.75 = 25% mais rápido).")
                .defineInRange("formedSpeedMultiplier", 0.75, 0.01, 1.0);
        FORMED_CAPACITY_MULTIPLIER = BUILDER
                .comment("Multiplicador do buffer de energia com a estrutura formada.")
                .defineInRange("formedCapacityMultiplier", 4, 1, 64);
        CHECK_INTERVAL = BUILDER
                .comment("A cada quantos ticks o gerador verifica se a estrutura está montada.")
                .defineInRange("checkIntervalTicks", 20, 1, 1200);
        BUILDER.pop();

        BUILDER.comment("Reator de Plasma: multibloco de fim de jogo; queima combustível e esquenta (seção heat)").push("reactor");
        // Six reactor sizes, one key each; reactorFePerTick maps edge lengths 3, 5, 7, 9, 11 and
        // 15 onto these handles and returns 0 for any other edge.
        REACTOR_TINY_FE = BUILDER
                .comment("FE por tick do reator mini (3x3x3).")
                .defineInRange("tinyFePerTick", 5_000, 1, Integer.MAX_VALUE);
        REACTOR_SMALL_FE = BUILDER
                .comment("FE por tick do reator pequeno (5x5x5).")
                .defineInRange("smallFePerTick", 20_000, 1, Integer.MAX_VALUE);
        REACTOR_MEDIUM_FE = BUILDER
                .comment("FE por tick do reator médio (7x7x7).")
                .defineInRange("mediumFePerTick", 80_000, 1, Integer.MAX_VALUE);
        REACTOR_LARGE_FE = BUILDER
                .comment("FE por tick do reator grande (9x9x9).")
                .defineInRange("largeFePerTick", 250_000, 1, Integer.MAX_VALUE);
        REACTOR_HUGE_FE = BUILDER
                .comment("FE por tick do reator enorme (11x11x11).")
                .defineInRange("hugeFePerTick", 600_000, 1, Integer.MAX_VALUE);
        REACTOR_COLOSSAL_FE = BUILDER
                .comment("FE por tick do reator colossal (15x15x15).")
                .defineInRange("colossalFePerTick", 2_000_000, 1, Integer.MAX_VALUE);
        // The upper bound is 1,200 × 60 = 72,000 ticks of production; the same bound is used for
        // the renewable and charger buffers.
        REACTOR_BUFFER_TICKS = BUILDER
                .comment("Tamanho do buffer de energia, em ticks de produção (400 = 20 segundos de geração).")
                .defineInRange("bufferTicks", 400, 1, 1200 * 60);
        REACTOR_FUEL_CAPACITY = BUILDER
                .comment("Quantos itens de combustível o tanque interno do reator guarda (256 = 4 stacks).")
                .defineInRange("fuelCapacity", 256, 1, 100_000);
        REACTOR_MAX_OUTPUT_PER_PORT = BUILDER
                .comment("FE máximo enviado por tick por cada Porta de Energia (e pelo controlador).")
                .defineInRange("maxOutputPerPort", 1_000_000, 1, Integer.MAX_VALUE);
        REACTOR_STARTUP_TICKS = BUILDER
                .comment("Duração da partida (a esfera cresce) antes de começar a gerar, em ticks.")
                .defineInRange("startupTicks", 100, 1, 6000);
        PLASMA_CELL_TICKS = BUILDER
                .comment("Ticks que 1 Célula de Plasma (T1) dura no reator (antes da 1.3: 6000; agora metade).")
                .defineInRange("plasmaCellTicks", 3000, 1, 10_000_000);
        REFINED_PLASMA_CELL_TICKS = BUILDER
                .comment("Ticks que 1 Célula de Plasma Refinada (T2, Fábrica de Células) dura no reator (o dobro da célula antiga).")
                .defineInRange("refinedPlasmaCellTicks", 12000, 1, 10_000_000);
        // Pushed while the reactor section is still open, so heat is a nested subsection and its
        // keys are stored under reactor.heat.
        BUILDER.comment("Calor (Fase 12): ligado, o reator esquenta; refrigerantes em reactor_coolants.json (Porta de Itens e Porta de Fluidos).").push("heat");
        REACTOR_HEAT_ENABLED = BUILDER
                .comment("Liga o sistema de calor (false = o reator nunca esquenta, como antes).")
                .define("enabled", true);
        // reactorHeat defines one heatPerTick entry per reactor size inside this heat subsection,
        // so it has to run after the push above and before the two pops below.
        REACTOR_HEAT_PER_TICK = reactorHeat();
        REACTOR_MELTDOWN_SECONDS = BUILDER
                .comment("Segundos ligado SEM refrigeração, de frio até o meltdown (vale para todos os tamanhos).")
                .defineInRange("secondsToMeltdown", 180, 10, 36000);
        REACTOR_PASSIVE_COOLING = BUILDER
                .comment("Desligado, esfria sozinho este múltiplo do calor por tick (5 = esfria 5x mais rápido do que esquentaria).")
                .defineInRange("passiveCooling", 5, 0, 1000);
        REACTOR_ALARM_PERCENT = BUILDER
                .comment("Alarme sonoro e esfera laranja a partir desta % do limite.")
                .defineInRange("alarmPercent", 60, 1, 99);
        REACTOR_DANGER_PERCENT = BUILDER
                .comment("Partículas vermelhas, esfera vermelha pulsando e aviso no chat a partir desta %.")
                .defineInRange("dangerPercent", 80, 1, 99);
        // defineEnum limits the stored value to the MeltdownMode constants, with EXPLOSION as the
        // default.
        REACTOR_MELTDOWN_MODE = BUILDER
                .comment("Meltdown (100%): OFF = só desliga e trava até esfriar; DAMAGE = fogo e dano nas criaturas em volta, sem quebrar blocos;",
                        "EXPLOSION = explosão de força 4 + tamanho; CATASTROPHIC = explosão 50% maior com fogo, destrói a estrutura inteira.")
                .defineEnum("meltdownMode", MeltdownMode.EXPLOSION);
        CRYO_CAPSULE_HEAT = BUILDER
                .comment("Calor que 1 Cápsula Cryo (T1) remove (antes da 1.3: 64000; agora metade).")
                .defineInRange("cryoCapsuleHeat", 32_000, 1, Integer.MAX_VALUE);
        REFINED_CRYO_CAPSULE_HEAT = BUILDER
                .comment("Calor que 1 Cápsula Cryo Refinada (T2, Fábrica de Células) remove.")
                .defineInRange("refinedCryoCapsuleHeat", 128_000, 1, Integer.MAX_VALUE);
        REACTOR_COOLANT_ITEMS = BUILDER
                .comment("Quantos itens de refrigerante (gelo...) o reator guarda.")
                .defineInRange("coolantItemCapacity", 256, 1, 100_000);
        REACTOR_COOLANT_TANK = BUILDER
                .comment("Tanque de refrigerante líquido (mB).")
                .defineInRange("coolantTankCapacity", 16_000, 1000, 1_000_000_000);
        // The first pop closes heat and the second closes reactor; both are needed so the next
        // push opens combustion_generator at the top level.
        BUILDER.pop();
        BUILDER.pop();

        BUILDER.comment("Gerador a Combustão: queima combustível de fornalha e produz FE").push("combustion_generator");
        // combustionFe defines keys tier1FePerTick to tier5FePerTick in combustion_generator; the
        // same key names in fluid_generator do not clash because they are in a different section.
        COMBUSTION_TIER_FE = new ModConfigSpec.IntValue[]{
                combustionFe(1, 40), combustionFe(2, 80), combustionFe(3, 160),
                combustionFe(4, 320), combustionFe(5, 640)
        };
        COMBUSTION_TIER_EFFICIENCY = new ModConfigSpec.DoubleValue[]{
                combustionEfficiency(1, 1.0), combustionEfficiency(2, 1.25), combustionEfficiency(3, 1.5),
                combustionEfficiency(4, 2.0), combustionEfficiency(5, 3.0)
        };
        COMBUSTION_CAPACITY = BUILDER
                .comment("Capacidade do buffer de energia (FE).")
                .defineInRange("energyCapacity", 50_000, 1000, Integer.MAX_VALUE);
        COMBUSTION_MAX_OUTPUT = BUILDER
                .comment("FE máximo enviado por tick para as máquinas vizinhas.")
                .defineInRange("maxEnergyOutput", 1000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Gerador de Líquido: gera o líquido do card instalado gastando FE enquanto gera. O Núcleo de Tier define a vazão,",
                "o tanque e o consumo; o card multiplica o consumo (lava custa mais que água)").push("fluid_generator");
        // Each fluid helper uses its own key suffix (Rate, Tank, FePerTick), so the three per-tier
        // arrays can share this one section.
        FLUID_RATE = new ModConfigSpec.IntValue[]{
                fluidRate(1, 5), fluidRate(2, 20), fluidRate(3, 80),
                fluidRate(4, 250), fluidRate(5, 1000)
        };
        FLUID_TANK = new ModConfigSpec.IntValue[]{
                fluidTank(1, 8_000), fluidTank(2, 16_000), fluidTank(3, 32_000),
                fluidTank(4, 64_000), fluidTank(5, 128_000)
        };
        SOUL_LAVA_FLUIDS = BUILDER
                .comment("Onde procurar a Lava das Almas (ela não existe no vanilla: vem de outros mods).",
                        "Ids de fluido (mod:fluido) ou tags com # (ex.: #c:soul_lava). O primeiro que existir é usado.")
                .defineListAllowEmpty("soulLavaFluids", List.of("#c:soul_lava", "#c:soul_lavas"), () -> "#c:soul_lava",
                        o -> o instanceof String);
        FLUID_FE = new ModConfigSpec.IntValue[]{
                fluidFe(1, 20), fluidFe(2, 60), fluidFe(3, 200),
                fluidFe(4, 600), fluidFe(5, 2000)
        };
        // Run inside the fluid_generator section so every card's multiplier key, built from the
        // card id plus FeMultiplier, is stored there.
        FLUID_FE_MULTIPLIER = fluidFeMultipliers();
        FLUID_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE) do Gerador de Líquido. Recebe por cabo (lados de Entrada) e sem fio.")
                .defineInRange("energyCapacity", 200_000, 1000, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Tanque de Líquido T1 a T5: guarda líquido; a frente envia, os outros lados recebem").push("fluid_tank");
        TANK_CAPACITY = new ModConfigSpec.IntValue[]{
                tankCapacity(1, 32_000), tankCapacity(2, 320_000), tankCapacity(3, 3_200_000),
                tankCapacity(4, 32_000_000), tankCapacity(5, 320_000_000)
        };
        TANK_TRANSFER = new ModConfigSpec.IntValue[]{
                tankTransfer(1, 1_000), tankTransfer(2, 4_000), tankTransfer(3, 16_000),
                tankTransfer(4, 64_000), tankTransfer(5, 256_000)
        };
        BUILDER.pop();

        BUILDER.comment("Bateria de Plasma: armazena muita energia; a frente envia, os outros lados recebem").push("battery");
        // The defaults are long literals because the tier 4 and tier 5 capacities (10 and 100
        // billion FE) exceed the int maximum of 2,147,483,647.
        BATTERY_CAPACITY = new ModConfigSpec.LongValue[]{
                batteryCapacity(1, 10_000_000L), batteryCapacity(2, 100_000_000L),
                batteryCapacity(3, 1_000_000_000L), batteryCapacity(4, 10_000_000_000L),
                batteryCapacity(5, 100_000_000_000L)
        };
        BATTERY_TRANSFER = new ModConfigSpec.IntValue[]{
                batteryTransfer(1, 20_000), batteryTransfer(2, 200_000), batteryTransfer(3, 2_000_000),
                batteryTransfer(4, 20_000_000), batteryTransfer(5, 200_000_000)
        };
        BUILDER.pop();

        BUILDER.comment("Controle Vinculador: o reator abastece baterias sem fio").push("linker");
        LINK_MAX_RANGE = BUILDER
                .comment("Distância máxima (em blocos) entre o reator e a bateria vinculada.")
                .defineInRange("maxRange", 128, 1, 1_000_000);
        LINK_CROSS_DIMENSION = BUILDER
                .comment("Permite vincular baterias em outra dimensão (o alcance não vale entre dimensões).")
                .define("allowCrossDimension", false);
        LINK_MAX_TRANSFER = BUILDER
                .comment("FE máximo enviado por tick para cada bateria vinculada.")
                .defineInRange("maxTransferPerLink", 1_000_000, 1, Integer.MAX_VALUE);
        // tierValues turns the name into keys noCoreLinkLimit and tier1LinkLimit through
        // tier5LinkLimit, with defaults 1, 4, 8, 16, 32 and 64 in that order.
        LINK_LIMIT = tierValues("linkLimit",
                "Máximo de vínculos da máquina de origem",
                new int[]{1, 4, 8, 16, 32, 64}, 1, 4096);
        LINK_LIMIT_CAP = BUILDER
                .comment("Teto de vínculos por máquina de origem, qualquer que seja o núcleo.")
                .defineInRange("linkLimitCap", 64, 1, 4096);
        BUILDER.pop();

        BUILDER.comment("Cabos de energia (T1 a T5): quanto FE cada rede de cabos transporta por tick").push("cables");
        CABLE_RATES = new ModConfigSpec.IntValue[]{
                cableRate(1, 1_000), cableRate(2, 8_000), cableRate(3, 64_000),
                cableRate(4, 512_000), cableRate(5, 4_000_000)
        };
        BUILDER.pop();

        BUILDER.comment("Geração dos minérios no mundo. As mudanças valem para chunks novos (os já gerados não mudam).")
                .push("ores");
        // The map has to exist before the ore calls below, because each call puts its settings
        // record into ORES.
        ORES = new EnumMap<>(PoeMaterial.class);
        // Arguments after the title are veins per chunk, vein size, minimum Y, maximum Y and chunk
        // rarity; each material gets its own subsection keyed by its id.
        ore(PoeMaterial.VOLTIUM, "Voltium (Overworld, pedra e deepslate)",
                10, 9, -24, 64, 1);
        ore(PoeMaterial.RESONITE, "Resonite (só no bioma Deep Dark, em deepslate)",
                8, 6, -64, 0, 1);
        ore(PoeMaterial.PYRIUM, "Pyrium (Nether, netherrack e blackstone; mais comum perto do minY)",
                10, 6, 8, 110, 1);
        ore(PoeMaterial.NYXIUM, "Nyxium (ilhas externas do End, end stone)",
                8, 6, 10, 80, 1);
        // A chunk rarity of 4 makes this the only ore here generated in fewer than every chunk,
        // with one vein of size 2 per chosen chunk by default.
        ore(PoeMaterial.ZENITHIUM, "Zenithium (ilhas externas do End; o ápice, raríssimo)",
                1, 2, 10, 70, 4);
        ANCIENT_CITY_RESONITE = BUILDER
                .comment("Coloca Resonite bruta nos baús das Ancient Cities.")
                .define("ancientCityResonite", true);
        ANCIENT_CITY_RESONITE_CHANCE = BUILDER
                .comment("Chance (0 a 1) de cada baú de Ancient City ter Resonite bruta.")
                .defineInRange("ancientCityResoniteChance", 0.6, 0.0, 1.0);
        BUILDER.pop();

        BUILDER.comment("Habilidades das ferramentas e armas dos minérios (Pyrium em diante). Cada uma liga/desliga por tecla no jogo.")
                .push("tool_abilities");
        AREA_MINING = BUILDER
                .comment("Mineração em área (picareta, pá e paxel): 3x3 no Pyrium, até 5x5 do Nyxium em diante. Agachado quebra só um bloco.")
                .define("areaMining", true);
        VEIN_MINING = BUILDER
                .comment("Mineração em veio (Zenithium): quebrar um minério quebra o veio inteiro ligado a ele.")
                .define("veinMining", true);
        VEIN_MAX_BLOCKS = BUILDER
                .comment("Máximo de blocos quebrados de uma vez na mineração em veio.")
                .defineInRange("veinMaxBlocks", 64, 1, 1024);
        AUTO_SMELT = BUILDER
                .comment("Auto-fundição (Nyxium em diante): os drops saem já fundidos (receitas de fornalha).")
                .define("autoSmelt", true);
        INSTANT_BREAK = BUILDER
                .comment("Multiplicador extra de velocidade de quebra das ferramentas de Zenithium (quebra quase instantânea).")
                .defineInRange("zenithiumBreakSpeedMultiplier", 4.0, 1.0, 100.0);
        // The three lifesteal entries are defined in array order Pyrium, Nyxium, Zenithium, each
        // limited to a fraction from 0 to 1 of the damage dealt.
        LIFESTEAL = new ModConfigSpec.DoubleValue[]{
                BUILDER.comment("Roubo de vida da espada de Pyrium (fração do dano causado).")
                        .defineInRange("lifestealPyrium", 0.08, 0.0, 1.0),
                BUILDER.comment("Roubo de vida da espada de Nyxium.")
                        .defineInRange("lifestealNyxium", 0.12, 0.0, 1.0),
                BUILDER.comment("Roubo de vida da espada de Zenithium.")
                        .defineInRange("lifestealZenithium", 0.18, 0.0, 1.0)
        };
        PROJECTILE_SPEED = BUILDER
                .comment("Arco/besta de Nyxium e Zenithium: multiplicador da velocidade da flecha (Zenithium usa o dobro do bônus).")
                .defineInRange("projectileSpeedBonus", 1.4, 1.0, 5.0);
        PROJECTILE_DAMAGE = BUILDER
                .comment("Arco/besta de Nyxium e Zenithium: multiplicador extra do dano da flecha (Zenithium usa o dobro do bônus).")
                .defineInRange("projectileDamageBonus", 1.4, 1.0, 5.0);
        PLASMA_PIERCE = BUILDER
                .comment("Rifle de plasma (Pyrium em diante): quantos alvos o raio atravessa, no total.")
                .defineInRange("plasmaPierceTargets", 3, 1, 32);
        PLASMA_CHAIN = BUILDER
                .comment("Rifle de plasma (Nyxium em diante): arcos elétricos em cadeia a partir de cada alvo atingido (Zenithium: o dobro).")
                .defineInRange("plasmaChainTargets", 2, 0, 16);
        PLASMA_CHAIN_RANGE = BUILDER
                .comment("Alcance (blocos) dos arcos em cadeia do rifle de plasma.")
                .defineInRange("plasmaChainRange", 6.0, 1.0, 32.0);
        PLASMA_CHAIN_DAMAGE = BUILDER
                .comment("Dano dos arcos em cadeia, como fração do dano do raio.")
                .defineInRange("plasmaChainDamage", 0.5, 0.0, 2.0);
        BUILDER.pop();

        // Created before any exosuit call, since each call puts its record into this map while
        // defining its subsection.
        EXOSUIT = new EnumMap<>(PoeMaterial.class);
        // This section stays open through the exosuit calls and the table, display, tech table,
        // freezer, cell factory and specimen record entries, until the pop after
        // SPECIMEN_RECORD_BOSSES.
        BUILDER.comment("Exotraje de Plasma. A proteção vale sempre (mesmo sem energia); a energia (FE) alimenta só os módulos.")
                .push("exosuit");
        // Arguments are armor points for helmet, chestplate, leggings and boots, then toughness,
        // knockback resistance, energy capacity, module slots and maximum module level.
        exosuit(PoeMaterial.VOLTIUM, new int[]{3, 7, 5, 2},  1.0, 0.0,  100_000,   2, 2);
        exosuit(PoeMaterial.RESONITE,   new int[]{4, 9, 7, 4},  4.0, 0.15, 250_000,   3, 4);
        exosuit(PoeMaterial.PYRIUM,     new int[]{6, 11, 9, 6}, 9.0, 0.8,  1_000_000, 5, 6);
        exosuit(PoeMaterial.NYXIUM,     new int[]{8, 13, 11, 8},15.0, 1.0,  4_000_000, 6, 8);
        exosuit(PoeMaterial.ZENITHIUM,  new int[]{10,15, 13, 10},20.0, 1.0, 16_000_000, 8, 10);
        // By the formula in this entry's comment, a Voltium piece holding 100,000 FE with the
        // default 50 ticks gets a maximum input of 100,000 / 50 = 2,000 FE per tick.
        EXOSUIT_CHARGE_RATE = BUILDER
                .comment("Quantos ticks uma peça vazia leva para encher num carregador rápido (define o FE/t máximo de entrada: capacidade / este valor).")
                .defineInRange("chargeTicks", 50, 1, 72000);
        EXOSUIT_TABLE_ENERGY_CAPACITY = BUILDER
                .comment("Mesa do Exotraje: buffer de energia (FE); recebe por cabo e sem fio.")
                .defineInRange("tableEnergyCapacity", 2_000_000, 1, Integer.MAX_VALUE);
        EXOSUIT_TABLE_CHARGE = BUILDER
                .comment("Mesa do Exotraje: FE por tick que cada peça guardada recebe (no máximo o FE/t de entrada da peça).")
                .defineInRange("tableChargePerTick", 20_000, 0, Integer.MAX_VALUE);
        DISPLAY_ENERGY_CAPACITY = BUILDER
                .comment("Stand de Armadura e Stand do Drone: buffer de energia (FE); recebem por cabo e sem fio.")
                .defineInRange("displayEnergyCapacity", 1_000_000, 1, Integer.MAX_VALUE);
        DISPLAY_CHARGE = BUILDER
                .comment("Stand de Armadura e Stand do Drone: FE por tick para cada item exposto que guarda energia.")
                .defineInRange("displayChargePerTick", 10_000, 0, Integer.MAX_VALUE);

        // Still inside the exosuit section: these keys are stored as exosuit.autoTechTableInterval
        // and similar, which matters when editing the file by hand.
        AUTO_TECH_TABLE_INTERVAL = BUILDER
                .comment("Mesa Tecnológica Automática: ticks entre um craft e outro (20 = 1 por segundo; o cartão de Velocidade encurta).")
                .defineInRange("autoTechTableInterval", 20, 1, 72000);
        AUTO_TECH_TABLE_ENERGY_PER_CRAFT = BUILDER
                .comment("Mesa Tecnológica Automática: FE gasto em cada craft (o cartão de Eficiência diminui).")
                .defineInRange("autoTechTableEnergyPerCraft", 2000, 0, Integer.MAX_VALUE);
        AUTO_TECH_TABLE_ENERGY_CAPACITY = BUILDER
                .comment("Mesa Tecnológica Automática: buffer de energia (FE); recebe por cabo em qualquer parte e sem fio.")
                .defineInRange("autoTechTableEnergyCapacity", 200_000, 1, Integer.MAX_VALUE);

        FREEZER_ENERGY_CAPACITY = BUILDER
                .comment("Congelador Criogênico: buffer de energia (FE); recebe por cabo em qualquer parte e sem fio.")
                .defineInRange("freezerEnergyCapacity", 400_000, 1, Integer.MAX_VALUE);
        FREEZER_WATER_TANK = BUILDER
                .comment("Congelador Criogênico: tanque de água (mB).")
                .defineInRange("freezerWaterTank", 16_000, 1000, Integer.MAX_VALUE);
        FREEZER_CRYOFLUID_TANK = BUILDER
                .comment("Congelador Criogênico: tanque de criofluido produzido (mB).")
                .defineInRange("freezerCryofluidTank", 8_000, 250, Integer.MAX_VALUE);
        FREEZER_CYCLE_TICKS = BUILDER
                .comment("Congelador Criogênico: ticks de um ciclo sem núcleo (o núcleo e o cartão de Velocidade encurtam).")
                .defineInRange("freezerCycleTicks", 100, 1, 72000);
        // Six values for no core and tiers 1 to 5; each element must be a Double greater than
        // zero, since the value is a speed factor.
        FREEZER_CORE_SPEED = BUILDER
                .comment("Congelador Criogênico: quantas vezes mais rápido com o Núcleo de Tier (sem núcleo, T1, T2, T3, T4, T5).")
                .defineList("freezerCoreSpeed",
                        List.of(1.0, 1.5, 2.0, 2.5, 3.0, 4.0), () -> 1.0, o -> o instanceof Double d && d > 0);
        // The order water, packed ice, blue ice, cryofluid must match FREEZER_ENERGY and
        // FREEZER_MIN_TIER below, because the three arrays are read at the same index.
        FREEZER_WATER = new ModConfigSpec.IntValue[]{
                BUILDER.comment("Congelador: água (mB) por Gelo.").defineInRange("freezerIceWater", 1000, 1, 1_000_000),
                BUILDER.comment("Congelador: água (mB) por Gelo Compactado.").defineInRange("freezerPackedIceWater", 2000, 1, 1_000_000),
                BUILDER.comment("Congelador: água (mB) por Gelo Azul.").defineInRange("freezerBlueIceWater", 4000, 1, 1_000_000),
                BUILDER.comment("Congelador: água (mB) por porção de Criofluido.").defineInRange("freezerCryofluidWater", 1000, 1, 1_000_000)
        };
        FREEZER_ENERGY = new ModConfigSpec.IntValue[]{
                BUILDER.comment("Congelador: FE por Gelo.").defineInRange("freezerIceEnergy", 400, 0, Integer.MAX_VALUE),
                BUILDER.comment("Congelador: FE por Gelo Compactado.").defineInRange("freezerPackedIceEnergy", 1600, 0, Integer.MAX_VALUE),
                BUILDER.comment("Congelador: FE por Gelo Azul.").defineInRange("freezerBlueIceEnergy", 6000, 0, Integer.MAX_VALUE),
                BUILDER.comment("Congelador: FE por porção de Criofluido.").defineInRange("freezerCryofluidEnergy", 10_000, 0, Integer.MAX_VALUE)
        };
        // Minimum tiers range from 0 to 5; 0 lets the product be made without a core.
        FREEZER_MIN_TIER = new ModConfigSpec.IntValue[]{
                BUILDER.comment("Congelador: tier mínimo do núcleo para Gelo (0 = sem núcleo).").defineInRange("freezerIceMinTier", 0, 0, 5),
                BUILDER.comment("Congelador: tier mínimo do núcleo para Gelo Compactado.").defineInRange("freezerPackedIceMinTier", 2, 0, 5),
                BUILDER.comment("Congelador: tier mínimo do núcleo para Gelo Azul.").defineInRange("freezerBlueIceMinTier", 3, 0, 5),
                BUILDER.comment("Congelador: tier mínimo do núcleo para Criofluido.").defineInRange("freezerCryofluidMinTier", 4, 0, 5)
        };
        FREEZER_CRYOFLUID_PER_CYCLE = BUILDER
                .comment("Congelador: mB de criofluido feitos por porção.")
                .defineInRange("freezerCryofluidPerCycle", 250, 1, 1_000_000);
        FREEZER_STACK = new ModConfigSpec.IntValue[]{
                BUILDER.comment("Congelador/Fábrica: cartão Stack I, multiplicador do lote.").defineInRange("freezerStackBatch1", 2, 1, 64),
                BUILDER.comment("Congelador/Fábrica: cartão Stack II, multiplicador do lote.").defineInRange("freezerStackBatch2", 3, 1, 64),
                BUILDER.comment("Congelador/Fábrica: cartão Stack III, multiplicador do lote.").defineInRange("freezerStackBatch3", 4, 1, 64)
        };

        FACTORY_ENERGY_CAPACITY = BUILDER
                .comment("Fábrica de Células: buffer de energia (FE); recebe pelas Portas de Energia, pelo controlador e sem fio.")
                .defineInRange("cellFactoryEnergyCapacity", 1_000_000, 1, Integer.MAX_VALUE);
        FACTORY_FLUID_TANK = BUILDER
                .comment("Fábrica de Células: tanque de líquido (criofluido) em mB.")
                .defineInRange("cellFactoryFluidTank", 16_000, 1000, Integer.MAX_VALUE);
        // Six positions, from no core through tier 5; each element must be a positive Integer.
        FACTORY_BATCH = BUILDER
                .comment("Fábrica de Células: unidades por lote pelo Núcleo de Tier (sem núcleo, T1, T2, T3, T4, T5); o cartão Stack multiplica.")
                .defineList("cellFactoryBatch",
                        List.of(1, 2, 3, 4, 6, 8), () -> 1, o -> o instanceof Integer i && i > 0);
        FACTORY_ENERGY_MULTIPLIER = BUILDER
                .comment("Fábrica de Células: multiplica o FE de todas as receitas (o valor de cada uma fica no JSON da receita).")
                .defineInRange("cellFactoryEnergyMultiplier", 1.0, 0.0, 100.0);
        FACTORY_TIME_MULTIPLIER = BUILDER
                .comment("Fábrica de Células: multiplica o tempo de todas as receitas.")
                .defineInRange("cellFactoryTimeMultiplier", 1.0, 0.01, 100.0);
        // The validator keeps only strings that ResourceLocation.tryParse can turn into an id, so
        // malformed ids fail validation instead of reaching the drop code.
        SPECIMEN_RECORD_BOSSES = BUILDER
                .comment("Bosses que soltam o Registro de Espécime ao morrer (além do Dragão do Fim, que solta sempre). IDs de entidade, de qualquer mod.")
                .defineListAllowEmpty("specimenRecordBosses",
                        List.of("minecraft:wither", "minecraft:elder_guardian", "minecraft:warden"), () -> "minecraft:wither",
                        o -> o instanceof String s && ResourceLocation.tryParse(s) != null);

        // Closes the exosuit section that has been open since the exosuit push; everything from
        // the freezer down to SPECIMEN_RECORD_BOSSES belongs to it.
        BUILDER.pop();

        BUILDER.comment("Esfera de Contenção (captura de mobs). Mobs específicos: config/brinotro/capture/mobs.json")
                .push("capture");
        CAPTURE_BOSS_RULE = BUILDER
                .comment("Bosses só podem ser capturados com pouca vida (veja bossHealthPercent).")
                .define("bossLowHealthRule", true);
        // A percentage from 0 to 100, read together with bossLowHealthRule.
        CAPTURE_BOSS_HEALTH = BUILDER
                .comment("Vida máxima (em % da vida total) para capturar um boss.")
                .defineInRange("bossHealthPercent", 20.0, 0.0, 100.0);
        CAPTURE_EXTRA_BOSSES = BUILDER
                .comment("Mobs extras tratados como boss (T3 + regra de vida baixa), além da tag c:bosses. Ex.: \"minecraft:elder_guardian\".")
                .defineListAllowEmpty("extraBosses", List.of("minecraft:elder_guardian"), () -> "", o -> o instanceof String);
        CAPTURE_BLOCKED = BUILDER
                .comment("Mobs que não podem ser capturados (jogadores nunca podem).")
                .defineListAllowEmpty("blocked", List.of("minecraft:ender_dragon"), () -> "", o -> o instanceof String);
        BUILDER.pop();

        BUILDER.comment("Painel Solar e Turbina Eólica T1 a T5 (energia renovável). Padrão: solar = 5x e eólico = 2x o Gerador a Combustão do mesmo tier.")
                .push("renewables");
        // renewableFe(String, int, int) builds keys such as solarTier1FePerTick and
        // windTier5FePerTick; the solar defaults are 5× and the wind defaults 2× the combustion
        // defaults of the same tier.
        SOLAR_FE = new ModConfigSpec.IntValue[]{
                renewableFe("solar", 1, 200), renewableFe("solar", 2, 400),
                renewableFe("solar", 3, 800), renewableFe("solar", 4, 1600),
                renewableFe("solar", 5, 3200)
        };
        WIND_FE = new ModConfigSpec.IntValue[]{
                renewableFe("wind", 1, 80), renewableFe("wind", 2, 160),
                renewableFe("wind", 3, 320), renewableFe("wind", 4, 640),
                renewableFe("wind", 5, 1280)
        };
        SOLAR_RAIN = BUILDER
                .comment("Painel Solar: multiplicador na chuva (tempestade usa a metade disso).")
                .defineInRange("solarRainMultiplier", 0.5, 0.0, 1.0);
        SOLAR_NIGHT = BUILDER
                .comment("Painel Solar com Lente Lunar: fração da geração máxima à noite, na lua cheia (0.25 = 25%).")
                .defineInRange("lunarNightFraction", 0.25, 0.0, 1.0);
        SOLAR_NEW_MOON = BUILDER
                .comment("Painel Solar com Lente Lunar: quanto da geração noturna sobra na lua nova (0.4 = 40% da lua cheia).")
                .defineInRange("lunarNewMoonFraction", 0.4, 0.0, 1.0);
        // windMinY and windMaxY are each limited to the −64 to 320 world height range.
        WIND_MIN_Y = BUILDER
                .comment("Turbina Eólica: altura (topo da torre) com o vento mais fraco.")
                .defineInRange("windMinY", 64, -64, 320);
        WIND_MAX_Y = BUILDER
                .comment("Turbina Eólica: altura (topo da torre) com o vento máximo.")
                .defineInRange("windMaxY", 160, -64, 320);
        WIND_MIN_FACTOR = BUILDER
                .comment("Turbina Eólica: fração da geração máxima na altura mínima (abaixo dela continua igual).")
                .defineInRange("windMinFactor", 0.3, 0.0, 1.0);
        WIND_MAX_BONUS = BUILDER
                .comment("Turbina Eólica: acima da altura máxima o vento continua aumentando, até este multiplicador (1.6 = 160%).")
                .defineInRange("windMaxHeightBonus", 1.6, 1.0, 5.0);
        // The maximum of 0.9 keeps a gust of the stated form, 1 minus the strength, above zero: at
        // 0.9 output swings between 10% and 190%.
        WIND_GUST = BUILDER
                .comment("Turbina Eólica: quanto o vento varia com o tempo (rajadas). 0 = vento constante; 0.3 = entre 70% e 130%.")
                .defineInRange("windGustStrength", 0.3, 0.0, 0.9);
        WIND_RAIN = BUILDER
                .comment("Turbina Eólica: multiplicador na chuva.")
                .defineInRange("windRainMultiplier", 1.25, 1.0, 5.0);
        WIND_THUNDER = BUILDER
                .comment("Turbina Eólica: multiplicador na tempestade.")
                .defineInRange("windThunderMultiplier", 1.5, 1.0, 5.0);
        // Shares the bufferTicks key name with the reactor and charger sections; the keys stay
        // distinct because each is in its own section.
        RENEWABLE_BUFFER_TICKS = BUILDER
                .comment("Buffer interno dos geradores renováveis, em ticks de geração máxima.")
                .defineInRange("bufferTicks", 400, 1, 1200 * 60);
        BUILDER.pop();

        BUILDER.comment("Carregador de Plasma: carrega armaduras e itens com FE (nos slots e, sem fio, nos jogadores vinculados). O Núcleo de Tier define velocidade e alcance.")
                .push("charger");
        // Five entries at index tier minus 1; the tier 0 case is handled separately by
        // CHARGER_NO_CORE_RATE.
        CHARGER_RATE = new ModConfigSpec.IntValue[]{
                chargerRate(1, 2_000), chargerRate(2, 8_000), chargerRate(3, 25_000),
                chargerRate(4, 60_000), chargerRate(5, 100_000)
        };
        CHARGER_RANGE = new ModConfigSpec.IntValue[]{
                chargerRange(1, 16), chargerRange(2, 32), chargerRange(3, 64),
                chargerRange(4, 128), chargerRange(5, 256)
        };
        CHARGER_NO_CORE_RATE = BUILDER
                .comment("FE por tick sem Núcleo de Tier (sem núcleo não há carga sem fio).")
                .defineInRange("noCoreFePerTick", 500, 0, Integer.MAX_VALUE);
        // By this entry's comment, the buffer is the FE per tick times this value, so the tier 5
        // default of 100,000 FE/t × 100 gives 10,000,000 FE.
        CHARGER_BUFFER_TICKS = BUILDER
                .comment("Tamanho do buffer de energia do carregador, em ticks de carga máxima (capacidade = FE/t x este valor).")
                .defineInRange("bufferTicks", 100, 1, 1200 * 60);
        CHARGER_CROSS_DIMENSION = BUILDER
                .comment("Com Núcleo T5, a carga sem fio alcança jogadores vinculados em outras dimensões.")
                .define("tier5CrossDimension", true);
        BUILDER.pop();

        BUILDER.comment("Infusor Arcano: biblioteca de encantamentos + encantar com XP e energia. XP como líquido: 20 mB por ponto de XP.")
                .push("arcane_infuser");
        INFUSER_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 5_000_000, 1, Integer.MAX_VALUE);
        INFUSER_ENERGY_INPUT = BUILDER
                .comment("Entrada máxima de energia por tick (cabos e Bateria de Plasma).")
                .defineInRange("energyInputPerTick", 20_000, 1, Integer.MAX_VALUE);
        // At 20 mB per point, the default of 100,000 points equals 2,000,000 mB of liquid XP.
        INFUSER_XP_CAPACITY = BUILDER
                .comment("Capacidade do tanque de XP, em pontos de XP (1 ponto = 20 mB). 100.000 pontos = do nível 0 ao 175 e pouco.")
                .defineInRange("xpCapacityPoints", 100_000, 1, 50_000_000);
        INFUSER_LIBRARY_CAPACITY = BUILDER
                .comment("Biblioteca: máximo de cópias guardadas (somando todos os encantamentos e níveis).")
                .defineInRange("libraryCapacity", 5_000, 1, Integer.MAX_VALUE);
        INFUSER_INFINITE_LIBRARY = BUILDER
                .comment("Biblioteca infinita: encantar NÃO gasta a cópia guardada (só XP e energia).")
                .define("infiniteLibrary", false);
        INFUSER_IGNORE_INCOMPATIBLE = BUILDER
                .comment("Ignora as incompatibilidades entre encantamentos (ex.: Fortuna + Toque Suave no mesmo item).")
                .define("ignoreIncompatibility", false);
        INFUSER_PRIOR_WORK = BUILDER
                .comment("Aplica a penalidade de trabalho anterior da bigorna (o custo sobe a cada encantamento no mesmo item).")
                .define("priorWorkPenalty", false);
        // With the formula in this entry's comment, a level 3 enchantment of rarity 2 costs about
        // 30 × 3^1.5 × 2 ≈ 312 points, and at 100 FE per point about 31,200 FE.
        INFUSER_XP_PER_LEVEL = BUILDER
                .comment("Custo em XP (pontos) = xpPerLevel x nível^levelExponent x raridade. Raridade = custo de bigorna do encantamento (comum 1, incomum 2, raro 4, muito raro 8).")
                .defineInRange("xpPerLevel", 30, 0, 1_000_000);
        INFUSER_LEVEL_EXPONENT = BUILDER
                .comment("Expoente do nível na fórmula de custo (1 = linear; maior = níveis altos ficam mais caros).")
                .defineInRange("levelExponent", 1.5, 0.5, 4.0);
        INFUSER_FE_PER_XP = BUILDER
                .comment("Energia gasta por ponto de XP do custo (FE).")
                .defineInRange("fePerXpPoint", 100, 0, 1_000_000);
        INFUSER_COLLECT_ORBS = BUILDER
                .comment("Puxa os orbes de XP do chão em volta para o tanque.")
                .define("collectOrbs", true);
        INFUSER_ORB_RADIUS = BUILDER
                .comment("Raio (blocos) da coleta de orbes de XP.")
                .defineInRange("orbRadius", 4, 1, 16);
        BUILDER.pop();

        BUILDER.comment("Cano de Líquido: leva qualquer líquido entre máquinas e tanques (deste e de outros mods).")
                .push("fluid_pipe");
        // One value sets both the per-tick throughput of a pipe network and the size of its
        // buffer.
        PIPE_TRANSFER = BUILDER
                .comment("mB por tick que cada rede de canos transporta (também o tamanho do buffer da rede).")
                .defineInRange("transferMbPerTick", 1000, 1, 1_000_000);
        BUILDER.pop();

        BUILDER.comment("Câmara de Replicação: gera os drops do mob da Esfera de Contenção (loot table real), sem spawnar. Mobs bloqueados: config/brinotro/replication/blacklist.json")
                .push("replication_chamber");
        REPLICATION_TIME = BUILDER
                .comment("Duração de cada ciclo, em ticks (o cartão de Velocidade multiplica).")
                .defineInRange("cycleTicks", 200, 1, 72000);
        // Bosses multiply this by REPLICATION_BOSS_MULTIPLIER: a boss with 300 maximum health
        // costs 300 × 400 × 10 = 1,200,000 FE per cycle with the defaults.
        REPLICATION_FE_PER_HEALTH = BUILDER
                .comment("FE por ciclo para cada ponto de vida máxima do mob (vaca 10 = 4.000 FE).")
                .defineInRange("fePerHealthPoint", 400, 0, 1_000_000);
        REPLICATION_BOSS_MULTIPLIER = BUILDER
                .comment("Multiplicador do custo para bosses.")
                .defineInRange("bossCostMultiplier", 10.0, 1.0, 1000.0);
        REPLICATION_BOSS_TIER = BUILDER
                .comment("Núcleo de Tier mínimo para bosses (passivos exigem T1, hostis T2).")
                .defineInRange("bossCoreTier", 5, 1, 5);
        REPLICATION_PLAYER_KILL = BUILDER
                .comment("Simula a morte por jogador (libera drops raros que exigem isso, como a barra de ferro do zumbi).")
                .define("simulatePlayerKill", true);
        REPLICATION_XP = BUILDER
                .comment("Gera também o XP do mob como Experiência Líquida (tanque interno; sai por cano ou para um Infusor encostado).")
                .define("generateXp", true);
        REPLICATION_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 4_000_000, 1, Integer.MAX_VALUE);
        REPLICATION_ENERGY_INPUT = BUILDER
                .comment("Entrada máxima de energia por tick.")
                .defineInRange("energyInputPerTick", 200_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Destilador de Experiência: transforma FE em Experiência Líquida (20 mB = 1 ponto de XP). O Núcleo de Tier define a vazão.")
                .push("experience_distiller");
        // Six entries for no core and tiers 1 to 5, with keys noCoreMbPerTick and tier1MbPerTick
        // to tier5MbPerTick built by distillerRate.
        DISTILLER_RATE = new ModConfigSpec.IntValue[]{
                distillerRate(0, 5), distillerRate(1, 10), distillerRate(2, 25),
                distillerRate(3, 60), distillerRate(4, 150), distillerRate(5, 400)
        };
        DISTILLER_FE_PER_XP = BUILDER
                .comment("FE gastos por ponto de XP produzido.")
                .defineInRange("fePerXpPoint", 250, 0, 1_000_000);
        DISTILLER_TANK = BUILDER
                .comment("Tanque interno (mB).")
                .defineInRange("tankCapacity", 16_000, 20, 1_000_000_000);
        DISTILLER_BOTTLE_XP = BUILDER
                .comment("Pontos de XP por Garrafa de Encantamento enchida no destilador (a vanilla dá 3 a 11, em média 7).")
                .defineInRange("bottleXpPoints", 7, 1, 1000);
        DISTILLER_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 200_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Alquimista de Plasma: faz a cadeia inteira de uma poção escolhida, com energia no lugar do pó de blaze.")
                .push("plasma_alchemist");
        // Index 0 is the batch without a core; the defaults grow from 3 bottles to 64 at tier 5.
        ALCHEMIST_BATCH = new ModConfigSpec.IntValue[]{
                alchemistBatch(0, 3), alchemistBatch(1, 3), alchemistBatch(2, 6),
                alchemistBatch(3, 12), alchemistBatch(4, 24), alchemistBatch(5, 64)
        };
        ALCHEMIST_STEP_TIME = BUILDER
                .comment("Ticks por etapa da cadeia (o cartão de Velocidade multiplica).")
                .defineInRange("stepTicks", 100, 1, 72000);
        // Consumption scales with the batch: at the tier 2 default batch of 6 bottles, 6 × 10 = 60
        // FE per tick while working.
        ALCHEMIST_FE_PER_BOTTLE = BUILDER
                .comment("FE por tick, por garrafa do lote, enquanto trabalha.")
                .defineInRange("fePerTickPerBottle", 10, 0, 1_000_000);
        // The default 333 mB means a three-bottle step draws 999 mB, just under one bucket.
        ALCHEMIST_WATER_PER_BOTTLE = BUILDER
                .comment("Água (mB) por garrafa.")
                .defineInRange("waterPerBottle", 333, 0, 1000);
        ALCHEMIST_BOTTLES_PER_INGREDIENT = BUILDER
                .comment("Garrafas por ingrediente em cada etapa (vanilla: 3).")
                .defineInRange("bottlesPerIngredient", 3, 1, 64);
        ALCHEMIST_STACK = new ModConfigSpec.IntValue[]{
                BUILDER.comment("Cartão Stack I: multiplicador do lote.").defineInRange("stackBatchMultiplier1", 2, 1, 64),
                BUILDER.comment("Cartão Stack II: multiplicador do lote.").defineInRange("stackBatchMultiplier2", 4, 1, 64),
                BUILDER.comment("Cartão Stack III: multiplicador do lote.").defineInRange("stackBatchMultiplier3", 8, 1, 64)
        };
        ALCHEMIST_TANK = BUILDER
                .comment("Tanque de água (mB).")
                .defineInRange("waterTankCapacity", 8000, 1000, 1_000_000_000);
        ALCHEMIST_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 200_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Ponte Quântica: o Emissor puxa itens e líquidos do bloco à frente e o Receptor vinculado entrega no bloco à frente dele.",
                        "Índice 0 = sem núcleo, 1 a 5 = Núcleo de Tier. Alcance e outras dimensões: seção linker (maxRange, allowCrossDimension).")
                .push("quantum_bridge");
        // tierValues reads six entries from each BridgeMath default array, one per index from no
        // core through tier 5.
        BRIDGE_ITEMS = tierValues("itemsPerOperation", "Itens movidos por operação",
                BridgeMath.DEFAULT_ITEMS, 1, 4096);
        BRIDGE_PERIOD = tierValues("ticksPerOperation", "Ticks entre as operações de itens",
                BridgeMath.DEFAULT_PERIOD, 1, 72000);
        BRIDGE_FLUID = tierValues("fluidMbPerTick", "Líquido (mB) por tick",
                BridgeMath.DEFAULT_FLUID, 1, 1_000_000_000);
        BRIDGE_REQUIRE_ENERGY = BUILDER
                .comment("A Ponte gasta energia (no Emissor) para transportar.")
                .define("requireEnergy", true);
        BRIDGE_FE_PER_ITEM = BUILDER
                .comment("FE por item transportado.")
                .defineInRange("fePerItem", 5, 0, 1_000_000);
        // The cost is per 1,000 mB, so moving 250 mB at the default of 100 costs 25 FE.
        BRIDGE_FE_PER_BUCKET = BUILDER
                .comment("FE por 1.000 mB de líquido transportado (100 = 1 FE a cada 10 mB).")
                .defineInRange("fePerBucket", 100, 0, 1_000_000);
        BRIDGE_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 200_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Holo-Tablet: lista e controla as máquinas vinculadas a ele.")
                .push("holo_tablet");
        // Five handles for tablet tiers 1 to 5; only tier 5 allows 0, the value its comment gives
        // for the whole dimension.
        TABLET_RANGE = new ModConfigSpec.IntValue[]{
                BUILDER.comment("Alcance (blocos) do Holo-Tablet T1.").defineInRange("rangeTier1", 32, 1, 1_000_000),
                BUILDER.comment("Alcance (blocos) do Holo-Tablet T2.").defineInRange("rangeTier2", 64, 1, 1_000_000),
                BUILDER.comment("Alcance (blocos) do Holo-Tablet T3.").defineInRange("rangeTier3", 128, 1, 1_000_000),
                BUILDER.comment("Alcance (blocos) do Holo-Tablet T4.").defineInRange("rangeTier4", 256, 1, 1_000_000),
                BUILDER.comment("Alcance (blocos) do Holo-Tablet T5. 0 = a dimensão inteira.").defineInRange("rangeTier5", 0, 0, 1_000_000)
        };
        TABLET_SCAN_RADIUS = BUILDER
                .comment("Shift + clique no ar: vincula todas as máquinas do mod neste raio (blocos).")
                .defineInRange("scanRadius", 16, 1, 64);
        TABLET_MAX_LINKS = BUILDER
                .comment("Máximo de máquinas vinculadas a um tablet.")
                .defineInRange("maxLinks", 64, 1, 512);
        BUILDER.pop();

        BUILDER.comment("Manopla de Plasma e Drone Companheiro.").push("player_items");
        GAUNTLET_AREA_BREAKS_BLOCKS = BUILDER
                .comment("Manopla de Plasma: a Explosão em Área também explode como TNT (além da mineração do plasma, que se liga no menu da manopla).")
                .define("gauntletAreaBreaksBlocks", false);
        GAUNTLET_BLOCK_COST = BUILDER
                .comment("Manopla de Plasma: FE por bloco quebrado pelo plasma (o cartão de Eficiência reduz).")
                .defineInRange("gauntletBlockCost", 25, 0, 1_000_000);
        DRONE_COMBAT_COST = BUILDER
                .comment("Drone: FE por ataque do módulo Combate.")
                .defineInRange("droneCombatCost", 50, 0, 1_000_000);
        DRONE_REPAIR_COST = BUILDER
                .comment("Drone: FE por ponto de durabilidade consertado pelo módulo Reparo (1 ponto a cada 10 ticks).")
                .defineInRange("droneRepairCost", 100, 0, 1_000_000);
        DRONE_LIGHT_COST = BUILDER
                .comment("Drone: FE por tick do módulo Iluminação.")
                .defineInRange("droneLightCost", 1, 0, 1_000_000);
        BUILDER.pop();

        BUILDER.comment("Gerador de Campo de Força: cúpula onde mobs hostis não nascem, são empurrados para fora e explosões não quebram blocos.",
                        "Índice 0 = sem núcleo, 1 a 5 = Núcleo de Tier. Quem é barrado: force_field.json.")
                .push("force_field");
        // Each default is three times the previous one, from 4 without a core to 972 at tier 5.
        FORCE_FIELD_RADIUS = tierValues("domeRadius", "Raio da cúpula (blocos; padrão x3 por tier)",
                new int[]{4, 12, 36, 108, 324, 972}, 1, 4096);
        // At tier 3 the default radius of 36 blocks costs 36 × 40 = 1,440 FE per tick.
        FORCE_FIELD_FE_PER_RADIUS = BUILDER
                .comment("FE por tick para cada bloco de raio (40 x 972 = 38.880 FE/t no T5).")
                .defineInRange("fePerTickPerBlock", 40, 0, 1_000_000);
        FORCE_FIELD_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 500_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Acelerador Temporal: acelera os blocos numa área cúbica em volta dele (plantações, mudas, máquinas).",
                        "Índice 0 = sem núcleo, 1 a 5 = Núcleo de Tier. Bloqueados: config/brinotro/accelerator_blacklist.json.")
                .push("temporal_accelerator");
        // The minimum is 0 here, unlike most tier tables, so a radius of 0 can be configured.
        ACCELERATOR_RADIUS = tierValues("radius", "Raio da área (1 = 3x3x3, 2 = 5x5x5...)",
                new int[]{1, 1, 2, 2, 3, 4}, 0, 16);
        ACCELERATOR_SPEED = tierValues("speed", "Velocidade (x vezes mais rápido)",
                new int[]{8, 12, 16, 24, 32, 40}, 1, 100);
        ACCELERATOR_FE = tierValues("fePerTick", "FE por tick",
                new int[]{2000, 4000, 8000, 16000, 32000, 64000}, 0, Integer.MAX_VALUE);
        ACCELERATOR_MAX_SPEED = BUILDER
                .comment("Limite de velocidade (vale mesmo se a tabela acima pedir mais).")
                .defineInRange("maxSpeed", 40, 1, 100);
        ACCELERATOR_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 2_000_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Portal Dimensional: plataformas vinculadas em par pelo Controle Vinculador; Shift em cima teleporta.",
                        "Índice 0 = sem núcleo, 1 a 5 = Núcleo de Tier.")
                .push("dimensional_portal");
        // Tiers 4 and 5 both default to 30,000,000 blocks, which is also the upper bound of the
        // range.
        PORTAL_RANGE = tierValues("range", "Alcance em blocos na mesma dimensão",
                new int[]{500, 2000, 10_000, 50_000, 30_000_000, 30_000_000}, 1, 30_000_000);
        PORTAL_DIMENSION_TIER = BUILDER
                .comment("Núcleo mínimo para ir a outra dimensão (6 = nunca).")
                .defineInRange("otherDimensionTier", 5, 0, 6);
        // A same-dimension trip of 1,000 blocks costs 1,000 × 20 = 20,000 FE, while a trip to
        // another dimension costs the flat value below.
        PORTAL_FE_PER_BLOCK = BUILDER
                .comment("FE por bloco de distância (mesma dimensão).")
                .defineInRange("fePerBlock", 20, 0, 1_000_000);
        PORTAL_DIMENSION_COST = BUILDER
                .comment("FE para ir a outra dimensão (fixo, sem contar a distância).")
                .defineInRange("otherDimensionCost", 100_000, 0, Integer.MAX_VALUE);
        PORTAL_COOLDOWN = BUILDER
                .comment("Espera (ticks) até a mesma pessoa usar um portal de novo (20 = 1 s).")
                .defineInRange("cooldownTicks", 100, 0, 72000);
        PORTAL_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE) de cada plataforma.")
                .defineInRange("energyCapacity", 5_000_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Replicador de Matéria: Reciclador (itens -> Matéria de Plasma), Scanner (grava o Chip de Padrão) e Replicador.",
                        "Valores e lista de bloqueio: config/brinotro/matter_values.json. O Núcleo de Tier divide o tempo por (1 + tier).")
                .push("matter");
        RECYCLER_TICKS = BUILDER
                .comment("Reciclador: ticks por item (sem núcleo).")
                .defineInRange("recyclerTicks", 20, 1, 72000);
        // fe defines an int entry from 0 to Integer.MAX_VALUE with the given comment, so every FE
        // entry here shares that range.
        RECYCLER_FE_PER_TICK = fe("recyclerFePerTick", "Reciclador: FE por tick trabalhando.", 40);
        SCANNER_TICKS = BUILDER
                .comment("Scanner: ticks para gravar um padrão (sem núcleo).")
                .defineInRange("scannerTicks", 200, 1, 72000);
        SCANNER_FE_PER_TICK = fe("scannerFePerTick", "Scanner: FE por tick trabalhando.", 100);
        REPLICATOR_TICKS = BUILDER
                .comment("Replicador: ticks por cópia (sem núcleo).")
                .defineInRange("replicatorTicks", 100, 1, 72000);
        // Scales with the item's value: 1,024 points × 50 FE = 51,200 FE, the figure given in the
        // comment.
        REPLICATOR_FE_PER_VALUE = fe("replicatorFePerValue",
                "Replicador: FE por ponto de valor do item (diamante = 1.024 pontos = 51.200 FE).", 50);
        MATTER_TANK = BUILDER
                .comment("Tanque de Matéria de Plasma do Reciclador e do Replicador (mB).")
                .defineInRange("matterTank", 16_000, 1000, Integer.MAX_VALUE);
        MATTER_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE) do Reciclador, do Scanner e do Replicador.")
                .defineInRange("energyCapacity", 2_000_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Laboratório de Pesquisa: sem a pesquisa, a receita do item não sai (bancada e Mesa Tecnológica).",
                        "A árvore (itens liberados, custos e pré-requisitos) fica em config/brinotro/research.json.")
                .push("research");
        RESEARCH_ENABLED = BUILDER
                .comment("Liga o sistema de pesquisa (false = tudo liberado, como antes).")
                .define("enabled", true);
        RESEARCH_TEAM_MODE = BUILDER
                .comment("Pesquisa por time (os times do /team): quem está no mesmo time divide as pesquisas. false = por jogador.")
                .define("teamMode", false);
        RESEARCH_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE) do Laboratório.")
                .defineInRange("energyCapacity", 4_000_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Módulos do Exotraje: consumo de energia (FE) e força de cada efeito. \"Por nível\" = multiplicado pelo nível do módulo (I a X).")
                .push("exosuit_modules");
        // Every module cost below uses fe, so each one can be set to 0 and none can be negative.
        MOD_NIGHT_VISION_FE = fe("nightVisionFePerTick", "Visão Noturna: FE por tick.", 10);
        MOD_WATER_BREATHING_FE = fe("waterBreathingFePerTick", "Respiração Aquática: FE por tick (só debaixo d'água).", 20);
        MOD_AUTO_FEED_FE = fe("autoFeedFePerFood", "Auto-Alimentação: FE por comida consumida.", 500);
        // The range stops at 19, one below the full value of 20.
        MOD_AUTO_FEED_HUNGER = BUILDER
                .comment("Auto-Alimentação: come quando a fome estiver neste valor ou abaixo (20 = cheio).")
                .defineInRange("autoFeedHunger", 14, 0, 19);
        MOD_LUCK_FE = fe("luckFePerTickPerLevel", "Sorte: FE por tick, por nível.", 5);
        MOD_FLIGHT_FE = fe("flightFePerTick", "Voo: FE por tick enquanto voa.", 200);
        MOD_HEALTH_FE = fe("extraHealthFePerTickPerLevel", "Vida Extra: FE por tick, por nível.", 3);
        MOD_HEALTH_PER_LEVEL = BUILDER
                .comment("Vida Extra: pontos de vida por nível (2 = 1 coração).")
                .defineInRange("extraHealthPerLevel", 4.0, 0.0, 100.0);
        MOD_RESISTANCE_FE = fe("resistanceFePerTickPerLevel", "Resistência: FE por tick, por nível.", 5);
        MOD_RESISTANCE_PER_LEVEL = BUILDER
                .comment("Resistência: fração do dano reduzida por nível (0.07 = 7%).")
                .defineInRange("resistancePerLevel", 0.07, 0.0, 1.0);
        MOD_RESISTANCE_MAX = BUILDER
                .comment("Resistência: redução máxima de dano (0.95 = 95%).")
                .defineInRange("resistanceMax", 0.9, 0.0, 1.0);
        MOD_FIRE_FE = fe("fireResistanceFePerTick", "Resistência ao Fogo: FE por tick parado.", 1);
        MOD_FIRE_BURNING_FE = fe("fireResistanceBurningFePerTick", "Resistência ao Fogo: FE por tick pegando fogo ou na lava.", 30);
        MOD_CHARGER_RATE = fe("chargerFePerTickPerTier", "Carregador: FE por tick enviados aos itens, por tier do peitoral.", 1000);
        MOD_CAPACITY_PER_LEVEL = BUILDER
                .comment("Capacidade de Energia: energia extra da peça por nível (0.5 = +50%).")
                .defineInRange("energyCapacityPerLevel", 0.5, 0.0, 10.0);
        MOD_SPEED_FE = fe("speedFePerTickPerLevel", "Velocidade: FE por tick andando, por nível.", 5);
        MOD_SPEED_PER_LEVEL = BUILDER
                .comment("Velocidade: velocidade extra por nível (0.1 = +10%).")
                .defineInRange("speedPerLevel", 0.1, 0.0, 2.0);
        MOD_HASTE_FE = fe("hasteFePerTickPerLevel", "Pressa: FE por tick, por nível.", 5);
        MOD_STRENGTH_FE = fe("strengthFePerTickPerLevel", "Força: FE por tick, por nível.", 5);
        MOD_JUMP_FE = fe("jumpFePerJumpPerLevel", "Super Pulo: FE por pulo, por nível.", 30);
        MOD_JUMP_PER_LEVEL = BUILDER
                .comment("Super Pulo: força de pulo extra por nível (0.06 = cerca de meio bloco).")
                .defineInRange("jumpStrengthPerLevel", 0.06, 0.0, 1.0);
        MOD_FALL_FE = fe("fallProtectionFePerDamage", "Proteção contra Queda: FE por ponto de dano evitado.", 100);
        MOD_STEP_FE = fe("stepAssistFePerTick", "Passo Alto: FE por tick.", 2);
        BUILDER.pop();

        BUILDER.comment("Plantador: planta qualquer semente/muda (vanilla e de outros mods) e colhe pela loot table real do bloco maduro.",
                        "Por semente (tempo, solo, drops, bloqueio, tier mínimo): config/brinotro/planter.json.")
                .push("planter");
        // Each element must be an Integer from 0 to PlanterBlockEntity.PLOTS; planterPlots clamps
        // the value to the same bounds when reading.
        PLANTER_SLOTS = BUILDER
                .comment("Vagas de plantio liberadas pelo Núcleo de Tier: índice 0 = sem núcleo, 1 a 5 = T1 a T5 (máximo 9).")
                .defineList("plotsPerTier", List.of(1, 1, 3, 5, 7, 9), () -> 1, o -> o instanceof Integer i && i >= 0 && i <= PlanterBlockEntity.PLOTS);
        PLANTER_GROWTH_TICKS = BUILDER
                .comment("Tempo padrão (ticks) para uma planta crescer do primeiro estágio até madura (o planter.json pode mudar por semente).")
                .defineInRange("growthTicks", 1200, 20, 720000);
        PLANTER_TREE_TICKS = BUILDER
                .comment("Tempo padrão (ticks) para uma muda virar árvore e ser colhida.")
                .defineInRange("treeTicks", 3600, 20, 720000);
        PLANTER_TREE_LOGS = BUILDER
                .comment("Árvore: troncos por colheita (a loot table do tronco é rolada esta quantidade de vezes).")
                .defineInRange("treeLogs", 5, 1, 64);
        PLANTER_TREE_LEAVES = BUILDER
                .comment("Árvore: quantas vezes a loot table das folhas é rolada por colheita (mudas, gravetos, maçãs).")
                .defineInRange("treeLeaves", 20, 0, 256);
        PLANTER_FE_PER_PLOT = BUILDER
                .comment("FE por tick para cada vaga crescendo (sem cartões).")
                .defineInRange("fePerPlot", 20, 0, 1_000_000);
        // By the rule in this entry's comment, a tier 3 core is two tiers above tier 1, so
        // consumption rises by 2 × 0.25 = 50%.
        PLANTER_FE_TIER_MULTIPLIER = BUILDER
                .comment("Aumento do consumo por tier do núcleo acima do T1 (0.25 = +25% por tier).")
                .defineInRange("feTierMultiplier", 0.25, 0.0, 10.0);
        PLANTER_WATER = BUILDER
                .comment("Água no tanque interno acelera o crescimento (sem água, cresce normal).")
                .define("waterBonus", true);
        PLANTER_WATER_SPEED = BUILDER
                .comment("Quanto a água acelera (0.25 = 25% mais rápido).")
                .defineInRange("waterSpeed", 0.25, 0.0, 10.0);
        PLANTER_WATER_PER_PLOT = BUILDER
                .comment("Água gasta (mB) por vaga crescendo a cada 20 ticks.")
                .defineInRange("waterPerPlot", 5, 0, 1000);
        PLANTER_TANK = BUILDER
                .comment("Tamanho do tanque de água (mB).")
                .defineInRange("waterTank", 8000, 1000, 1_000_000);
        PLANTER_FERTILIZER_SPEED = BUILDER
                .comment("Adubo: quanto acelera enquanto dura (1.0 = 2x mais rápido).")
                .defineInRange("fertilizerSpeed", 1.0, 0.0, 10.0);
        PLANTER_FERTILIZER_TICKS = BUILDER
                .comment("Adubo: ticks de crescimento acelerado por farinha de osso (os adubos do Mystical valem mais: ver planter.json).")
                .defineInRange("fertilizerTicks", 400, 1, 72000);
        PLANTER_MYSTICAL_TIER = BUILDER
                .comment("Mystical Agriculture: semente exige Núcleo de Tier igual ou maior que o tier dela (tier 6 do Agradditions = T5).")
                .define("mysticalTierCheck", true);
        PLANTER_ENERGY_CAPACITY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 1_000_000, 1, Integer.MAX_VALUE);
        PLANTER_HARVEST_CARD_ENERGY = BUILDER
                .comment("Cartão de Colheita Farta: custo extra de energia por rolagem extra da loot table (1.0 = +100% por rolagem).")
                .defineInRange("abundantHarvestEnergy", 1.0, 0.0, 10.0);
        PLANTER_SEED_RESERVE = BUILDER
                .comment("Cartão Filtro de Sementes: quantas sementes de cada tipo ficam guardadas; o que passar disso é descartado.")
                .defineInRange("seedReserve", 64, 0, 4096);
        // Entries may be ids, #tags or mod:* patterns as the comment says, but the element check
        // only requires a String.
        PLANTER_COMPOST = BUILDER
                .comment("Cartão de Compostagem: drops que viram farinha de osso (ID, #tag ou mod:*).")
                .defineListAllowEmpty("compostItems", List.of("minecraft:poisonous_potato", "minecraft:stick",
                        "minecraft:short_grass", "minecraft:fern", "minecraft:dead_bush",
                        "#minecraft:saplings", "#minecraft:leaves", "#minecraft:flowers"),
                        () -> "minecraft:stick", o -> o instanceof String);
        PLANTER_COMPOST_RATIO = BUILDER
                .comment("Cartão de Compostagem: quantos itens de sobra viram 1 farinha de osso.")
                .defineInRange("compostRatio", 4, 1, 64);
        BUILDER.pop();

        BUILDER.comment("Gerador de Oxigênio: água + FE viram oxigênio (a Purificação da Refinaria de Minérios usa).")
                .push("oxygenGenerator");
        // Six-entry tierValues table: 5 mB per tick without a core, doubling each tier up to 160
        // at tier 5.
        OXYGEN_RATE = tierValues("oxygenPerTick", "Oxigênio (mB) feito por tick",
                new int[]{5, 10, 20, 40, 80, 160}, 1, 100_000);
        OXYGEN_FE_PER_MB = BUILDER
                .comment("FE gastos por mB de oxigênio (a Eficiência diminui, a Velocidade aumenta).")
                .defineInRange("fePerMb", 8, 0, 100_000);
        OXYGEN_WATER_PER_MB = BUILDER
                .comment("Água (mB) gasta por mB de oxigênio.")
                .defineInRange("waterPerMb", 1, 1, 1000);
        OXYGEN_TANKS = BUILDER
                .comment("Tamanho dos dois tanques (água e oxigênio), em mB.")
                .defineInRange("tankSize", 8000, 1000, Integer.MAX_VALUE);
        OXYGEN_ENERGY = BUILDER
                .comment("Buffer de energia (FE).")
                .defineInRange("energyCapacity", 200_000, 1, Integer.MAX_VALUE);
        OXYGEN_WATER_SOURCE = BUILDER
                .comment("Puxa água sozinho de uma fonte de água encostada (sem canos).")
                .define("drawFromWaterSource", true);
        BUILDER.pop();

        BUILDER.comment("Refinaria de Minérios (multibloco 2x2x2): Britagem, Moagem, Purificação e Fundição. Listas por tier do chip (T1..T5) ou por nível da máquina (1..5). Receitas próprias: tipo brinotro:ore_refining (o JSON vence a resolução por tags).")
                .push("refinery");
        // Positions 0 to 4 are chip tiers 1 to 5, the layout tierValue reads; each slot count must
        // be from 1 to 12.
        REFINERY_CHIP_SLOTS = BUILDER
                .comment("Slots paralelos em cada linha pelo Chip de Produção (T1..T5).")
                .defineList("chipSlotsPerLine", List.of(2, 4, 6, 9, 12), () -> 1,
                        o -> o instanceof Integer i && i > 0 && i <= 12);
        REFINERY_CHIP_BATCH = BUILDER
                .comment("Itens processados de uma vez em cada slot, pelo chip (T1..T5).")
                .defineList("chipItemsPerOperation", List.of(1, 6, 16, 32, 64), () -> 1,
                        o -> o instanceof Integer i && i >= 1 && i <= 64);
        // The energy, ticks and level lists reuse positiveInt, so each element must be an Integer
        // above zero.
        REFINERY_CHIP_ENERGY = BUILDER
                .comment("FE por tick de cada slot trabalhando, pelo chip (T1..T5).")
                .defineList("chipEnergyPerSlot", List.of(40, 120, 400, 1200, 4000), () -> 40, positiveInt());
        REFINERY_CHIP_TICKS = BUILDER
                .comment("Ticks de uma operação em cada linha, pelo chip (T1..T5).")
                .defineList("chipTicksPerOperation", List.of(200, 160, 120, 80, 40), () -> 200, positiveInt());
        REFINERY_LEVEL_ENERGY = BUILDER
                .comment("Buffer de energia (FE) pelo nível da máquina (1..5).")
                .defineList("levelEnergyBuffer",
                        List.of(100_000, 500_000, 2_000_000, 10_000_000, 50_000_000), () -> 100_000, positiveInt());
        // Each element must be an Integer from 3 to 12, read by machine level 1 to 5.
        REFINERY_LEVEL_BUFFER = BUILDER
                .comment("Slots da entrada e da saída pelo nível da máquina (1..5; múltiplos de 3, até 12).")
                .defineList("levelItemBufferSlots", List.of(6, 6, 9, 9, 12), () -> 6,
                        o -> o instanceof Integer i && i >= 3 && i <= 12);
        REFINERY_LEVEL_UPGRADES = BUILDER
                .comment("Slots de cartão (aba Upgrades: Velocidade, Fortuna, Eficiência, Saque) pelo nível da máquina (1..5).")
                .defineList("levelUpgradeSlots", List.of(1, 2, 2, 3, 4), () -> 1,
                        o -> o instanceof Integer i && i >= 0 && i <= 4);
        REFINERY_CRUSH_YIELD = BUILDER
                .comment("Britagem: brutos (ou gemas) por minério.")
                .defineInRange("crushYield", 2, 1, 64);
        // The element check only requires an equals sign, so the material=amount parsing happens
        // where the list is read.
        REFINERY_CRUSH_OVERRIDES = BUILDER
                .comment("Britagem: quantidade própria por material (material=quantidade), para minérios que dão vários itens (lápis, redstone).")
                .defineListAllowEmpty("crushYieldOverrides", List.of("lapis=6", "redstone=5"),
                        () -> "lapis=6", o -> o instanceof String s && s.contains("="));
        REFINERY_GRIND_YIELD = BUILDER
                .comment("Moagem: pós por bruto.")
                .defineInRange("grindYield", 1, 1, 64);
        REFINERY_SMELT_YIELD = BUILDER
                .comment("Fundição: barras por pó.")
                .defineInRange("smeltYield", 1, 1, 64);
        // chance() requires each element to be a Double from 0 to 1; levelChance picks the element
        // for the card level.
        REFINERY_FORTUNE = BUILDER
                .comment("Cartão Fortuna I..III (Britagem): chance de cada bruto extra (Fortuna N rola N brutos extras).")
                .defineList("fortuneChance", List.of(0.25, 0.5, 0.75), () -> 0.25, chance());
        REFINERY_EFFICIENCY = BUILDER
                .comment("Cartão Eficiência I..III: quanto do FE economiza (0.15 = -15%).")
                .defineList("efficiencyReduction", List.of(0.15, 0.3, 0.45), () -> 0.15, chance());
        REFINERY_LOOT_BYPRODUCT = BUILDER
                .comment("Cartão Saque I..III (Purificação): chance do subproduto.")
                .defineList("lootByproductChance", List.of(0.2, 0.4, 0.7), () -> 0.2, chance());
        REFINERY_LOOT_EXTRA = BUILDER
                .comment("Cartão Saque I..III (Purificação): chance de um pó (ou gema) extra.")
                .defineList("lootExtraChance", List.of(0.2, 0.4, 0.6), () -> 0.2, chance());
        // Entries use the material=material form and are only checked for an equals sign.
        REFINERY_BYPRODUCTS = BUILDER
                .comment("Subprodutos padrão do Saque (material=material do pó extra), quando a receita JSON não diz outro.")
                .defineListAllowEmpty("defaultByproducts", List.of("iron=nickel", "copper=gold", "lead=silver",
                        "nickel=platinum", "osmium=tin", "gold=silver"), () -> "iron=nickel",
                        o -> o instanceof String s && s.contains("="));
        REFINERY_OXYGEN_TANK = BUILDER
                .comment("Reservatório de oxigênio da Refinaria (mB). Entra por canos, pela Porta de Fluidos ou pelo controlador.")
                .defineInRange("oxygenTank", 16_000, 1000, Integer.MAX_VALUE);
        REFINERY_OXYGEN_PER_ITEM = BUILDER
                .comment("Oxigênio (mB) gasto por item purificado. Sem oxigênio, a Purificação deixa o item passar direto, sem bônus.")
                .defineInRange("oxygenPerItem", 50, 1, 100_000);
        REFINERY_OXYGEN_EXTRA = BUILDER
                .comment("Bônus do oxigênio na Purificação: chance de um pó (ou gema) extra, além do cartão Saque.")
                .defineInRange("oxygenExtraChance", 0.15, 0.0, 1.0);
        REFINERY_QUEUE = BUILDER
                .comment("Itens que podem esperar entre uma linha e a seguinte (a linha anterior para quando enche).")
                .defineInRange("queueLimit", 64, 1, 4096);
        // Closes the refinery section, the last one, so nothing is left pushed when the spec is
        // built.
        BUILDER.pop();

        // Built after the final pop, so the spec contains every section and entry defined above.
        SPEC = BUILDER.build();
    }

    /**
     * Private and empty: the class only holds static handles and lookups and is never
     * instantiated.
     */
    private PoeConfig() {
    }

    // ---------- FABRICAÇÃO DOS VALORES DO REATOR DE PLASMA ----------

    /** Calor por tick por tamanho do reator (índices de {@link ReactorHeat#SIZES}). */
    private static ModConfigSpec.IntValue[] reactorHeat() {
        // Sized from ReactorHeat.SIZES and reading ReactorHeat.DEFAULT_HEAT at the same index, so
        // DEFAULT_HEAT needs at least as many entries as SIZES.
        ModConfigSpec.IntValue[] v = new ModConfigSpec.IntValue[ReactorHeat.SIZES.length];
        for (int i = 0; i < v.length; i++) {
            int s = ReactorHeat.SIZES[i];
            // The key includes the edge length, for example heatPerTick5 for a 5x5x5 reactor, so
            // each size gets its own entry in the heat subsection.
            v[i] = BUILDER.comment("Calor por tick do reator " + s + "x" + s + "x" + s + ".")
                    .defineInRange("heatPerTick" + s, ReactorHeat.DEFAULT_HEAT[i], 0, 1_000_000);
        }
        return v;
    }

    /** Calor por tick do tamanho dado do reator (0 = tamanho desconhecido). */
    public static int reactorHeatPerTick(int size) {
        // A negative index from sizeIndex is treated as an unknown size and yields 0 heat, not an
        // array access.
        int i = ReactorHeat.sizeIndex(size);
        return i < 0 ? 0 : REACTOR_HEAT_PER_TICK[i].get();
    }

    /** FE por tick do reator pelo tamanho da aresta (0 = tamanho desconhecido). */
    public static int reactorFePerTick(int size) {
        // Matches on the edge length itself, not on a table index, so sizes outside this list,
        // such as 13, produce 0 FE.
        return switch (size) {
            case 3 -> REACTOR_TINY_FE.get();
            case 5 -> REACTOR_SMALL_FE.get();
            case 7 -> REACTOR_MEDIUM_FE.get();
            case 9 -> REACTOR_LARGE_FE.get();
            case 11 -> REACTOR_HUGE_FE.get();
            case 15 -> REACTOR_COLOSSAL_FE.get();
            default -> 0;
        };
    }

    // ---------- VALIDADORES DAS LISTAS ----------

    private static Predicate<Object> positiveInt() {
        // Shared element validator for Integer lists that must be strictly positive.
        return o -> o instanceof Integer i && i > 0;
    }

    /**
     * Shared element validator for Double lists holding chances or fractions from 0 to 1, bounds
     * included.
     */
    private static Predicate<Object> chance() {
        return o -> o instanceof Double d && d >= 0.0 && d <= 1.0;
    }

    /** Valor da lista pelo tier (1..N, limitado às pontas); lista vazia = 1. */
    public static int tierValue(ModConfigSpec.ConfigValue<List<? extends Integer>> list, int tier) {
        // List position 0 is tier 1, so the tier is shifted down by one before clamping.
        List<? extends Integer> values = list.get();
        // An empty list reads as 1 instead of failing on get(0).
        if (values.isEmpty()) return 1;
        // With the default chip slots [2, 4, 6, 9, 12], tier 3 gives index 2 and 6 slots; tier 0
        // clamps to index 0 (2) and tier 7 to index 4 (12).
        return values.get(Math.max(0, Math.min(values.size() - 1, tier - 1)));
    }

    /** Chance da lista pelo nível do cartão (0 = sem cartão; acima do fim vale o último). */
    public static double levelChance(ModConfigSpec.ConfigValue<List<? extends Double>> list, int lvl) {
        List<? extends Double> values = list.get();
        // Level 0 or below, or an empty list, gives 0.0. Otherwise the level is capped at the list
        // size: with [0.25, 0.5, 0.75], level 2 gives 0.5 and level 5 gives 0.75.
        return lvl <= 0 || values.isEmpty() ? 0.0 : values.get(Math.min(values.size(), lvl) - 1);
    }

    // ---------- VAGAS DO PLANTADOR (liberadas pelo Núcleo de Tier) ----------

    /** Vagas de plantio liberadas pelo núcleo (índice 0 = sem núcleo). Máximo 9. */
    public static int planterPlots(int tier) {
        List<? extends Integer> list = PLANTER_SLOTS.get();
        // Unlike tierValue, position 0 means no core, so the tier is used directly. On an empty
        // list this index comes out as 0, but the ternary below returns 1 before any get call.
        int index = Math.max(0, Math.min(tier, list.size() - 1));
        // The value read is clamped again to 0..PlanterBlockEntity.PLOTS. With the default [1, 1,
        // 3, 5, 7, 9], tier 3 gives 5 plots and tier 9 clamps to position 5, giving 9.
        return list.isEmpty() ? 1 : Math.max(0, Math.min(PlanterBlockEntity.PLOTS, list.get(index)));
    }

    // ---------- TABELAS DOS GERADORES RENOVÁVEIS (um valor por tier 1..5) ----------

    /** Campo de uma tabela por tier: {@code solarTier1FePerTick}, {@code windTier5FePerTick}... */
    private static ModConfigSpec.IntValue renewableFe(String kind, int tier, int def) {
        // Any kind other than "solar" gets the wind label, but the key is still built from the
        // kind string passed in.
        String who = kind.equals("solar") ? "Painel Solar" : "Turbina Eólica";
        return BUILDER.comment(who + " T" + tier + ": FE por tick no máximo.")
                .defineInRange(kind + "Tier" + tier + "FePerTick", def, 0, Integer.MAX_VALUE);
    }

    /** FE máximo por tick do gerador renovável (tier clampado em 1..5). */
    public static int renewableFe(boolean solar, int tier) {
        ModConfigSpec.IntValue[] table = solar ? SOLAR_FE : WIND_FE;
        // Tier 0 or below reads the tier 1 entry and tiers above 5 read tier 5, so every input
        // gives a defined rate.
        return table[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    // ---------- TABELAS DO CARREGADOR (um valor por tier do núcleo 1..5) ----------

    private static ModConfigSpec.IntValue chargerRate(int tier, int def) {
        // Builder overload keyed tier1FePerTick to tier5FePerTick in the charger section; the
        // one-argument overload below reads those values.
        return BUILDER.comment("FE por tick POR ITEM (todos carregam ao mesmo tempo) com Núcleo de Tier " + tier + ".")
                .defineInRange("tier" + tier + "FePerTick", def, 1, Integer.MAX_VALUE);
    }

    /**
     * Range 0 to 100,000 blocks; the key ends in WirelessRange, so it does not clash with the rate
     * keys.
     */
    private static ModConfigSpec.IntValue chargerRange(int tier, int def) {
        return BUILDER.comment("Alcance (blocos) da carga sem fio com Núcleo de Tier " + tier + ".")
                .defineInRange("tier" + tier + "WirelessRange", def, 0, 100_000);
    }

    /** FE/t por item do carregador; tier 0 = sem núcleo. */
    public static int chargerRate(int tier) {
        // Tier 0 or below returns the no-core rate; tiers above 5 read the tier 5 entry.
        return tier <= 0 ? CHARGER_NO_CORE_RATE.get()
                : CHARGER_RATE[Math.min(5, tier) - 1].get();
    }

    /** Alcance da carga sem fio em blocos (sem núcleo = 0). */
    public static int chargerRange(int tier) {
        // Without a core the range is 0, whatever the table holds.
        return tier <= 0 ? 0 : CHARGER_RANGE[Math.min(5, tier) - 1].get();
    }

    // ---------- TABELAS POR TIER (índice 0 = sem núcleo, 1..5 = N) ----------

    /** Campos int de uma tabela por tier: {@code noCore<Name>}, {@code tier1<Name>} ... {@code tier5<Name>}. */
    private static ModConfigSpec.IntValue[] tierValues(String name, String what, int[] def, int min, int max) {
        // Always six handles: index 0 is the no-core entry and 1 to 5 the core tiers, so def must
        // have at least six elements.
        ModConfigSpec.IntValue[] v = new ModConfigSpec.IntValue[6];
        for (int t = 0; t <= 5; t++) {
            // The key is built by uppercasing the first letter of name: "domeRadius" becomes
            // noCoreDomeRadius and tier1DomeRadius to tier5DomeRadius.
            v[t] = BUILDER.comment(what + (t == 0 ? " sem núcleo." : " com Núcleo de Tier " + t + "."))
                    .defineInRange((t == 0 ? "noCore" : "tier" + t) + Character.toUpperCase(name.charAt(0))
                            + name.substring(1), def[t], min, max);
        }
        return v;
    }

    /** tier clampado nos índices da tabela. */
    public static int byTier(ModConfigSpec.IntValue[] table, int tier) {
        // Clamps to the table's own bounds: tier −1 reads index 0 and tier 9 on a six-entry table
        // reads index 5.
        return table[Math.max(0, Math.min(table.length - 1, tier))].get();
    }

    /** Alcance do tablet pelo tier dele (1..5). */
    public static int tabletRange(int tier) {
        // Tablet tiers start at 1, so the clamped tier is shifted down by one; tier 0 reads the
        // tier 1 range.
        return TABLET_RANGE[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    /**
     * Keys noCoreMbPerTick and tier1MbPerTick to tier5MbPerTick, each from 0 to 1,000,000.
     */
    private static ModConfigSpec.IntValue distillerRate(int tier, int def) {
        return BUILDER.comment("Destilador: mB de XP por tick " + (tier == 0 ? "sem núcleo." : "com Núcleo de Tier " + tier + "."))
                .defineInRange(tier == 0 ? "noCoreMbPerTick" : "tier" + tier + "MbPerTick", def, 0, 1_000_000);
    }

    /**
     * Keys noCoreBatch and tier1Batch to tier5Batch; the minimum of 1 keeps every batch non-empty.
     */
    private static ModConfigSpec.IntValue alchemistBatch(int tier, int def) {
        return BUILDER.comment("Alquimista: garrafas por lote " + (tier == 0 ? "sem núcleo." : "com Núcleo de Tier " + tier + "."))
                .defineInRange(tier == 0 ? "noCoreBatch" : "tier" + tier + "Batch", def, 1, 1024);
    }

    /** mB de XP por tick do destilador pelo tier do núcleo (0 = sem núcleo). */
    public static int distillerRate(int tier) {
        // Clamped to 0..5 with no shift, because index 0 holds the no-core rate.
        return DISTILLER_RATE[Math.max(0, Math.min(5, tier))].get();
    }

    /** Garrafas por lote do alquimista pelo tier do núcleo (0 = sem núcleo). */
    public static int alchemistBatch(int tier) {
        // Same clamping as distillerRate: tier 0 is the no-core batch and tiers above 5 read tier
        // 5.
        return ALCHEMIST_BATCH[Math.max(0, Math.min(5, tier))].get();
    }

    /** Campo de FE (mínimo 0). */
    private static ModConfigSpec.IntValue fe(String name, String what, int def) {
        // A plain int entry from 0 to Integer.MAX_VALUE with the given comment.
        return BUILDER.comment(what).defineInRange(name, def, 0, Integer.MAX_VALUE);
    }

    // ---------- EXOSUIT POR TIER ----------

    /** Valores do Exotraje de um material; {@code protection} = capacete, peitoral, calças, botas. */
    public record ExosuitSettings(ModConfigSpec.IntValue[] protection, ModConfigSpec.DoubleValue toughness,
                                  ModConfigSpec.DoubleValue knockback, ModConfigSpec.IntValue energy,
                                  ModConfigSpec.IntValue slots, ModConfigSpec.IntValue maxModuleLevel) {
    }

    /**
     * Opens a subsection named after the material id inside the exosuit section and fills one
     * ExosuitSettings record before closing it.
     */
    private static void exosuit(PoeMaterial m, int[] protection, double toughness, double knockback,
                                int energy, int slots, int maxLevel) {
        BUILDER.comment("Exotraje de " + m.id()).push(m.id());
        // Piece names set both the key prefix and the array order, so protection[0] is the helmet
        // and protection[3] the boots.
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        ModConfigSpec.IntValue[] vars = new ModConfigSpec.IntValue[4];
        for (int k = 0; k < 4; k++) {
            vars[k] = BUILDER.comment("Pontos de armadura: " + pieces[k] + ".")
                    .defineInRange(pieces[k] + "Armor", protection[k], 0, 100);
        }
        // Record arguments are evaluated left to right, so toughness, knockbackResistance,
        // energyCapacity, moduleSlots and maxModuleLevel are defined in that order, each with its
        // own chained comment.
        EXOSUIT.put(m, new ExosuitSettings(vars,
                BUILDER.comment("Resistência da armadura (toughness) por peça.")
                        .defineInRange("toughness", toughness, 0.0, 100.0),
                BUILDER.comment("Resistência a repulsão por peça (0.1 = 10%, como a netherite; o total é limitado a 100%).")
                        .defineInRange("knockbackResistance", knockback, 0.0, 1.0),
                BUILDER.comment("Energia máxima (FE) de cada peça.")
                        .defineInRange("energyCapacity", energy, 0, Integer.MAX_VALUE),
                BUILDER.comment("Sem uso desde o Exotraje v2 (todos os slots da Mesa do Exotraje ficam abertos desde o T1).")
                        .defineInRange("moduleSlots", slots, 0, 32),
                BUILDER.comment("Nível máximo de módulo aceito (1 = I ... 10 = X).")
                        .defineInRange("maxModuleLevel", maxLevel, 1, 10)));
        // Closes the material subsection so the next exosuit call or entry lands back in the
        // exosuit section.
        BUILDER.pop();
    }

    // ---------- GERAÇÃO DOS MINÉRIOS ----------

    /** Geração de um minério; {@code rarity} 1 = todo chunk. */
    public record OreSettings(ModConfigSpec.BooleanValue enabled, ModConfigSpec.IntValue veinsPerChunk,
                              ModConfigSpec.IntValue veinSize, ModConfigSpec.IntValue minY,
                              ModConfigSpec.IntValue maxY, ModConfigSpec.IntValue rarity) {
    }

    /**
     * Opens a subsection keyed by the material id inside ores and stores the six handles in ORES
     * for that material.
     */
    private static void ore(PoeMaterial m, String title, int veins, int size, int minY, int maxY, int rarity) {
        BUILDER.comment(title).push(m.id());
        // Each material gets its own enabled, veinsPerChunk, veinSize, minY, maxY and chunkRarity
        // keys; the Y bounds use the −64 to 320 world height range.
        ORES.put(m, new OreSettings(
                BUILDER.comment("Gera este minério no mundo?").define("enabled", true),
                BUILDER.comment("Veios por chunk (em cada chunk sorteado pela raridade).")
                        .defineInRange("veinsPerChunk", veins, 0, 64),
                BUILDER.comment("Tamanho do veio (blocos, aproximado; 1 a 2 = veio minúsculo).")
                        .defineInRange("veinSize", size, 1, 64),
                BUILDER.comment("Altura mínima (Y).").defineInRange("minY", minY, -64, 320),
                BUILDER.comment("Altura máxima (Y).").defineInRange("maxY", maxY, -64, 320),
                BUILDER.comment("Raridade: gera em 1 a cada N chunks (1 = todo chunk).")
                        .defineInRange("chunkRarity", rarity, 1, 1000)));
        BUILDER.pop();
    }

    // ---------- FABRICAÇÃO DOS VALORES DO GERADOR DE LÍQUIDO (um par de campos por tier 1..5) ----------

    /** Campo de mB/t do gerador: {@code tier1Rate}, {@code tier2Rate}, ... */
    private static ModConfigSpec.IntValue fluidRate(int tier, int def) {
        // The minimum of 1 mB per tick means a core always produces some fluid.
        return BUILDER.comment("mB por tick gerados com Núcleo de Tier " + tier + " (1000 mB = 1 balde).")
                .defineInRange("tier" + tier + "Rate", def, 1, 1_000_000);
    }

    /** Campo de capacidade do tanque do gerador: {@code tier1Tank}, {@code tier2Tank}, ... */
    private static ModConfigSpec.IntValue fluidTank(int tier, int def) {
        // The minimum tank is 1,000 mB, one bucket.
        return BUILDER.comment("Tamanho do tanque (mB) com Núcleo de Tier " + tier + ".")
                .defineInRange("tier" + tier + "Tank", def, 1000, Integer.MAX_VALUE);
    }

    /** Campo de FE/t do gerador: {@code tier1FePerTick}, {@code tier2FePerTick}, ... */
    private static ModConfigSpec.IntValue fluidFe(int tier, int def) {
        // The stored value is the base cost; fluidFePerTick multiplies it by the card's entry.
        return BUILDER.comment("FE por tick gastos enquanto gera com Núcleo de Tier " + tier + " (multiplicado pelo card).")
                .defineInRange("tier" + tier + "FePerTick", def, 0, Integer.MAX_VALUE);
    }

    /** Multiplicador de FE/t por card: {@code <id do card>FeMultiplier}. */
    private static Map<FluidCardType, ModConfigSpec.DoubleValue> fluidFeMultipliers() {
        // EnumMap keyed by card type, filled by iterating every constant of FluidCardType.
        Map<FluidCardType, ModConfigSpec.DoubleValue> map = new EnumMap<>(FluidCardType.class);
        for (FluidCardType c : FluidCardType.values()) {
            // A switch expression over an enum with no default must cover every constant, so
            // adding a card type will not compile until it gets a default multiplier here.
            double mult = switch (c) {
                case WATER -> 1.0;
                case LAVA, SOUL_LAVA -> 5.0;
                case CRYOFLUID -> 3.0;
            };
            // The key is the card id followed by FeMultiplier, with a range of 0 to 1,000.
            map.put(c, BUILDER.comment("Multiplicador do consumo de FE com o Card de " + c.getId() + ".")
                    .defineInRange(c.getId() + "FeMultiplier", mult, 0.0, 1000.0));
        }
        return map;
    }

    /**
     * FE/t do gerador: o custo do tier vezes o multiplicador do card (sem card = 1).
     * Satura em {@link Integer#MAX_VALUE}.
     */
    public static int fluidFePerTick(int tier, @Nullable FluidCardType card) {
        // Without a core, the generator costs nothing.
        if (tier <= 0) return 0; // sem núcleo: sem gasto, nada gera
        // A null card uses 1.0; otherwise the map lookup always finds an entry, because
        // fluidFeMultipliers filled one for every constant.
        double mult = card == null ? 1.0 : FLUID_FE_MULTIPLIER.get(card).get();
        // Tiers above 5 read the tier 5 cost. At tier 3 with a lava card, the defaults give 200 ×
        // 5.0 = 1,000 FE per tick.
        return fluidFePerTick(FLUID_FE[Math.min(5, tier) - 1].get(), mult);
    }

    /** Aritmética do FE/t: arredonda para cima e satura no limite do int. */
    public static int fluidFePerTick(int basePerTick, double multiplier) {
        // The product is computed in double, rounded up, then capped at Integer.MAX_VALUE before
        // the cast. For example, 20 × 1.01 = 20.2 becomes 21, and 2,000,000,000 × 5.0 saturates
        // instead of wrapping.
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(basePerTick * multiplier));
    }

    /** mB/t do gerador pelo tier do núcleo (0 = sem núcleo = não gera). */
    public static int fluidRate(int tier) {
        // Tier 0 or below produces nothing; tiers above 5 read the tier 5 rate.
        return tier <= 0 ? 0 : FLUID_RATE[Math.min(5, tier) - 1].get();
    }

    /** Capacidade do tanque de líquido pelo tier do núcleo ({@code tier} é 1..5). */
    public static int fluidTank(int tier) {
        // Unlike fluidRate, tier 0 is clamped up, so a generator without a core still reports the
        // tier 1 tank size.
        return FLUID_TANK[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    /** Campo de capacidade do tanque: {@code tier1Volume}, {@code tier2Volume}, ... */
    private static ModConfigSpec.IntValue tankCapacity(int tier, int def) {
        // Keys tier1Volume to tier5Volume, each at least 1,000 mB.
        return BUILDER.comment("Capacidade do Tanque de Líquido Tier " + tier + " (mB; 1000 mB = 1 balde).")
                .defineInRange("tier" + tier + "Volume", def, 1000, Integer.MAX_VALUE);
    }

    /** Campo de transferência do tanque: {@code tier1FluidTransfer}, {@code tier2FluidTransfer}, ... */
    private static ModConfigSpec.IntValue tankTransfer(int tier, int def) {
        // One limit covers both directions; keys tier1FluidTransfer to tier5FluidTransfer.
        return BUILDER.comment("mB máximos por tick que o Tanque Tier " + tier + " recebe e envia (cada um).")
                .defineInRange("tier" + tier + "FluidTransfer", def, 1, Integer.MAX_VALUE);
    }

    /** Capacidade do tanque pelo tier ({@code tier} é 1..5). */
    public static int tankCapacity(int tier) {
        // tankCapacity and tankTransfer clamp the tier into 1..5 and shift it to index 0..4.
        return TANK_CAPACITY[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    /** Transferência do tanque pelo tier ({@code tier} é 1..5). */
    public static int tankTransfer(int tier) {
        return TANK_TRANSFER[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    /** Campo de capacidade da bateria: {@code tier1Capacity}, {@code tier2Capacity}, ... */
    private static ModConfigSpec.LongValue batteryCapacity(int tier, long def) {
        // A LongValue, so capacities can go past the int range; the upper bound is Long.MAX_VALUE
        // / 2.
        return BUILDER.comment("Capacidade da Bateria de Plasma Tier " + tier + " (FE).")
                .defineInRange("tier" + tier + "Capacity", def, 1L, Long.MAX_VALUE / 2);
    }

    /** Campo de transferência da bateria: {@code tier1MaxTransfer}, {@code tier2MaxTransfer}, ... */
    private static ModConfigSpec.IntValue batteryTransfer(int tier, int def) {
        return BUILDER.comment("FE máximo por tick que a Bateria Tier " + tier + " recebe e envia (cada um).")
                .defineInRange("tier" + tier + "MaxTransfer", def, 1, Integer.MAX_VALUE);
    }

    /** Capacidade da bateria pelo tier ({@code tier} é 1..5), em FE. */
    public static long batteryCapacity(int tier) {
        // Returns the long value from the clamped tier entry; tier 0 reads tier 1 and tier 8 reads
        // tier 5.
        return BATTERY_CAPACITY[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    /** Transferência da bateria pelo tier ({@code tier} é 1..5), em FE/t. */
    public static int batteryTransfer(int tier) {
        return BATTERY_TRANSFER[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    // ---------- FABRICAÇÃO DOS CABOS DE ENERGIA (um campo por tier 1..5) ----------

    /** Campo de FE/t dos cabos: {@code tier1TransferRate}, {@code tier2TransferRate}, ... */
    private static ModConfigSpec.IntValue cableRate(int tier, int def) {
        // Keys tier1TransferRate to tier5TransferRate in the cables section; each default is 8×
        // the one before, from 1,000 to 4,000,000.
        return BUILDER.comment("FE por tick transportado por uma rede de cabos Tier " + tier + ".")
                .defineInRange("tier" + tier + "TransferRate", def, 1, Integer.MAX_VALUE);
    }

    /** FE por tick transportado pelos cabos do tier dado ({@code tier} é 1..5). */
    public static int cableRate(int tier) {
        // The tier is clamped into 1..5, so an out-of-range cable tier reads the nearest defined
        // rate.
        return CABLE_RATES[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    // ---------- FABRICAÇÃO DOS VALORES DOS GERADORES A COMBUSTÃO (um par de campos por tier 1..5) ----------

    /** Campo de FE/t do gerador a combustão: {@code tier1FePerTick}, {@code tier2FePerTick}, ... */
    private static ModConfigSpec.IntValue combustionFe(int tier, int def) {
        // Only the tier 1 comment mentions the no-core case, matching combustionFePerTick's clamp
        // of tier 0 to tier 1.
        return BUILDER.comment("FE por tick produzido com Núcleo de Tier " + tier
                        + (tier == 1 ? " (ou sem núcleo)." : "."))
                .defineInRange("tier" + tier + "FePerTick", def, 1, Integer.MAX_VALUE);
    }

    /** Campo de eficiência do gerador a combustão: {@code tier1FuelEfficiency}, {@code tier2FuelEfficiency}, ... */
    private static ModConfigSpec.DoubleValue combustionEfficiency(int tier, double def) {
        // The range 0.1 to 100 keeps the burn-time multiplier positive.
        return BUILDER.comment("Multiplicador do tempo de queima do combustível com Núcleo de Tier " + tier + ".")
                .defineInRange("tier" + tier + "FuelEfficiency", def, 0.1, 100.0);
    }

    /** FE por tick produzido pelo gerador a combustão do tier dado (sem núcleo vale o Tier 1). */
    public static int combustionFePerTick(int tier) {
        // Tier 0, a generator without a core, clamps to index 0 and gets the tier 1 output.
        return COMBUSTION_TIER_FE[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    /** Multiplicador do tempo de queima pelo tier ({@code tier} é 1..5). */
    public static double combustionEfficiency(int tier) {
        return COMBUSTION_TIER_EFFICIENCY[Math.max(1, Math.min(5, tier)) - 1].get();
    }

    // ---------- GERADORES DE RECURSOS: CONSUMO POR TIER E CARTÕES ----------

    /** Campo de FE/t do gerador de recursos: {@code tier1EnergyPerTick}, ... */
    private static ModConfigSpec.IntValue tierEnergy(int tier, int def) {
        // Keys tier1EnergyPerTick to tier5EnergyPerTick in the generators section, each from 0
        // upward.
        return BUILDER.comment("Consumo de FE por tick com Núcleo de Tier " + tier + ".")
                .defineInRange("tier" + tier + "EnergyPerTick", def, 0, Integer.MAX_VALUE);
    }

    /** Um campo double por nível de cartão: {@code <name>1}, {@code <name>2}, ... */
    private static ModConfigSpec.DoubleValue[] doubleLevels(String name, String what, double min, double max,
                                                            double... def) {
        // One entry per default passed in, keyed name plus its 1-based level, with the same
        // minimum and maximum for every level.
        ModConfigSpec.DoubleValue[] v = new ModConfigSpec.DoubleValue[def.length];
        for (int i = 0; i < def.length; i++) {
            v[i] = BUILDER.comment(what + " (nível " + (i + 1) + ")")
                    .defineInRange(name + (i + 1), def[i], min, max);
        }
        return v;
    }

    /** Um campo int por nível de cartão: {@code <name>1}, {@code <name>2}, ... */
    private static ModConfigSpec.IntValue[] intLevels(String name, String what, int min, int max, int... def) {
        // Int version of doubleLevels: same key pattern, name1, name2 and so on, from the varargs
        // defaults.
        ModConfigSpec.IntValue[] v = new ModConfigSpec.IntValue[def.length];
        for (int i = 0; i < def.length; i++) {
            v[i] = BUILDER.comment(what + " (nível " + (i + 1) + ")")
                    .defineInRange(name + (i + 1), def[i], min, max);
        }
        return v;
    }

    /** Índice do nível do cartão (clampado em 1..3). */
    private static int idx(int level) {
        return Math.max(1, Math.min(3, level)) - 1;
    }

    /**
     * speedTime and the other card getters read the handle at idx(level) from their array.
     */
    public static double speedTime(int level) {
        return SPEED_TIME[idx(level)].get();
    }

    public static double speedEnergy(int level) {
        return SPEED_ENERGY[idx(level)].get();
    }

    public static int stackMultiplier(int level) {
        return STACK_MULTIPLIER[idx(level)].get();
    }

    public static int fortuneLevel(int level) {
        return FORTUNE_LEVEL[idx(level)].get();
    }

    public static int lootingLevel(int level) {
        return LOOTING_LEVEL[idx(level)].get();
    }

    public static double efficiency(int level) {
        return EFFICIENCY[idx(level)].get();
    }

    /** FE por tick do gerador de recursos pelo tier do núcleo (fora de 1..5 = 0). */
    public static int energyPerTick(int tier) {
        // Tier 0, a missing core, and any tier above 5 give 0, not the nearest tier.
        return switch (tier) {
            case 1 -> TIER_1_ENERGY.get();
            case 2 -> TIER_2_ENERGY.get();
            case 3 -> TIER_3_ENERGY.get();
            case 4 -> TIER_4_ENERGY.get();
            case 5 -> TIER_5_ENERGY.get();
            default -> 0;
        };
    }

}
