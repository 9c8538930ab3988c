/*
 * Game tests that check the mod's tools, plasma gun and bow inside a "platform" template. Each
 * test builds a small scene, places a player aimed at a chosen point, puts the item in slot 0,
 * then breaks a block, fires or releases the bow. It then asserts on the blocks left, the items
 * dropped, golem health or stored energy. The helpers share one layout: a 5x5 wall on the plane
 * z=6, the FEET spot three blocks in front of it, and MIDDLE at the wall's centre. Dropped items
 * stay in the world, so drop counts add up across the steps of one test.
 */
package brinotro.gametest;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.plasma.PlasmaGunItem;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModTools;
import brinotro.tool.ToolAbilities;
import brinotro.tool.ToolKind;
import brinotro.tool.ToolModes;

/**
 * Ferramentas: área pela face, quebrar agachado cancela a área, veio e
 * fundição. Mais a arma de plasma: dano, quanto FE desce por tiro, intervalo,
 * parede, o que a Infinidade economiza, perfuração e arco em cadeia; o arco e a flecha.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ToolAndWeaponTests {
    /**
     * Jogador na célula, olhando para o ponto dado.
     */
    private static ServerPlayer player(GameTestHelper h, Vec3 feet, Vec3 target) {
        // Survival mode makes destroyBlock follow the normal survival breaking path, with drops,
        // rather than a creative removal.
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        var abs = h.absoluteVec(feet);
        // Vector from the eye to the target. The absolute offsets cancel, so for FEET to
        // MIDDLE_FACE this is (0, 2.5 - eyeHeight, 2.5). With a standing eye height near 1.62 that
        // gives about (0, 0.88, 2.5).
        Vec3 d = h.absoluteVec(target).subtract(abs.add(0, player.getEyeHeight(), 0));
        // Minecraft yaw is 0 when facing +z, so atan2(-x, z) is used. For the example above it
        // gives atan2(0, 2.5) = 0, facing straight at the wall.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        // Negative pitch looks up. With dy 0.88 over 2.5 horizontal, pitch is about -19 degrees,
        // aiming up at the wall's centre.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        player.moveTo(abs.x, abs.y, abs.z, yaw, pitch);
        // Keeps the head yaw equal to the view yaw that moveTo just set.
        player.setYHeadRot(yaw);
        return player;
    }

    /**
     * Puts a new stack of the material's tool in slot 0 and selects that slot, so each call
     * replaces whatever the player held before. A null modes leaves the item's default modes in
     * place. Returns the stack it placed, which callers then mutate.
     */
    private static ItemStack hold(ServerPlayer player, PoeMaterial material, ToolKind kind,
                                   ToolModes modes) {
        ItemStack stack = new ItemStack(ModTools.get(material, kind));
        if (modes != null) stack.set(ModDataComponents.TOOL_MODES.get(), modes);
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, stack);
        return stack;
    }

    /**
     * Fills x 2..6 and y 2..6 at z=6, which is 25 blocks. Calling it again overwrites every wall
     * cell, including any other block placed there.
     */
    private static void wall(GameTestHelper h, Block block) {
        for (int x = 2; x <= 6; x++) {
            for (int y = 2; y <= 6; y++) {
                h.setBlock(new BlockPos(x, y, 6), block);
            }
        }
    }

    /** Quantos blocos da parede ainda estão inteiros. */
    private static int countWall(GameTestHelper h, Block block) {
        // Counts only the given block: 25 for an intact wall, 16 after a 3x3, and 24 after a
        // single break.
        int n = 0;
        for (int x = 2; x <= 6; x++) {
            for (int y = 2; y <= 6; y++) {
                if (h.getBlockState(new BlockPos(x, y, 6)).is(block)) n++;
            }
        }
        return n;
    }

    /** Quantos itens desse tipo estão no chão por perto. */
    private static int drops(GameTestHelper h, Item item) {
        // The block box of the cell origin is expanded 9 along each positive axis, giving 0..10.
        // Inflating by 2 then gives -2..12 on every axis. The method sums stack sizes, so one
        // entity holding 3 items counts as 3.
        AABB box = new AABB(h.absolutePos(BlockPos.ZERO)).expandTowards(9, 9, 9).inflate(2);
        return h.getLevel().getEntitiesOfClass(ItemEntity.class, box,
                        e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    /**
     * Feet at the centre of column (4, 3), three blocks in front of the wall. MIDDLE_FACE is the
     * centre of the near face of MIDDLE, the wall's centre block.
     */
    private static final Vec3 FEET = new Vec3(4.5, 2, 3.5);
    private static final BlockPos MIDDLE = new BlockPos(4, 4, 6);
    private static final Vec3 MIDDLE_FACE = new Vec3(4.5, 4.5, 6);

    @GameTest(template = "platform")
    public static void pyriumPickaxeMines3x3(GameTestHelper h) {
        wall(h, Blocks.STONE);
        ServerPlayer player = player(h, FEET, MIDDLE_FACE);
        hold(player, PoeMaterial.PYRIUM, ToolKind.PICKAXE, null);

        // The break is centred on MIDDLE in the face plane, so the 3x3 covers x 3..5 and y 3..5.
        // That leaves 25 - 9 = 16 stone.
        player.gameMode.destroyBlock(h.absolutePos(MIDDLE));

        // O bloco do centro e os 8 à volta: 3x3 inteiro
        h.assertValueEqual(countWall(h, Blocks.STONE), 16, "3x3 quebrado");
        h.assertBlockPresent(Blocks.STONE, new BlockPos(2, 4, 6)); // fora da área
        // Stone drops cobblestone, one per broken block of the 3x3.
        h.assertValueEqual(drops(h, Items.COBBLESTONE), 9, "drops dos 9 blocos");

        // Agachado (Shift), a área não entra: é quebrar um bloco só
        wall(h, Blocks.STONE);
        // The rebuilt wall has 25 stone again. With sneak held only MIDDLE breaks, leaving 24.
        player.setShiftKeyDown(true);
        player.gameMode.destroyBlock(h.absolutePos(MIDDLE));
        h.assertValueEqual(countWall(h, Blocks.STONE), 24, "agachado: um bloco só");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void areaSizeByTierAndHardness(GameTestHelper h) {
        wall(h, Blocks.STONE);
        // The obsidian sits inside both the 3x3 and the 5x5 footprint around MIDDLE, so it tests
        // the hardness filter.
        h.setBlock(new BlockPos(3, 3, 6), Blocks.OBSIDIAN);
        ServerPlayer player = player(h, FEET, MIDDLE_FACE);

        // Nyxium no modo 5x5
        hold(player, PoeMaterial.NYXIUM, ToolKind.PICKAXE, ToolModes.DEFAULT.withArea(2));
        // An area of 2 is a radius around the centre, giving 5x5, which is the whole wall.
        // countWall counts only stone, so the surviving obsidian does not stop the count reaching
        // 0.
        player.gameMode.destroyBlock(h.absolutePos(MIDDLE));
        h.assertValueEqual(countWall(h, Blocks.STONE), 0, "5x5 quebrado");
        h.assertBlockPresent(Blocks.OBSIDIAN, new BlockPos(3, 3, 6)); // a obsidiana fica

        // Resonite (T2): sem área, quebra um bloco só
        wall(h, Blocks.STONE);
        hold(player, PoeMaterial.RESONITE, ToolKind.PICKAXE, null);
        // The ability is checked on the held item before breaking, so a failure points to the
        // ability table and not to the breaking logic.
        h.assertFalse(ToolAbilities.has(ToolAbilities.info(player.getMainHandItem()), ToolAbilities.AREA),
                "T2 sem área");
        player.gameMode.destroyBlock(h.absolutePos(MIDDLE));
        h.assertValueEqual(countWall(h, Blocks.STONE), 24, "T2 quebra um bloco");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void zenithiumVeinMinesConnectedOre(GameTestHelper h) {
        // Um veio de 5 minérios de ferro ligados (também pela diagonal) e um
        // minério isolado, que não deve ser minerado
        BlockPos[] vein = {
                new BlockPos(4, 3, 6), new BlockPos(4, 4, 6),
                new BlockPos(5, 5, 6), new BlockPos(5, 5, 7),
                new BlockPos(3, 2, 7)
        };
        // Adjacency here counts diagonals. (4,3,6)-(4,4,6) and (5,5,6)-(5,5,7) share faces.
        // (4,4,6)-(5,5,6) and (4,3,6)-(3,2,7) touch only at an edge or a corner.
        for (BlockPos p : vein) h.setBlock(p, Blocks.IRON_ORE);
        // The isolated ore is two blocks in x from (3,2,7), so no neighbour step reaches it.
        h.setBlock(new BlockPos(1, 4, 8), Blocks.IRON_ORE);

        // Zenithium, sem área, veio ligado
        ServerPlayer player = player(h, FEET, new Vec3(4.5, 3.5, 6));
        // An area of 0 switches off the square area, so anything beyond the first block can only
        // come from vein mining.
        hold(player, PoeMaterial.ZENITHIUM, ToolKind.PICKAXE,
                ToolModes.DEFAULT.withArea(0).withVein(true));
        player.gameMode.destroyBlock(h.absolutePos(vein[0]));

        // Os 5 conectados caíram; o isolado ficou
        for (BlockPos p : vein) h.assertBlockNotPresent(Blocks.IRON_ORE, p);
        h.assertBlockPresent(Blocks.IRON_ORE, new BlockPos(1, 4, 8));
        // Raw iron should equal the vein size of 5. The isolated ore adds nothing.
        h.assertValueEqual(drops(h, Items.RAW_IRON), vein.length, "um ferro bruto por minério");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void autoSmeltDropsIngots(GameTestHelper h) {
        h.setBlock(MIDDLE, Blocks.IRON_ORE);
        ServerPlayer player = player(h, FEET, MIDDLE_FACE);

        // Nyxium com Fundição ligada: o ferro cai como lingote
        hold(player, PoeMaterial.NYXIUM, ToolKind.PICKAXE,
                ToolModes.DEFAULT.withArea(0).withSmelt(true));
        player.gameMode.destroyBlock(h.absolutePos(MIDDLE));
        h.assertValueEqual(drops(h, Items.IRON_INGOT), 1, "lingote fundido");
        h.assertValueEqual(drops(h, Items.RAW_IRON), 0, "nada bruto");

        // Fundição desligada: cai o bruto normal
        h.setBlock(MIDDLE, Blocks.IRON_ORE);
        hold(player, PoeMaterial.NYXIUM, ToolKind.PICKAXE, ToolModes.DEFAULT.withArea(0));
        player.gameMode.destroyBlock(h.absolutePos(MIDDLE));
        h.assertValueEqual(drops(h, Items.RAW_IRON), 1, "fundição desligada: bruto");
        h.succeed();
    }

    /**
     * A golem without AI stays in place, and full health makes lost() start at 0.
     */
    private static IronGolem golem(GameTestHelper h, BlockPos pos) {
        IronGolem golem = h.spawnWithNoFreeWill(EntityType.IRON_GOLEM, pos);
        golem.setHealth(golem.getMaxHealth());
        return golem;
    }

    /**
     * Damage taken since spawn. Because health cannot go below zero, it is capped at max health.
     */
    private static float lost(IronGolem golem) {
        return golem.getMaxHealth() - golem.getHealth();
    }

    /**
     * The special flag drives piercing in the plasma tests. The energy component is written
     * straight onto the held stack.
     */
    private static ItemStack gun(ServerPlayer player, PoeMaterial material, int energy, boolean special) {
        ItemStack stack = hold(player, material, ToolKind.PLASMA_GUN,
                ToolModes.DEFAULT.withSpecial(special));
        stack.set(ModDataComponents.ENERGY.get(), energy);
        return stack;
    }

    @GameTest(template = "platform")
    public static void plasmaGunDamageCostAndCooldown(GameTestHelper h) {
        IronGolem target = golem(h, new BlockPos(4, 2, 7));
        // Aims at a point inside the golem's body, one block past the front of its block.
        ServerPlayer player = player(h, FEET, new Vec3(4.5, 3.6, 7.5));
        ItemStack stack = gun(player, PoeMaterial.VOLTIUM, 10_000, true);
        PlasmaGunItem gun = (PlasmaGunItem) stack.getItem();

        PlasmaGunItem.handleFire(player);

        // Dano, FE por tiro e intervalo vêm das stats do Voltium
        h.assertTrue(Math.abs(lost(target) - gun.getStats().damage()) < 0.01f,
                "dano do Voltium: " + lost(target));
        h.assertValueEqual(PlasmaGunItem.getEnergy(stack),
                10_000 - gun.getStats().costPerShot(), "FE por tiro");
        // Cooldowns are tracked per item, so any stack of this gun would also be blocked.
        h.assertTrue(player.getCooldowns().isOnCooldown(gun), "intervalo entre tiros");

        // No intervalo, clicar de novo não atira nem gasta
        PlasmaGunItem.handleFire(player);
        h.assertValueEqual(PlasmaGunItem.getEnergy(stack),
                10_000 - gun.getStats().costPerShot(), "no intervalo não atira");

        // Energia insuficiente: nada sai, nada some
        IronGolem other = golem(h, new BlockPos(2, 2, 7));
        ServerPlayer empty = player(h, new Vec3(2.5, 2, 3.5), new Vec3(2.5, 3.6, 7.5));
        ItemStack emptyGun = gun(empty, PoeMaterial.VOLTIUM, 10, true);
        PlasmaGunItem.handleFire(empty);
        h.assertValueEqual(lost(other), 0f, "sem energia não atira");
        h.assertValueEqual(PlasmaGunItem.getEnergy(emptyGun), 10, "nada gasto");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void plasmaGunWallAndInfinity(GameTestHelper h) {
        IronGolem target = golem(h, new BlockPos(4, 2, 7));
        // The stone sits at z=5, on the line from the eye at z=3.5 to the golem at z=7.
        h.setBlock(new BlockPos(4, 3, 5), Blocks.STONE); // parede entre o jogador e o alvo
        ServerPlayer player = player(h, FEET, new Vec3(4.5, 3.6, 7.5));
        ItemStack stack = gun(player, PoeMaterial.RESONITE, 10_000, true);

        // Com Infinidade o tiro gasta metade do FE; a parede protege o alvo
        stack.enchant(h.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.INFINITY), 1);
        PlasmaGunItem gun = (PlasmaGunItem) stack.getItem();
        PlasmaGunItem.handleFire(player);
        h.assertValueEqual(lost(target), 0f, "a parede segurou o raio");
        // The cost is halved even though the shot is blocked, so a blocked shot still spends
        // energy.
        h.assertValueEqual(PlasmaGunItem.getEnergy(stack),
                10_000 - gun.getStats().costPerShot() / 2, "Infinidade: metade do FE");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void plasmaGunPierces(GameTestHelper h) {
        // Dois alvos em linha reta; a especial ligada atravessa
        IronGolem first = golem(h, new BlockPos(5, 2, 5));
        IronGolem second = golem(h, new BlockPos(5, 2, 7));
        ServerPlayer player = player(h, new Vec3(5.5, 2, 2.5), new Vec3(5.5, 3.6, 8.5));
        gun(player, PoeMaterial.PYRIUM, 100_000, true);
        PlasmaGunItem.handleFire(player);
        h.assertTrue(lost(first) > 0 && lost(second) > 0, "atravessou os dois");

        // Mesmo cenário com a especial desligada: para no primeiro
        IronGolem a = golem(h, new BlockPos(2, 2, 5));
        IronGolem b = golem(h, new BlockPos(2, 2, 7));
        ServerPlayer other = player(h, new Vec3(2.5, 2, 2.5), new Vec3(2.5, 3.6, 8.5));
        gun(other, PoeMaterial.PYRIUM, 100_000, false);
        PlasmaGunItem.handleFire(other);
        h.assertTrue(lost(a) > 0, "acertou o primeiro");
        h.assertValueEqual(lost(b), 0f, "especial desligada: não atravessa");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void plasmaGunChains(GameTestHelper h) {
        // Dois alvos: o acertado e um que está perto dele; o arco em cadeia
        // respinga dano no segundo
        IronGolem target = golem(h, new BlockPos(4, 2, 7));
        // The side golem is three blocks from the target along x and is not on the line of fire,
        // so any damage it takes comes from the chain.
        IronGolem side = golem(h, new BlockPos(7, 2, 7));
        ServerPlayer player = player(h, FEET, new Vec3(4.5, 3.6, 7.5));
        ItemStack stack = gun(player, PoeMaterial.NYXIUM, 100_000, true);
        float damage = ((PlasmaGunItem) stack.getItem()).getStats().damage();

        PlasmaGunItem.handleFire(player);
        // Both checks cap the expected loss at max health, because damage beyond the remaining
        // health does not show in lost().
        h.assertTrue(Math.abs(lost(target) - Math.min(damage, target.getMaxHealth())) < 0.01f,
                "alvo principal");
        // Chain damage is the shot's damage times the configured fraction. For example, 20 damage
        // with 0.5 gives 10.
        float chain = (float) (damage * PoeConfig.PLASMA_CHAIN_DAMAGE.get());
        h.assertTrue(Math.abs(lost(side) - Math.min(chain, side.getMaxHealth())) < 0.01f,
                "arco em cadeia: " + lost(side));
        h.succeed();
    }

    /** O arco da mod, puxado até o fim e solto, atira uma flecha que fere o zumbi. */
    @GameTest(template = "platform")
    public static void bowArrowHurtsZombie(GameTestHelper h) {
        Zombie zombie = h.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(4, 2, 7));
        // Arqueiro em modo sobrevivência, com flechas no inventário
        ServerPlayer player = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "archer"));
        Vec3 feet = h.absoluteVec(FEET);
        // Yaw 0 and pitch 0 face +z horizontally, toward the zombie at z=7.
        player.moveTo(feet.x, feet.y, feet.z, 0, 0);
        ItemStack bow = hold(player, PoeMaterial.VOLTIUM, ToolKind.BOW, null);
        // Four arrows in slot 1, looked up by the id "arrow" in the item registry.
        player.getInventory().setItem(1, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.withDefaultNamespace("arrow")), 4));

        // Solto depois de 20 tiques puxando
        bow.getItem().releaseUsing(bow, h.getLevel(), player, bow.getUseDuration(player) - 20);
        // Exactly one arrow is taken from slot 1.
        h.assertValueEqual(player.getInventory().getItem(1).getCount(), 3, "gastou uma flecha");
        // The arrow needs ticks to fly, so succeedWhen re-checks every tick until the zombie is
        // hurt or the test times out.
        h.succeedWhen(() -> h.assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "a flecha feriu o zumbi"));
    }

    /**
     * Tabela material/tipo → habilidade: uma linha por ferramenta, para dizer
     * qual quebra.
     */
    @GameTest(template = "platform")
    public static void abilityTable(GameTestHelper h) {
        record Row(PoeMaterial m, ToolKind k, boolean area, boolean vein, boolean smelt) {}
        // Só a picareta tem veio; o machado não tem área
        for (Row row : List.of(
                new Row(PoeMaterial.VOLTIUM, ToolKind.PICKAXE, false, false, false),
                new Row(PoeMaterial.PYRIUM, ToolKind.PICKAXE, true, false, false),
                new Row(PoeMaterial.PYRIUM, ToolKind.SHOVEL, true, false, false),
                new Row(PoeMaterial.NYXIUM, ToolKind.AXE, false, false, true),
                new Row(PoeMaterial.NYXIUM, ToolKind.PAXEL, true, false, true),
                new Row(PoeMaterial.ZENITHIUM, ToolKind.PICKAXE, true, true, true),
                new Row(PoeMaterial.ZENITHIUM, ToolKind.SHOVEL, true, false, true))) {
            // A fresh stack with no modes set, so the abilities come only from the material and
            // kind.
            ToolAbilities.ToolInfo info = ToolAbilities.info(new ItemStack(ModTools.get(row.m(), row.k())));
            // Prefix for the assertion messages, so a failure names the row that broke.
            String name = row.m() + " " + row.k();
            h.assertValueEqual(ToolAbilities.has(info, ToolAbilities.AREA), row.area(), name + " área");
            h.assertValueEqual(ToolAbilities.has(info, ToolAbilities.VEIN), row.vein(), name + " veio");
            h.assertValueEqual(ToolAbilities.has(info, ToolAbilities.SMELT), row.smelt(), name + " fundição");
        }
        h.succeed();
    }
}
