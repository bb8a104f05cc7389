// Stands in for Minecraft 1.16.1's util.Language (net.minecraft.class_2477): reads every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477();
            instance.load();
        }
        return instance;
    }

    public String method_4679(String key) {
        return this.translations.getOrDefault(key, key);
    }

    public boolean method_4678(String key) {
        return this.translations.containsKey(key);
    }

    /**
     * Reads en_us.json from every namespace folder under each assets root, whereas Minecraft's
     * default language reads only its own namespace.
     */
    private void load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_2477.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                    if (namespaces == null) continue;
                    for (File ns : namespaces) {
                        File lang = new File(ns, "lang/en_us.json");
                        if (lang.isFile()) this.read(lang.toURI().toURL());
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) root.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (name.matches("assets/[^/]+/lang/en_us\\.json")) {
                                this.read(new URL("jar:" + conn.getJarFileURL() + "!/" + name));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
    }

    private void read(URL url) throws Exception {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject obj = new JsonParser().parse(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                // Stores each value as written; Minecraft's loader also rewrites %d and %f style
                // tokens to %s.
                this.translations.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
