// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    public byte getId() { return TAG_DOUBLE; }
    public DoubleTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
