// Stand-in for Minecraft (the host): Text, resolved through each mod's assets/NAMESPACE/lang/en_us.json.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import net.fabricmc.loader.api.FabricLoader;

public final class class_2561 {
    private static Map<String, String> language;

    private final String key;
    /** Null for a literal text, whose key is the text itself. */
    private final Object[] args;

    private class_2561(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string, null);
    }

    public String getString() {
        return args == null ? key : String.format(language().getOrDefault(key, key), args);
    }

    /**
     * Built once, at the first call, from Minecraft's strings and the mods known then; unlike
     * Minecraft's language reload, a text read before FabricLoader.load leaves mod strings out for
     * good.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            load("minecraft");
            FabricLoader.getInstance().getModIds().forEach(class_2561::load);
        }
        return language;
    }

    @SuppressWarnings("unchecked")
    private static void load(String namespace) {
        InputStream input = class_2561.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
        if (input == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(input)) {
            language.putAll(new Gson().fromJson(reader, Map.class));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
