// Stand-in for DataFixerUpper's DynamicOps: builds and reads values of one format (Java objects, NBT...).
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();
    T createString(String value);
    T createNumeric(Number value);
    T createList(List<T> values);
    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    DataResult<List<T>> getList(T input);
    DataResult<Map<String, T>> getMap(T input);

    default T createBoolean(boolean value) {
        return createNumeric(value ? (byte) 1 : (byte) 0);
    }

    /** Rebuilds a value of this format in another one: maps, lists, strings and numbers. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        var map = getMap(input).result();
        if (map.isPresent()) {
            Map<String, U> m = new LinkedHashMap<>();
            map.get().forEach((k, v) -> m.put(k, convertTo(out, v)));
            return out.createMap(m);
        }
        var list = getList(input).result();
        if (list.isPresent()) return out.createList(list.get().stream().map(v -> convertTo(out, v)).toList());
        var string = getStringValue(input).result();
        if (string.isPresent()) return out.createString(string.get());
        return getNumberValue(input).result().map(out::createNumeric).orElseGet(out::empty);
    }
}
