/*
 * A small stand-in for Linphone (org.linphone.core) written for this project: the core's
 * configuration, kept in memory; getString answers what setString stored, else the default.
 */
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LpConfig {
    private final Map<String, String> values = new HashMap<>();

    public String getString(String section, String key, String defaultValue) {
        String value = values.get(section + "/" + key);
        return value != null ? value : defaultValue;
    }

    public void setString(String section, String key, String value) {
        values.put(section + "/" + key, value);
    }
}
