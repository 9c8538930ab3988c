// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

public final class ConfiguredModel {
    public final ModelFile model;
    public final int rotationX;
    public final int rotationY;
    public final boolean uvLock;
    public final int weight;

    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock, int weight) {
        this.model = model;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.uvLock = uvLock;
        this.weight = weight;
    }

    public ConfiguredModel(ModelFile model) {
        this(model, 0, 0, false, 1);
    }

    public JsonObject toJSON() {
        JsonObject o = new JsonObject();
        o.addProperty("model", model.getUncheckedLocation().toString());
        if (rotationX != 0) o.addProperty("x", rotationX);
        if (rotationY != 0) o.addProperty("y", rotationY);
        // Writes uvlock whenever it is set, even with no rotation. NeoForge writes it only when
        // the x or y rotation is nonzero.
        if (uvLock) o.addProperty("uvlock", true);
        if (weight != 1) o.addProperty("weight", weight);
        return o;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ModelFile model;

        public Builder modelFile(ModelFile model) { this.model = model; return this; }

        public ConfiguredModel[] build() { return new ConfiguredModel[] {new ConfiguredModel(model)}; }
    }
}
