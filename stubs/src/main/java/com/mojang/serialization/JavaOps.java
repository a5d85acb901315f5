// Stand-in for DataFixerUpper's JavaOps: plain Java values (Map, List, String, Number, Boolean).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    private JavaOps() {
    }

    /**
     * empty() gives an empty map here, while DataFixerUpper's JavaOps gives null.
     */
    @Override public Object empty() { return Map.of(); }
    @Override public Object createString(String value) { return value; }
    @Override public Object createNumeric(Number value) { return value; }
    @Override public Object createBoolean(boolean value) { return value; }
    @Override public Object createList(List<Object> values) { return values; }
    @Override public Object createMap(Map<String, Object> values) { return values; }

    @Override
    public DataResult<String> getStringValue(Object input) {
        return input instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Object input) {
        if (input instanceof Boolean b) return DataResult.success(b ? 1 : 0);
        return input instanceof Number n ? DataResult.success(n) : DataResult.error(() -> "Not a number: " + input);
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataResult<List<Object>> getList(Object input) {
        return input instanceof List<?> l ? DataResult.success((List<Object>) l) : DataResult.error(() -> "Not a list: " + input);
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataResult<Map<String, Object>> getMap(Object input) {
        return input instanceof Map<?, ?> m ? DataResult.success((Map<String, Object>) m)
                : DataResult.error(() -> "Not a map: " + input);
    }
}
