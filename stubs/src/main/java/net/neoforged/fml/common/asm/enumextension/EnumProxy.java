// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.common.asm.enumextension;

/** Parâmetros de uma constante de enum acrescentada pela mod; o carregador cria a constante e a entrega aqui. */
public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;
    private final Object[] parameters;
    private E value;

    public EnumProxy(Class<E> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = parameters;
    }

    public E getValue() {
        if (value == null) throw new IllegalStateException("Constante de " + enumClass.getSimpleName() + " não declarada no enumExtensions da mod");
        return value;
    }

    // Host: os argumentos do construtor e a constante criada pelo carregador.
    public Object[] getParameters() { return parameters.clone(); }

    public void setValue(Object constant) { value = enumClass.cast(constant); }
}
