// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    LongTag(long data) { this.data = data; }

    public static LongTag valueOf(long data) { return new LongTag(data); }

    public byte getId() { return TAG_LONG; }
    public LongTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeLong(data); }
    public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}
