/*
 * Holds the fixed coordinates of a showcase: integer x positions and z rows for each exhibit, plus
 * camera shots that pair a target point with a camera position. GALERIA_SHOTS and GUI_SHOTS are
 * literal lists, while SHOTS starts from a literal list that withReformula extends, once, during
 * class initialization. withReformula adds two shots for each REFORMULA_ITEMS entry, then fixed
 * shots for the rows from z 36 to 46. GUI_SHOTS names a block by (x, z) and a tab instead of a
 * camera. Static fields initialize in textual order, so REFORMULA_ITEMS must stay above SHOTS.
 */
package brinotro.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout FISICO da vitrine: posicoes dos blocos e das cameras usadas para
 * fotografa-los.
 */
public final class VitrineLayout {
    /**
     * Private so the class is never instantiated; callers reach everything through the static
     * fields and reformulaZ.
     */
    private VitrineLayout() {}

    /** Alvo (t) e posicao da camera (c) de uma foto. */
    public record Shot(String name, double tx, double ty, double tz,
                       double cx, double cy, double cz) {}

    // ---- geradores de energia ----
    public static final int MINERAL = 0, PASTORAL = 8, SHADOW = 16, NUTRITIVE = 24, OCEAN = 32;
    /**
     * More x positions on the same z 0 row as the generators; the shots for these exhibits aim at
     * the constant plus 0.5, e.g. BRIDGE 60 gives a target at x 60.5.
     */
    public static final int FORMED = 40, MATTER = 50, BRIDGE = 60, LAB = 70, REACTOR = 82, EXOSUIT = 92;
    /**
     * FORCE_FIELD has the same value, 110, as AUTO_TECH_TABLE; the two are kept apart by z, since
     * the force field shot targets z 4.5 while the automatic table shots sit on EXOV2_ROW 36.
     */
    public static final int FORCE_FIELD = 110;
    /**
     * FLUID_SINGLE and FLUID are negative, putting the liquid generator exhibits to the left of
     * MINERAL at x 0: closeUp(FLUID_SINGLE) aims at x -9.5 and the structure shots at FLUID + 0.5
     * = -4.5. The reactor shots use literal offsets rather than REACTOR_SIZE.
     */
    public static final int REACTOR_SIZE = 5, FLUID_SINGLE = -10, FLUID = -5;

    /**
     * Evaluates to -14, which is left of FLUID_SINGLE (-10) and so below every x used by the shots
     * and GUI entries here.
     */
    public static final int MIN_X = MINERAL - 14;
    /**
     * Each *_OFF is its base x plus 4, or plus 5 for FORMED. The small-generator desligado shots
     * are written as GAL_GERADORES + 4, + 12, + 20 and + 28, which equal these constants only
     * while GAL_GERADORES and MINERAL are both 0. mineral_gigante_desligado is the one shot that
     * reads one of these constants (FORMED_OFF, target x 45.5).
     */
    public static final int MINERAL_OFF = MINERAL + 4;
    public static final int FORMED_OFF = FORMED + 5;
    public static final int SHADOW_OFF = SHADOW + 4;
    public static final int PASTORAL_OFF = PASTORAL + 4;
    public static final int NUTRITIVE_OFF = NUTRITIVE + 4;

    // ---- resto da vitrine ----
    public static final int FORMED_ROW = 7;
    /**
     * Row constants are z values. The combustion, battery, accelerator and sphere shots use the
     * literals 13.5, 17.5, 21.5 and 24.5, each row plus 0.5, so a moved row also needs those
     * literals edited.
     */
    public static final int COMBUSTION = 0, COMBUSTION_OFF = 11, COMBUSTION_ROW = 13;
    public static final int BATTERY = 0, BATTERY_EMPTY = 11, BATTERY_CHARGING = 13, BATTERY_ROW = 17;
    public static final int ACCEL = 0, ACCEL_ROW = 21;
    public static final int SPHERE = 0, SPHERE_FULL = 8, SPHERE_ROW = 24;
    /**
     * EXO_ROW is negative, in front of the z 0 generator row; the exotraje_* shots aim at z -3.5,
     * which is EXO_ROW + 0.5.
     */
    public static final int EXO = 0, EXO_ROW = -4;
    public static final int WIDTH = 134, DEPTH = 50, HEIGHT = 16;
    /**
     * REFORMULA2_ROW is the z for both the second Reformulador row and the MANOPLA group:
     * withReformula uses it as r2 for both, with MANOPLA as the x base. The gauntlet targets
     * therefore run from x 52.5 to 64.5, clear of the reformula2 shots at x 2 to 38.5.
     */
    public static final int REFORMULA2_ROW = 46, MANOPLA = 48;
    /**
     * CONSTRUCAO and PLANTADOR share row 40 and are 16 apart in x; the construction cameras reach
     * c + 8.5 = 82.5 and the planter shots start at pl - 0.9 = 89.1.
     */
    public static final int CONSTRUCAO = 74, CONSTRUCAO_ROW = 40;
    public static final int PLANTADOR = 90, PLANTADOR_ROW = 40;
    /**
     * EXOV2_ROW 36 is shared by every exov2 group and by the automatic table, freezer, cell
     * factory and refinery declared below, so on this row those groups differ only by x.
     */
    public static final int EXOV2 = 0, EXOV2_ROW = 36;
    /**
     * Offsets from EXOV2: swords 12, bows 24, crossbows 36 and rifles 48 are 12 apart, while suits
     * 62, table 80 and displays 86 use other gaps. All of them shift together when EXOV2 changes.
     */
    public static final int EXOV2_SWORDS = EXOV2 + 12, EXOV2_BOWS = EXOV2 + 24;
    public static final int EXOV2_CROSSBOWS = EXOV2 + 36, EXOV2_RIFLES = EXOV2 + 48;
    public static final int EXOV2_SUITS = EXOV2 + 62, EXOV2_TABLE = EXOV2 + 80;
    public static final int EXOV2_DISPLAYS = EXOV2 + 86;
    /**
     * Continues along EXOV2_ROW past the displays, whose farthest shot targets x 86 + 16.5 =
     * 102.5, still below 110.
     */
    public static final int AUTO_TECH_TABLE = 110;
    public static final int CRYO_FREEZER = 115;
    public static final int CELL_FACTORY = 119;
    /**
     * 36 + 7 = 43 is a second factory row, seven behind EXOV2_ROW at the same x; fabrica_montando
     * aims at z 43 + 1.5 = 44.5.
     */
    public static final int CELL_FACTORY_PARTIAL_ROW = 36 + 7;
    public static final double FABRICA_ITEMS = 113.4;
    public static final int REFINERY = 126;
    /**
     * Same value, 43, as CELL_FACTORY_PARTIAL_ROW; refinaria_montando aims at z 44 with x REFINERY
     * + 1 = 127.
     */
    public static final int REFINERY_PARTIAL_ROW = 36 + 7;
    /**
     * Five past REFINERY; refinaria_controlador aims at x 131.5 on EXOV2_ROW.
     */
    public static final int REFINERY_ALONE = 131;
    /**
     * withReformula puts REFORMULA_ITEMS entry i at x = REFORMULA + 5 * i on this z 30 row, so the
     * 15 items span x 0 to 70.
     */
    public static final int REFORMULA = 0, REFORMULA_ROW = 30;
    // Ordem da fileira do Reformulador
    public static final List<String> REFORMULA_ITEMS = List.of(
            "mesa_tecnologica", "carregador", "infusor", "camara_replicacao",
            "destilador", "alquimista", "reciclador", "scanner",
            "replicador", "campo_de_forca", "painel_solar",
            "turbina_eolica", "rifle_plasma", "drone", "ferramentas");

    /** Deslocamento em z do item dentro da fileira do Reformulador. */
    public static int reformulaZ(String item) {
        // An exact, case-sensitive match: only campo_de_forca is moved 9 back, to z 39 in
        // withReformula. Every other string, unknown names included, gives 0, and a null item
        // throws NullPointerException from equals.
        return item.equals("campo_de_forca") ? 9 : 0;
    }

    // ---- Galeria -------------------------------------
    public static final int GAL_GERADORES = 0;
    /**
     * Gallery columns are chained, so moving one moves every later one. The front columns sit at
     * 0, 28 and 60. The back columns are GAL_ITENS = 30 - 16 = 14, GAL_MINERIOS = 40 and GAL_EQUIP
     * = 61, and GAL_NOVOS at 89 is back on the front z.
     */
    public static final int GAL_ENERGIA = GAL_GERADORES + 28;
    public static final int GAL_MESAS = GAL_ENERGIA + 32;
    /**
     * z of the back gallery row, used by the itens, minerios and equipamentos pads and shots; the
     * other columns stay near z 0.
     */
    public static final int GAL_BACK = 30;
    public static final int GAL_ITENS = GAL_BACK - 16;
    public static final int GAL_MINERIOS = GAL_ITENS + 26;
    public static final int GAL_EQUIP = GAL_ITENS + 47;
    public static final int GAL_NOVOS = GAL_EQUIP + 28;
    public static final int GAL_MIN_X = -6;
    /**
     * Bounds derived from the columns: 89 + 25 = 114 here and 30 + 14 = 44 for GAL_MAX_Z. Every
     * GAL_PADS entry (x -3 to 112, z -2 to 42) falls inside them and inside GAL_MIN_X and
     * GAL_MIN_Z.
     */
    public static final int GAL_MAX_X = GAL_NOVOS + 25;
    public static final int GAL_MIN_Z = -7;
    public static final int GAL_MAX_Z = GAL_BACK + 14;
    /**
     * One entry per gallery column, four ints each: two x bounds from the column start (start - 3
     * up to start plus a width), then two z bounds. The z bounds are -2 to 16 for front columns
     * and GAL_BACK - 2 to GAL_BACK + 12 (28 to 42) for back columns.
     */
    public static final int[][] GAL_PADS = {
            {GAL_GERADORES - 3, GAL_GERADORES + 22, -2, 16},
            {GAL_ENERGIA - 3, GAL_ENERGIA + 25, -2, 16},
            {GAL_MESAS - 3, GAL_MESAS + 23, -2, 16},
            {GAL_ITENS - 3, GAL_ITENS + 20, GAL_BACK - 2, GAL_BACK + 12},
            {GAL_MINERIOS - 3, GAL_MINERIOS + 16, GAL_BACK - 2, GAL_BACK + 12},
            {GAL_EQUIP - 3, GAL_EQUIP + 12, GAL_BACK - 2, GAL_BACK + 12},
            {GAL_NOVOS - 3, GAL_NOVOS + 23, -2, 16}
    };
    /**
     * Every camera here sits at a lower z than its target, looking along +z, and all but
     * galeria_mesa_exotraje keep the target's x. For example, galeria_energia aims at (41.5, 2.8,
     * 5.5) from (41.5, 8.5, -13). The back-row cameras sit at z 23.5 to 24.5, in front of the back
     * pads, which start at 28.
     */
    public static final List<Shot> GALERIA_SHOTS = List.of(
            new Shot("galeria_geral", 40, 0.0, 18, 40, 38.0, -8),
            new Shot("galeria_geradores", GAL_GERADORES + 10.5, 1.3, 4, GAL_GERADORES + 10.5, 5.8, -11.5),
            new Shot("galeria_energia", GAL_ENERGIA + 13.5, 2.8, 5.5, GAL_ENERGIA + 13.5, 8.5, -13),
            new Shot("galeria_mesas", GAL_MESAS + 11, 1.3, 3.5, GAL_MESAS + 11, 6.5, -12.5),
            new Shot("galeria_itens_de_craft", GAL_ITENS + 8.5, 3.0, GAL_BACK + 5.5, GAL_ITENS + 8.5, 3.2, GAL_BACK - 6),
            new Shot("galeria_minerios", GAL_MINERIOS + 7.5, 2.3, GAL_BACK + 3, GAL_MINERIOS + 7.5, 4.0, GAL_BACK - 6.5),
            new Shot("galeria_equipamentos", GAL_EQUIP + 5, 1.6, GAL_BACK + 3, GAL_EQUIP + 5, 3.2, GAL_BACK - 5.5),
            new Shot("galeria_expositores", GAL_NOVOS + 3.5, 1.1, 0.5, GAL_NOVOS + 3.5, 2.4, -4.3),
            new Shot("galeria_capsulas", GAL_NOVOS + 12.5, 2.0, 2, GAL_NOVOS + 12.5, 4.5, -10.5),
            new Shot("galeria_mesa_exotraje", GAL_NOVOS + 4, 1.4, 10, GAL_NOVOS + 6.3, 2.9, 6.6));
    /**
     * Built once by passing the literal list to withReformula; the literal shots come first and
     * keep their order. This initializer runs after REFORMULA_ITEMS in textual order, and
     * withReformula needs that: above that list, the loop would read a null list and class
     * initialization would fail.
     */
    public static final List<Shot> SHOTS = withReformula(List.of(
        new Shot("exotraje_frente",    4.5, 1.0, -3.5,  4.5, 1.5, -7.6),
        new Shot("exotraje_perto",     4.5, 1.1, -3.5,  4.5, 1.4, -5.7),
        new Shot("exotraje_lado",      8.5, 1.0, -3.5, 10.6, 1.4, -3.5),
        new Shot("exotraje_costas",    4.5, 1.0, -3.5,  4.5, 1.5, -1.4),
        new Shot("esfera",             6.0, 1.3, 24.5,  6, 1.8, 15),
        new Shot("esfera_vazia",       2.5, 1.3, 24.5,  2.5, 1.5, 17.5),
        new Shot("esfera_cheia",      10.5, 1.3, 24.5, 10.5, 1.5, 17.5),
        new Shot("esfera_3_4",         0.5, 1.3, 24.5, -2.0, 2.6, 21.4),
        new Shot("acelerador",         5.5, 0.5, 21.5,  7.5, 2.4, 16.5),
        new Shot("acelerador_frente",  4.5, 0.5, 21.5,  4.5, 0.95, 19.4),
        new Shot("acelerador_3_4",     8.5, 0.5, 21.5,  9.6, 1.25, 19.7),
        new Shot("acelerador_parado", 10.5, 0.5, 21.5, 10.5, 0.95, 19.4),
        new Shot("bateria",            6.5, 0.5, 17.5,  8.5, 2.4, 12.5),
        new Shot("bateria_frente",     4.5, 0.5, 17.5,  4.5, 0.95, 15.4),
        new Shot("bateria_3_4",        4.5, 0.5, 17.5,  5.6, 1.25, 15.7),
        new Shot("bateria_vazia_carregando", 12.5, 0.5, 17.5, 12.5, 1.1, 14.6),
        new Shot("combustao",          4.5, 0.5, 13.5,  6.5, 2.2, 9.0),
        new Shot("combustao_frente",   4.5, 0.5, 13.5,  4.5, 0.95, 11.4),
        new Shot("combustao_3_4",      4.5, 0.5, 13.5,  5.6, 1.25, 11.7),
        new Shot("combustao_desligado", 15.5, 0.5, 13.5, 15.5, 0.95, 11.4),

        closeUp("gerador_mineral", GAL_GERADORES + 0),
        closeUp("gerador_mineral_desligado", GAL_GERADORES + 4),
        new Shot("gerador_mineral_frente", GAL_GERADORES + 0.5, 0.45, 0.5,
                GAL_GERADORES + 0.5, 0.95, -1.5),
        new Shot("gerador_mineral_frente_desligado", GAL_GERADORES + 4.5, 0.45, 0.5,
                GAL_GERADORES + 4.5, 0.95, -1.5),
        closeUp("gerador_pastoril", GAL_GERADORES + 8),
        closeUp("gerador_pastoril_desligado", GAL_GERADORES + 12),
        new Shot("gerador_pastoril_frente", GAL_GERADORES + 8.5, 0.45, 0.5,
                GAL_GERADORES + 8.5, 0.95, -1.5),
        new Shot("gerador_pastoril_frente_desligado", GAL_GERADORES + 12.5, 0.45, 0.5,
                GAL_GERADORES + 12.5, 0.95, -1.5),
        new Shot("pastoril_gigante", GAL_GERADORES + 8.5, 1.5, 9.5,
                GAL_GERADORES + 11.5, 3.4, 3.5),
        new Shot("pastoril_gigante_frente", GAL_GERADORES + 8.5, 1.5, 9.5,
                GAL_GERADORES + 8.5, 2.2, 3.4),
        new Shot("pastoril_gigante_desligado", GAL_GERADORES + 12.5, 1.5, 9.5,
                GAL_GERADORES + 12.5, 2.2, 3.4),
        closeUp("gerador_sombrio", GAL_GERADORES + 16),
        closeUp("gerador_sombrio_desligado", GAL_GERADORES + 20),
        new Shot("gerador_sombrio_frente", GAL_GERADORES + 16.5, 0.45, 0.5,
                GAL_GERADORES + 16.5, 0.95, -1.5),
        new Shot("gerador_sombrio_frente_desligado", GAL_GERADORES + 20.5, 0.45, 0.5,
                GAL_GERADORES + 20.5, 0.95, -1.5),
        new Shot("sombrio_gigante", GAL_GERADORES + 16.5, 1.5, 9.5,
                GAL_GERADORES + 19.5, 3.4, 3.5),
        new Shot("sombrio_gigante_frente", GAL_GERADORES + 16.5, 1.5, 9.5,
                GAL_GERADORES + 16.5, 2.2, 3.4),
        new Shot("sombrio_gigante_desligado", GAL_GERADORES + 20.5, 1.5, 9.5,
                GAL_GERADORES + 20.5, 2.2, 3.4),
        closeUp("gerador_nutritivo_terra", GAL_GERADORES + 24),
        closeUp("gerador_nutritivo_oceano", GAL_GERADORES + 32),
        closeUp("gerador_nutritivo_desligado", GAL_GERADORES + 28),
        new Shot("gerador_nutritivo_frente", GAL_GERADORES + 24.5, 0.45, 0.5,
                GAL_GERADORES + 24.5, 0.95, -1.5),
        new Shot("gerador_nutritivo_oceano_frente", GAL_GERADORES + 32.5, 0.45, 0.5,
                GAL_GERADORES + 32.5, 0.95, -1.5),
        new Shot("gerador_nutritivo_frente_desligado", GAL_GERADORES + 28.5, 0.45, 0.5,
                GAL_GERADORES + 28.5, 0.95, -1.5),
        new Shot("nutritivo_gigante", GAL_GERADORES + 24.5, 1.5, 9.5,
                GAL_GERADORES + 27.5, 3.4, 3.5),
        new Shot("nutritivo_gigante_frente", GAL_GERADORES + 24.5, 1.5, 9.5,
                GAL_GERADORES + 24.5, 2.2, 3.4),
        new Shot("nutritivo_gigante_oceano", GAL_GERADORES + 32.5, 1.5, 9.5,
                GAL_GERADORES + 32.5, 2.2, 3.4),
        new Shot("nutritivo_gigante_desligado", GAL_GERADORES + 28.5, 1.5, 9.5,
                GAL_GERADORES + 28.5, 2.2, 3.4),
        closeUp("gerador_liquido_bloco", FLUID_SINGLE),
        new Shot("gerador_liquido_estrutura", FLUID + 0.5, 1.4, 2.5, FLUID + 3.4, 3.4, -2.3),
        new Shot("gerador_liquido_frente", FLUID + 0.5, 1.4, 2.5, FLUID + 0.5, 2.0, -2.7),
        new Shot("mineral_gigante", FORMED + 0.5, 1.5, 2.5,
                FORMED + 4, 3.6, -4.0),
        new Shot("mineral_gigante_frente", FORMED + 0.5, 1.5, 2.5,
                FORMED + 0.5, 2.2, -3.6),
        new Shot("mineral_gigante_desligado", FORMED_OFF + 0.5, 1.5, 2.5,
                FORMED_OFF + 4, 3.6, -4.0),
        new Shot("materia_de_plasma", FORMED + 10.5, 0.6, 0.5, FORMED + 10.5, 2.4, -4.6),
        new Shot("ponte_quantica", BRIDGE + 0.5, 0.6, 0.5, BRIDGE + 0.5, 2.6, -4.8),
        new Shot("laboratorio_infusor_alquimista", LAB + 0.5, 1.0, 0.5, LAB + 0.5, 2.3, -5.0),
        new Shot("laboratorio_painel", LAB + 1, 0.75, 0.6, LAB + 1, 1.7, -1.3),
        new Shot("reator_de_plasma", REACTOR + 0.5, 2.5, 2.5, REACTOR + 5.5, 4.8, -5.5),
        new Shot("reator_frente", REACTOR + 0.5, 2.5, 2.5, REACTOR + 0.5, 3.2, -4.6),
        new Shot("reator_lado", REACTOR + 0.5, 2.5, 2.5, REACTOR + 6.8, 3.0, 2.5),
        new Shot("reator_cima", REACTOR + 0.5, 2.5, 2.5, REACTOR + 3.5, 7.5, -2.5),
        new Shot("exotraje", EXOSUIT + 0.5, 1.0, 0.5, EXOSUIT + 1.6, 1.5, -2.2),
        new Shot("campo_de_forca", FORCE_FIELD + 0.5, 3.0, 4.5, FORCE_FIELD + 0.5, 7.0, -18),
        new Shot("visao_geral", 56, 0.0, 3, 56, 24.0, -34)));
    /**
     * Entries give a block (x, z) and a tab index rather than camera coordinates. Four
     * automatica_* entries share (110, 36, tab 0) and differ only by name. The literals 0, 70 and
     * -10 have the same values as MINERAL, LAB and FLUID_SINGLE but are not tied to them, so
     * moving those exhibits leaves these entries in place.
     */
    public static final List<GuiShot> GUI_SHOTS = List.of(
            new GuiShot("tela_gerador", 0, 0, 0),
            new GuiShot("tela_gerador_visor", 0, 0, 1),
            new GuiShot("tela_laboratorio", 70, 0, 0),
            new GuiShot("tela_gerador_liquido", -10, 0, 0),
            new GuiShot("tela_plantador", PLANTADOR, PLANTADOR_ROW, 0),
            new GuiShot("tela_plantador_visor", PLANTADOR, PLANTADOR_ROW, 1),
            new GuiShot("tela_plantador_sem_nucleo", PLANTADOR + 12, PLANTADOR_ROW, 0),
            new GuiShot("tela_upgrades_bateria", 0, BATTERY_ROW, 2),
            new GuiShot("exov2_mesa_tela", EXOV2_TABLE, EXOV2_ROW, 0),
            new GuiShot("exov2_expo_tela", EXOV2_DISPLAYS + 11, EXOV2_ROW, 0),
            new GuiShot("exov2_expo_tela_itens", EXOV2_DISPLAYS, EXOV2_ROW, 0),
            new GuiShot("exov2_expo_tela_armadura", EXOV2_DISPLAYS + 4, EXOV2_ROW, 0),
            new GuiShot("exov2_expo_tela_drone", EXOV2_DISPLAYS + 6, EXOV2_ROW, 0),
            new GuiShot("automatica_tela", AUTO_TECH_TABLE, EXOV2_ROW, 0),
            new GuiShot("automatica_livro", AUTO_TECH_TABLE, EXOV2_ROW, 0),
            new GuiShot("automatica_mesa_manual_livro", 0, REFORMULA_ROW, 0),
            new GuiShot("automatica_livro_aba_lados", AUTO_TECH_TABLE, EXOV2_ROW, 2),
            new GuiShot("automatica_livro_pesquisar", AUTO_TECH_TABLE, EXOV2_ROW, 0),
            new GuiShot("automatica_livro_pesquisar_quadro", AUTO_TECH_TABLE, EXOV2_ROW, 0),
            new GuiShot("congelador_tela", CRYO_FREEZER, EXOV2_ROW, 0),
            new GuiShot("fabrica_tela", CELL_FACTORY + 2, EXOV2_ROW, 0),
            new GuiShot("refinaria_tela", REFINERY + 1, EXOV2_ROW, 0),
            new GuiShot("refinaria_tela_upgrades", REFINERY + 1, EXOV2_ROW, 1),
            new GuiShot("refinaria_tela_filtro", REFINERY + 1, EXOV2_ROW, 4));

    // Camera proxima do bloco em x, um pouco acima, a direita e a frente dele.
    private static Shot closeUp(String name, int x) {
        // Aims low at the middle of the cell at x on z 0, from one block further along x, 0.8
        // higher and 2.2 toward negative z. For example, x = 8 aims at (8.5, 0.45, 0.5) from (9.5,
        // 1.25, -1.7). The *_frente shots use the same target but keep the camera at the target's
        // x.
        return new Shot(name, x + 0.5, 0.45, 0.5, x + 1.5, 1.25, -1.7);
    }

    // Acrescenta as fotos do Reformulador e das fileiras do segundo andar.
    private static List<Shot> withReformula(List<Shot> base) {
        // Copied because the List.of input is unmodifiable; the base shots stay first, in their
        // order.
        List<Shot> out = new ArrayList<>(base);
        // Each item adds exactly two shots, the main one and a _ligado one, so the loop adds 30
        // for the 15 items.
        for (int i = 0; i < REFORMULA_ITEMS.size(); i++) {
            String name = "reformula_" + REFORMULA_ITEMS.get(i);
            // For example, i = 9 (campo_de_forca) gives x = 45 and z = 30 + 9 = 39, while i = 11
            // (turbina_eolica) gives x = 55 and z = 30.
            double x = REFORMULA + 5 * i;
            double z = REFORMULA_ROW + reformulaZ(REFORMULA_ITEMS.get(i));
            // tall is true only for turbina_eolica, and high also covers infusor and
            // camara_replicacao. The tall branch takes turbina_eolica before the generic branch,
            // so in the main shot high matters only for the other two, while the shared _ligado
            // shot applies high to all three.
            boolean tall = REFORMULA_ITEMS.get(i).equals("turbina_eolica");
            boolean high = tall || REFORMULA_ITEMS.get(i).equals("infusor")
                    || REFORMULA_ITEMS.get(i).equals("camara_replicacao");
            if (tall) {
                // Aims higher and pulls the camera 10 back: at x 55 the target is (56.5, 3.6,
                // 30.5) and the camera (58, 4.6, 20.5).
                out.add(new Shot(name, x + 1.5, 3.6, z + 0.5, x + 3.0, 4.6, z - 9.5));
            } else if (REFORMULA_ITEMS.get(i).equals("ferramentas")) {
                // ferramentas at x 70 aims at z 30 itself rather than z + 0.5, from (71.5, 3.4,
                // 23.2).
                out.add(new Shot(name, x + 1.5, 3.2, z, x + 1.5, 3.4, z - 6.8));
            } else if (REFORMULA_ITEMS.get(i).equals("rifle_plasma")) {
                // rifle_plasma at x 60 aims at (61.5, 1.7, 30) from (62.2, 2.0, 25.8).
                out.add(new Shot(name, x + 1.5, 1.7, z, x + 2.2, 2.0, z - 4.2));
            } else {
                if (REFORMULA_ITEMS.get(i).equals("mesa_tecnologica")) {
                    // mesa_tecnologica writes its own _ligado shot, with the camera at x - 1.6,
                    // left of the item. The continue skips the shared _ligado at the end of the
                    // loop, which would otherwise add a second entry with the same name.
                    out.add(new Shot(name, x + 1.5, 1.0, z + 0.5, x + 3.2, 3.6, z - 5.6));
                    out.add(new Shot(name + "_ligado", x + 0.5, 1.2, z + 0.5, x - 1.6, 2.8, z - 3.4));
                    continue;
                }
                if (REFORMULA_ITEMS.get(i).equals("drone")) {
                    // drone at x 65 also aims at z 30 rather than z + 0.5, from (66.9, 1.5, 26.4).
                    out.add(new Shot(name, x + 1.6, 0.8, z, x + 1.9, 1.5, z - 3.6));

                } else {
                // high raises the target to y 0.75 and the camera to y 2.0. For example, infusor
                // at x 10 aims at (11.5, 0.75, 30.5) from (12.4, 2.0, 26.6), while carregador at x
                // 5 aims at (6.5, 0.5, 30.5) from (7.4, 1.6, 26.6).
                out.add(new Shot(name, x + 1.5, high ? 0.75 : 0.5, z + 0.5, x + 2.4, high ? 2.0 : 1.6, z - 3.4));
            }
            }
            // The closer view shared by every item except mesa_tecnologica; high moves the camera
            // back 2.3 instead of 1.8. For example, campo_de_forca (x 45, z 39) aims at (45.5,
            // 0.5, 39.5) from (45.9, 1.0, 37.2).
            out.add(new Shot(name + "_ligado", x + 0.5, high ? 0.8 : 0.5, z + 0.5, x + 0.9, high ? 1.35 : 1.0, z - (high ? 2.3 : 1.8)));
        }
        // The reformula2 detail shots use literal x values from 2 to 38.5 rather than offsets from
        // REFORMULA, so they stay put if REFORMULA moves; only the two *_geral shots follow it.
        int r2 = REFORMULA2_ROW;
        out.add(new Shot("reformula2_nucleos", 2.0, 1.7, r2, 2.0, 2.0, r2 - 3.6));
        out.add(new Shot("reformula2_cabos", 11.0, 0.6, r2, 12.0, 2.2, r2 - 5));
        out.add(new Shot("reformula2_ponte", 22.0, 0.5, r2 + 0.5, 22.6, 1.7, r2 - 4.2));
        out.add(new Shot("reformula2_portal", 29.5, 0.4, r2 + 0.5, 30.0, 1.9, r2 - 3.4));
        out.add(new Shot("reformula2_tanques", 37.0, 0.5, r2 + 0.5, 38.5, 2.0, r2 - 5));
        out.add(new Shot("reformula2_geral", REFORMULA + 21, 0.8, r2, REFORMULA + 21, 5.0, r2 - 18));
        // Views the first row from z 0, nine blocks up, aimed at x 36, near the middle of the
        // items' 0-to-70 span.
        out.add(new Shot("reformula_geral", REFORMULA + 36, 1.0, REFORMULA_ROW + 0.5, REFORMULA + 36, 9, 0));

        int m = MANOPLA;
        out.add(new Shot("manopla_suportes", m + 4.5, 1.25, r2 + 0.5, m + 4.5, 1.7, r2 - 4.6));
        // A side view: the camera is 2.3 to the left in x and only 1.1 back in z, and the target z
        // is r2 + 0.3 rather than + 0.5.
        out.add(new Shot("manopla_lado", m + 12.5, 1.45, r2 + 0.3, m + 10.2, 1.6, r2 - 0.8));
        out.add(new Shot("manopla_mirando", m + 13.5, 1.45, r2 + 0.5, m + 13.9, 1.75, r2 - 3.0));
        out.add(new Shot("manopla_exotraje", m + 16.5, 1.4, r2 + 0.5, m + 17.2, 1.8, r2 - 2.6));
        out.add(new Shot("manopla_itens", m + 4.5, 2.6, r2 + 0.5, m + 4.5, 2.7, r2 - 3.2));

        int c = CONSTRUCAO;
        int cr = CONSTRUCAO_ROW;
        out.add(new Shot("construcao_frente", c + 5.5, 2.4, cr + 4.0, c + 5.5, 3.2, cr - 7.5));
        // construcao_dentro and construcao_lado put the camera behind row 40 (z 41.5 and 41), and
        // construcao_teto places the camera at y 1.8 under a target at y 6.0, looking up.
        out.add(new Shot("construcao_dentro", c + 5.5, 2.6, cr + 7, c + 2.5, 2.0, cr + 1.5));
        out.add(new Shot("construcao_lado", c + 1.5, 2.4, cr + 5, c + 8.5, 2.3, cr + 1.0));
        out.add(new Shot("construcao_teto", c + 5.5, 6.0, cr + 4, c + 5.5, 1.8, cr + 3.0));

        int pl = PLANTADOR;
        int plr = PLANTADOR_ROW;
        out.add(new Shot("plantador_frente", pl + 4.5, 0.6, plr + 0.5, pl + 4.5, 2.0, plr - 6));
        // plantador_t5 and plantador_t1 aim at the cells at pl and pl + 6 (x 90.5 and 96.5), one
        // from each side.
        out.add(new Shot("plantador_t5", pl + 0.5, 0.45, plr + 0.5, pl - 0.9, 1.25, plr - 1.2));
        out.add(new Shot("plantador_cima", pl + 0.5, 0.4, plr + 0.5, pl + 0.5, 2.1, plr - 0.35));
        out.add(new Shot("plantador_lado", pl + 3.5, 0.45, plr + 0.5, pl + 3.5 + 1.7, 1.0, plr + 0.5));
        out.add(new Shot("plantador_t1", pl + 6.5, 0.45, plr + 0.5, pl + 6.5, 1.1, plr - 1.3));

        int e = EXOV2;
        int er = EXOV2_ROW;
        out.add(new Shot("exov2_ferramentas", e + 4.5, 2.2, er + 1.0, e + 4.5, 2.2, er - 4.6));
        // Swords, bows, crossbows and rifles share one pattern: the target is 4.5 into the group
        // and 0.5 into the row, and the camera is 4.4 in front at y 1.6 (1.7 for rifles).
        out.add(new Shot("exov2_espadas", EXOV2_SWORDS + 4.5, 1.1, er + 0.5, EXOV2_SWORDS + 4.5, 1.6, er - 4.4));
        out.add(new Shot("exov2_arcos", EXOV2_BOWS + 4.5, 1.1, er + 0.5, EXOV2_BOWS + 4.5, 1.6, er - 4.4));
        out.add(new Shot("exov2_bestas", EXOV2_CROSSBOWS + 4.5, 1.1, er + 0.5, EXOV2_CROSSBOWS + 4.5, 1.6, er - 4.4));
        out.add(new Shot("exov2_rifles", EXOV2_RIFLES + 4.5, 1.3, er + 0.5, EXOV2_RIFLES + 4.5, 1.7, er - 4.4));
        out.add(new Shot("exov2_rifle_perto", EXOV2_RIFLES + 0.5, 1.35, er - 0.2, EXOV2_RIFLES + 2.3, 1.6, er - 1.6));
        // Suit shots use stands at s + 0.5, s + 2.5 and s + 4.5 (x 62.5, 64.5, 66.5). The _costas
        // shots aim at the stand at s + 2.5 while keeping the camera on the low-z side, rather
        // than moving it behind the row.
        int s = EXOV2_SUITS;
        out.add(new Shot("exov2_trajes", s + 6.5, 1.0, er + 0.5, s + 6.5, 1.5, er - 6.5));
        out.add(new Shot("exov2_traje_frente", s + 0.5, 1.0, er + 0.5, s + 0.5, 1.25, er - 2.6));
        out.add(new Shot("exov2_traje_costas", s + 2.5, 1.0, er + 0.5, s + 2.5, 1.25, er - 2.6));
        out.add(new Shot("exov2_traje_apagado", s + 4.5, 1.0, er + 0.5, s + 4.5, 1.25, er - 2.6));
        out.add(new Shot("exov2_traje_capacete", s + 0.5, 1.75, er + 0.5, s + 0.1, 1.85, er - 1.0));
        out.add(new Shot("exov2_traje_capacete_costas", s + 2.5, 1.75, er + 0.5, s + 2.9, 1.85, er - 1.0));
        out.add(new Shot("exov2_traje_peitoral", s + 0.5, 1.25, er + 0.5, s + 0.3, 1.45, er - 1.7));
        out.add(new Shot("exov2_traje_calcas", s + 0.5, 0.45, er + 0.5, s + 0.5, 0.6, er - 0.85));
        out.add(new Shot("exov2_traje_botas", s + 0.5, 0.15, er + 0.5, s + 1.0, 0.45, er - 0.6));
        out.add(new Shot("exov2_traje_botas_costas", s + 2.5, 0.15, er + 0.5, s + 2.0, 0.45, er - 0.6));
        out.add(new Shot("exov2_traje_calcas_costas", s + 2.5, 0.45, er + 0.5, s + 2.5, 0.6, er - 0.85));
        out.add(new Shot("exov2_traje_peitoral_braco", s + 0.5, 1.2, er + 0.5, s - 1.0, 1.35, er - 0.6));
        out.add(new Shot("exov2_traje_peitoral_costas", s + 2.5, 1.25, er + 0.5, s + 2.7, 1.45, er - 1.7));
        out.add(new Shot("exov2_traje_peitoral_jetpack", s + 2.5, 1.2, er + 0.5, s + 3.7, 1.55, er - 0.6));
        // Only exov2_mesa_costas puts the camera behind the row, at z 36 + 4.2 = 40.2.
        int t = EXOV2_TABLE;
        out.add(new Shot("exov2_mesa", t + 1.0, 0.9, er + 1.0, t + 3.6, 2.9, er - 3.6));
        out.add(new Shot("exov2_mesa_frente", t + 1.0, 1.0, er + 1.0, t + 1.0, 1.8, er - 2.8));
        out.add(new Shot("exov2_mesa_holograma", t + 1.0, 1.5, er + 1.0, t + 0.1, 1.9, er - 0.9));
        out.add(new Shot("exov2_mesa_costas", t + 1.0, 1.0, er + 1.0, t - 1.4, 2.2, er + 4.2));
        // automatica_lado_a and automatica_lado_b keep the target's z and put the camera 3.4 to
        // either side of a + 1.0, at a - 2.4 and a + 4.4; automatica_costas looks from z 40.6.
        int a = AUTO_TECH_TABLE;
        out.add(new Shot("automatica", a + 1.0, 1.0, er + 1.0, a + 3.8, 3.0, er - 3.4));
        out.add(new Shot("automatica_frente", a + 1.0, 1.1, er + 1.0, a + 1.0, 1.9, er - 2.6));
        out.add(new Shot("automatica_braco", a + 1.0, 1.2, er + 1.1, a + 0.3, 2.0, er - 0.5));
        out.add(new Shot("automatica_costas", a + 1.0, 0.6, er + 1.0, a + 1.0, 1.5, er + 4.6));
        out.add(new Shot("automatica_lado_a", a + 1.0, 0.7, er + 1.0, a - 2.4, 1.4, er + 1.0));
        out.add(new Shot("automatica_lado_b", a + 1.0, 0.7, er + 1.0, a + 4.4, 1.4, er + 1.0));
        // The first two shots copy the automatic table's offsets five blocks further along x, at
        // fz = 115.
        int fz = CRYO_FREEZER;
        out.add(new Shot("congelador", fz + 1.0, 1.0, er + 1.0, fz + 3.8, 3.0, er - 3.4));
        out.add(new Shot("congelador_frente", fz + 1.0, 1.1, er + 1.0, fz + 1.0, 1.9, er - 2.6));
        out.add(new Shot("congelador_lado", fz + 1.0, 1.0, er + 1.0, fz - 2.6, 1.8, er + 1.0));
        out.add(new Shot("congelador_cima", fz + 1.0, 2.1, er + 1.0, fz + 1.0, 4.6, er - 1.6));
        double cf = CELL_FACTORY;
        // Aims at cf + 2.5 = 121.5, the middle of the cell that the fabrica_tela GuiShot names at
        // CELL_FACTORY + 2.
        out.add(new Shot("fabrica", cf + 2.5, 1.4, er + 1.5, cf + 7.0, 3.4, er - 4.2));
        out.add(new Shot("fabrica_frente", cf + 2.5, 1.5, er + 1.0, cf + 2.5, 1.9, er - 4.6));
        out.add(new Shot("fabrica_camara", cf + 2.5, 1.75, er + 0.9, cf + 2.4, 2.0, er - 1.4));
        out.add(new Shot("fabrica_bandejas", cf + 2.5, 0.55, er + 0.3, cf + 2.5, 1.1, er - 2.0));
        out.add(new Shot("fabrica_lado", cf + 4.5, 1.4, er + 1.5, cf + 8.5, 2.4, er + 1.5));
        out.add(new Shot("fabrica_costas", cf + 2.5, 1.5, er + 1.5, cf - 1.5, 3.4, er + 6.8));
        int pr = CELL_FACTORY_PARTIAL_ROW;
        // Repeats the factory view on row 43 at the same x, with the camera 4.1 in front at y 3.6.
        out.add(new Shot("fabrica_montando", cf + 2.5, 1.2, pr + 1.5, cf + 6.5, 3.6, pr - 2.6));
        // rf = 127 is also the block of the refinaria_* GuiShots, and rr = 37 is one past
        // EXOV2_ROW. refinaria and refinaria_direita put the camera 4.2 to either side of rf, at x
        // 122.8 and 131.2.
        double rf = REFINERY + 1;
        double rr = er + 1.0;
        out.add(new Shot("refinaria", rf, 1.0, rr, rf - 4.2, 2.8, rr - 3.6));
        out.add(new Shot("refinaria_direita", rf, 1.0, rr, rf + 4.2, 2.6, rr - 3.4));
        // The 0.03 offset is added to both target and camera, so this view looks straight along z.
        out.add(new Shot("refinaria_camara", rf + 0.03, 0.95, er + 0.45, rf + 0.03, 1.1, er - 1.0));
        out.add(new Shot("refinaria_tanque", rf + 0.6, 0.95, er + 0.85, rf + 2.6, 1.25, er + 0.1));
        out.add(new Shot("refinaria_funil", rf - 0.5, 1.75, er + 0.85, rf - 0.6, 3.3, er - 0.5));
        out.add(new Shot("refinaria_costas", rf, 1.0, rr, rf - 1.5, 2.6, rr + 4.6));
        int rp = REFINERY_PARTIAL_ROW;
        out.add(new Shot("refinaria_montando", rf, 0.8, rp + 1.0, rf - 3.0, 2.4, rp - 2.6));
        double ra = REFINERY_ALONE + 0.5;
        out.add(new Shot("refinaria_controlador", ra, 0.5, er + 0.5, ra + 1.1, 1.2, er - 1.2));
        // Aims at rf + 1.5 = 128.5 on z 37.5, with the camera 1.4 further along x and 1.3 back
        // toward the row.
        out.add(new Shot("refinaria_oxigenio", rf + 1.5, 0.5, er + 1.5, rf + 2.9, 1.3, er + 0.2));

        // Offsets from EXOV2_DISPLAYS (86): stands at x + 0.5 to x + 6.5, capsules at x + 9 to x +
        // 10.5 and containment at x + 16.5. The two terminal shots put the camera below the target
        // (y 0.4 and 0.5), looking up.
        int x = EXOV2_DISPLAYS;
        out.add(new Shot("exov2_expo_stands", x + 3.5, 1.0, er + 0.5, x + 3.5, 2.4, er - 5.0));
        out.add(new Shot("exov2_expo_itens", x + 0.5, 0.8, er + 0.5, x + 0.5, 1.25, er - 1.5));
        out.add(new Shot("exov2_expo_armas", x + 2.5, 1.0, er + 0.5, x + 2.5, 1.35, er - 1.8));
        out.add(new Shot("exov2_expo_armadura", x + 4.5, 1.6, er + 0.5, x + 4.5, 1.9, er - 3.0));
        out.add(new Shot("exov2_expo_drone", x + 6.5, 1.0, er + 0.5, x + 6.9, 1.5, er - 2.0));
        out.add(new Shot("exov2_expo_capsulas", x + 10.5, 1.6, er + 1.0, x + 10.5, 2.2, er - 5.4));
        out.add(new Shot("exov2_expo_capsula_perto", x + 9.0, 1.4, er + 1.0, x + 9.0, 1.8, er - 2.4));
        out.add(new Shot("exov2_expo_contencao", x + 16.5, 2.5, er + 2.5, x + 16.5, 4.2, er - 7.5));
        out.add(new Shot("exov2_expo_contencao_perto", x + 16.5, 2.2, er + 2.5, x + 16.5, 2.5, er - 1.6));
        out.add(new Shot("exov2_expo_terminal", x + 8.0, 0.95, er + 1.3, x + 8.0, 0.4, er - 0.6));
        out.add(new Shot("exov2_expo_contencao_terminal", x + 16.5, 1.4, er + 2.2, x + 16.5, 0.5, er - 0.6));
        // List.copyOf returns an unmodifiable list in this order, so SHOTS cannot be changed after
        // initialization; it would throw on a null element, but every element added here is a new
        // Shot.
        return List.copyOf(out);
    }

    /** Tela aberta no bloco em (x, z), na aba indicada. */
    public record GuiShot(String name, int x, int z, int tab) {}
}
