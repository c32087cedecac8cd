// Stand-in for the ad SDK's internals (not served here): only what lanrivel calls.
package com.google.android.gms.internal.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// the SDK's flag values: false unless set
public final class oq {
    private static final oq INSTANCE = new oq();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static oq c() {
        return INSTANCE;
    }

    public Object b(String flag) {
        return values.getOrDefault(flag, Boolean.FALSE);
    }

    public void set(String flag, Object value) {
        values.put(flag, value);
    }
}
