package brinotro.tablet;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import brinotro.machine.MachineReport;

/**
 * One row of the tablet: the linked machine, its icon and name, the link
 * state ({@link TabletService#stateOf}), the on/off switch, the redstone mode
 * and the report (only when loaded).
 */
public record TabletEntry(GlobalPos pos, ItemStack icon, Component name, int state, boolean enabled,
                          int redstone, Optional<MachineReport> report) {

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<MachineReport>> REPORT =
            ByteBufCodecs.optional(MachineReport.STREAM_CODEC);

    public static final StreamCodec<RegistryFriendlyByteBuf, TabletEntry> STREAM_CODEC =
            StreamCodec.of(TabletEntry::write, TabletEntry::read);

    private static void write(RegistryFriendlyByteBuf buf, TabletEntry entry) {
        GlobalPos.STREAM_CODEC.encode(buf, entry.pos);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, entry.icon);
        ComponentSerialization.STREAM_CODEC.encode(buf, entry.name);
        buf.writeVarInt(entry.state);
        buf.writeBoolean(entry.enabled);
        buf.writeVarInt(entry.redstone);
        REPORT.encode(buf, entry.report);
    }

    private static TabletEntry read(RegistryFriendlyByteBuf buf) {
        return new TabletEntry(GlobalPos.STREAM_CODEC.decode(buf), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                ComponentSerialization.STREAM_CODEC.decode(buf), buf.readVarInt(), buf.readBoolean(),
                buf.readVarInt(), REPORT.decode(buf));
    }

    /** Machine reachable and loaded, with a report. */
    public boolean loaded() {
        return state == 0 && report.isPresent();
    }

    /** Severity of the report (0 ok, 1 idle, 2 error); without a report, idle. */
    public int severity() {
        return report.map(MachineReport::severity).orElse(MachineReport.IDLE);
    }
}
