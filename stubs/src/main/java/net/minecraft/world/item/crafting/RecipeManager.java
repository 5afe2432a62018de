// Stand-in for Minecraft's RecipeManager: only what the Dorratra mod calls.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The recipes: vanilla smelting of ores and raw metals, plus every data/NS/recipe/NAME.json on the
 * classpath (shaped, shapeless and smelting ones).
 */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager() {
        smelt(Items.RAW_IRON, Items.IRON_INGOT);
        smelt(Items.IRON_ORE, Items.IRON_INGOT);
        smelt(Items.RAW_GOLD, Items.GOLD_INGOT);
        smelt(Items.GOLD_ORE, Items.GOLD_INGOT);
        smelt(Items.RAW_COPPER, Items.COPPER_INGOT);
        smelt(Items.COPPER_ORE, Items.COPPER_INGOT);
        smelt(Items.COAL_ORE, Items.COAL);
        smelt(Items.REDSTONE_ORE, Items.REDSTONE);
        smelt(Items.LAPIS_ORE, Items.LAPIS_LAZULI);
        smelt(Items.DIAMOND_ORE, Items.DIAMOND);
        smelt(Items.EMERALD_ORE, Items.EMERALD);
        smelt(Items.COBBLESTONE, Items.STONE);
        smelt(Items.SAND, Items.GLASS);
        try {
            // Recipe files come from every classpath root named data instead of from data packs.
            // Only directory and jar roots are read; a root with any other URL protocol is passed
            // over.
            for (URL url : Collections.list(getClass().getClassLoader().getResources("data"))) load(url);
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("reading recipes", e);
        }
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes.values())
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level))
                return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }

    private void smelt(Item from, Item to) {
        add(Identifier.withDefaultNamespace(name(to) + "_from_smelting_" + name(from)),
                new SmeltingRecipe(Ingredient.of(from), new ItemStack(to)));
    }

    private static String name(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).getPath();
    }

    private void add(Identifier id, Recipe<?> recipe) {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
        recipes.put(key, new RecipeHolder<>(key, recipe));
    }

    /** Reads data/NS/recipe/NAME.json under a classpath root that is a directory or a jar. */
    private void load(URL data) throws IOException, URISyntaxException {
        if (data.getProtocol().equals("file")) {
            Path root = Paths.get(data.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        read(root.relativize(file).toString().replace('\\', '/'), reader);
                    }
                }
            }
        } else if (data.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) data.openConnection()).getJarFile();
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.isDirectory() || !entry.getName().startsWith("data/")) continue;
                try (Reader reader = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
                    read(entry.getName().substring(5), reader);
                }
            }
        }
    }

    private void read(String path, Reader reader) {
        String[] parts = path.split("/", 3);
        if (parts.length < 3 || !parts[1].equals("recipe") || !parts[2].endsWith(".json")) return;
        Identifier id = Identifier.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - 5));
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        ItemStack result = result(json.get("result"));
        switch (json.get("type").getAsString()) {
            case "minecraft:crafting_shaped" -> {
                JsonArray rows = json.getAsJsonArray("pattern");
                JsonObject key = json.getAsJsonObject("key");
                int height = rows.size(), width = rows.get(0).getAsString().length();
                List<Optional<Ingredient>> pattern = new ArrayList<>();
                for (JsonElement row : rows)
                    for (char c : row.getAsString().toCharArray())
                        pattern.add(c == ' ' ? Optional.empty() : Optional.of(ingredient(key.get(String.valueOf(c)))));
                add(id, new ShapedRecipe(width, height, pattern, result));
            }
            case "minecraft:crafting_shapeless" -> {
                List<Ingredient> ingredients = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(e));
                add(id, new ShapelessRecipe(ingredients, result));
            }
            case "minecraft:smelting" -> add(id, new SmeltingRecipe(ingredient(json.get("ingredient")), result));
            // Any other type, such as blasting, stonecutting or smithing, is skipped without
            // notice, where Minecraft would load it or report a parse error.
            default -> {
            }
        }
    }

    private static ItemStack result(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        // Only id and count are read; a components object on the result is ignored, unlike
        // Minecraft.
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(o.get("id").getAsString())),
                o.has("count") ? o.get("count").getAsInt() : 1);
    }

    /** An item id, a list of ids, or NeoForge's components ingredient {items, strict}. */
    private static Ingredient ingredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        boolean strict = false;
        JsonElement ids = json;
        if (json.isJsonObject()) {
            ids = json.getAsJsonObject().get("items");
            strict = json.getAsJsonObject().has("strict") && json.getAsJsonObject().get("strict").getAsBoolean();
        }
        for (JsonElement e : ids.isJsonArray() ? ids.getAsJsonArray().asList() : List.of(ids)) {
            Identifier id = Identifier.parse(e.getAsString());
            // Unknown item ids are dropped, so an ingredient can end up matching nothing;
            // Minecraft rejects the whole recipe instead.
            if (BuiltInRegistries.ITEM.containsKey(id)) items.add(BuiltInRegistries.ITEM.getValue(id));
        }
        return new Ingredient(List.copyOf(items), strict);
    }
}
