/*
 * Defines the client-side config: the static block passes each key, with its comment, default and,
 * for numbers, its allowed range, through one ModConfigSpec.Builder, and keeps the returned typed
 * value handles as public constants for client code to read. Static initializers run in textual
 * order, so BUILDER is created first, then every value is defined, and only then is SPEC built
 * from the filled builder. Moving SPEC above the static block would build a spec with none of
 * these keys.
 */
package brinotro.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Preferências visuais do lado cliente.
 */
public final class PoeClientConfig {

    /**
     * It must be declared before the static block, because the block uses it during class
     * initialization.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The Java names do not always match the config keys: FORCE_FIELD_VISUAL is "forceFieldDome",
     * SPHERE_MOB_PREVIEW is "spherePreviewMob" and GAUNTLET_WORN is "gauntletWornModel", so search
     * by key when you trace a value from the file.
     */
    public static final ModConfigSpec.BooleanValue SPARK_PARTICLES;
    public static final ModConfigSpec.BooleanValue ORB_ANIMATION;
    public static final ModConfigSpec.BooleanValue REDUCED_EFFECTS;
    public static final ModConfigSpec.BooleanValue REACTOR_PARTICLES;
    public static final ModConfigSpec.BooleanValue LINK_PARTICLES;
    /** Idioma do livro guia. */
    public enum BookLanguage { AUTO, PORTUGUESE, ENGLISH }
    /**
     * Holds one of the three BookLanguage constants.
     */
    public static final ModConfigSpec.EnumValue<BookLanguage> BOOK_LANGUAGE;
    /** Canto da tela onde o HUD do Exotraje aparece. */
    public enum HudCorner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
    /**
     * This toggle and EXOSUIT_HUD_CORNER are read as a pair: the first turns the HUD on or off,
     * the second picks its position.
     */
    public static final ModConfigSpec.BooleanValue EXOSUIT_HUD;
    public static final ModConfigSpec.EnumValue<HudCorner> EXOSUIT_HUD_CORNER;
    public static final ModConfigSpec.BooleanValue TABLET_NOTIFICATIONS;
    public static final ModConfigSpec.BooleanValue FORCE_FIELD_VISUAL;
    public static final ModConfigSpec.BooleanValue FORCE_FIELD_REDUCED;
    public static final ModConfigSpec.DoubleValue GUI_TEXT_SCALE;
    public static final ModConfigSpec.BooleanValue GUI_ANIMATIONS;
    public static final ModConfigSpec.BooleanValue SPHERE_MOB_PREVIEW;
    public static final ModConfigSpec.BooleanValue GENERATOR_MOBS_3D;
    public static final ModConfigSpec.BooleanValue GENERATOR_SCENE_EXTRAS;
    public static final ModConfigSpec.BooleanValue MACHINE_LOOPS;
    /**
     * The cap on concurrent sounds; it pairs with MACHINE_LOOPS, which turns the continuous sounds
     * on or off.
     */
    public static final ModConfigSpec.IntValue MAX_MACHINE_LOOPS;
    public static final ModConfigSpec.BooleanValue GAUNTLET_WORN;
    public static final ModConfigSpec.BooleanValue CONNECT_BUILDING_FAMILIES;
    /** Plantador: o que desenhar dentro da máquina. */
    public enum PlanterDetail { BLOCKS, ICONS }
    public static final ModConfigSpec.EnumValue<PlanterDetail> PLANTER_PLANT_DETAIL;
    public static final ModConfigSpec.IntValue PLANTER_RENDER_DISTANCE;

    static {
        // Each define takes the key and its default, and comment attaches the text that appears
        // above that key in the config file.
        SPARK_PARTICLES = BUILDER
                .comment("Mostra partículas de faísca/chama enquanto as máquinas trabalham.")
                .define("sparkParticles", true);
        ORB_ANIMATION = BUILDER
                .comment("Anima o orbe de energia dentro da janela dos geradores (false = orbe parado).")
                .define("orbAnimation", true);
        REDUCED_EFFECTS = BUILDER
                .comment("Efeitos reduzidos (desempenho): esfera do reator mais simples, cubo da bateria sem detalhes e menos partículas.")
                .define("reducedEffects", false);
        REACTOR_PARTICLES = BUILDER
                .comment("Reator de Plasma: partículas de energia sendo sugadas para a esfera.")
                .define("reactorParticles", true);
        LINK_PARTICLES = BUILDER
                .comment("Controle Vinculador: partículas saindo do reator enquanto ele envia energia para baterias sem fio.")
                .define("linkParticles", true);
        // defineEnum takes its default constant, AUTO here, which also fixes the value type to
        // BookLanguage.
        BOOK_LANGUAGE = BUILDER
                .comment("Idioma do livro guia: AUTO (segue o idioma do jogo), PORTUGUESE ou ENGLISH.")
                .defineEnum("bookLanguage", BookLanguage.AUTO);
        EXOSUIT_HUD = BUILDER
                .comment("Mostra o HUD do Exotraje (energia de cada peça vestida).")
                .define("exosuitHud", true);
        // The default is TOP_LEFT, and the accepted values are the four HudCorner constants.
        EXOSUIT_HUD_CORNER = BUILDER
                .comment("Canto da tela do HUD do Exotraje: TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT ou BOTTOM_RIGHT.")
                .defineEnum("exosuitHudCorner", HudCorner.TOP_LEFT);
        TABLET_NOTIFICATIONS = BUILDER
                .comment("Holo-Tablet: aviso no canto da tela quando uma máquina vinculada entra em erro (o tablet também tem um botão).")
                .define("tabletNotifications", true);
        // The key is "forceFieldDome", not the field name; this toggle only affects visuals, as
        // its comment says.
        FORCE_FIELD_VISUAL = BUILDER
                .comment("Campo de Força: mostra a cúpula animada (false = só o gerador; a proteção continua).")
                .define("forceFieldDome", true);
        FORCE_FIELD_REDUCED = BUILDER
                .comment("Campo de Força com efeito reduzido (desempenho): malha mais simples, sem brilho de borda e sem ondas de impacto.")
                .define("forceFieldReduced", false);
        // The default is 0.8, and values are limited to 0.5–1.0, so text in the mod's screens can
        // shrink but never grow past normal size.
        GUI_TEXT_SCALE = BUILDER
                .comment("Tamanho do texto dentro das telas do mod (1.0 = tamanho normal do Minecraft).")
                .defineInRange("guiTextScale", 0.8D, 0.5D, 1.0D);
        GUI_ANIMATIONS = BUILDER
                .comment("Telas do mod: linhas de varredura, fluxo da barra de progresso e prévia 3D girando (false = tudo parado).")
                .define("guiAnimations", true);
        // The key is "spherePreviewMob"; the default true shows the miniature mob.
        SPHERE_MOB_PREVIEW = BUILDER
                .comment("Esfera de Contenção cheia: mostra o mob em miniatura dentro do vidro (false = só um brilho colorido, mais leve).")
                .define("spherePreviewMob", true);
        GENERATOR_MOBS_3D = BUILDER
                .comment("Geradores Pastoril/Sombrio: mobs em miniatura 3D dentro das cápsulas (false = silhuetas animadas em pixel art, mais leve).")
                .define("generatorMobs3D", true);
        GENERATOR_SCENE_EXTRAS = BUILDER
                .comment("Geradores: feixes de extração, bolhas, peixes pulando e luz do farol (false = cena mais simples; reducedEffects também desliga).")
                .define("generatorSceneExtras", true);
        MACHINE_LOOPS = BUILDER
                .comment("Som contínuo (baixo) das máquinas e geradores ativos e do Reator de Plasma (false = só os sons pontuais).")
                .define("machineLoops", true);
        // The default is 6, and values are limited to 1–32, so at least one loop can always play.
        MAX_MACHINE_LOOPS = BUILDER
                .comment("Quantos sons contínuos de máquina tocam ao mesmo tempo, no máximo (ficam os das máquinas mais perto).")
                .defineInRange("maxMachineLoops", 6, 1, 32);
        // The two strings become two comment lines in the file; the key is "gauntletWornModel".
        GAUNTLET_WORN = BUILDER
                .comment("Manopla de Plasma vestida no braço (luva 3D com animações em primeira e terceira pessoa).",
                        "false = modelo simples de item na mão (mais leve e compatível com mods de animação do jogador).")
                .define("gauntletWornModel", true);
        // The default is false, so each block connects only with itself unless the player opts in;
        // the comment tells players to reload resources with F3 + A after changing it.
        CONNECT_BUILDING_FAMILIES = BUILDER
                .comment("Blocos de construção: texturas conectadas também entre variantes da mesma família (ex.: Vidro Reforçado com o Escuro,",
                        "Painel de Parede com Metal Maciço). false = cada bloco conecta só com ele mesmo. Depois de mudar: F3 + A.")
                .define("connectBuildingFamilies", false);
        // The default is BLOCKS, the heavier mode; ICONS is the lighter one.
        PLANTER_PLANT_DETAIL = BUILDER
                .comment("Plantador: como desenhar as plantas dentro da máquina. BLOCKS = a planta de verdade no estágio atual (com a terra);",
                        "ICONS = só o item da semente flutuando (mais leve).")
                .defineEnum("planterPlantDetail", PlanterDetail.BLOCKS);
        // The default is 48 blocks, and values are limited to 8–128.
        PLANTER_RENDER_DISTANCE = BUILDER
                .comment("Plantador: distância (blocos) até onde as plantas, o braço e as gotas são desenhados.")
                .defineInRange("planterRenderDistance", 48, 8, 128);
    }

    /**
     * SPEC is the object that gets registered as the client config.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor blocks instances, since the class holds only static members.
     */
    private PoeClientConfig() {}
}
