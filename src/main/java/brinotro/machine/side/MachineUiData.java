/*
 * Packs a machine's side configuration and its enabled/redstone control into six ints that the
 * server exposes as a ContainerData, and gives static readers that decode those ints from any
 * ContainerData at a given offset. Clicks come back as button ids in separate ranges: per-side
 * mode, quick actions per resource type, the on/off toggle and the redstone mode. sideButton and
 * quickButton build ids in the same layout that handleButton decodes. The ControllableMachine
 * overloads wrap the machine in a ControlView, so both input kinds share one implementation.
 */
package brinotro.machine.side;

import javax.annotation.Nullable;

import net.minecraft.world.inventory.ContainerData;

import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.RedstoneMode;

/**
 * Índices do {@link ContainerData} que sincroniza a configuração de lados e o controle
 * da máquina do servidor para o cliente, e os ids dos botões da tela.
 */
public final class MachineUiData {

    /**
     * mode() reads index offset + type.ordinal(), so these three indices must stay equal to the
     * ordinals of ResourceType.ITEMS, ENERGY and FLUIDS.
     */
    public static final int ITEMS = 0;
    public static final int ENERGY = 1;
    public static final int FLUIDS = 2;
    /** Flags por tipo: bit <tipo.ordinal()*2> = eject, bit <tipo.ordinal()*2+1> = pull. */
    public static final int FLAGS = 3;
    /** 4 bits por tipo: bit <tipo.ordinal()*4 + modo.ordinal()>. */
    public static final int ALLOWED = 4;
    /** bit 0 = máquina ligada, bits 1-2 = {@link RedstoneMode}. */
    public static final int CONTROL = 5;
    /**
     * getCount returns this value, so it must cover every index above.
     */
    public static final int COUNT = 6;

    /**
     * Side button ids are 1000 + type*64 + side*8 + mode, which gives 192 ids for three types. For
     * example, type 1, side 2 and mode 3 give 1083.
     */
    public static final int BUTTON_SIDE = 1000;
    /** 1200 + tipo*8 + ação. */
    public static final int BUTTON_QUICK = 1200;
    /** Liga/desliga a máquina. */
    public static final int BUTTON_TOGGLE_ENABLED = 1300;
    /** 1310 + {@link RedstoneMode#ordinal()}. */
    public static final int BUTTON_REDSTONE = 1310;

    /**
     * Action offsets inside each type's block of 8 quick-button ids. Offset 7 is unused, and
     * handleButton rejects it.
     */
    public static final int QUICK_ALL_INPUT = 0;
    public static final int QUICK_ALL_OUTPUT = 1;
    public static final int QUICK_ALL_BOTH = 2;
    public static final int QUICK_CLEAR = 3;
    /** Alterna o auto-eject do tipo. */
    public static final int QUICK_EJECT = 4;
    public static final int QUICK_PULL = 5;
    public static final int QUICK_RESET = 6;

    private MachineUiData() {}

    /** Expõe um {@link ControllableMachine} como {@link MachineControl}, delegando tudo. */
    private static final class ControlView extends MachineControl {

        private final ControllableMachine machine;

        ControlView(ControllableMachine machine) {
            // The no-op Runnable only satisfies the MachineControl constructor. The overrides
            // below send every read and write to the machine.
            super(() -> {});
            this.machine = machine;
        }

        @Override
        public boolean isEnabled() {
            return machine.isMachineEnabled();
        }

        @Override
        public void setEnabled(boolean enabled) {
            machine.setMachineEnabled(enabled);
        }

        @Override
        public RedstoneMode getMode() {
            return machine.getRedstoneMode();
        }

        @Override
        public void setMode(RedstoneMode mode) {
            machine.setRedstoneMode(mode);
        }
    }

    /**
     * Each call builds a fresh ControlView that holds only the machine reference.
     */
    public static ContainerData server(@Nullable SideConfig sides, ControllableMachine machine) {
        return server(sides, new ControlView(machine));
    }

    public static boolean handleButton(int id, @Nullable SideConfig sides, ControllableMachine machine) {
        return handleButton(id, sides, new ControlView(machine));
    }

    public static ContainerData server(@Nullable SideConfig sides, MachineControl control) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Values are read live on every get. With a null SideConfig, the five side indices
                // read 0.
                return switch (index) {
                    case ITEMS -> sides != null ? sides.pack(ResourceType.ITEMS) : 0;
                    case ENERGY -> sides != null ? sides.pack(ResourceType.ENERGY) : 0;
                    case FLUIDS -> sides != null ? sides.pack(ResourceType.FLUIDS) : 0;
                    case FLAGS -> sides != null ? sides.packFlags() : 0;
                    case ALLOWED -> sides != null ? sides.packAllowed() : 0;
                    // The enabled flag goes in bit 0 and the redstone ordinal is shifted into bits
                    // 1-2. For example, enabled with mode ordinal 2 gives 1 | 4 = 5.
                    case CONTROL -> (control.isEnabled() ? 1 : 0) | (control.getMode().ordinal() << 1);
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // só o servidor escreve aqui
            }

            @Override
            public int getCount() {
                return COUNT;
            }
        };
    }

    /**
     * Aplica o botão vindo do cliente. {@code false} para ids fora destas faixas e para
     * lados, modos ou ações inválidos.
     */
    public static boolean handleButton(int id, @Nullable SideConfig sides, MachineControl control) {
        // Example decode of 1083: rel is 83, type is 1, side is 19/8 = 2 and mode is 3. The range
        // bound keeps type at 0 to 2, but side and mode can reach 7, so they are checked against
        // the enum sizes before set.
        if (id >= BUTTON_SIDE && id < BUTTON_SIDE + 192) {
            int rel = id - BUTTON_SIDE;
            int type = rel / 64;
            int side = (rel % 64) / 8;
            int mode = rel % 8;
            if (sides == null || side >= RelativeSide.values().length || mode >= SideMode.values().length) {
                return false;
            }
            sides.set(ResourceType.byId(type), RelativeSide.byId(side), SideMode.byId(mode));
            return true;
        }
        // Quick ids are 1200 + type*8 + action, e.g. 1212 is type 1 with QUICK_EJECT. The result
        // is true even when SideConfig refuses or leaves the value unchanged.
        if (id >= BUTTON_QUICK && id < BUTTON_QUICK + 24) {
            if (sides == null) {
                return false;
            }
            ResourceType type = ResourceType.byId((id - BUTTON_QUICK) / 8);
            switch ((id - BUTTON_QUICK) % 8) {
                case QUICK_ALL_INPUT -> sides.setAll(type, SideMode.INPUT);
                case QUICK_ALL_OUTPUT -> sides.setAll(type, SideMode.OUTPUT);
                case QUICK_ALL_BOTH -> sides.setAll(type, SideMode.BOTH);
                case QUICK_CLEAR -> sides.setAll(type, SideMode.OFF);
                case QUICK_EJECT -> sides.setAutoEject(type, !sides.isAutoEject(type));
                case QUICK_PULL -> sides.setAutoPull(type, !sides.isAutoPull(type));
                case QUICK_RESET -> sides.reset();
                default -> {
                    return false;
                }
            }
            return true;
        }
        if (id == BUTTON_TOGGLE_ENABLED) {
            control.setEnabled(!control.isEnabled());
            return true;
        }
        // The range length follows RedstoneMode's constant count, so each mode maps to 1310 + its
        // ordinal.
        if (id >= BUTTON_REDSTONE && id < BUTTON_REDSTONE + RedstoneMode.values().length) {
            control.setMode(RedstoneMode.byId(id - BUTTON_REDSTONE));
            return true;
        }
        // Gaps between ranges such as 1192-1199 or 1224-1299 end up here.
        return false;
    }

    /** Id do botão de um lado, no formato que {@link #handleButton} decodifica. */
    public static int sideButton(ResourceType type, RelativeSide side, SideMode mode) {
        return BUTTON_SIDE + type.ordinal() * 64 + side.ordinal() * 8 + mode.ordinal();
    }

    public static int quickButton(ResourceType type, int action) {
        // action is not checked here; pass one of the QUICK_ constants.
        return BUTTON_QUICK + type.ordinal() * 8 + action;
    }

    public static SideMode mode(ContainerData data, int offset, ResourceType type, RelativeSide side) {
        // offset is where this block starts in the ContainerData. Only the low 16 bits are kept,
        // and unpack shifts by side.ordinal()*2 to read that side's 2 bits.
        return SideConfig.unpack(data.get(offset + type.ordinal()) & 0xFFFF, side);
    }

    public static boolean allows(ContainerData data, int offset, ResourceType type, SideMode mode) {
        // Reads bit type*4 + mode. For example, type ordinal 1 and mode ordinal 2 test bit 6.
        return ((data.get(offset + ALLOWED) >> (type.ordinal() * 4 + mode.ordinal())) & 1) != 0;
    }

    /** {@code false} quando o tipo não tem modo configurável nesta máquina. */
    public static boolean supports(ContainerData data, int offset, ResourceType type) {
        // The mask 0xE skips the mode with ordinal 0 and tests the other three. A type that allows
        // nothing else, or that was never declared, reads as unsupported.
        return ((data.get(offset + ALLOWED) >> (type.ordinal() * 4)) & 0xE) != 0;
    }

    public static boolean autoEject(ContainerData data, int offset, ResourceType type) {
        // Eject is the even bit of each type's 2-bit pair, and pull at 257 is the odd bit.
        return ((data.get(offset + FLAGS) >> (type.ordinal() * 2)) & 1) != 0;
    }

    public static boolean autoPull(ContainerData data, int offset, ResourceType type) {
        return ((data.get(offset + FLAGS) >> (type.ordinal() * 2 + 1)) & 1) != 0;
    }

    public static boolean enabled(ContainerData data, int offset) {
        return (data.get(offset + CONTROL) & 1) != 0;
    }

    public static RedstoneMode redstone(ContainerData data, int offset) {
        // The mask keeps the two bits written by server() at bits 1-2.
        return RedstoneMode.byId((data.get(offset + CONTROL) >> 1) & 0b11);
    }

    /**
     * Próximo modo que a máquina aceita na ordem do ciclo ({@code forward} avança, senão
     * retrocede). Sem outro modo aceito, devolve {@code from}.
     */
    public static SideMode cycle(ContainerData data, int offset, ResourceType type, SideMode from, boolean forward) {
        // Stepping back by length-1 modulo length is a step of -1. After length steps the loop
        // lands on from itself, so from is returned there if it is allowed and nothing else is.
        // For example, with four modes going backward from ordinal 0, it tries 3, 2, 1 and then 0.
        SideMode[] all = SideMode.values();
        int i = from.ordinal();
        for (int step = 0; step < all.length; step++) {
            i = (i + (forward ? 1 : all.length - 1)) % all.length;
            if (allows(data, offset, type, all[i])) {
                return all[i];
            }
        }
        return from;
    }
}
