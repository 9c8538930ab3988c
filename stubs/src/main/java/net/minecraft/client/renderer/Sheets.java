// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer;

public final class Sheets {
    public static RenderType solidBlockSheet() { return RenderType.blockSheet("entity_solid"); }

    public static RenderType cutoutBlockSheet() { return RenderType.blockSheet("entity_cutout"); }

    public static RenderType translucentCullBlockSheet() { return RenderType.blockSheet("entity_translucent_cull"); }

    public static RenderType translucentItemSheet() { return RenderType.blockSheet("item_entity_translucent_cull"); }
}
