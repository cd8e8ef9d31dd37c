/*
 * In-memory string map with no persistence or locking; getString returns null for a key never
 * stored.
 */
package com.gn.codebase.base;

import java.util.HashMap;

public class StringStore {
    private HashMap<String, String> map;

    public StringStore() {
        map = new HashMap<>();
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public String getString(String key) {
        return map.get(key);
    }
}
