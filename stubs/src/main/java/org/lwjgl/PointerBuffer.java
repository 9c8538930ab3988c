// Substituto simples da biblioteca LWJGL 3 (stand-in): só os membros que o mod usa.
package org.lwjgl;

// Lista de ponteiros (alças de monitor) devolvida pelo GLFW do substituto.
public class PointerBuffer {
    private final long[] values;

    public PointerBuffer(long... values) { this.values = values.clone(); }

    public int limit() { return values.length; }

    public long get(int index) { return values[index]; }
}
