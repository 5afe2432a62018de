// Stand-in for Minecraft's TestEnvironmentDefinition: only what the Dorratra mod calls.
package net.minecraft.gametest.framework;

/** What a test's world is set to before it runs; AllOf with no parts leaves it as it is. */
public interface TestEnvironmentDefinition<T> {
    record AllOf() implements TestEnvironmentDefinition<Object> {}
}
