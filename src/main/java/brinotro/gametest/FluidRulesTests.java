package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.fluid.FluidRules;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.reactor.ReactorCoolants;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModFluids;

/**
 * Regras configuráveis de fluido: whitelist/blacklist por máquina, XP líquido e
 * refrigerantes do Reator.
 *
 * <p>Cada caso força um conteúdo via {@link FluidRules#setForTests} e o limpa no
 * {@code finally}.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class FluidRulesTests {

    private static final IFluidHandler.FluidAction EXECUTE = IFluidHandler.FluidAction.EXECUTE;

    /** Roda o {@code corpo} com {@code json} vigente e limpa a regra forçada ao sair. */
    private static void with(final String json, final Runnable corpo) {
        // The finally block clears the forced rule even when an assertion throws, so no later test
        // runs under this JSON.
        try {
            FluidRules.setForTests(FluidRules.parse(json));
            corpo.run();
        } finally {
            FluidRules.setForTests(null);
        }
    }

    /** Coloca a máquina virada para {@code facing}, se o bloco tiver essa propriedade. */
    private static <T extends BlockEntity> T placeFacing(final GameTestHelper h, final BlockPos pos,
            final Block block, final Direction facing) {
        var estado = block.defaultBlockState();
        // Blocks without FACING keep their default state, because setValue on a missing property
        // throws.
        if (estado.hasProperty(AbstractMachineBlock.FACING)) {
            estado = estado.setValue(AbstractMachineBlock.FACING, facing);
        }
        h.setBlock(pos, estado);
        // The cast to T is unchecked, so a wrong type only fails at the caller's assignment.
        return h.getBlockEntity(pos);
    }

    /** Capability de tanque da face Leste de um tanque posto a {@code pos} (facing = Norte). */
    private static IFluidHandler tankSide(final GameTestHelper h, final BlockPos pos) {
        placeFacing(h, pos, ModBlocks.FLUID_TANKS.get(0).get(), Direction.NORTH);
        // The tank faces north and is queried from the east, so this is a side face.
        return h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                h.absolutePos(pos), Direction.EAST);
    }

    /**
     * O arquivo embutido faz parse limpo: cinco máquinas reconhecidas (nada com erro de
     * grafia), exemplos de fluido de XP carregados e o mecanismo de padrões no lugar.
     */
    @GameTest(template = "platform")
    public static void defaultFileParses(final GameTestHelper h) {
        // Reads the embedded rules text. A misspelled machine key would show up as a warning or as
        // a machine count other than 5.
        final var parsed = FluidRules.parse(defaultJson());
        h.assertValueEqual(parsed.warnings(), 0, "avisos de formato");
        h.assertValueEqual(parsed.machines().size(), 5, "máquinas");
        h.assertTrue(parsed.experience().size() >= 3, "exemplos de XP");
        h.assertTrue(FluidRules.Pattern.parse("industrialforegoing:*").kind()
                == FluidRules.Pattern.Kind.MOD, "curinga de mod");
        h.assertTrue(FluidRules.Pattern.parse("#c:experience").kind()
                == FluidRules.Pattern.Kind.TAG, "tag");
        // An invalid pattern comes back as null rather than throwing.
        h.assertTrue(FluidRules.Pattern.parse("não válido!") == null, "padrão inválido");
        h.succeed();
    }

    /** Tanque com blacklist: a lava é recusada, a água entra. */
    @GameTest(template = "platform")
    public static void tankDenyList(final GameTestHelper h) {
        // With acceptAny true, only the deny list filters: lava is refused and water gets in.
        with("{ \"machines\": { \"fluid_tank\": { \"acceptAny\": true,"
                + " \"deny\": [\"minecraft:lava\"] } } }", () -> {
            var tank = tankSide(h, new BlockPos(2, 2, 2));
            h.assertValueEqual(tank.fill(new FluidStack(Fluids.LAVA, 1000), EXECUTE),
                    0, "lava negada");
            h.assertTrue(tank.fill(new FluidStack(Fluids.WATER, 1000), EXECUTE) > 0,
                    "água aceita");
        });
        h.succeed();
    }

    /** Curinga de mod: {@code minecraft:*} deixa os fluidos vanilla e recusa os do mod. */
    @GameTest(template = "platform")
    public static void tankModWildcard(final GameTestHelper h) {
        // With acceptAny false, only matches from the accept list get in. The mod's own XP fluid
        // is outside the minecraft namespace, so it is refused.
        with("{ \"machines\": { \"fluid_tank\": { \"acceptAny\": false,"
                + " \"accept\": [\"minecraft:*\"] } } }", () -> {
            h.assertTrue(FluidRules.accepts("fluid_tank", new FluidStack(Fluids.LAVA, 1)),
                    "lava (minecraft:*)");
            h.assertTrue(FluidRules.accepts("fluid_tank", new FluidStack(Fluids.WATER, 1)),
                    "água (minecraft:*)");
            // The capability fill must agree with the direct accepts() checks above.
            var tank = tankSide(h, new BlockPos(2, 2, 2));
            h.assertValueEqual(tank.fill(new FluidStack(ModFluids.EXPERIENCE.get(), 1000), EXECUTE),
                    0, "XP do mod recusado");
        });
        h.succeed();
    }

    /** XP líquido de outro mod entra nos tanques convertido em XP interno. */
    @GameTest(template = "platform")
    public static void foreignExperienceIsConverted(final GameTestHelper h) {
        with("{ \"experience\": [ { \"fluid\": \"minecraft:lava\", \"mbPerXp\": 40 } ] }", () -> {
            ExperienceDistillerBlockEntity distiller = placeFacing(h, new BlockPos(2, 2, 2),
                    ModBlocks.EXPERIENCE_DISTILLER.get(), Direction.NORTH);
            var side = h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                    h.absolutePos(new BlockPos(2, 2, 2)), Direction.EAST);
            // 400 mB de lava a 40 mB por ponto = 10 XP.
            h.assertValueEqual(side.fill(new FluidStack(Fluids.LAVA, 400), EXECUTE),
                    400, "lava usada");
            // Those 10 points are held in the Distiller as 200 mB, which is 20 mB per point.
            h.assertValueEqual(distiller.getXpMb(), 200, "XP convertido no Destilador");

            // O mesmo vale para o Infusor.
            var infuser = (ArcaneInfuserBlockEntity) PoeTestUtil.place(h, new BlockPos(6, 2, 6),
                    ModBlocks.ARCANE_INFUSER.get());
            h.assertValueEqual(infuser.getFluidHandler().fill(
                    new FluidStack(Fluids.LAVA, 400), EXECUTE), 400, "lava usada no Infusor");
            // 400 mB / 40 mB per point = 10 points.
            h.assertValueEqual(infuser.xpPoints(), 10, "pontos no Infusor");

            // Água continua a não ser líquido de XP.
            h.assertValueEqual(infuser.getFluidHandler().fill(
                    new FluidStack(Fluids.WATER, 400), EXECUTE), 0, "água não é XP");
        });
        h.succeed();
    }

    /** {@code isExperienceFor} respeita acceptAny/deny da máquina, mas aceita sempre o XP do mod. */
    @GameTest(template = "platform")
    public static void machineCanDenyExperience(final GameTestHelper h) {
        with("{ \"machines\": { \"arcane_infuser\": { \"acceptAny\": true,"
                + " \"deny\": [\"minecraft:lava\"] } },"
                + " \"experience\": [ { \"fluid\": \"minecraft:lava\", \"mbPerXp\": 20 } ] }", () -> {
            // The infuser's deny list overrides the experience entry. The distiller has no rule
            // here, so lava still counts for it.
            h.assertFalse(FluidRules.isExperienceFor("arcane_infuser",
                    new FluidStack(Fluids.LAVA, 20)), "Infusor nega");
            h.assertTrue(FluidRules.isExperienceFor("experience_distiller",
                    new FluidStack(Fluids.LAVA, 20)), "Destilador aceita");
            // The mod's own XP fluid passes even under a machine rule with a deny list.
            h.assertTrue(FluidRules.isExperienceFor("arcane_infuser",
                    new FluidStack(ModFluids.EXPERIENCE.get(), 20)), "XP do mod sempre vale");
        });
        h.succeed();
    }

    /** Refrigerantes do Reator: a água pode ser tirada à máquina, e fluidos novos são lidos. */
    @GameTest(template = "platform")
    public static void reactorCoolantsFromFluidsJson(final GameTestHelper h) {
        with("{ \"machines\": { \"reactor_coolant\": { \"acceptAny\": true,"
                + " \"deny\": [\"minecraft:water\"] } },"
                + " \"coolants\": [ { \"fluid\": \"minecraft:lava\", \"heatPerBucket\": 1234 } ] }", () -> {
            // One bucket (1000 mB) yields exactly heatPerBucket, 1234.
            h.assertValueEqual(ReactorCoolants.fluidHeat(
                    new FluidStack(Fluids.LAVA, 1000)), 1234, "lava como refrigerante");
            // Denying water in the reactor_coolant rule turns its heat to 0.
            h.assertValueEqual(ReactorCoolants.fluidHeat(
                    new FluidStack(Fluids.WATER, 1000)), 0, "água negada");
            // Os embutidos continuam a funcionar sem estarem no ficheiro.
            h.assertTrue(ReactorCoolants.fluidHeat(
                    new FluidStack(ModFluids.CRYOFLUID.get(), 1000)) > 0, "Criofluido continua");
        });
        h.succeed();
    }

    /** A regra embutida do Alquimista de Plasma aceita água e recusa lava. */
    @GameTest(template = "platform")
    public static void alchemistDefaultIsWater(final GameTestHelper h) {
        // No forced JSON is used here, so this reads the built-in default rule.
        var rule = FluidRules.defaultRule("plasma_alchemist");
        h.assertTrue(rule.accepts(Fluids.WATER), "água");
        h.assertFalse(rule.accepts(Fluids.LAVA), "lava");
        h.succeed();
    }

    /** O texto do ficheiro embutido (via o campo privado {@code DEFAULT}). */
    private static String defaultJson() {
        try {
            // Renaming or removing the private static DEFAULT field makes this throw
            // IllegalStateException.
            var field = FluidRules.class.getDeclaredField("DEFAULT");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
