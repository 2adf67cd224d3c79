// Stands in for Linphone's Java API (LpConfig): the core's settings file, "[section]" headers and "key=value" lines,
// read when made and written on each change.
package org.linphone.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class LpConfig {
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();
    private final File file;

    LpConfig(String path) {
        file = new File(path);
        if (!file.exists()) return;
        try {
            Map<String, String> section = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("[") && line.endsWith("]")) section = section(line.substring(1, line.length() - 1));
                else if (section != null && line.indexOf('=') > 0) section.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public void setBool(String section, String key, boolean value) {
        set(section, key, value ? "1" : "0");
        sync();
    }
    public boolean getBool(String section, String key, boolean defaultValue) {
        String b = getString(section, key, null);
        return b == null ? defaultValue : b.equals("1");
    }
    public String getString(String section, String key, String defaultValue) {
        Map<String, String> s = sections.get(section);
        return s == null || !s.containsKey(key) ? defaultValue : s.get(key);
    }
    public boolean hasSection(String section) { return sections.containsKey(section); }

    public void sync() {
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
                out.println("[" + s.getKey() + "]");
                for (Map.Entry<String, String> e : s.getValue().entrySet()) out.println(e.getKey() + "=" + e.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    void set(String section, String key, String value) {
        if (value == null) section(section).remove(key);
        else section(section).put(key, value);
    }
    void removeSections(String prefix) { sections.keySet().removeIf(name -> name.startsWith(prefix)); }

    private Map<String, String> section(String name) { return sections.computeIfAbsent(name, k -> new LinkedHashMap<>()); }
}
