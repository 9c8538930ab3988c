// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    IntTag(int data) { this.data = data; }

    public static IntTag valueOf(int data) { return new IntTag(data); }

    public byte getId() { return TAG_INT; }
    public IntTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeInt(data); }
    public Number getAsNumber() { return data; }
    @Override public String toString() { return data + ""; }
}
