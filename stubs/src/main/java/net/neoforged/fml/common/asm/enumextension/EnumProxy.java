// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.common.asm.enumextension;

/** Parâmetros de uma constante de enum acrescentada pela mod; o host não cria constantes de enum novas. */
public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;

    public EnumProxy(Class<E> enumClass, Object... parameters) { this.enumClass = enumClass; }

    public E getValue() {
        throw new IllegalStateException("Constante de " + enumClass.getSimpleName() + " não criada: o host não estende enums");
    }
}
