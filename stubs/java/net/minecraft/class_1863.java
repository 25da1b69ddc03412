// Stand-in for Minecraft 1.21.1 (class_1863 = RecipeManager): recipes by id, loaded from data/<ns>/recipe/**.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class class_1863 {
    private static final Pattern RECIPE = Pattern.compile("data/([a-z0-9_.-]+)/recipe/([a-z0-9_./-]+)\\.json");

    private final Map<class_2960, class_8786<?>> recipes = new LinkedHashMap<>();

    public Collection<class_8786<?>> method_8126() { return new ArrayList<>(recipes.values()); }

    public void method_20702(Iterable<class_8786<?>> recipes) {
        this.recipes.clear();
        for (class_8786<?> recipe : recipes) this.recipes.put(recipe.comp_1932(), recipe);
    }

    /** Stand-in extra: (re)loads every recipe found under data/ on the class path, as a data-pack reload does. */
    public void standinLoad() {
        Map<class_2960, class_8786<?>> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = class_1863.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            if (!entry.isDirectory()) {
                                try (InputStream in = jar.getInputStream(entry)) { add(found, entry.getName(), in); }
                            }
                        }
                    }
                } else if (root.getProtocol().equals("file")) {
                    Path dir = Path.of(root.toURI());
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(dir)) { files = walk.filter(Files::isRegularFile).sorted().toList(); }
                    for (Path file : files) {
                        String name = "data/" + dir.relativize(file).toString().replace('\\', '/');
                        try (InputStream in = Files.newInputStream(file)) { add(found, name, in); }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        method_20702(found.values());
    }

    private static void add(Map<class_2960, class_8786<?>> found, String name, InputStream in) {
        Matcher m = RECIPE.matcher(name);
        if (!m.matches()) return;
        class_2960 id = class_2960.method_60655(m.group(1), m.group(2));
        // A file with malformed JSON throws here and aborts the whole load, whereas vanilla logs a
        // parsing error and skips only that recipe.
        JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        // On a duplicate id the first class-path root wins, whereas vanilla data packs let a later
        // pack replace a recipe.
        found.putIfAbsent(id, new class_8786<>(id, json));
    }
}
