// Stand-in for the host app SDK's core registry: the host registers each core, the plugin looks it up.
package com.yymobile.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreFactory {
    private static final Map<Class<?>, Object> CORES = new ConcurrentHashMap<>();

    public static <T> void registerCore(Class<T> type, T core) {
        CORES.put(type, core);
    }

    public static <T> T getCore(Class<T> type) {
        return type.cast(CORES.get(type));
    }
}
