// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    ShortTag(short data) { this.data = data; }

    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    public byte getId() { return TAG_SHORT; }
    public ShortTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeShort(data); }
    public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "s"; }
}
