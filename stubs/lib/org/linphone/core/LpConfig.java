// Stands in for Linphone's Java API (LpConfig): the core's settings file, kept in memory.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LpConfig {
    private final Map<String, Boolean> bools = new HashMap<>();

    public void setBool(String section, String key, boolean value) { bools.put(section + "/" + key, value); }
    public boolean getBool(String section, String key, boolean defaultValue) {
        Boolean b = bools.get(section + "/" + key);
        return b == null ? defaultValue : b;
    }
}
