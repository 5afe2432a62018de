// Stand-in for NeoForge's RegisterGameTestsEvent: only what the Dorratra mod calls.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects test environments and test instances by id. */
public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    /**
     * The id is ignored and no registry entry is made, unlike NeoForge, which registers the
     * environment under that id.
     */
    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> environment) {
        return Holder.<TestEnvironmentDefinition<?>>direct(environment);
    }

    public void registerTest(Identifier id, GameTestInstance test) { tests.put(id, test); }

    public Map<Identifier, GameTestInstance> tests() { return tests; }
}
