// Stand-in for Jade's IWailaPlugin: only what the Dorratra mod calls.
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
