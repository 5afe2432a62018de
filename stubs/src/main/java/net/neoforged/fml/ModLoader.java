// Stand-in for NeoForge's mod loader: loads the mods on the classpath the way NeoForge does.
package net.neoforged.fml;

import com.baseblueprint.BaseBlueprint;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Reads every META-INF/neoforge.mods.toml on the classpath, constructs each @Mod class with its own mod bus
 * and ModContainer, subscribes the @EventBusSubscriber classes for the dist, then posts the mod-bus events
 * in order: registries, entity attributes, capabilities, payload handlers, ticket controllers, config
 * loading (values at their defaults) and game tests. Base Blueprint ships with the host, so it loads first.
 */
public final class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<TicketController> TICKETS = new ArrayList<>();
    private static final Set<Class<?>> SUBSCRIBERS = new LinkedHashSet<>();
    private static Dist dist;
    private static Map<Identifier, GameTestInstance> tests = Map.of();

    private ModLoader() {}

    public static Map<Identifier, GameTestInstance> gameTests() { return tests; }

    /**
     * Loads the mods once a JVM, as NeoForge does; loading again for the same dist does nothing. A client load
     * after a server load (tests of both sides in one JVM) adds only the client subscribers and configs.
     */
    public static void load(Dist side) throws IOException {
        if (dist == side || dist == Dist.CLIENT) return;
        if (dist != null) {
            dist = side;
            for (Class<?> c : SUBSCRIBERS) {
                EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                if (!Arrays.asList(s.value()).contains(Dist.DEDICATED_SERVER)) subscribe(c, modBus(s.modid()));
            }
            for (ModContainer m : MODS)
                for (ModConfig config : m.configs) if (config.type() == ModConfig.Type.CLIENT) config.spec().load();
            return;
        }
        dist = side;
        ClassLoader loader = ModLoader.class.getClassLoader();
        Set<Class<?>> mods = new LinkedHashSet<>(List.of(BaseBlueprint.class)), subscribers = SUBSCRIBERS;
        for (URL url : Collections.list(loader.getResources(TOML))) {
            try (InputStream in = url.openStream()) {
                Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) ModList.get().ids.add(m.group(1));
            }
            for (String name : classNames(url)) {
                Class<?> c = load(loader, name);
                if (c == null) continue;
                if (c.isAnnotationPresent(Mod.class)) mods.add(c);
                if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
            }
        }
        for (Class<?> c : mods) {
            String id = c.getAnnotation(Mod.class).value();
            if (!ModList.get().isLoaded(id)) continue;
            ModContainer container = new ModContainer(id, BusBuilder.builder().build());
            MODS.add(container);
            construct(c, container);
        }
        for (Class<?> c : subscribers) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (Arrays.asList(s.value()).contains(dist)) subscribe(c, modBus(s.modid()));
        }
        // Data components first, so items may carry them; then every registry in its built-in order.
        post(new RegisterEvent(Registries.DATA_COMPONENT_TYPE));
        for (Registry<?> r : BuiltInRegistries.REGISTRY)
            if (r.key() != Registries.DATA_COMPONENT_TYPE) post(new RegisterEvent(r.key()));
        post(new EntityAttributeCreationEvent());
        post(new RegisterCapabilitiesEvent());
        post(new RegisterPayloadHandlersEvent());
        post(new RegisterTicketControllersEvent(TICKETS));
        for (ModContainer m : MODS)
            for (ModConfig config : m.configs)
                if (config.type() != ModConfig.Type.CLIENT || dist == Dist.CLIENT) config.spec().load();
        tests = post(new RegisterGameTestsEvent()).tests();
    }

    /** Posts a mod-bus event to every mod's bus, in load order. */
    public static <E extends Event & IModBusEvent> E post(E event) {
        for (ModContainer m : MODS) m.getEventBus().post(event);
        return event;
    }

    /** Loads the data packs' tags, starts the server (posting the command registration) and lets the ticket controllers check their tickets. */
    public static MinecraftServer startServer(boolean dedicated) throws IOException {
        loadTags();
        MinecraftServer server = new MinecraftServer(dedicated);
        for (ServerLevel level : server.getAllLevels()) for (TicketController t : TICKETS) t.validate(level);
        return server;
    }

    /** The loaded classes beside each mods.toml that carry the annotation, as NeoForge's scan data lists them for other mods. */
    public static List<Class<?>> annotated(Class<? extends java.lang.annotation.Annotation> annotation) throws IOException {
        String mark = "L" + annotation.getName().replace('.', '/') + ";";
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Class<?>> found = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(TOML)))
            walk(url, 2, (path, bytes) -> {
                if (!path.endsWith(".class") || !new String(bytes, StandardCharsets.ISO_8859_1).contains(mark)) return;
                Class<?> c = load(loader, path.substring(0, path.length() - 6).replace('/', '.'));
                if (c != null && c.isAnnotationPresent(annotation)) found.add(c);
            });
        return found;
    }

    private static IEventBus modBus(String modId) {
        for (ModContainer m : MODS) if (m.getModId().equals(modId)) return m.getEventBus();
        throw new IllegalStateException("No mod " + modId + " for an event subscriber");
    }

    private static Class<?> load(ClassLoader loader, String name) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** The classes beside the mods.toml that name @Mod or @EventBusSubscriber. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        walk(toml, 2, (path, bytes) -> {
            if (path.endsWith(".class") && marked(bytes)) names.add(path.substring(0, path.length() - 6).replace('/', '.'));
        });
        return names;
    }

    /** Calls back with each file's path and bytes under the directory or jar folder up levels above url. */
    private static void walk(URL url, int up, BiConsumer<String, byte[]> each) throws IOException {
        if (url.openConnection() instanceof JarURLConnection jar) {
            String prefix = jar.getEntryName() == null ? "" : jar.getEntryName();
            for (int i = 0; i < up; i++) prefix = prefix.substring(0, Math.max(0, prefix.lastIndexOf('/', prefix.length() - 2) + 1));
            if (!prefix.isEmpty() && !prefix.endsWith("/")) prefix += "/";
            try (JarFile file = new JarFile(Path.of(URI.create(jar.getJarFileURL().toString())).toFile())) {
                for (JarEntry e : Collections.list(file.entries()))
                    if (!e.isDirectory() && e.getName().startsWith(prefix))
                        each.accept(e.getName().substring(prefix.length()), file.getInputStream(e).readAllBytes());
            }
        } else {
            Path root = Path.of(URI.create(url.toString()));
            for (int i = 0; i < up; i++) root = root.getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files::iterator)
                    if (Files.isRegularFile(p)) each.accept(root.relativize(p).toString().replace(java.io.File.separatorChar, '/'), Files.readAllBytes(p));
            }
        }
    }

    /** Reads data/<ns>/tags/<registry>/<path>.json from every data pack on the classpath into the tags. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadTags() throws IOException {
        Pattern file = Pattern.compile("([^/]+)/tags/([^/]+)/(.+)\\.json");
        for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("data"))) {
            walk(url, 0, (path, bytes) -> {
                Matcher m = file.matcher(path);
                if (!m.matches()) return;
                Registry registry = BuiltInRegistries.REGISTRY.getValue(Identifier.withDefaultNamespace(m.group(2)));
                if (registry == null) return;
                TagKey tag = TagKey.create(registry.key(), Identifier.fromNamespaceAndPath(m.group(1), m.group(3)));
                for (JsonElement v : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                    String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                    Object value = id.startsWith("#") ? null : registry.getOptional(Identifier.parse(id)).orElse(null);
                    if (value != null) tag.add(value);
                }
            });
        }
    }

    private static boolean marked(byte[] bytes) {
        String s = new String(bytes, StandardCharsets.ISO_8859_1);
        return s.contains("Lnet/neoforged/fml/common/Mod;") || s.contains("Lnet/neoforged/fml/common/EventBusSubscriber;");
    }

    /** Calls the mod's constructor with whichever of its bus, container and dist it asks for. */
    private static void construct(Class<?> c, ModContainer container) {
        Constructor<?> ctor = c.getConstructors()[0];
        Object[] args = Arrays.stream(ctor.getParameterTypes()).map(t -> t == IEventBus.class ? container.getEventBus()
                : t == ModContainer.class ? container : t == Dist.class ? dist : null).toArray();
        try {
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each static @SubscribeEvent method listens on the mod bus for mod-bus events, else on the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> c, IEventBus modBus) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            Class type = m.getParameterTypes()[0];
            m.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(s.priority(), s.receiveCanceled(), type, e -> {
                try {
                    m.invoke(null, e);
                } catch (InvocationTargetException x) {
                    if (x.getCause() instanceof RuntimeException r) throw r;
                    if (x.getCause() instanceof Error r) throw r;
                    throw new RuntimeException(x.getCause());
                } catch (IllegalAccessException x) {
                    throw new IllegalStateException(x);
                }
            });
        }
    }
}
