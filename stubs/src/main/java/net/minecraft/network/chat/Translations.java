// Stand-in for Minecraft's language table: the en_us.json files of every namespace on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class Translations {
    private static Map<String, String> table;

    private Translations() {
    }

    /**
     * The English text for the key. Without a language file entry, a block, item or entity name is made from
     * its id ("item.minecraft.iron_sword" gives "Iron Sword"), and any other key stays as it is.
     */
    static synchronized String get(String key) {
        if (table == null) table = load();
        String text = table.get(key);
        if (text != null) return text;
        String[] parts = key.split("\\.");
        if (parts.length != 3 || !List.of("block", "item", "entity").contains(parts[0])) return key;
        StringBuilder name = new StringBuilder();
        for (String word : parts[2].split("_"))
            if (!word.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return name.toString();
    }

    /**
     * Reads only en_us.json files, later files overwriting earlier keys; Minecraft loads English
     * first and then the selected language over it.
     */
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try {
            ClassLoader loader = Translations.class.getClassLoader();
            for (URL root : Collections.list(loader.getResources("assets"))) {
                List<String> namespaces = new ArrayList<>();
                if (root.getProtocol().equals("jar")) {
                    ((JarURLConnection) root.openConnection()).getJarFile().stream().map(e -> e.getName().split("/"))
                            .filter(p -> p.length == 4 && p[0].equals("assets") && p[2].equals("lang") && p[3].equals("en_us.json"))
                            .forEach(p -> namespaces.add(p[1]));
                } else if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        dirs.forEach(d -> namespaces.add(d.getFileName().toString()));
                    }
                }
                for (String ns : namespaces) {
                    var in = loader.getResourceAsStream("assets/" + ns + "/lang/en_us.json");
                    if (in == null) continue;
                    try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return map;
    }
}
