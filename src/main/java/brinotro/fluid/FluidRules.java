package brinotro.fluid;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.BrinoTro;
import brinotro.pool.PoolManager;
import brinotro.registry.ModFluids;

/**
 * Regras de fluidos data-driven, no arquivo único {@code fluids.json} do configDir:
 *
 * <ul>
 *   <li>{@code machines}: quais fluidos cada máquina aceita, com listas de aceitação
 *       ({@code accept}) e negação ({@code deny}), padrões por id ({@code "mekanism:steam"}),
 *       tag ({@code "#c:experience"}), mod inteiro ({@code "id:*"}) ou {@code "*"}. acceptAny
 *       aceita qualquer fluido (exceto vazio);</li>
 *   <li>{@code experience}: fluidos de XP de outros mods, cada um com o {@code mbPerXp} (quantos mB
 *       valem 1 ponto de XP; o XP do mod vale 20). Fluidos na tag {@link Tags.Fluids#EXPERIENCE}
 *       contam automaticamente com 20;</li>
 *   <li>{@code coolants}: refrigerantes extras do Reator de Plasma.</li>
 * </ul>
 *
 * O arquivo é criado com os padrões no primeiro boot; se não puder ser lido, os padrões são usados
 * e o erro vai para o log. Os padrões são validados contra os registros reais (mod ou fluido
 * ausente = aviso no log).
 */
public final class FluidRules {

    /* Nomes canônicos das máquinas que têm regras de fluidos. */
    public static final String TANK = "fluid_tank";
    public static final String DISTILLER = "experience_distiller";
    public static final String INFUSER = "arcane_infuser";
    public static final String ALCHEMIST = "plasma_alchemist";
    public static final String REACTOR = "reactor_coolant";

    /**
     * Um padrão de fluido. {@link Kind#TAG} guarda a tag SEM o {@code #}; {@link Kind#ID} a
     * {@link ResourceLocation} do fluido; {@link Kind#MOD} guarda apenas o namespace ({@code "id:*"}).
     * {@code raw} preserva o texto para mensagens de aviso.
     */
    public record Pattern(String raw, Kind kind, @Nullable ResourceLocation id,
                          @Nullable String namespace) {

        public enum Kind {
            ANY, TAG, MOD, ID
        }

        /** Interpreta {@code "*"}, {@code "mekanism:*"}, {@code "#c:water"} ou um id de fluido. */
        @Nullable
        public static Pattern parse(String raw) {
            String value = raw.trim();
            // "*" is tested before the ":*" suffix so it is never read as a mod with an empty
            // namespace.
            if (value.equals("*")) return new Pattern(value, Kind.ANY, null, null);
            // The "#" prefix is tested first, so tag text never reaches the mod-wide or id
            // branches.
            if (value.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(value.substring(1));
                return tag == null ? null : new Pattern(value, Kind.TAG, tag, null);
            }
            if (value.endsWith(":*")) {
                String namespace = value.substring(0, value.length() - 2);
                // The explicit isEmpty check rejects ":*" itself.
                return ResourceLocation.isValidNamespace(namespace) && !namespace.isEmpty()
                        ? new Pattern(value, Kind.MOD, null, namespace) : null;
            }
            ResourceLocation loc = ResourceLocation.tryParse(value);
            return loc == null ? null : new Pattern(value, Kind.ID, loc, null);
        }

        /** Vazio nunca casa: nenhuma regra permite "aceitar o nada". */
        public boolean matches(Fluid fluid) {
            // Checked before the switch so even ANY and acceptAny rules can never accept an empty
            // fluid.
            if (fluid == Fluids.EMPTY) return false;
            return switch (kind) {
                case ANY -> true;
                case TAG -> fluid.is(TagKey.create(Registries.FLUID, id));
                case MOD -> BuiltInRegistries.FLUID.getKey(fluid).getNamespace().equals(namespace);
                case ID -> BuiltInRegistries.FLUID.getKey(fluid).equals(id);
            };
        }

        /** Diagnóstico do próprio padrão ({@code null} se válido). */
        @Nullable
        String problem() {
            return switch (kind) {
                // "minecraft" counts as present without relying on ModList.
                case MOD -> ModList.get().isLoaded(namespace) || namespace.equals("minecraft")
                        ? null : "o mod '" + namespace + "' não está instalado";
                // A missing mod is reported before a missing fluid, so an id from an absent mod
                // gets the mod message. TAG and ANY patterns are never reported.
                case ID -> !ModList.get().isLoaded(id.getNamespace())
                        && !id.getNamespace().equals("minecraft")
                        ? "o mod '" + id.getNamespace() + "' não está instalado"
                        : !BuiltInRegistries.FLUID.containsKey(id) ? "o fluido '" + id + "' não existe" : null;
                default -> null;
            };
        }

    }

    /** Regra de uma máquina; deny sempre vence, e vazio nunca é aceito. */
    public record Rule(boolean acceptAny, List<Pattern> accept, List<Pattern> deny) {

        public boolean accepts(Fluid fluid) {
            // Deny is checked before acceptAny and before accept, so a deny pattern wins even over
            // acceptAny.
            for (Pattern pattern : deny) {
                if (pattern.matches(fluid)) return false;
            }
            // With acceptAny set, the accept list is not consulted.
            if (acceptAny) return fluid != Fluids.EMPTY;
            for (Pattern pattern : accept) {
                if (pattern.matches(fluid)) return true;
            }
            return false;
        }
    }

    /** Fluido de XP de outro mod: {@code mbPerXp} mB equivalem a 1 ponto de XP (o do mod vale 20). */
    public record XpFluid(Pattern fluid, double mbPerXp) {}

    /** Refrigerante extra do Reator: calor removido por balde de 1.000 mB. */
    public record Coolant(Pattern fluid, int heatPerBucket) {}

    /** Regras parseadas mais o contador de entradas descartadas. */
    public record Parsed(Map<String, Rule> machines, List<XpFluid> experience,
                         List<Coolant> coolants, int warnings) {}

    private static final Gson GSON = new Gson();
    private static Parsed current;

    private FluidRules() {}

    public static Path file() {
        return PoolManager.getConfigDir().resolve("fluids.json");
    }

    /** Regras em vigor; carrega do disco na primeira consulta se ainda não foram. */
    private static Parsed current() {
        // Lazy load: the first query reads (or creates) fluids.json if load() has not run yet.
        if (current == null) load();
        return current;
    }

    /** Regra da máquina; máquina sem regra no fluids.json cai no padrão dela. */
    public static Rule rule(String machine) {
        Rule rule = current().machines().get(machine);
        return rule != null ? rule : defaultRule(machine);
    }

    /** A máquina aceita o fluido deste {@link FluidStack}? */
    public static boolean accepts(String machine, FluidStack stack) {
        return !stack.isEmpty() && rule(machine).accepts(stack.getFluid());
    }

    /** Quantos mB do fluido valem 1 ponto de XP; 0 quando o fluido não é fluido de XP. */
    public static double mbPerXp(Fluid fluid) {
        // The mod's own XP fluid, still or flowing, always uses the built-in rate, so config
        // entries cannot change it.
        if (fluid == ModFluids.EXPERIENCE.get() || fluid == ModFluids.FLOWING_EXPERIENCE.get()) {
            return ModFluids.MB_PER_XP;
        }
        // The first matching entry wins, and the configured list is checked before the tag, so an
        // entry overrides the tag's default of 20 for that fluid.
        for (XpFluid xp : current().experience()) {
            if (xp.fluid().matches(fluid)) return xp.mbPerXp();
        }
        return fluid.is(Tags.Fluids.EXPERIENCE) ? ModFluids.MB_PER_XP : 0.0; // tag #c:experience: vale 20, sem config
    }

    /** Fluido de XP que a máquina aceita? */
    public static boolean isExperienceFor(String machine, FluidStack stack) {
        // The rate is checked first, so a non-XP fluid is refused even by a machine whose rule is
        // acceptAny.
        return !stack.isEmpty() && mbPerXp(stack.getFluid()) > 0.0 && rule(machine).accepts(stack.getFluid());
    }

    /** mB oferecidos convertidos para o mB do xp armazenado pelo mod (20 mB = 1 ponto de XP). */
    public static long toModXpMb(Fluid fluid, long mb) {
        double rate = mbPerXp(fluid);
        // Floor, so a partial point is never credited. The 1e-9 absorbs floating-point error so an
        // exact result such as 3.0, computed as 2.9999999, is not rounded down to 2. Example at
        // rate 30: 100 mB × 20 / 30 = 66.67, so 66 mB of the mod's XP.
        return rate <= 0.0 ? 0 : (long) Math.floor(mb * ModFluids.MB_PER_XP / rate + 1e-9);
    }

    /** mB de xp armazenado convertidos para o mB correspondente no fluido do outro mod. */
    public static long fromModXpMb(Fluid fluid, long modMb) {
        double rate = mbPerXp(fluid);
        // Ceil, so the other fluid taken always covers the XP handed back; the 1e-9 keeps exact
        // results from rising by one. Example at rate 30: 66 × 30 / 20 = 99 mB, and 100 mB → 66 →
        // 99 mB.
        return rate <= 0.0 ? 0 : (long) Math.ceil(modMb * rate / ModFluids.MB_PER_XP - 1e-9);
    }

    /**
     * Quantos mB do {@code resource} são consumidos para encher até {@code spaceMod} mB de xp do mod.
     * Quando o espaço é menor, entra só o que cabe e o resto do {@code resource} não é consumido.
     * Escreve o xp entregue (no mB do mod) em {@code into[0]}.
     */
    public static int fillExperience(FluidStack resource, int spaceMod, long[] into) {
        Fluid fluid = resource.getFluid();
        long deliverableMod = Math.min(spaceMod, toModXpMb(fluid, resource.getAmount()));
        // No space, or too little fluid for a whole mB of the mod's XP: into[0] is still written,
        // so callers can always read it.
        if (deliverableMod <= 0) {
            into[0] = 0;
            return 0;
        }
        // The min caps the ceil above at what the stack holds, which also keeps the int cast below
        // in range. Example at rate 30, 100 mB offered, spaceMod 40: 40 is delivered and 40 × 30 /
        // 20 = 60 mB is consumed.
        long consumedOther = Math.min(resource.getAmount(), fromModXpMb(fluid, deliverableMod));
        into[0] = deliverableMod;
        return (int) consumedOther;
    }

    /** Calor por balde que o fluido remove do Reator; 0 quando não é refrigerante configurado. */
    public static int coolantHeat(Fluid fluid) {
        for (Coolant coolant : current().coolants()) {
            if (coolant.fluid().matches(fluid)) return coolant.heatPerBucket();
        }
        return 0;
    }

    /** Padrão de cada máquina: só o Alquimista é restrito (água). */
    public static Rule defaultRule(String machine) {
        return switch (machine) {
            // These literals always parse, so the list holds no nulls. This matches the
            // plasma_alchemist entry in DEFAULT.
            case ALCHEMIST -> new Rule(false, List.of(
                    Pattern.parse("minecraft:water"), Pattern.parse("#c:water")), List.of());
            // Any machine name not listed here, including unknown ones, accepts every non-empty
            // fluid.
            default -> new Rule(true, List.of(), List.of());
        };
    }

    /** Instala regras já parseadas (testes); {@code null} recarrega do disco. */
    public static void setForTests(@Nullable Parsed parsed) {
        if (parsed == null) {
            load();
        } else {
            current = parsed;
        }
    }

    /** Conteúdo gravado no primeiro boot e usado como fallback quando o arquivo não pode ser lido. */
    static final String DEFAULT = """
            {
              "_comment": "Fluidos aceitos por maquina. Padroes: id (\\"mekanism:steam\\"), tag (\\"#c:experience\\"), mod inteiro (\\"industrialforegoing:*\\") ou \\"*\\". acceptAny = qualquer fluido; deny vem antes de accept. Fluido/mod nao instalado so gera aviso no log. /brinotro reload recarrega.",
              "machines": {
                "fluid_tank": { "acceptAny": true, "deny": [] },
                "experience_distiller": { "acceptAny": true, "deny": [] },
                "arcane_infuser": { "acceptAny": true, "deny": [] },
                "plasma_alchemist": { "acceptAny": false, "accept": ["minecraft:water", "#c:water"] },
                "reactor_coolant": { "acceptAny": true, "deny": [] }
              },
              "_comment_experience": "Fluidos de XP de outros mods: mbPerXp = quantos mB valem 1 ponto de XP (o XP do Power of Energy usa 20). Infusor Arcano e Destilador convertem na entrada. Fluidos na tag #c:experience valem 20 se nao estiverem aqui.",
              "experience": [
                { "fluid": "industrialforegoing:essence", "mbPerXp": 20 },
                { "fluid": "mob_grinding_utils:fluid_xp", "mbPerXp": 20 },
                { "fluid": "cofh_core:experience", "mbPerXp": 20 },
                { "fluid": "enderio:xp_juice", "mbPerXp": 20 },
                { "fluid": "pneumaticcraft:memory_essence", "mbPerXp": 20 }
              ],
              "_comment_coolants": "Refrigerantes extras do Reator de Plasma (somados ao reactor_coolants.json): heatPerBucket = calor removido por 1.000 mB.",
              "coolants": [
                { "fluid": "mekanism:sodium", "heatPerBucket": 20000 },
                { "fluid": "thermal:cryotheum", "heatPerBucket": 30000 }
              ]
            }
            """;

    /** Lê o fluids.json (criando-o no primeiro boot). Devolve quantas entradas geraram aviso. */
    public static int load() {
        Path file = file();
        try {
            // The defaults are written only when the file is absent; an existing file is never
            // overwritten, even if it is invalid.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, DEFAULT, StandardCharsets.UTF_8);
            }
            current = parse(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error(
                "[Power of Energy] Não consegui ler {}: usando as regras de fluidos padrão", file, e);
            current = parse(DEFAULT);
        }
        // The total is parse drops plus validation problems. Parsed is a record, so it is rebuilt
        // to carry the combined count.
        int warnings = current.warnings() + validate(current);
        current = new Parsed(current.machines(), current.experience(), current.coolants(), warnings);
        BrinoTro.LOGGER.info(
            "[Power of Energy] fluids.json: {} máquinas, {} fluidos de XP, {} refrigerantes ({} avisos)",
            current.machines().size(), current.experience().size(), current.coolants().size(), warnings);
        return warnings;
    }

    /** Quantas entradas do fluids.json geraram aviso na última leitura. */
    public static int warnings() {
        return current().warnings();
    }

    /**
     * Valida todo padrão contra os registros reais (mod instalado, fluido existente), com um aviso
     * específico por padrão. Devolve quantos padrões têm problema.
     */
    private static int validate(Parsed parsed) {
        List<Pattern> patterns = new ArrayList<>();
        parsed.machines().values().forEach(rule -> {
            patterns.addAll(rule.accept());
            patterns.addAll(rule.deny());
        });
        parsed.experience().forEach(xp -> patterns.add(xp.fluid()));
        parsed.coolants().forEach(coolant -> patterns.add(coolant.fluid()));
        List<String> problems = new ArrayList<>();
        // A pattern used in several places is counted once per use.
        for (Pattern pattern : patterns) {
            String problem = pattern.problem();
            if (problem != null) problems.add("'" + pattern.raw() + "' (" + problem + ")");
        }
        if (!problems.isEmpty()) {
            BrinoTro.LOGGER.warn(
                "[Power of Energy] fluids.json: {} entrada(s) ignorada(s): {}",
                problems.size(), String.join(", ", problems));
        }
        return problems.size();
    }

    /** Parseia o fluids.json e conta o que não pôde ser lido. */
    public static Parsed parse(String json) {
        Map<String, Rule> machines = new LinkedHashMap<>();
        List<XpFluid> experience = new ArrayList<>();
        List<Coolant> coolants = new ArrayList<>();
        // An array so that patterns() can increment the same counter.
        int[] warnings = {0};
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        // Gson returns null for empty or blank input, which yields empty rules with no warnings.
        if (root == null) return new Parsed(machines, experience, coolants, 0);
        if (root.has("machines")) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("machines").entrySet()) {
                // Each machine is parsed inside its own try, so one invalid entry drops only that
                // machine. A bad pattern inside a valid machine drops only that pattern, via
                // patterns().
                try {
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    // A missing acceptAny means false, so only the accept list applies.
                    boolean acceptAny = obj.has("acceptAny") && obj.get("acceptAny").getAsBoolean();
                    machines.put(entry.getKey(), new Rule(acceptAny,
                            patterns(obj, "accept", warnings), patterns(obj, "deny", warnings)));
                } catch (RuntimeException e) {
                    BrinoTro.LOGGER.warn(
                        "[Power of Energy] fluids.json: máquina '{}' inválida", entry.getKey());
                    warnings[0]++;
                }
            }
        }
        if (root.has("experience")) {
            for (JsonElement element : root.getAsJsonArray("experience")) {
                try {
                    JsonObject obj = element.getAsJsonObject();
                    Pattern fluid = Pattern.parse(obj.get("fluid").getAsString());
                    double mbPerXp = obj.get("mbPerXp").getAsDouble();
                    // Throwing sends these cases down the same warn-and-count path. mbPerXp must
                    // be above 0 because 0 means "not XP" in mbPerXp() and the conversions divide
                    // by it.
                    if (fluid == null || mbPerXp <= 0) throw new IllegalArgumentException();
                    experience.add(new XpFluid(fluid, mbPerXp));
                } catch (RuntimeException e) {
                    BrinoTro.LOGGER.warn(
                        "[Power of Energy] fluids.json: fluido de XP inválido {}", element);
                    warnings[0]++;
                }
            }
        }
        if (root.has("coolants")) {
            for (JsonElement element : root.getAsJsonArray("coolants")) {
                try {
                    JsonObject obj = element.getAsJsonObject();
                    Pattern fluid = Pattern.parse(obj.get("fluid").getAsString());
                    int heat = obj.get("heatPerBucket").getAsInt();
                    // heatPerBucket must be above 0 because coolantHeat() uses 0 to mean "not a
                    // coolant".
                    if (fluid == null || heat <= 0) throw new IllegalArgumentException();
                    coolants.add(new Coolant(fluid, heat));
                } catch (RuntimeException e) {
                    BrinoTro.LOGGER.warn(
                        "[Power of Energy] fluids.json: refrigerante inválido {}", element);
                    warnings[0]++;
                }
            }
        }
        return new Parsed(machines, experience, coolants, warnings[0]);
    }

    private static List<Pattern> patterns(JsonObject obj, String key, int[] warnings) {
        List<Pattern> result = new ArrayList<>();
        if (!obj.has(key)) return result;
        for (JsonElement element : obj.getAsJsonArray(key)) {
            // A non-string element throws here. The caller catches it and drops the whole machine
            // with a single warning.
            Pattern pattern = Pattern.parse(element.getAsString());
            if (pattern == null) {
                BrinoTro.LOGGER.warn(
                    "[Power of Energy] fluids.json: padrão inválido '{}'", element.getAsString());
                warnings[0]++;
                continue;
            }
            result.add(pattern);
        }
        return result;
    }
}
