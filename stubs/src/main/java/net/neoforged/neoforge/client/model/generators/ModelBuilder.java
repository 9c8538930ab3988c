// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    protected final ExistingFileHelper existingFileHelper;
    protected ModelFile parent;
    protected final Map<String, String> textures = new LinkedHashMap<>();
    protected ResourceLocation renderType;
    protected BlockModel.GuiLight guiLight;
    protected final TransformsBuilder transforms = new TransformsBuilder();
    protected CustomLoaderBuilder<T> customLoader;

    protected ModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper) {
        super(outputLocation);
        this.existingFileHelper = existingFileHelper;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    @Override
    protected boolean exists() {
        return true;
    }

    public T parent(ModelFile parent) {
        parent.assertExistence();
        this.parent = parent;
        return self();
    }

    public T texture(String key, ResourceLocation texture) {
        if (!existingFileHelper.exists(texture, PackOutput.Target.RESOURCE_PACK, ".png", "textures"))
            throw new IllegalArgumentException("Texture " + texture + " does not exist in any known resource pack");
        textures.put(key, texture.toString());
        return self();
    }

    public T renderType(String renderType) {
        return renderType(renderType.contains(":") ? ResourceLocation.parse(renderType)
                : ResourceLocation.fromNamespaceAndPath("minecraft", renderType));
    }

    public T renderType(ResourceLocation renderType) {
        this.renderType = renderType;
        return self();
    }

    public T guiLight(BlockModel.GuiLight light) {
        this.guiLight = light;
        return self();
    }

    public TransformsBuilder transforms() {
        return transforms;
    }

    public <L extends CustomLoaderBuilder<T>> L customLoader(BiFunction<T, ExistingFileHelper, L> factory) {
        L loader = factory.apply(self(), existingFileHelper);
        this.customLoader = loader;
        return loader;
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        if (parent != null) root.addProperty("parent", parent.getUncheckedLocation().toString());
        if (guiLight != null) root.addProperty("gui_light", guiLight.name().toLowerCase(Locale.ROOT));
        if (renderType != null) root.addProperty("render_type", renderType.toString());
        JsonObject display = transforms.toJson();
        if (display.size() > 0) root.add("display", display);
        if (!textures.isEmpty()) {
            JsonObject tex = new JsonObject();
            textures.forEach(tex::addProperty);
            root.add("textures", tex);
        }
        if (customLoader != null) customLoader.toJson(root);
        return root;
    }

    public class TransformsBuilder {
        private final Map<ItemDisplayContext, TransformVecBuilder> transforms = new LinkedHashMap<>();

        public TransformVecBuilder transform(ItemDisplayContext type) {
            return transforms.computeIfAbsent(type, t -> new TransformVecBuilder());
        }

        public T end() {
            return self();
        }

        // Nome no JSON de modelo: THIRD_PERSON_RIGHT_HAND -> thirdperson_righthand.
        static String jsonName(ItemDisplayContext type) {
            return type.name().toLowerCase(Locale.ROOT).replace("_person_", "person_").replace("_hand", "hand");
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            transforms.forEach((type, vec) -> o.add(jsonName(type), vec.toJson()));
            return o;
        }

        public class TransformVecBuilder {
            private final float[] rotation = {0, 0, 0};
            private final float[] translation = {0, 0, 0};
            private final float[] scale = {1, 1, 1};

            public TransformVecBuilder rotation(float x, float y, float z) {
                rotation[0] = x; rotation[1] = y; rotation[2] = z;
                return this;
            }

            public TransformVecBuilder translation(float x, float y, float z) {
                translation[0] = x; translation[1] = y; translation[2] = z;
                return this;
            }

            public TransformVecBuilder scale(float s) {
                return scale(s, s, s);
            }

            public TransformVecBuilder scale(float x, float y, float z) {
                scale[0] = x; scale[1] = y; scale[2] = z;
                return this;
            }

            public TransformsBuilder end() {
                return TransformsBuilder.this;
            }

            private static JsonArray array(float[] v) {
                JsonArray a = new JsonArray();
                for (float f : v) a.add(f);
                return a;
            }

            /**
             * Always writes all three arrays, even when they hold the defaults of zero rotation,
             * zero translation and unit scale. NeoForge leaves out each part that is still at its
             * default.
             */
            JsonObject toJson() {
                JsonObject o = new JsonObject();
                o.add("rotation", array(rotation));
                o.add("translation", array(translation));
                o.add("scale", array(scale));
                return o;
            }
        }
    }
}
