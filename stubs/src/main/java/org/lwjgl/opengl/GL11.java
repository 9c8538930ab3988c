// Substituto simples da biblioteca LWJGL 3 (stand-in): só os membros que o mod usa.
package org.lwjgl.opengl;

// Sem GPU: não há comandos pendentes, glFinish volta na hora.
public class GL11 {
    public static void glFinish() {}
}
