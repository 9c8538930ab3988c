/*
 * Builds the default research tree as JSON text by filling a text block template with a version
 * number, generated item id lists for five gear materials and a generated list of building items.
 * gear and building each return bare comma-separated quoted ids with no brackets. json places each
 * list inside an "unlocks" array of a node. Every call rebuilds the whole string from scratch. No
 * state is kept between calls, and the helpers can be called in any order.
 */
package brinotro.research;

import brinotro.building.BuildingType;

/**
 * Árvore de pesquisa padrão, expressa como JSON.
 */
final class ResearchDefaults {

    /**
     * Written into the "version" field of the JSON through the template's single %d placeholder,
     * so changing this number changes that field in every string json returns.
     */
    static final int VERSION = 13;

    /**
     * Private constructor: the class only groups static helpers, so it is never instantiated.
     */
    private ResearchDefaults() {}

    /**
     * Returns ten quoted item ids for one material, joined by ", ", with no surrounding brackets
     * and no leading or trailing comma. For example, gear("pyrium") yields "brinotro:pyrium_sword"
     * through "brinotro:pyrium_shield". The material is inserted without escaping, so it must not
     * contain a quote or backslash or the JSON breaks.
     */
    private static String gear(String material) {
        // The list has no trailing comma, so it can stand alone inside [%s] (the gear nodes) or
        // follow other entries that already end with ", " (the start node, after
        // "brinotro:*_dust").
        return "\"brinotro:" + material + "_sword\", \"brinotro:" + material + "_pickaxe\", "
                + "\"brinotro:" + material + "_axe\", \"brinotro:" + material + "_shovel\", "
                + "\"brinotro:" + material + "_hoe\", \"brinotro:" + material + "_paxel\", "
                + "\"brinotro:" + material + "_shears\", \"brinotro:" + material + "_bow\", "
                + "\"brinotro:" + material + "_crossbow\", \"brinotro:" + material + "_shield\"";
    }

    /** Blocos de construção (com laje e escada quando houver) + itens de exibição: liberados pelo nó de construção. */
    private static String building() {
        // Collects every building-related id in one comma-separated run that json places inside
        // the construction node's "unlocks" array.
        StringBuilder sb = new StringBuilder();
        // Entries appear in the enum's declaration order, so reordering BuildingType constants
        // reorders this list but does not change which items it holds.
        for (BuildingType type : BuildingType.values()) {
            // Puts the separator before every entry except the first, so the result never starts
            // with a stray comma when at least one type exists.
            if (!sb.isEmpty()) sb.append(", ");
            // The type's id is appended raw, with no JSON escaping, inside the brinotro namespace.
            sb.append("\"brinotro:").append(type.id()).append("\"");
            // When shapes() is true, the block's _slab and _stairs variants follow it. A type with
            // id X and shapes true gives three entries, "brinotro:X", "brinotro:X_slab" and
            // "brinotro:X_stairs"; with shapes false it gives only "brinotro:X".
            if (type.shapes()) sb.append(", \"brinotro:").append(type.id()).append("_slab\", "
                    + "\"brinotro:").append(type.id()).append("_stairs\"");
        }
        // Four display items are appended after all building types, in this fixed order.
        for (String display : new String[]{"item_display", "weapon_stand", "armor_display", "drone_stand"}) {
            // Each display entry always starts with ", ", because the loop above is expected to
            // have written at least one entry already.
            sb.append(", \"brinotro:").append(display).append("\"");
        }
        // Returns a bare list with no brackets; json wraps it in the construction node's
        // "unlocks": [%s].
        return sb.toString();
    }

    /**
     * Fills the template by position. %d takes VERSION. The six %s slots take, in order, voltium
     * gear (start node), building (construction node), then resonite, pyrium, nyxium and zenithium
     * gear for their gear nodes. Moving a placeholder or reordering the arguments sends a list to
     * the wrong node. Because formatted treats % as a format marker, any literal percent sign
     * added to the JSON must be written as %%.
     */
    static String json() {
        // Per the embedded comment, "levels" gives the default cost for each research level from 1
        // to 5, and a node's own "cost" replaces it. Start, construction and combustion set fe to
        // 0 so they can be researched without power. Level 0 (lab) counts as already unlocked.
        // "parents" names node ids that must be researched first; advanced_production needs both
        // cards and capture, and matter needs both temporal_accelerator and dimensional_portal. x
        // and y place a node on the screen grid, for example lab at (0,0) and start at (1,0).
        // "fallback" sends brinotro items that appear in no node to the start node. Entries in
        // "free", such as "brinotro:*_1", need no research.
        return """
                {
                  "_comment": "Arvore do Laboratorio de Pesquisa. levels = custo por nivel (itens, FE, segundos). nodes: id, branch, level (0 = ja liberada), parents (pre-requisitos), x/y (posicao na tela), icon, guide (pagina do livro guia), cost (custo proprio, opcional), unlocks (itens que a pesquisa libera; curinga *). fallback: itens destes mods que nao estao em nenhum no precisam da pesquisa indicada (os de outros mods ficam liberados). free: itens que nunca precisam de pesquisa (tier 1, feito na bancada; o tier 2 em diante sai na Mesa Tecnologica com a pesquisa). Fundamentos e Gerador a Combustao nao gastam FE (para comecar sem energia). Depois de editar: /brinotro reload",
                  "levels": {
                    "1": { "items": [ { "item": "#c:ingots/voltium", "count": 8 } ], "fe": 50000, "seconds": 30 },
                    "2": { "items": [ { "item": "#c:ingots/resonite", "count": 8 }, { "item": "#brinotro:plasma_cells", "count": 2 } ], "fe": 200000, "seconds": 60 },
                    "3": { "items": [ { "item": "#c:ingots/pyrium", "count": 8 }, { "item": "#brinotro:plasma_cells", "count": 4 } ], "fe": 1000000, "seconds": 120 },
                    "4": { "items": [ { "item": "#c:ingots/nyxium", "count": 8 }, { "item": "#brinotro:plasma_cells", "count": 8 } ], "fe": 4000000, "seconds": 240 },
                    "5": { "items": [ { "item": "#c:ingots/zenithium", "count": 8 }, { "item": "minecraft:nether_star", "count": 1 } ], "fe": 16000000, "seconds": 480 }
                  },
                  "version": %d,
                  "fallback": { "node": "start", "namespaces": ["brinotro"] },
                  "free": ["brinotro:*_1", "brinotro:voltium_*"],
                  "nodes": [
                    { "id": "lab", "branch": "fundamentals", "level": 0, "x": 0, "y": 0, "icon": "brinotro:research_lab",
                      "guide": "brinotro:start/research_lab", "unlocks": ["brinotro:research_lab"] },
                    { "id": "start", "branch": "fundamentals", "level": 1, "parents": ["lab"], "x": 1, "y": 0, "icon": "brinotro:tech_table",
                      "guide": "brinotro:start/welcome", "cost": { "items": [ { "item": "#c:ingots/voltium", "count": 8 } ], "fe": 0, "seconds": 15 },
                      "unlocks": ["brinotro:tech_table", "brinotro:plasma_cell", "brinotro:tier_core_1",
                        "brinotro:guide_book", "brinotro:energized_coal*", "brinotro:compressed_coal*",
                        "brinotro:raw_*", "brinotro:*_ingot", "brinotro:*_nugget", "brinotro:*_dust", %s] },
                    { "id": "construction", "branch": "fundamentals", "level": 1, "parents": ["start"], "x": 1, "y": 3, "icon": "brinotro:reinforced_wall_panel",
                      "guide": "brinotro:start/construction", "cost": { "items": [ { "item": "#c:ingots/voltium", "count": 4 } ], "fe": 0, "seconds": 15 },
                      "unlocks": [%s] },
                    { "id": "cores_2", "branch": "fundamentals", "level": 2, "parents": ["start"], "x": 2, "y": 0, "icon": "brinotro:tier_core_2",
                      "guide": "brinotro:cores/tier_cores", "unlocks": ["brinotro:tier_core_2"] },
                    { "id": "cores_3", "branch": "fundamentals", "level": 3, "parents": ["cores_2"], "x": 3, "y": 0, "icon": "brinotro:tier_core_3",
                      "guide": "brinotro:cores/tier_cores", "unlocks": ["brinotro:tier_core_3"] },
                    { "id": "automated_tech_table", "branch": "fundamentals", "level": 3, "parents": ["cores_3"], "x": 4, "y": 3,
                      "icon": "brinotro:automated_tech_table", "guide": "brinotro:start/automated_tech_table",
                      "unlocks": ["brinotro:automated_tech_table"] },
                    { "id": "cores_4", "branch": "fundamentals", "level": 4, "parents": ["cores_3"], "x": 4, "y": 0, "icon": "brinotro:tier_core_4",
                      "guide": "brinotro:cores/tier_cores", "unlocks": ["brinotro:tier_core_4"] },
                    { "id": "cores_5", "branch": "fundamentals", "level": 5, "parents": ["cores_4"], "x": 5, "y": 0, "icon": "brinotro:tier_core_5",
                      "guide": "brinotro:cores/tier_cores", "unlocks": ["brinotro:tier_core_5"] },

                    { "id": "combustion", "branch": "energy", "level": 1, "parents": ["start"], "x": 1, "y": 1, "icon": "brinotro:combustion_generator_1",
                      "guide": "brinotro:start/combustion", "cost": { "items": [ { "item": "#c:ingots/voltium", "count": 8 } ], "fe": 0, "seconds": 30 },
                      "unlocks": ["brinotro:combustion_generator_*"] },
                    { "id": "storage", "branch": "energy", "level": 1, "parents": ["combustion"], "x": 2, "y": 1, "icon": "brinotro:plasma_battery_1",
                      "guide": "brinotro:energy/battery", "unlocks": ["brinotro:plasma_battery_*", "brinotro:energy_cable_*", "brinotro:plasma_charger"] },
                    { "id": "renewables", "branch": "energy", "level": 2, "parents": ["storage"], "x": 3, "y": 1, "icon": "brinotro:solar_panel_1",
                      "unlocks": ["brinotro:solar_panel_*", "brinotro:wind_turbine_*", "brinotro:lunar_lens"] },
                    { "id": "ore_refinery", "branch": "energy", "level": 2, "parents": ["storage"], "x": 4, "y": 1, "icon": "brinotro:ore_refinery_controller",
                      "guide": "brinotro:machines/ore_refinery", "unlocks": ["brinotro:ore_refinery_controller", "brinotro:production_chip_1", "brinotro:oxygen_generator",
                        "brinotro:structure_casing", "brinotro:structure_glass", "brinotro:structure_energy_port", "brinotro:structure_item_port"] },
                    { "id": "production_chip_2", "branch": "energy", "level": 2, "parents": ["ore_refinery"], "x": 5, "y": 2, "icon": "brinotro:production_chip_2",
                      "guide": "brinotro:machines/ore_refinery", "unlocks": ["brinotro:production_chip_2"] },
                    { "id": "production_chip_3", "branch": "energy", "level": 3, "parents": ["production_chip_2"], "x": 6, "y": 2, "icon": "brinotro:production_chip_3",
                      "guide": "brinotro:machines/ore_refinery", "unlocks": ["brinotro:production_chip_3"] },
                    { "id": "production_chip_4", "branch": "energy", "level": 4, "parents": ["production_chip_3"], "x": 7, "y": 2, "icon": "brinotro:production_chip_4",
                      "guide": "brinotro:machines/ore_refinery", "unlocks": ["brinotro:production_chip_4"] },
                    { "id": "production_chip_5", "branch": "energy", "level": 5, "parents": ["production_chip_4"], "x": 8, "y": 2, "icon": "brinotro:production_chip_5",
                      "guide": "brinotro:machines/ore_refinery", "unlocks": ["brinotro:production_chip_5"] },
                    { "id": "reactor", "branch": "energy", "level": 3, "parents": ["ore_refinery"], "x": 5, "y": 1, "icon": "brinotro:reactor_controller",
                      "guide": "brinotro:reactor/reactor_intro", "unlocks": ["brinotro:reactor_*", "brinotro:plasma_stabilizer"] },
                    { "id": "reactor_advanced", "branch": "energy", "level": 4, "parents": ["reactor"], "x": 6, "y": 1, "icon": "brinotro:cryo_capsule",
                      "guide": "brinotro:reactor/reactor_heat", "unlocks": ["brinotro:structure_fluid_port", "brinotro:cryofluid_bucket", "brinotro:cryo_capsule"] },
                    { "id": "cryo_freezer", "branch": "energy", "level": 4, "parents": ["reactor_advanced"], "x": 7, "y": 1, "icon": "brinotro:cryo_freezer",
                      "guide": "brinotro:reactor/cryo_freezer", "unlocks": ["brinotro:cryo_freezer"] },
                    { "id": "cell_factory", "branch": "energy", "level": 4, "parents": ["cryo_freezer"], "x": 8, "y": 1, "icon": "brinotro:refined_plasma_cell",
                      "guide": "brinotro:reactor/cell_factory", "unlocks": ["brinotro:cell_factory", "brinotro:cell_casing",
                        "brinotro:refined_plasma_cell", "brinotro:refined_cryo_capsule"] },

                    { "id": "resource_generators", "branch": "production", "level": 1, "parents": ["start"], "x": 1, "y": 2, "icon": "brinotro:mineral_generator",
                      "guide": "brinotro:machines/mineral", "unlocks": ["brinotro:mineral_generator", "brinotro:pastoral_generator",
                        "brinotro:shadow_generator", "brinotro:nutritive_generator", "brinotro:fluid_generator"] },
                    { "id": "cards", "branch": "production", "level": 2, "parents": ["resource_generators"], "x": 2, "y": 2, "icon": "brinotro:speed_card_1",
                      "guide": "brinotro:cards/rules", "unlocks": ["brinotro:*_card*"] },
                    { "id": "advanced_production", "branch": "production", "level": 3, "parents": ["cards", "capture"], "x": 3, "y": 2,
                      "icon": "brinotro:replication_chamber", "guide": "brinotro:production/replication_chamber",
                      "unlocks": ["brinotro:replication_chamber", "brinotro:experience_distiller", "brinotro:plasma_alchemist"] },
                    { "id": "infuser", "branch": "production", "level": 4, "parents": ["advanced_production"], "x": 4, "y": 2, "icon": "brinotro:arcane_infuser",
                      "guide": "brinotro:infuser/arcane_infuser", "unlocks": ["brinotro:arcane_infuser"] },
                    { "id": "capture", "branch": "production", "level": 2, "parents": ["resource_generators"], "x": 2, "y": 3, "icon": "brinotro:containment_sphere_1",
                      "guide": "brinotro:capture/sphere", "unlocks": ["brinotro:containment_sphere_*", "brinotro:specimen_capsule",
                        "brinotro:boss_containment_*", "brinotro:specimen_record"] },
                    { "id": "agriculture", "branch": "production", "level": 3, "parents": ["cards"], "x": 3, "y": 3, "icon": "brinotro:planter",
                      "guide": "brinotro:production/planter", "unlocks": ["brinotro:planter"] },

                    { "id": "resonite_gear", "branch": "equipment", "level": 2, "parents": ["start"], "x": 2, "y": 4, "icon": "brinotro:resonite_pickaxe",
                      "unlocks": [%s] },
                    { "id": "pyrium_gear", "branch": "equipment", "level": 3, "parents": ["resonite_gear"], "x": 3, "y": 4, "icon": "brinotro:pyrium_pickaxe",
                      "unlocks": [%s] },
                    { "id": "nyxium_gear", "branch": "equipment", "level": 4, "parents": ["pyrium_gear"], "x": 4, "y": 4, "icon": "brinotro:nyxium_pickaxe",
                      "unlocks": [%s] },
                    { "id": "zenithium_gear", "branch": "equipment", "level": 5, "parents": ["nyxium_gear"], "x": 5, "y": 4, "icon": "brinotro:zenithium_pickaxe",
                      "unlocks": [%s] },
                    { "id": "exosuit", "branch": "equipment", "level": 3, "parents": ["resonite_gear"], "x": 3, "y": 5, "icon": "brinotro:voltium_exosuit_chestplate",
                      "unlocks": ["brinotro:*_exosuit_*", "brinotro:exosuit_table", "brinotro:module*", "brinotro:upgrade_module", "brinotro:effect_module",
                                  "brinotro:*_jetpack", "brinotro:*_oxygen_tank", "brinotro:*_night_vision_lens", "brinotro:*_energy_cell",
                                  "brinotro:*_dorsal_support"] },
                    { "id": "plasma_weapons", "branch": "equipment", "level": 3, "parents": ["exosuit"], "x": 4, "y": 5, "icon": "brinotro:voltium_plasma_gauntlet",
                      "guide": "brinotro:player_items/plasma_gauntlet", "unlocks": ["brinotro:*_plasma_gauntlet", "brinotro:*_plasma_gun"] },
                    { "id": "companion_drone", "branch": "equipment", "level": 4, "parents": ["plasma_weapons"], "x": 5, "y": 5, "icon": "brinotro:voltium_drone",
                      "guide": "brinotro:player_items/drone", "unlocks": ["brinotro:*_drone", "brinotro:drone_module_*"] },

                    { "id": "fluid_logistics", "branch": "logistics", "level": 1, "parents": ["start"], "x": 1, "y": 6, "icon": "brinotro:fluid_pipe",
                      "guide": "brinotro:production/fluid_pipe", "unlocks": ["brinotro:fluid_pipe", "brinotro:fluid_tank_*"] },
                    { "id": "linker", "branch": "logistics", "level": 2, "parents": ["fluid_logistics", "storage"], "x": 2, "y": 6, "icon": "brinotro:plasma_linker",
                      "guide": "brinotro:energy/linker", "unlocks": ["brinotro:plasma_linker"] },
                    { "id": "quantum_bridge", "branch": "logistics", "level": 3, "parents": ["linker"], "x": 3, "y": 6, "icon": "brinotro:quantum_bridge",
                      "guide": "brinotro:logistics/quantum_bridge", "unlocks": ["brinotro:quantum_bridge"] },
                    { "id": "holo_tablet", "branch": "logistics", "level": 3, "parents": ["quantum_bridge"], "x": 4, "y": 6, "icon": "brinotro:holo_tablet_1",
                      "guide": "brinotro:logistics/holo_tablet", "unlocks": ["brinotro:holo_tablet_*"] },

                    { "id": "force_field", "branch": "endgame", "level": 3, "parents": ["reactor"], "x": 3, "y": 7, "icon": "brinotro:force_field_generator",
                      "guide": "brinotro:defense/force_field", "unlocks": ["brinotro:force_field_generator"] },
                    { "id": "temporal_accelerator", "branch": "endgame", "level": 4, "parents": ["force_field"], "x": 4, "y": 7, "icon": "brinotro:temporal_accelerator",
                      "guide": "brinotro:endgame/temporal_accelerator", "unlocks": ["brinotro:temporal_accelerator"] },
                    { "id": "dimensional_portal", "branch": "endgame", "level": 4, "parents": ["force_field"], "x": 4, "y": 8, "icon": "brinotro:dimensional_portal",
                      "guide": "brinotro:endgame/dimensional_portal", "unlocks": ["brinotro:dimensional_portal"] },
                    { "id": "matter", "branch": "endgame", "level": 5, "parents": ["temporal_accelerator", "dimensional_portal"], "x": 5, "y": 7,
                      "icon": "brinotro:matter_replicator", "guide": "brinotro:endgame/matter_replicator",
                      "unlocks": ["brinotro:matter_*", "brinotro:pattern_chip", "brinotro:plasma_matter_bucket"] }
                  ]
                }
                """.formatted(VERSION, gear("voltium"), building(), gear("resonite"), gear("pyrium"), gear("nyxium"), gear("zenithium"));
    }
}
