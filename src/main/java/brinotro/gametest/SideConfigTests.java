package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.GeneratorMenu;
import brinotro.machine.RedstoneMode;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;

/**
 * Config por lado: padrões, exposição da capability, botões do menu, auto-ejetar/puxar e
 * guarda no item.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class SideConfigTests {

    private static AbstractGeneratorBlockEntity mineral(GameTestHelper helper, BlockPos pos) {
        // The cast assumes the mineral generator's block entity extends
        // AbstractGeneratorBlockEntity and fails otherwise.
        return (AbstractGeneratorBlockEntity) PoeTestUtil.place(helper, pos, ModBlocks.MINERAL_GENERATOR.get());
    }

    private static GeneratorMenu menu(GameTestHelper helper, AbstractGeneratorBlockEntity be) {
        var player = FakePlayerFactory.getMinecraft(helper.getLevel());
        // The menu is built on the server with no screen open. Window id 1 only needs to be valid
        // for this call.
        return (GeneratorMenu) be.createMenu(1, player.getInventory(), player);
    }

    private static void click(GameTestHelper helper, GeneratorMenu menu, int id) {
        menu.clickMenuButton(FakePlayerFactory.getMinecraft(helper.getLevel()), id);
    }

    /** Capabilities expostas no ponto relativo ao lado, com level.getCapability de verdade. */
    private static <T> T cap(GameTestHelper helper, BlockCapability<T, Direction> capability,
            BlockPos pos, Direction side) {
        // Test-relative positions become world positions here. A null side is allowed.
        return helper.getLevel().getCapability(capability, helper.absolutePos(pos), side);
    }

    // ------------------------------------------------------------ padrões

    @GameTest(template = "platform")
    public static void generatorDefaultSides(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 1, 4);
        AbstractGeneratorBlockEntity be = mineral(helper, pos);
        // A filled output slot guarantees the item handler has contents, so its exposure is
        // actually tested.
        be.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT, new ItemStack(Items.RAW_IRON, 10));

        // Frente é sempre Desligado: nem é exposta.
        helper.assertTrue(cap(helper, Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH) == null,
                "frente: sem capability de itens");
        // Os outros lados saem os produtos e não aceitam nada.
        for (Direction side : new Direction[] {
                Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN }) {
            IItemHandler items = cap(helper, Capabilities.ItemHandler.BLOCK, pos, side);
            helper.assertTrue(items != null, "itens deveriam sair por " + side);
            // Nada entra: tentar inserir devolve tudo.
            helper.assertValueEqual(items.insertItem(0, new ItemStack(Items.DIRT), false)
                    .getCount(), 1, "nada entra por " + side);
        }
        // Todos os lados recebem energia.
        for (Direction side : Direction.values()) {
            var energy = cap(helper, Capabilities.EnergyStorage.BLOCK, pos, side);
            // Every side must accept energy and none may give it out.
            helper.assertTrue(energy != null && energy.canReceive() && !energy.canExtract(),
                    "energia entra por " + side);
        }
        // A máquina nova não é Personalizado.
        helper.assertTrue(be.getSideConfig().isDefault(), "m\u00e1quina nova est\u00e1 no padr\u00e3o");
        helper.succeed();
    }

    // ------------------------------------------------------------ hopper

    /**
     * Quem encosta puxa conforme o lado estar em Saída: com a Saída de baixo aberta o hopper de
     * baixo retira os produtos; desligando o lado, ele para de puxar.
     */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void hopperFollowsSideMode(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        BlockPos hopper = pos.below();
        // The hopper faces down so it passes items onward and never pushes them back into the
        // generator above it. It pulls from above through the generator's Bottom side.
        helper.setBlock(hopper, Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING,
                Direction.DOWN));
        AbstractGeneratorBlockEntity be = mineral(helper, pos);
        be.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT, new ItemStack(Items.RAW_IRON, 64));
        var menu = menu(helper, be);

        // A vanilla hopper moves one item per 8 ticks, so 40 ticks allows several pulls. Only a
        // count above zero is required.
        helper.runAfterDelay(40, () -> {
            // Por padrão a Saída já está por baixo: o hopper puxa a pilha dos produtos.
            IItemHandler under = cap(helper, Capabilities.ItemHandler.BLOCK,
                    hopper, Direction.UP);
            int pulled = under.getStackInSlot(0).getCount();
            helper.assertTrue(pulled > 0, "o hopper deveria puxar pelo lado de baixo (Sa\u00edda)");

            // Desliga os itens por baixo e a energia por trás.
            click(helper, menu, MachineUiData.sideButton(ResourceType.ITEMS,
                    RelativeSide.BOTTOM, SideMode.OFF));
            // The machine faces north, so Back is south, and that is the direction checked below.
            click(helper, menu, MachineUiData.sideButton(ResourceType.ENERGY,
                    RelativeSide.BACK, SideMode.OFF));
            helper.assertTrue(cap(helper, Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN)
                    == null, "baixo desligado: sem capability");
            helper.assertTrue(cap(helper, Capabilities.EnergyStorage.BLOCK, pos, Direction.SOUTH)
                    == null, "tr\u00e1s desligado: cabo n\u00e3o conecta");
            helper.assertTrue(cap(helper, Capabilities.EnergyStorage.BLOCK, pos, Direction.EAST)
                    != null, "os outros lados continuam");

            // O hopper não tem de onde puxar mais e a pilha dele para de crescer.
            int frozen = totalIn(under);
            helper.runAfterDelay(60, () -> {
                helper.assertValueEqual(totalIn(under), frozen,
                        "com o lado desligado o hopper n\u00e3o puxa mais");
                helper.succeed();
            });
        });
    }

    /**
     * Sums the counts of every slot. Empty slots add zero.
     */
    private static int totalIn(IItemHandler items) {
        int total = 0;
        for (int slot = 0; slot < items.getSlots(); slot++) {
            total += items.getStackInSlot(slot).getCount();
        }
        return total;
    }

    // ------------------------------------------------------------ auto-ejetar

    /**
     * Auto-ejetar empurra os produtos para os vizinhos e não para a frente.
     */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void autoEjectPushesToNeighbors(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        AbstractGeneratorBlockEntity be = mineral(helper, pos);
        // Um baú à esquerda e outro na frente (a frente olha para o norte).
        Direction left = RelativeSide.LEFT.toDirection(Direction.NORTH);
        helper.setBlock(pos.relative(left), Blocks.CHEST);
        helper.setBlock(pos.north(), Blocks.CHEST);

        be.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT, new ItemStack(Items.RAW_GOLD, 40));
        var menu = menu(helper, be);
        // Auto-ejetar de Itens pelo clique rápido (índice 4).
        click(helper, menu, MachineUiData.quickButton(ResourceType.ITEMS, MachineUiData.QUICK_EJECT));
        helper.assertTrue(be.getSideConfig().isAutoEject(ResourceType.ITEMS), "auto-ejetar ligado pelo bot\u00e3o");

        // The check repeats every tick until it passes or the 200-tick timeout ends the test.
        helper.succeedWhen(() -> {
            // O ouro foi todo para o baú da esquerda.
            IItemHandler leftChest = cap(helper, Capabilities.ItemHandler.BLOCK,
                    pos.relative(left), null);
            helper.assertValueEqual(totalIn(leftChest), 40, "tudo foi para o ba\u00fa da esquerda");
            // A frente continua Desligada: não recebe.
            IItemHandler front = cap(helper, Capabilities.ItemHandler.BLOCK,
                    pos.north(), null);
            helper.assertValueEqual(totalIn(front), 0, "frente desligada n\u00e3o recebe");
            // E a Saída ficou vazia.
            helper.assertValueEqual(PoeTestUtil.countOutput(be, Items.RAW_GOLD), 0, "sa\u00edda vazia");
        });
    }

    // ------------------------------------------------------------ auto-puxar

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void autoPullEnergyFromNeighbor(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        AbstractGeneratorBlockEntity be = mineral(helper, pos);
        // Vizinho gerador com reserva, desligado.
        CombustionGeneratorBlockEntity battery = (CombustionGeneratorBlockEntity) PoeTestUtil.place(helper,
                pos.east(), ModBlocks.COMBUSTION_GENERATORS.get(0).get());
        // The neighbor is disabled so it does not push energy on its own. Any energy that arrives
        // then comes only from auto-pull.
        battery.setMachineEnabled(false);
        battery.getEnergyStorage().setEnergy(5000);
        // Starting at zero makes the stored value equal to what was pulled: 5000 means the whole
        // reserve.
        be.getEnergyStorage().setEnergy(0);

        // After 20 ticks with the default sides, nothing may have come in yet.
        helper.runAfterDelay(20, () -> {
            // Sem auto-puxar, a máquina não puxa sozinha nada.
            helper.assertValueEqual(be.getEnergyStorage().getEnergyStored(), 0,
                    "sem Auto-puxar n\u00e3o puxa nada");
            click(helper, menu(helper, be), MachineUiData.quickButton(ResourceType.ENERGY, MachineUiData.QUICK_PULL));
            helper.succeedWhen(() -> helper.assertValueEqual(be.getEnergyStorage().getEnergyStored(),
                    5000, "puxou toda a energia do vizinho"));
        });
    }

    // ------------------------------------------------------------ menu

    /** Cada botão do menu faz o esperado; operações inválidas para o gerador são ignoradas. */
    @GameTest(template = "platform")
    public static void menuButtonsAreValidated(GameTestHelper helper) {
        AbstractGeneratorBlockEntity be = mineral(helper, new BlockPos(4, 1, 4));
        var menu = menu(helper, be);
        SideConfig config = be.getSideConfig();

        // O gerador não aceita itens: o botão Entrada de um lado de itens é ignorado.
        click(helper, menu, MachineUiData.sideButton(ResourceType.ITEMS, RelativeSide.TOP, SideMode.INPUT));
        // Top defaults to Output, so an ignored click leaves it there.
        helper.assertValueEqual(config.get(ResourceType.ITEMS, RelativeSide.TOP), SideMode.OUTPUT,
                "gerador n\u00e3o aceita itens: Entrada \u00e9 ignorada");
        // O gerador não tem fluidos: o recurso nem aparece.
        click(helper, menu, MachineUiData.sideButton(ResourceType.FLUIDS, RelativeSide.TOP, SideMode.BOTH));
        helper.assertFalse(config.supports(ResourceType.FLUIDS), "gerador n\u00e3o tem fluidos");
        // Auto-puxar de itens é ignorado pela mesma razão.
        click(helper, menu, MachineUiData.quickButton(ResourceType.ITEMS, MachineUiData.QUICK_PULL));
        helper.assertFalse(config.isAutoPull(ResourceType.ITEMS), "n\u00e3o d\u00e1 para puxar itens num gerador");

        // Limpar desliga tudo; Padrão volta tudo.
        click(helper, menu, 1056);
        // Clear must leave every relative side Off, whatever the sides were before.
        click(helper, menu, MachineUiData.quickButton(ResourceType.ITEMS, MachineUiData.QUICK_CLEAR));
        for (RelativeSide side : RelativeSide.values()) {
            helper.assertValueEqual(config.get(ResourceType.ITEMS, side), SideMode.OFF,
                    "Limpar desliga " + side);
        }
        click(helper, menu, MachineUiData.quickButton(ResourceType.ITEMS, MachineUiData.QUICK_RESET));
        helper.assertTrue(config.isDefault(), "Padr\u00e3o volta tudo");

        // Aba Redstone: o botão escolhe o modo e liga/desliga, e a tela enxerga.
        click(helper, menu, MachineUiData.BUTTON_REDSTONE + RedstoneMode.HIGH.ordinal());
        click(helper, menu, MachineUiData.BUTTON_TOGGLE_ENABLED);
        helper.assertValueEqual(be.getRedstoneMode(), RedstoneMode.HIGH,
                "aba Redstone: modo");
        helper.assertFalse(be.isMachineEnabled(), "aba Redstone: desligar");
        // Index 0 of the UI data is where the screen reads the mode.
        helper.assertValueEqual(MachineUiData.redstone(menu.getUiData(), 0),
                RedstoneMode.HIGH, "a tela recebe o modo");
        // E os lados seguem chegando à tela.
        helper.assertValueEqual(MachineUiData.mode(menu.getUiData(), 0, ResourceType.ENERGY,
                RelativeSide.LEFT), SideMode.INPUT, "a tela recebe os lados");
        helper.succeed();
    }

    // ------------------------------------------------------------ guarda no item

    /**
     * Quebrar e recolocar: a configuração vai no item e volta com ele.
     */
    @GameTest(template = "platform", timeoutTicks = 60)
    public static void sidesSurviveBreakAndPlace(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        BlockPos newPos = new BlockPos(6, 2, 6);
        AbstractGeneratorBlockEntity be = mineral(helper, pos);
        var menu = menu(helper, be);

        // Configura: itens em cima desligados, energia na esquerda desligada, auto-ejetar de itens ligado.
        click(helper, menu, MachineUiData.sideButton(ResourceType.ITEMS, RelativeSide.TOP, SideMode.OFF));
        click(helper, menu, MachineUiData.sideButton(ResourceType.ENERGY, RelativeSide.LEFT, SideMode.OFF));
        click(helper, menu, MachineUiData.quickButton(ResourceType.ITEMS, MachineUiData.QUICK_EJECT));
        // The packed value is read after all three clicks, so it must match the item component
        // exactly.
        long packed = be.getSideConfig().packAll();

        // Quebra pelo gestor de interação do servidor, o mesmo caminho de um jogador, e o item cai.
        ServerPlayer player = FakePlayerFactory.getMinecraft(helper.getLevel());
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(net.minecraft.world.item.Items.DIAMOND_PICKAXE));
        // The held pickaxe makes the break go through the same harvest path as a player's, which
        // is what produces the drop.
        player.gameMode.destroyBlock(helper.absolutePos(pos));
        helper.runAfterDelay(2, () -> {
            // The search covers 2 blocks around the broken position and matches only the generator
            // item, so exactly one entity must match.
            List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(helper.absolutePos(pos)).inflate(2),
                    e -> e.getItem().is(ModBlocks.MINERAL_GENERATOR.get().asItem()));
            helper.assertValueEqual(drops.size(), 1, "o gerador caiu como item");
            // The stack is copied so the item being placed is separate from the one still on the
            // dropped entity.
            ItemStack stack = drops.get(0).getItem().copy();
            helper.assertValueEqual(stack.get(ModDataComponents.SIDE_CONFIG.get()), packed,
                    "o item guarda os lados");

            // Coloca de volta usando o item num bloco.
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            // This aims at the center of the top face of the block below newPos. With Direction.UP
            // the generator goes into newPos.
            Vec3 hit = Vec3.atCenterOf(helper.absolutePos(newPos.below())).add(0, 0.5, 0);
            stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(hit, Direction.UP, helper.absolutePos(newPos.below()), false)));

            AbstractGeneratorBlockEntity placed = (AbstractGeneratorBlockEntity)
                    helper.getBlockEntity(newPos);
            var config = placed.getSideConfig();
            helper.assertValueEqual(config.get(ResourceType.ITEMS, RelativeSide.TOP), SideMode.OFF,
                    "itens em Cima continuam desligados");
            helper.assertValueEqual(config.get(ResourceType.ENERGY, RelativeSide.LEFT), SideMode.OFF,
                    "energia na Esquerda continua desligada");
            helper.assertTrue(config.isAutoEject(ResourceType.ITEMS), "auto-ejetar continua ligado");
            // E a capability segue a configuração na máquina nova.
            helper.assertTrue(helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                    helper.absolutePos(newPos), Direction.UP) == null,
                    "e a capability segue a configura\u00e7\u00e3o na m\u00e1quina nova");
            helper.succeed();
        });
    }

    // ------------------------------------------------------------ todas as máquinas

    /**
     * Cada máquina com capability: o recurso desligado em Cima some da capability, e a
     * configuração cruza a quebra no item. Tudo pelas capabilities de verdade.
     */
    @GameTest(template = "platform")
    public static void everyMachineHasWorkingSides(GameTestHelper helper) {
        var machines = allMachines();
        int index = 0;
        for (Block entry : machines) {
            // Machines sit on a 5-wide grid two blocks apart. For example, index 7 gives x = 4 and
            // z = 2, and the last of the 19 entries (index 18) lands at x = 6 and z = 6. The copy
            // goes 3 blocks above, so it never lands on another machine.
            BlockPos pos = new BlockPos((index % 5) * 2, 2, (index / 5) * 2);
            BlockPos copyPos = pos.above(3);
            Block block = entry;
            index++;
            String label = block.getName().getString();

            BlockEntity be = PoeTestUtil.place(helper, pos, block);
            helper.assertTrue(be instanceof SideConfigurable, label + ": sem aba Lados");
            SideConfigurable machine = (SideConfigurable) be;
            SideConfig config = machine.getSideConfig();
            // A machine with no resource types would make this test check nothing.
            helper.assertFalse(config.types().isEmpty(), label + ": nenhum recurso nos lados");

            for (ResourceType type : config.types()) {
                // A resource already Off on Top is skipped because there is nothing to switch off.
                // If every resource starts Off there, the isDefault check below fails.
                if (config.get(type, RelativeSide.TOP) == SideMode.OFF) {
                    continue;
                }
                helper.assertTrue(
                        cap(helper, capFor(type), pos, Direction.UP) != null,
                        label + ": " + type + " deveria aparecer em Cima");
                // This sets the value directly, without the menu, so the capability check shows
                // the exposure follows the config itself.
                config.set(type, RelativeSide.TOP, SideMode.OFF);
                helper.assertTrue(
                        cap(helper, capFor(type), pos, Direction.UP) == null,
                        label + ": " + type + " desligado em Cima ainda aparece");
            }

            long packed = config.packAll();
            helper.assertFalse(config.isDefault(), label + ": a mudan\u00e7a n\u00e3o foi registrada");
            // Quebrar guarda os componentes no item; recolocar aplica esses componentes na
            // máquina nova.
            DataComponentMap saved = ((BlockEntity)
                    machine).collectComponents();
            helper.assertValueEqual(saved.get(ModDataComponents.SIDE_CONFIG.get()), packed,
                    label + ": o item n\u00e3o guardou os lados");

            BlockEntity placedBack = PoeTestUtil.place(helper, copyPos, block);
            // Placing back receives the saved map and an empty patch, just as when the item is
            // placed.
            placedBack.applyComponents(saved, DataComponentPatch.EMPTY);
            helper.assertValueEqual(((SideConfigurable)
                    placedBack).getSideConfig().packAll(), packed,
                    label + ": a m\u00e1quina colocada n\u00e3o recuperou os lados");
        }
        helper.succeed();
    }

    /** A capability de bloco de cada recurso. */
    @SuppressWarnings("unchecked")
    private static <T> BlockCapability<T, Direction> capFor(ResourceType type) {
        // The switch arms yield BlockCapability values with different type arguments, so the
        // result goes through Object before the unchecked cast lets each caller pick T. The switch
        // has no default, so adding a ResourceType constant breaks compilation here until it gets
        // a case.
        return (BlockCapability<T, Direction>) (Object) switch (type) {
            case ITEMS -> Capabilities.ItemHandler.BLOCK;
            case ENERGY -> Capabilities.EnergyStorage.BLOCK;
            case FLUIDS -> Capabilities.FluidHandler.BLOCK;
        };
    }

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void combustionPushesOnlyThroughOutputSides(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        CombustionGeneratorBlockEntity gen = (CombustionGeneratorBlockEntity) PoeTestUtil.place(helper, pos,
                ModBlocks.COMBUSTION_GENERATORS.get(0).get());
        gen.getEnergyStorage().setEnergy(4000);
        // Um vizinho em Saída (leste) e um em Desligado (frente = norte).
        PlasmaBatteryBlockEntity side = (PlasmaBatteryBlockEntity) PoeTestUtil.place(helper, pos.east(),
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        PlasmaBatteryBlockEntity front = (PlasmaBatteryBlockEntity) PoeTestUtil.place(helper, pos.north(),
                ModBlocks.PLASMA_BATTERIES.get(0).get());

        helper.succeedWhen(() -> {
            // This generator is not disabled, so it pushes its 4000 on its own. East is an Output
            // side and north is the Off front.
            helper.assertTrue(side.getStored() > 0, "a bateria do lado deveria receber");
            // getStored returns a long, so the expected value must be 0L.
            helper.assertValueEqual(front.getStored(), 0L,
                    "a frente est\u00e1 desligada: nada passa");
        });
    }

    // ------------------------------------------------------------ carregador e bateria

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void batterySidesCanBeChanged(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        PlasmaBatteryBlockEntity battery = (PlasmaBatteryBlockEntity) PoeTestUtil.place(helper, pos,
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        // Frente é Saída: só envia. Os outros lados são Entrada: só recebem.
        var front = cap(helper, Capabilities.EnergyStorage.BLOCK, pos, Direction.NORTH);
        var west = cap(helper, Capabilities.EnergyStorage.BLOCK, pos, Direction.WEST);
        // The battery's front is the only side that sends.
        helper.assertTrue(front != null && front.canExtract() && !front.canReceive(), "frente: s\u00f3 envia");
        helper.assertTrue(west != null && west.canReceive() && !west.canExtract(), "lados: s\u00f3 recebem");
        // Recebe energia pelo lado.
        helper.assertTrue(west.receiveEnergy(100, false) > 0, "recebeu pelo lado");

        // Passa o lado direito para Saída.
        battery.getSideConfig().set(ResourceType.ENERGY, RelativeSide.RIGHT, SideMode.OUTPUT);
        // Um vizinho colocado depois da mudança recebe a energia empurrada.
        PlasmaBatteryBlockEntity target = (PlasmaBatteryBlockEntity) PoeTestUtil.place(helper, pos.west(),
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        helper.succeedWhen(() -> {
            helper.assertTrue(target.getStored() > 0, "a nova Sa\u00edda da direita empurra energia sozinha");
        });
    }

    @GameTest(template = "platform")
    public static void chargerItemSides(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 2, 4);
        PoeTestUtil.place(helper, pos, ModBlocks.PLASMA_CHARGER.get());
        // Por padrão: manopla entra pelo lado de cima (Entrada), sai pelo de baixo (Saída).
        IItemHandler top = cap(helper, Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        IItemHandler bottom = cap(helper, Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        helper.assertTrue(cap(helper, Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH) == null,
                "frente: sem itens");

        // Any gauntlet works, so the first registered one is taken.
        ItemStack gauntlet = new ItemStack(ModItems.GAUNTLETS.values().iterator().next().get());
        helper.assertTrue(top.insertItem(0, gauntlet.copy(), false).isEmpty(),
                "a manopla entra por cima");
        // Descarregada, ainda não sai por baixo: primeiro carrega.
        helper.assertTrue(bottom.extractItem(0, 1, false).isEmpty(),
                "descarregada ainda n\u00e3o sai");
        // Carrega a manopla direto pela capability de energia do item.
        IEnergyStorage energy = bottom.getStackInSlot(0).getCapability(Capabilities.EnergyStorage.ITEM);
        // Integer.MAX_VALUE asks for as much as one call will take. The loop repeats because a
        // storage may cap each transfer, and it stops only when the item refuses more.
        while (energy.receiveEnergy(Integer.MAX_VALUE, false) > 0) {
            // enche a manopla até não caber mais
        }
        helper.assertFalse(bottom.extractItem(0, 1, false).isEmpty(),
                "carregada, sai por baixo");
        helper.succeed();
    }

    /** Uma máquina de cada tipo com aba Lados. */
    private static java.util.List<Block> allMachines() {
        return java.util.List.of(
                ModBlocks.COMBUSTION_GENERATORS.get(0).get(),
                ModBlocks.SOLAR_PANELS.get(0).get(),
                ModBlocks.WIND_TURBINES.get(0).get(),
                ModBlocks.PLASMA_BATTERIES.get(0).get(),
                ModBlocks.PLASMA_CHARGER.get(),
                ModBlocks.FORCE_FIELD.get(),
                ModBlocks.FLUID_GENERATOR.get(),
                ModBlocks.FLUID_TANKS.get(0).get(),
                ModBlocks.ARCANE_INFUSER.get(),
                ModBlocks.REPLICATION_CHAMBER.get(),
                ModBlocks.PLASMA_ALCHEMIST.get(),
                ModBlocks.EXPERIENCE_DISTILLER.get(),
                ModBlocks.TEMPORAL_ACCELERATOR.get(),
                ModBlocks.DIMENSIONAL_PORTAL.get(),
                ModBlocks.MATTER_RECYCLER.get(),
                ModBlocks.MATTER_SCANNER.get(),
                ModBlocks.MATTER_REPLICATOR.get(),
                ModBlocks.RESEARCH_LAB.get(),
                ModBlocks.QUANTUM_BRIDGE.get());
    }
}
