// Substituto simples da API do Jade (stand-in): só os membros que o mod usa.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
