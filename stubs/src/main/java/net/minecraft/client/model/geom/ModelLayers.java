// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation BOOK = main("book");
    public static final ModelLayerLocation SHIELD = main("shield");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "outer_armor");
    public static final ModelLayerLocation ARMOR_STAND = main("armor_stand");
    public static final ModelLayerLocation ARMOR_STAND_INNER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("armor_stand"), "inner_armor");
    public static final ModelLayerLocation ARMOR_STAND_OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("armor_stand"), "outer_armor");

    private static ModelLayerLocation main(String path) { return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(path), "main"); }
}
