// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;

/** Parâmetros de uma constante de enum acrescentada pela mod (o carregador cria a constante). */
public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;
    private final List<Object> parameters;

    public EnumProxy(Class<E> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = java.util.Arrays.asList(parameters);
    }

    private E value;

    /** A constante criada para esta extensão; o host a liga com bind. */
    public E getValue() {
        if (value == null) throw new IllegalStateException("Constante de " + enumClass.getSimpleName() + " ainda não criada para esta extensão");
        return value;
    }

    public void bind(E value) { this.value = value; }
    public Object getParameter(int index) { return parameters.get(index); }
}
