package brinotro.machine.side;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;

import brinotro.registry.ModDataComponents;

/**
 * Configuração por lado de uma máquina, para cada tipo de recurso declarado por ela via
 * {@link #add}. O que não foi declarado fica OFF em todos os lados.
 */
public final class SideConfig {

    /** Chave no NBT do BE. */
    public static final String NBT_KEY = "SideConfig";

    /**
     * Arrays are indexed by RelativeSide ordinal. modes and defaults are separate clones, so edits
     * never touch the defaults or the caller's array.
     */
    private static final class Entry {
        final EnumSet<SideMode> allowed;
        final SideMode[] defaults;
        final SideMode[] modes;
        boolean eject;
        boolean pull;
        /** Valores de fábrica de {@code eject}/{@code pull}, restaurados por {@link #reset}. */
        boolean defaultEject;
        boolean defaultPull;

        Entry(EnumSet<SideMode> allowed, SideMode[] defaults) {
            this.allowed = allowed;
            this.defaults = defaults.clone();
            this.modes = defaults.clone();
        }
    }

    private final Map<ResourceType, Entry> entries = new EnumMap<>(ResourceType.class);

    /** Chamado a cada mudança da configuração. */
    private final Runnable onChanged;

    public SideConfig(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /**
     * Declara um tipo de recurso e os modos válidos, com um padrão por lado na ordem do
     * enum. {@code SideMode.OFF} é sempre permitido.
     */
    public SideConfig add(ResourceType type, EnumSet<SideMode> allowed, SideMode... defaults) {
        if (defaults.length != RelativeSide.values().length) {
            throw new IllegalArgumentException("Precisa de 6 lados, veio " + defaults.length);
        }
        // Copies the caller's set before adding OFF, so the argument is never mutated.
        EnumSet<SideMode> modes = EnumSet.copyOf(allowed);
        modes.add(SideMode.OFF);
        entries.put(type, new Entry(modes, defaults));
        return this;
    }

    /** Auto-eject e auto-pull iniciais do tipo, que também são os padrões do reset. */
    public SideConfig autoByDefault(ResourceType type, boolean eject, boolean pull) {
        // The type must already be declared with add, or e is null and this throws. It does not
        // fire onChanged.
        Entry e = entries.get(type);
        e.eject = eject;
        e.defaultEject = eject;
        e.pull = pull;
        e.defaultPull = pull;
        return this;
    }

    /** A frente começa com um modo e os outros cinco lados com outro. */
    public SideConfig add(ResourceType type, EnumSet<SideMode> allowed, SideMode front, SideMode others) {
        // Argument order follows the enum: FRONT, then BACK, LEFT, RIGHT, TOP, BOTTOM.
        return add(type, allowed, front, others, others, others, others, others);
    }

    public boolean supports(ResourceType type) {
        return entries.containsKey(type);
    }

    /** Na ordem do enum. */
    public List<ResourceType> types() {
        // EnumMap iterates keys in ordinal order. The copy lets callers modify the list.
        return new ArrayList<>(entries.keySet());
    }

    public boolean allows(ResourceType type, SideMode mode) {
        Entry e = entries.get(type);
        return e != null && e.allowed.contains(mode);
    }

    public SideMode get(ResourceType type, RelativeSide side) {
        Entry e = entries.get(type);
        return e == null ? SideMode.OFF : e.modes[side.ordinal()];
    }

    /** Atalho para a consulta por lado do mundo, que é como as capabilities chegam. */
    public SideMode get(ResourceType type, Direction world, Direction facing) {
        return get(type, RelativeSide.fromDirection(facing, world));
    }

    public boolean isAutoEject(ResourceType type) {
        Entry e = entries.get(type);
        return e != null && e.eject;
    }

    public boolean isAutoPull(ResourceType type) {
        Entry e = entries.get(type);
        return e != null && e.pull;
    }

    /** Auto-eject exige um modo que entrega (OUTPUT ou BOTH). */
    public boolean canAutoEject(ResourceType type) {
        return allows(type, SideMode.OUTPUT) || allows(type, SideMode.BOTH);
    }

    /** Auto-pull exige um modo que recebe (INPUT ou BOTH). */
    public boolean canAutoPull(ResourceType type) {
        return allows(type, SideMode.INPUT) || allows(type, SideMode.BOTH);
    }

    /** Ignora modos não declarados. */
    public boolean set(ResourceType type, RelativeSide side, SideMode mode) {
        Entry e = entries.get(type);
        // An unchanged mode returns false without firing onChanged, so listeners only hear real
        // changes.
        if (e == null || !e.allowed.contains(mode) || e.modes[side.ordinal()] == mode) {
            return false;
        }
        e.modes[side.ordinal()] = mode;
        onChanged.run();
        return true;
    }

    /** Aplica o mesmo modo nas 6 faces de uma vez. */
    public boolean setAll(ResourceType type, SideMode mode) {
        Entry e = entries.get(type);
        if (e == null || !e.allowed.contains(mode)) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < e.modes.length; i++) {
            // Compares before assigning, so changed reports whether any face actually differed.
            changed |= e.modes[i] != mode;
            e.modes[i] = mode;
        }
        if (changed) {
            onChanged.run();
        }
        return changed;
    }

    public boolean setAutoEject(ResourceType type, boolean value) {
        Entry e = entries.get(type);
        // Turning off is always accepted. Turning on needs a type that can deliver.
        if (e == null || (value && !canAutoEject(type)) || e.eject == value) {
            return false;
        }
        e.eject = value;
        onChanged.run();
        return true;
    }

    public boolean setAutoPull(ResourceType type, boolean value) {
        Entry e = entries.get(type);
        if (e == null || (value && !canAutoPull(type)) || e.pull == value) {
            return false;
        }
        e.pull = value;
        onChanged.run();
        return true;
    }

    /** Volta aos padrões declarados em {@link #add}, não a tudo OFF. */
    public void reset() {
        for (Entry e : entries.values()) {
            System.arraycopy(e.defaults, 0, e.modes, 0, e.modes.length);
            e.eject = e.defaultEject;
            e.pull = e.defaultPull;
        }
        // Fires onChanged even when everything was already at its defaults.
        onChanged.run();
    }

    /** Se nada mudou desde os padrões; {@link #collect} não grava nesse caso. */
    public boolean isDefault() {
        for (Entry e : entries.values()) {
            if (e.eject != e.defaultEject || e.pull != e.defaultPull
                    || !Arrays.equals(e.modes, e.defaults)) {
                return false;
            }
        }
        return true;
    }

    // 2 bits por lado, na ordem de RelativeSide.

    public int pack(ResourceType type) {
        Entry e = entries.get(type);
        int packed = 0;
        if (e != null) {
            for (int i = 0; i < e.modes.length; i++) {
                // Side i uses bits 2i and 2i+1, so SideMode needs at most four values. Example:
                // FRONT ordinal 1 and BACK ordinal 2 give 1 | (2 << 2) = 9.
                packed |= e.modes[i].ordinal() << (i * 2);
            }
        }
        return packed;
    }

    public static SideMode unpack(int packed, RelativeSide side) {
        return SideMode.byId((packed >> (side.ordinal() * 2)) & 0b11);
    }

    public int packFlags() {
        int flags = 0;
        for (Map.Entry<ResourceType, Entry> en : entries.entrySet()) {
            int base = en.getKey().ordinal() * 2;
            flags |= (en.getValue().eject ? 1 : 0) << base;
            flags |= (en.getValue().pull ? 1 : 0) << (base + 1);
        }
        return flags;
    }

    /** 4 bits por tipo, um por modo permitido. */
    public int packAllowed() {
        int allowed = 0;
        for (Map.Entry<ResourceType, Entry> en : entries.entrySet()) {
            for (SideMode mode : en.getValue().allowed) {
                allowed |= 1 << (en.getKey().ordinal() * 4 + mode.ordinal());
            }
        }
        return allowed;
    }

    /**
     * 6 sides × 2 bits = 12 bits per type. It must stay declared above FLAGS_SHIFT, since static
     * initializers run in textual order.
     */
    private static final int BITS_PER_TYPE = RelativeSide.values().length * 2;

    /** Modos de todos os tipos e as flags, num long só. */
    public long packAll() {
        long all = 0;
        for (ResourceType type : ResourceType.values()) {
            // The cast comes before the shift. Shifts of 32 or more on an int would wrap the shift
            // distance.
            all |= (long) pack(type) << (type.ordinal() * BITS_PER_TYPE);
        }
        return all | ((long) packFlags() << FLAGS_SHIFT);
    }

    /**
     * Flags start right after every type's mode bits. With three types that is bit 36, and the 6
     * flag bits end at bit 42.
     */
    private static final int FLAGS_SHIFT = BITS_PER_TYPE * ResourceType.values().length;

    /**
     * Inverso de {@link #packAll}. Modos não permitidos voltam ao padrão do lado, e as
     * flags só ficam ligadas se o tipo as aceita.
     */
    public void unpackAll(long all) {
        // The unsigned shift stops a set top bit from spreading into the flags.
        int flags = (int) (all >>> FLAGS_SHIFT);
        for (Map.Entry<ResourceType, Entry> en : entries.entrySet()) {
            Entry e = en.getValue();
            int type = en.getKey().ordinal();
            // Keeps only this type's 12 bits. Types not declared here are skipped entirely.
            int packed = (int) (all >>> (type * BITS_PER_TYPE)) & ((1 << BITS_PER_TYPE) - 1);
            for (RelativeSide side : RelativeSide.values()) {
                SideMode mode = unpack(packed, side);
                // A stored mode the type no longer allows falls back to that side's default, not
                // to OFF. This method does not fire onChanged.
                e.modes[side.ordinal()] = e.allowed.contains(mode) ? mode : e.defaults[side.ordinal()];
            }
            // A stored flag only stays set if the type has a mode that can use it.
            e.eject = (flags >> (type * 2) & 1) != 0 && canAutoEject(en.getKey());
            e.pull = (flags >> (type * 2 + 1) & 1) != 0 && canAutoPull(en.getKey());
        }
    }

    public void save(CompoundTag tag) {
        tag.putLong(NBT_KEY, packAll());
    }

    public void collect(DataComponentMap.Builder components) {
        // An unconfigured machine gets no component, so its data stays as if never configured.
        if (!isDefault()) {
            components.set(ModDataComponents.SIDE_CONFIG.get(), packAll());
        }
    }

    public void apply(@Nullable Long packed) {
        // null means no stored component, so the current config is kept.
        if (packed != null) {
            unpackAll(packed);
        }
    }

    public void load(CompoundTag tag) {
        // A missing key leaves the current config, normally the declared defaults, untouched.
        if (tag.contains(NBT_KEY)) {
            unpackAll(tag.getLong(NBT_KEY));
        }
    }
}
