/*
 * Turns the annotated test methods into game tests in two stages. register scans the listed
 * classes, registers one test function per method in the dorratra TEST_FUNCTION registry, and keeps
 * each method's id and annotation in TESTS. onRegisterTests later reads TESTS and registers one
 * test instance per entry, pairing the function key with a TestData built from the annotation.
 * register must therefore run before RegisterGameTestsEvent fires.
 */
package com.dorratra.gametest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

// Registers every static @DorratraTest method of CLASSES as a function game
// test named dorratra:<class.method> in lower case.
public final class DorratraTests {
    /**
     * Only these classes are scanned; an annotated method in any other class is never registered.
     */
    static final List<Class<?>> CLASSES = List.of(
            AccessGameTests.class, AreaGameTests.class, DriveGameTests.class,
            DorratraGameTests.class, BuilderGameTests.class, CourierGameTests.class,
            DjGameTests.class, DummyGameTests.class, GuardGameTests.class,
            JobHatGameTests.class, PackCompatGameTests.class,
            PerfGameTests.class, PickupGameTests.class, TeamGameTests.class,
            TrackerGameTests.class, NoJobGameTests.class,
            TunnelGameTests.class, WorldViewGameTests.class,
            ToolSwapGameTests.class);

    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "dorratra");
    private record Entry(Identifier id, DorratraTest test) {}
    private static final List<Entry> TESTS = new ArrayList<>();

    private DorratraTests() {}

    public static void register(IEventBus modBus) {
        for (Class<?> type : CLASSES) {
            // getDeclaredMethods includes private methods but not inherited ones.
            for (Method method : type.getDeclaredMethods()) {
                DorratraTest test = method.getAnnotation(DorratraTest.class);
                if (test == null) continue;
                // A non-static annotated method stops registration with an exception, because
                // invoke always calls the method with a null receiver.
                if (!Modifier.isStatic(method.getModifiers()))
                    throw new IllegalStateException(method + " must be static");
                method.setAccessible(true);
                // For example, AreaGameTests.quarryPitOpensInFrontOfTheChestNeverUnderIt becomes
                // areagametests.quarrypitopensinfrontofthechestneverunderit. The same name serves
                // as the function's registry path and as the test id.
                String name = (type.getSimpleName() + "." + method.getName())
                        .toLowerCase(Locale.ROOT);
                FUNCTIONS.register(name, () -> helper -> invoke(method, helper));
                TESTS.add(new Entry(Identifier.fromNamespaceAndPath("dorratra", name), test));
            }
        }
        FUNCTIONS.register(modBus);
        modBus.addListener(DorratraTests::onRegisterTests);
    }

    private static void invoke(Method method, GameTestHelper helper) {
        try {
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            // Unwrapping the reflective wrapper lets an exception or error thrown inside the test
            // method, such as a failed assertion, reach the game-test framework as itself; only a
            // checked cause is wrapped in a RuntimeException.
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void onRegisterTests(RegisterGameTestsEvent event) {
        // All tests share one environment, dorratra:default, which is an AllOf with no parts.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("dorratra", "default"),
                new TestEnvironmentDefinition.AllOf());
        for (Entry e : TESTS) {
            var function = net.minecraft.resources.ResourceKey
                    .create(Registries.TEST_FUNCTION, e.id());
            // The template name maps to dorratra:<template>, so "field" selects dorratra:field. The
            // timeout, setup ticks and required flag come from the annotation, and every test runs
            // in the overworld without rotation.
            TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                    environment, Level.OVERWORLD,
                    Identifier.fromNamespaceAndPath("dorratra", e.test().template()),
                    e.test().timeoutTicks(), e.test().setupTicks(),
                    e.test().required(), Rotation.NONE, false, 1, 1, true, 8);
            event.registerTest(e.id(),
                    new FunctionGameTestInstance(function, data));
        }
    }
}
