// Substituto simples da API do Jade (stand-in): só os membros que o mod usa.
package snownee.jade.api.config;

public interface IPluginConfig {
}
