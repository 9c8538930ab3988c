// Substituto simples da API do Jade (stand-in): só os membros que o mod usa.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
