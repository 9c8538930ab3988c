/*
 * Immutable record holding a tool's mode choices, with two codecs and copy helpers. The map codec
 * reads saved data, and any missing field falls back to the same value that DEFAULT holds. The
 * stream codec carries all four fields in a fixed order over the network. Each with-method returns
 * a new record with one field changed, so callers must keep the returned value.
 */
package brinotro.tool;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Tool mode choices: area size, vein toggle, smelting toggle and the tool's
 * special effect toggle.
 */
public record ToolModes(int area, boolean vein, boolean smelt, boolean special) {

    /**
     * These values match the map codec's fallbacks, so an empty map decodes to a record equal to
     * DEFAULT.
     */
    public static final ToolModes DEFAULT = new ToolModes(1, false, false, true);

    public static final Codec<ToolModes> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("area", 1).forGetter(ToolModes::area),
            Codec.BOOL.optionalFieldOf("vein", false).forGetter(ToolModes::vein),
            Codec.BOOL.optionalFieldOf("smelt", false).forGetter(ToolModes::smelt),
            Codec.BOOL.optionalFieldOf("special", true).forGetter(ToolModes::special)
    ).apply(i, ToolModes::new));

    /**
     * Both sides read and write in this exact field order; area is a var-int, so small
     * non-negative sizes take one byte.
     */
    public static final StreamCodec<ByteBuf, ToolModes> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ToolModes::area,
            ByteBufCodecs.BOOL, ToolModes::vein,
            ByteBufCodecs.BOOL, ToolModes::smelt,
            ByteBufCodecs.BOOL, ToolModes::special,
            ToolModes::new
    );

    /**
     * No range check is made on area here; any int is stored as given.
     */
    public ToolModes withArea(int value) { return new ToolModes(value, vein, smelt, special); }

    public ToolModes withVein(boolean value) { return new ToolModes(area, value, smelt, special); }

    public ToolModes withSmelt(boolean value) { return new ToolModes(area, vein, value, special); }

    public ToolModes withSpecial(boolean value) { return new ToolModes(area, vein, smelt, value); }
}
