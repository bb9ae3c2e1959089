package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's hit builders (stubs/: not served). a_2 builds an event hit:
 * a(category), b(action), a(value), then a() gives the hit's fields.
 */
public final class d {

    public static final class a_2 {
        private final Map<String, String> fields = new HashMap<>();

        public a_2() {
            fields.put("type", "event");
        }

        public a_2 a(String category) {
            fields.put("category", category);
            return this;
        }

        public a_2 b(String action) {
            fields.put("action", action);
            return this;
        }

        public a_2 a(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }
}
