// Stand-in for Jade's IPluginConfig: only what the Dorratra mod calls.
package snownee.jade.api.config;

public interface IPluginConfig {
}
