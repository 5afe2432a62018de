// Stand-in for Minecraft's FunctionGameTestInstance: only what the Dorratra mod calls.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** A test that runs the function registered under its key in the test function registry. */
public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
            TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.function = function;
    }

    @Override
    public void run(GameTestHelper helper) {
        Consumer<GameTestHelper> f = BuiltInRegistries.TEST_FUNCTION.getValue(function.identifier());
        if (f == null) throw new IllegalStateException("No test function " + function.identifier());
        f.accept(helper);
    }
}
