// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T> {
    private final ResourceLocation uid;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        // The recipeClass argument is dropped here, while JEI keeps it and returns it from
        // getRecipeClass.
        this.uid = uid;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    public ResourceLocation getUid() { return uid; }

    @Override public boolean equals(Object o) { return o instanceof RecipeType<?> t && t.uid.equals(uid); }

    @Override public int hashCode() { return uid.hashCode(); }

    @Override public String toString() { return "RecipeType[" + uid + "]"; }
}
