/*
 * Implements a machine block entity that reads enchanted books into a library of enchantment
 * copies, stores experience as a fluid counted in mB, and applies library enchantments to a single
 * item. Each server tick follows the energy capacity in config, clamps the tank, absorbs one book
 * from slot 0 into the library, pulls nearby experience orbs on a timer, flushes any pending
 * library sync, runs side transfers and updates the ACTIVE block state. Players act through
 * handleButton, which moves XP between player and tank, and handleAction, which copies an
 * enchantment to a book or enchants the item; both re-check state on the server. The library, tank
 * and stored energy are written both to NBT and to an item data component, so they can travel with
 * the block item.
 */
package brinotro.infuser;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.common.extensions.IItemStackExtension;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.BrinoTro;
import brinotro.advancement.ModTriggers;
import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModFluids;

/**
 * Infusor Arcano: guarda os encantamentos de livros numa biblioteca, armazena XP
 * e aplica encantamentos da biblioteca ao item.
 *
 * <p><b>Slots:</b> 0 = livros encantados, 1 = livros comuns, 2 = livro copiado,
 * 3 = item a encantar (capado em uma unidade). O slot 1 só aceita livro comum
 * ({@link Items#BOOK}).
 *
 * <p><b>Biblioteca:</b> cada livro encantado lido soma um exemplar por encantamento
 * armazenado.
 *
 * <p><b>XP:</b> o tanque guarda pontos × 20; enche por fluido, pelos orbes em volta
 * do bloco e pelos botões. Encantar gasta XP e energia; com o modo de trabalho
 * prévio ligado, o {@code REPAIR_COST} entra no custo e sobe pela fórmula da bigorna.
 *
 * <p>Todo trabalho é server-side. {@link #getUpdateTag} leva a biblioteca inteira.
 */
public class ArcaneInfuserBlockEntity extends BlockEntity implements Upgradeable, net.minecraft.world.MenuProvider, brinotro.machine.ServerTickable, brinotro.linker.WirelessReceiver, ControllableMachine, brinotro.machine.side.SideConfigurable {

    /**
     * MachineControl and MachineUpgrades both receive setChanged, so a change in either marks this
     * block entity for saving.
     */
    private final MachineControl control = new MachineControl(this::setChanged);
    private final MachineUpgrades upgrades = MachineUpgrades.speedOnly(this::setChanged);

    @Override
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }

    /**
     * Energy may only be set to INPUT; fluids and items accept INPUT, OUTPUT or BOTH, with BOTH
     * passed for both mode arguments. Any side change calls onSidesChanged with this block entity.
     */
    private final brinotro.machine.side.SideConfig sideConfig = new brinotro.machine.side.SideConfig(
            () -> brinotro.machine.side.SideConfigurable.onSidesChanged(this))
            .add(brinotro.machine.side.ResourceType.ENERGY,
                    EnumSet.of(brinotro.machine.side.SideMode.INPUT),
                    brinotro.machine.side.SideMode.INPUT,
                    brinotro.machine.side.SideMode.INPUT)
            .add(brinotro.machine.side.ResourceType.FLUIDS,
                    EnumSet.of(brinotro.machine.side.SideMode.INPUT, brinotro.machine.side.SideMode.OUTPUT,
                            brinotro.machine.side.SideMode.BOTH),
                    brinotro.machine.side.SideMode.BOTH,
                    brinotro.machine.side.SideMode.BOTH)
            .add(brinotro.machine.side.ResourceType.ITEMS,
                    EnumSet.of(brinotro.machine.side.SideMode.INPUT, brinotro.machine.side.SideMode.OUTPUT,
                            brinotro.machine.side.SideMode.BOTH),
                    brinotro.machine.side.SideMode.BOTH,
                    brinotro.machine.side.SideMode.BOTH);

    /** Dados de lados e controle para a UI do menu. */
    private final net.minecraft.world.inventory.ContainerData uiData = brinotro.machine.side.MachineUiData.server(sideConfig, control);

    /** Slots do inventário. */
    public static final int SLOT_INPUT = 0;   // livros encantados de entrada
    public static final int SLOT_BOOKS = 1;   // livros comuns consumíveis
    public static final int SLOT_OUTPUT = 2;  // livros de cópia
    public static final int SLOT_ITEM = 3;   // item a encantar
    /**
     * SLOTS sizes both the ItemStackHandler and the automation wrapper, so a new slot needs the
     * validation switch and the automation routing updated too.
     */
    public static final int SLOTS = 4;

    public ArcaneInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARCANE_INFUSER.get(), pos, state);
    }

    @Override public brinotro.machine.side.SideConfig getSideConfig() { return sideConfig; }
    public net.minecraft.world.inventory.ContainerData getUiData() { return uiData; }

    /**
     * The sided accessors wrap automation rather than items, so pipes never see slot 3 unless the
     * automation wrapper allows it; the result may be null for a side.
     */
    @Nullable
    public IItemHandler getItemsForSide(@Nullable Direction side) { return sidedItems(automation, side); }

    @Nullable
    public IFluidHandler getFluidsForSide(@Nullable Direction side) { return sidedFluids(fluid, side); }

    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) { return sidedEnergy(energy, side); }

    @Override public MachineControl getControl() { return control; }

    /**
     * Reports ERROR with a no-energy status only when the buffer is empty, otherwise IDLE and
     * ready; the XP line shows whole points, because the integer division drops any mB below one
     * point.
     */
    @Override public MachineReport report() {
        boolean noEnergy = energy.getEnergyStored() <= 0;
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable(noEnergy ? "gui.brinotro.status.no_energy"
                        : "tablet.brinotro.status.ready"),
                noEnergy ? MachineReport.ERROR : MachineReport.IDLE,
                Component.translatable("tablet.brinotro.xp_stored", MachineReport.formatNumber(xpMb / ModFluids.MB_PER_XP)));
    }

    /** Campo privado do orbe com a quantidade fundida; {@code null} se não for encontrado. */
    @Nullable private static final Field ORB_COUNT = findOrbCount();

    /* Estado. */
    private final EnchantLibrary library = new EnchantLibrary();
    private int xpMb;               // tanque: pontos × 20
    /**
     * Decremented once per tick in serverTick; operations raise it with Math.max, so a shorter
     * effect never cuts a longer one short.
     */
    private int activeTicks;        // mantém o bloco ativo depois de cada operação
    /**
     * Set by libraryChanged and cleared in serverTick, so several library changes in one tick
     * produce a single block update.
     */
    private boolean librarySyncPending;

    /**
     * Capacity and input rate are read from config at construction; serverTick re-applies the
     * capacity whenever the config value changes.
     */
    private final MachineEnergyStorage energy = new MachineEnergyStorage(
            PoeConfig.INFUSER_ENERGY_CAPACITY.get(), PoeConfig.INFUSER_ENERGY_INPUT.get(), 0, this::setChanged);

    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        // Any slot change marks the block entity dirty so it is saved.
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case SLOT_INPUT -> isLibraryBook(stack);
                case SLOT_BOOKS -> stack.is(Items.BOOK);
                // Slot 2 falls to default and rejects every insert; only extractToBook fills it,
                // through setStackInSlot.
                case SLOT_ITEM -> canEnchantAnything(stack);
                default -> false;
            };
        }
        @Override public int getSlotLimit(int slot) { return slot == SLOT_ITEM ? 1 : 64; }
    };

    /** Roteamento para automação: entra nos slots 0/1, sai dos slots 1/2. */
    private final IItemHandler automation = new IItemHandler() {
        @Override public int getSlots() { return SLOTS; }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean sim) {
            // Inserts into slots other than 0 and 1 return the stack unchanged, meaning nothing
            // was accepted.
            return slot == SLOT_INPUT || slot == SLOT_BOOKS ? items.insertItem(slot, stack, sim) : stack;
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean sim) {
            // Only the consumed-book slot and the copy slot can be pulled; slot 0 and the item in
            // slot 3 yield EMPTY.
            return slot == SLOT_BOOKS || slot == SLOT_OUTPUT ? items.extractItem(slot, amount, sim) : ItemStack.EMPTY;
        }
        @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return (slot == SLOT_INPUT || slot == SLOT_BOOKS) && items.isItemValid(slot, stack);
        }
    };

    /** Único tanque: experiência. */
    private final IFluidHandler fluid = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) {
            // A new FluidStack is built from xpMb on each call; an empty tank reports
            // FluidStack.EMPTY.
            return xpMb > 0 ? new FluidStack(ModFluids.EXPERIENCE.get(), xpMb) : FluidStack.EMPTY;
        }
        @Override public int getTankCapacity(int tank) { return capacityMb(); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return isExperience(stack); }
        @Override public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty() || !isExperience(resource)) return 0;
            // One-element out-parameter: fillExperience returns the amount it reports as used and
            // writes into modMb the mB to add, given the free room in mB, which Math.max keeps
            // non-negative.
            long[] modMb = new long[1];
            int used = brinotro.fluid.FluidRules.fillExperience(
                    resource, Math.max(0, capacityMb() - xpMb), modMb);
            // Only EXECUTE changes state; SIMULATE still returns the same used amount.
            if (action.execute() && modMb[0] > 0) {
                xpMb += (int) modMb[0];
                setChanged();
            }
            return used;
        }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            // Only the fluid type is compared, then the amount-based drain does the work.
            return resource.is(ModFluids.EXPERIENCE.get())
                    ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            // Clamped to the range 0 to xpMb, so a negative request drains nothing and an
            // oversized one drains the whole tank.
            int amount = Math.max(0, Math.min(maxDrain, xpMb));
            if (amount <= 0) return FluidStack.EMPTY;
            if (action.execute()) {
                xpMb -= amount;
                setChanged();
            }
            return new FluidStack(ModFluids.EXPERIENCE.get(), amount);
        }
    };

    /** Dados do menu: 8 valores, energia e pontos de XP divididos em metades de 16 bits. */
    private final ContainerData data = new ContainerData() {
        // Values are split because menu data slots sync in 16-bit pieces; e.g. 100000 FE becomes
        // low 34464 and high 1, rebuilt as 1 × 65536 + 34464.
        @Override public int get(int index) {
            return switch (index) {
                case ArcaneInfuserMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case ArcaneInfuserMenu.DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case ArcaneInfuserMenu.DATA_ENERGY_CAP_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case ArcaneInfuserMenu.DATA_ENERGY_CAP_HIGH -> energy.getMaxEnergyStored() >>> 16;
                case ArcaneInfuserMenu.DATA_XP_LOW -> xpPoints() & 0xFFFF;
                case ArcaneInfuserMenu.DATA_XP_HIGH -> xpPoints() >>> 16;
                case ArcaneInfuserMenu.DATA_XP_CAP_LOW -> capacityPoints() & 0xFFFF;
                case ArcaneInfuserMenu.DATA_XP_CAP_HIGH -> capacityPoints() >>> 16;
                default -> 0;
            };
        }
        // Client writes are ignored; these are read-only views of server state.
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return ArcaneInfuserMenu.DATA_COUNT; }
    };

    /* Biblioteca. */

    /** Livro encantado com ao menos um encanto armazenado. */
    public static boolean isLibraryBook(ItemStack stack) {
        // Plain books and enchanted books with no stored enchantments are rejected, so slot 0 only
        // holds books extractBook can read.
        if (!stack.is(Items.ENCHANTED_BOOK)) return false;
        ItemEnchantments book = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        return !book.isEmpty();
    }

    /** Aceita qualquer item que suporte ao menos um encantamento registrado. */
    private boolean canEnchantAnything(ItemStack stack) {
        // Books are excluded so they cannot sit in slot 3 in place of the book slots.
        if (stack.isEmpty() || stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)) return false;
        // Sem nível ainda não há registro para consultar; aceita.
        if (level == null) return true;
        // Tests every registered enchantment; the cast reaches the NeoForge supportsEnchantment
        // extension on the stack.
        return level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).holders()
                .anyMatch(((IItemStackExtension) stack)::supportsEnchantment);
    }

    private static boolean isExperience(FluidStack stack) {
        return brinotro.fluid.FluidRules.isExperienceFor("arcane_infuser", stack);
    }

    public EnchantLibrary getLibrary() { return library; }
    public ItemStackHandler getItems() { return items; }
    public IItemHandler getAutomationItems() { return automation; }
    public IFluidHandler getFluidHandler() { return fluid; }

    @Override
    public int receiveWireless(int amount) {
        // Wireless energy goes into the same buffer as wired input; the return value is whatever
        // fill reports.
        return brinotro.linker.WirelessReceiver.fill(energy, amount);
    }

    public MachineEnergyStorage getEnergyStorage() { return energy; }

    /* XP. */

    public int xpPoints() { return xpMb / ModFluids.MB_PER_XP; }
    /**
     * Capacity is configured in points and read on each call, so a config change applies at once.
     */
    public int capacityPoints() { return PoeConfig.INFUSER_XP_CAPACITY.get(); }

    /**
     * E.g. a capacity of 1000 points is 1000 × MB_PER_XP mB in the tank.
     */
    private int capacityMb() { return capacityPoints() * ModFluids.MB_PER_XP; }

    /* Ciclo. */

    @Override
    public void serverTick(ServerLevel level) {
        // Capacidade de energia acompanha a config ao vivo.
        if (energy.getMaxEnergyStored() != PoeConfig.INFUSER_ENERGY_CAPACITY.get()) {
            energy.setCapacity(PoeConfig.INFUSER_ENERGY_CAPACITY.get());
        }
        xpMb = Math.min(xpMb, capacityMb()); // a config pode ter encolhido o tanque

        // Book absorption runs before the library sync below, so a book read this tick is included
        // in this tick's update.
        extractBook();
        // A cadência da coleta de orbes respeita o upgrade de velocidade.
        if (PoeConfig.INFUSER_COLLECT_ORBS.get() && ++orbTimer >= upgrades.ticks(ORB_PERIOD)
                && xpMb < capacityMb()) {
            // The timer resets only when collection runs; with a full tank it keeps counting, so
            // collection resumes right away once room appears.
            orbTimer = 0;
            collectOrbs(level);
        }
        // Sync da biblioteca adiado para o tick.
        if (librarySyncPending) { librarySyncPending = false;
            // The block update makes getUpdatePacket ship the library to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        // Transfers use the same sided accessors as the capabilities, so they follow the side
        // config.
        brinotro.machine.side.SideTransfer.tick(level, worldPosition, this,
                this::getItemsForSide, this::getEnergyForSide, this::getFluidsForSide);
        // active is read before the decrement, so a value of 10 keeps the block active for exactly
        // 10 ticks.
        boolean active = activeTicks > 0;
        if (activeTicks > 0) activeTicks--;
        BlockState state = getBlockState();
        active |= ShowcaseActive.forced(level, worldPosition); // vitrine: pulsa sem insumos nem energia
        // The block state is rewritten only when ACTIVE changes, avoiding a client update every
        // tick.
        if (state.getValue(AbstractMachineBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }

    private int orbTimer;
    /**
     * Base period in ticks, scaled by upgrades.ticks for the speed upgrade.
     */
    private static final int ORB_PERIOD = 10;

    private void extractBook() {
        ItemStack book = items.getStackInSlot(SLOT_INPUT);
        if (!isLibraryBook(book)) return;
        ItemEnchantments stored = book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);

        // Precisa haver espaço para o livro comum e na biblioteca antes de mexer em qualquer coisa.
        ItemStack books = items.getStackInSlot(SLOT_BOOKS);
        // Slot 1 must be able to take one more plain book; a full stack blocks absorption.
        boolean roomForBook = books.isEmpty()
                || (books.is(Items.BOOK) && books.getCount() < books.getMaxStackSize());
        if (!roomForBook) return;
        // The long sum avoids overflow; the book is refused whole if the library total plus its
        // enchantment entries exceeds the configured capacity, e.g. total 98 plus 3 entries
        // against capacity 100 is refused.
        long projectedTypes = (long) library.total() + stored.size();
        if (projectedTypes > PoeConfig.INFUSER_LIBRARY_CAPACITY.get()) return;

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stored.entrySet()) {
            // Entries whose holder has no registry key are skipped; every other entry adds one
            // copy at its stored level.
            entry.getKey().unwrapKey().ifPresent(key ->
                    library.add(key.location(), entry.getIntValue(), 1));
        }
        // Only one enchanted book is consumed per tick, even when slot 0 holds a stack.
        items.extractItem(SLOT_INPUT, 1, false);
        // grow changes the stack in place; the following setStackInSlot makes onContentsChanged
        // fire for slot 1.
        if (books.isEmpty()) items.setStackInSlot(SLOT_BOOKS, new ItemStack(Items.BOOK));
        else { books.grow(1); items.setStackInSlot(SLOT_BOOKS, books); }
        libraryChanged();
        activeTicks = Math.max(activeTicks, TRADE_TICKS);
    }

    private void collectOrbs(ServerLevel level) {
        int radius = PoeConfig.INFUSER_ORB_RADIUS.get();
        // The box is the block's cube grown by radius on every side, so radius 4 covers a 9×9×9
        // area.
        AABB area = new AABB(worldPosition).inflate(radius);
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, area, Entity::isAlive)) {
            // Pontos × quantidade de orbes fundidos neste.
            long points = (long) orb.getValue() * orbCount(orb);
            long mb = points * ModFluids.MB_PER_XP;
            // An orb that does not fit whole stays in the world instead of being split; the loop
            // continues, so smaller orbs later may still fit.
            if (mb <= 0 || xpMb + mb > capacityMb()) continue;
            xpMb += (int) mb;
            orb.discard();
            setChanged();
        }
    }

    /* Operação pelo jogador. */

    /**
     * Botões: 0/1/2 guardam 1 nível, 10 níveis ou todo o XP do jogador;
     * 3/4/5 devolvem 1 nível, 10 níveis ou todo o tanque.
     */
    public boolean handleButton(int id, Player player) {
        // Only server players and ids 0 to 5 are handled; anything else returns false.
        if (!(player instanceof ServerPlayer sp) || id < 0 || id > 5) return false;
        long have = XpMath.playerPoints(sp);
        int level = sp.experienceLevel;
        // partial is true when the player holds more points than pointsForLevel gives for their
        // current level, meaning some progress toward the next.
        boolean partial = have > XpMath.pointsForLevel(level);
        if (id <= 2) {
            // target is the point total left with the player. E.g. at level 5 with no progress, id
            // 0 targets pointsForLevel(4); with progress it targets pointsForLevel(5), storing
            // only that progress. Id 2 targets 0.
            long target = id == 2 ? 0L : XpMath.pointsForLevel(Math.max(0,
                    level - (id == 0 ? 1 : 10) + (partial ? 1 : 0)));
            // Also capped by free tank room in whole points; when nothing can move the button
            // still counts as handled.
            long amount = Math.min(have - target, (capacityMb() - xpMb) / ModFluids.MB_PER_XP);
            if (amount <= 0) return true;
            xpMb += (int) (amount * ModFluids.MB_PER_XP);
            XpMath.setPlayerPoints(sp, have - amount);
        } else {
            // Id 5 returns the whole tank; ids 3 and 4 give what is lacking to reach level + 1 or
            // level + 10, e.g. a level-5 player on id 3 gets pointsForLevel(6) minus current
            // points.
            long amount = id == 5 ? xpPoints()
                    : XpMath.pointsForLevel(level + (id == 3 ? 1 : 10)) - have;
            // Capped by the tank, so a tank holding less hands over only what it has.
            amount = Math.min(amount, xpPoints());
            if (amount <= 0) return true;
            xpMb -= (int) (amount * ModFluids.MB_PER_XP);
            XpMath.setPlayerPoints(sp, have + amount);
        }
        setChanged();
        if (MachineSounds.allowed(this)) {
            player.level().playSound(null, worldPosition, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS,
                    0.4F, 0.8F + player.getRandom().nextFloat() * 0.4F);
        }
        return true;
    }

    /**
     * Ações: {@code 0} = tirar um exemplar da biblioteca para um livro comum,
     * {@code 1} = encantar o item (XP + energia + 1 exemplar). Revalida no servidor.
     */
    public void handleAction(ServerPlayer player, int action, ResourceLocation id, int enchantLevel) {
        // The enchantment id is resolved against the server registry; unknown ids and levels of
        // zero or less are dropped before any action runs.
        if (level == null) return;
        Optional<net.minecraft.core.Holder.Reference<Enchantment>> holder = level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).getHolder(ResourceKey.create(Registries.ENCHANTMENT, id));
        if (holder.isEmpty() || enchantLevel <= 0) return;
        // Action codes other than 0 and 1 are ignored.
        if (action == 0) extractToBook(holder.get(), id, enchantLevel);
        else if (action == 1) enchantItem(player, holder.get(), id, enchantLevel);
    }

    private void extractToBook(Holder<Enchantment> holder, ResourceLocation id, int enchantLevel) {
        ItemStack books = items.getStackInSlot(SLOT_BOOKS);
        // Requires a plain book to consume, an empty output slot and at least one library copy at
        // exactly this level.
        if (!books.is(Items.BOOK)) return;
        if (!items.getStackInSlot(SLOT_OUTPUT).isEmpty()) return;
        if (library.count(id, enchantLevel) <= 0) return;
        // All preconditions are checked first, so the copy removal, book consumption and output
        // creation happen together or not at all.
        library.removeOne(id, enchantLevel);
        items.extractItem(SLOT_BOOKS, 1, false);
        // setStackInSlot bypasses isItemValid, which rejects every insert into slot 2.
        items.setStackInSlot(SLOT_OUTPUT, EnchantedBookItem.createForEnchantment(
                new EnchantmentInstance(holder, enchantLevel)));
        libraryChanged();
        if (MachineSounds.allowed(this)) {
            level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        activeTicks = Math.max(activeTicks, TRADE_TICKS);
    }

    /**
     * Validação única da operação. Devolve o código do impedimento ou {@code null} se pode aplicar.
     */
    @Nullable
    public static String checkEnchant(ItemStack stack, Holder<Enchantment> holder, ResourceLocation id,
                                      int enchantLevel, EnchantLibrary library, int xpPoints, int energyStored) {
        // Checks run in a fixed order and the first failure code is returned: item, support,
        // library copy, current level, compatibility, XP, then energy. All state comes in as
        // arguments, so the method reads nothing from a block entity.
        if (stack.isEmpty()) return "no_item";
        if (!stack.supportsEnchantment(holder)) return "unsupported";
        // A copyFor result of zero or less means no usable copy; enchantItem passes that same
        // result as the level to remove.
        if (library.copyFor(id, enchantLevel) <= 0) return "no_copy";
        ItemEnchantments current = stack.getTagEnchantments();
        // Fails when the item already has this enchantment at the requested level or higher.
        if (current.getLevel(holder) >= enchantLevel) return "already";
        if (!PoeConfig.INFUSER_IGNORE_INCOMPATIBLE.get()) {
            for (Holder<Enchantment> other : current.keySet()) {
                // The enchantment itself is skipped, so raising an existing enchantment's level is
                // not blocked by its own presence.
                if (!other.equals(holder) && !Enchantment.areCompatible(other, holder)) {
                    return "incompatible";
                }
            }
        }
        // XP and energy use the same totalXpCost that enchantItem charges, so the check and the
        // charge agree.
        int xp = totalXpCost(stack, holder, enchantLevel);
        if (xpPoints < xp) return "no_xp";
        if (energyStored < XpMath.feCost(xp)) return "no_energy";
        return null;
    }

    /** Custo real: baliza do encantamento mais o trabalho prévio da bigorna, se o modo estiver ligado. */
    public static int totalXpCost(ItemStack stack, Holder<Enchantment> holder, int enchantLevel) {
        // E.g. REPAIR_COST 3 with XP_PER_LEVEL 5 adds 15 points to the base cost; an item without
        // REPAIR_COST adds nothing.
        int xp = XpMath.xpCost(holder, enchantLevel);
        if (PoeConfig.INFUSER_PRIOR_WORK.get()) {
            xp += stack.getOrDefault(DataComponents.REPAIR_COST, 0) * PoeConfig.INFUSER_XP_PER_LEVEL.get();
        }
        return xp;
    }

    private void enchantItem(ServerPlayer player, Holder<Enchantment> holder, ResourceLocation id, int enchantLevel) {
        ItemStack stack = items.getStackInSlot(SLOT_ITEM);
        // Repeats the full validation with live server values before any resource is spent.
        if (checkEnchant(stack, holder, id, enchantLevel, library, xpPoints(), energy.getEnergyStored()) != null) {
            return;
        }
        int xp = totalXpCost(stack, holder, enchantLevel);
        // checkEnchant confirmed xpPoints covers the cost, so xpMb stays at zero or above.
        xpMb -= xp * ModFluids.MB_PER_XP;
        // feCost yields a long; it is capped at Integer.MAX_VALUE before the int conversion.
        energy.consumeInternal((int) Math.min(Integer.MAX_VALUE, XpMath.feCost(xp)));
        if (!PoeConfig.INFUSER_INFINITE_LIBRARY.get()) {
            // With the infinite library option on, no copy is removed and no library sync is
            // scheduled.
            library.removeOne(id, library.copyFor(id, enchantLevel)); // consome o exemplar usado na cópia
            libraryChanged();
        }
        // The stack is copied, enchanted and written back so onContentsChanged fires for slot 3.
        ItemStack result = stack.copy();
        result.enchant(holder, enchantLevel);
        // Trabalho prévio cresce pela fórmula da bigorna.
        if (PoeConfig.INFUSER_PRIOR_WORK.get()) {
            // The new cost is computed from the pre-enchant stack's REPAIR_COST, so each infusion
            // raises it once, as one anvil use would.
            result.set(DataComponents.REPAIR_COST, AnvilMenu.calculateIncreasedRepairCost(
                    stack.getOrDefault(DataComponents.REPAIR_COST, 0)));
        }
        items.setStackInSlot(SLOT_ITEM, result);
        setChanged();
        // The level is cast to ServerLevel for particles; this path only starts from a
        // ServerPlayer action.
        effects((ServerLevel) level, EFFECT_TICKS);
        player.awardStat(Stats.ENCHANT_ITEM);
        ModTriggers.award(player, "infuser_enchant");
    }

    /**
     * Active ticks after a book is read or copied; EFFECT_TICKS covers a successful enchant.
     */
    private static final int TRADE_TICKS = 10;
    private static final int EFFECT_TICKS = 40;

    private void effects(ServerLevel level, int ticks) {
        activeTicks = Math.max(activeTicks, ticks);
        if (MachineSounds.allowed(this)) {
            level.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS,
                    1.0F, 0.9F + level.random.nextFloat() * 0.2F);
        }
        // sendParticles broadcasts from the server, so clients see the burst without any
        // client-side call.
        level.sendParticles(ParticleTypes.ENCHANT, worldPosition.getX() + 0.5, worldPosition.getY() + 1.4,
                worldPosition.getZ() + 0.5, 80, 0.6, 0.5, 0.6, 1.0);
        level.sendParticles(ParticleTypes.END_ROD, worldPosition.getX() + 0.5, worldPosition.getY() + 1.2,
                worldPosition.getZ() + 0.5, 12, 0.25, 0.2, 0.25, 0.02);
    }

    /* Persistência. */

    private void libraryChanged() {
        // Marks the block dirty now but defers the client update to the next serverTick.
        setChanged();
        librarySyncPending = true;
    }
    /** Quantos orbes o servidor fundiu neste; 1 se o campo não estiver acessível. */
    private static int orbCount(ExperienceOrb orb) {
        // A null field or a failed read falls back to 1, and values below 1 are raised to 1, so
        // every orb counts at least once.
        try { return ORB_COUNT == null ? 1 : Math.max(1, ORB_COUNT.getInt(orb)); }
        catch (IllegalAccessException e) { return 1; }
    }

    @Nullable
    private static Field findOrbCount() {
        try {
            // Looked up once at class initialisation; a failure is logged and leaves ORB_COUNT
            // null, so the block entity still works.
            return ObfuscationReflectionHelper.findField(ExperienceOrb.class, "count");
        } catch (RuntimeException e) {
            BrinoTro.LOGGER.warn(
                    "[Power of Energy] Infusor Arcano: não achei ExperienceOrb.count; orbes juntos contam como 1", e);
            return null;
        }
    }

    @Override
    public Component getDisplayName() { return getBlockState().getBlock().getName(); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets both the machine values in data and the side and control values in uiData.
        return new brinotro.infuser.ArcaneInfuserMenu(containerId, inventory, this, data, uiData);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the library goes to clients this way; XP and energy reach the open menu through
        // data.
        CompoundTag tag = new CompoundTag();
        tag.put("Library", library.save());
        return tag;
    }

    @Nullable
    @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        control.save(tag);
        upgrades.save(tag, registries);
        sideConfig.save(tag);
        tag.put("Items", items.serializeNBT(registries));
        // writeContents adds the library, XP and energy, the same keys used by the item component
        // path.
        writeContents(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        upgrades.load(tag, registries);
        sideConfig.load(tag);
        // Absent keys leave current values, so partial tags load without clearing state.
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        readContents(tag);
    }

    private void writeContents(CompoundTag tag) {
        tag.put("Library", library.save());
        tag.putInt("XpMb", xpMb);
        tag.putInt("Energy", energy.getEnergyStored());
    }

    private void readContents(CompoundTag tag) {
        if (tag.contains("Library")) library.load(tag.getList("Library", Tag.TAG_COMPOUND));
        // Negative values are clamped to zero; the upper bound is applied by the next serverTick.
        if (tag.contains("XpMb")) xpMb = Math.max(0, tag.getInt("XpMb"));
        if (tag.contains("Energy")) energy.setEnergy(tag.getInt("Energy"));
    }

    /* Item-bloco: biblioteca, tanque e reserva de FE presos ao item. */

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The contents component is attached only when something is stored, so an empty machine
        // gives a plain item.
        if (!library.isEmpty() || xpMb > 0 || energy.getEnergyStored() > 0) {
            var tag = new CompoundTag();
            writeContents(tag);
            components.set(ModDataComponents.INFUSER_CONTENTS.get(), net.minecraft.world.item.component.CustomData.of(tag));
        }
        sideConfig.collect(components);
        control.collect(components);
        upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        var contents = input.get(ModDataComponents.INFUSER_CONTENTS.get());
        // copyTag hands readContents its own tag to read.
        if (contents != null) readContents(contents.copyTag());
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Strips the keys writeContents adds, since that data is carried by the INFUSER_CONTENTS
        // component.
        super.removeComponentsFromTag(tag);
        tag.remove("Library");
        tag.remove("XpMb");
        tag.remove("Energy");
    }
}
