// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    public byte getId() { return TAG_FLOAT; }
    public FloatTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeFloat(data); }
    public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "f"; }
}
