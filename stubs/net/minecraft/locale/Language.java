// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** English text for translation keys, read from every assets/<namespace>/lang/en_us.json on the class path. */
public final class Language {
    private static Map<String, String> table;

    private Language() {}

    /** The game's own text for the few of its keys the stand-in shows. */
    private static final Map<String, String> GAME = Map.of("container.chestDouble", "Large Chest", "key.inventory", "Inventory");
    private static final java.util.regex.Pattern NAMED = java.util.regex.Pattern.compile("(?:biome|block|item|entity)\\.minecraft\\.(.+)");

    public static synchronized String getOrDefault(String key, String fallback) {
        if (table == null) table = load();
        String text = table.get(key);
        if (text != null) return text;
        var named = NAMED.matcher(key);
        // Unlike the game, which reads its own English file, a minecraft biome, block, item or
        // entity key missing from the class-path files gets a name built from its id by english(),
        // two other keys get fixed texts, and anything else gets the fallback.
        return named.matches() ? english(named.group(1)) : GAME.getOrDefault(key, fallback);
    }

    /** "zombie_villager" as "Zombie Villager": the stand-in's English name for its own registry entries. */
    public static String english(String path) {
        StringBuilder b = new StringBuilder();
        for (String part : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (part.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return b.toString();
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                for (String file : langFiles(roots.nextElement())) {
                    try (InputStream in = Language.class.getClassLoader().getResourceAsStream(file)) {
                        if (in == null) continue;
                        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                .entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return out;
    }

    private static List<String> langFiles(URL assets) throws IOException {
        List<String> files = new ArrayList<>();
        if ("jar".equals(assets.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) assets.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(files::add);
            }
        } else {
            Path root;
            try {
                root = Path.of(assets.toURI());
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> dirs = Files.list(root)) {
                dirs.filter(d -> Files.exists(d.resolve("lang/en_us.json")))
                        .forEach(d -> files.add("assets/" + d.getFileName() + "/lang/en_us.json"));
            }
        }
        return files;
    }
}
