/*
 * Part of the in-memory Firebase Realtime Database stand-in (see FirebaseDatabase): a copy of
 * the value at one node, taken when an event fired.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** The value as an object of the given class, its fields filled from the node's children. */
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            Map<String, Object> children = DatabaseReference.asMap(value);
            // This stub fills every non-static declared field by reflection, private ones
            // included, while the Firebase SDK maps only public fields and setters.
            for (Field field : type.getDeclaredFields()) {
                Object child = children.get(field.getName());
                if (child == null || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                if (child instanceof Number && (fieldType == long.class || fieldType == Long.class)) {
                    field.set(object, ((Number) child).longValue());
                } else if (child instanceof Number && (fieldType == int.class || fieldType == Integer.class)) {
                    field.set(object, ((Number) child).intValue());
                } else if (child instanceof Number && (fieldType == double.class || fieldType == Double.class)) {
                    field.set(object, ((Number) child).doubleValue());
                } else {
                    field.set(object, child);
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // Failures surface as IllegalArgumentException here, whereas the SDK throws
            // DatabaseException.
            throw new IllegalArgumentException("Can't read " + value + " as " + type.getName(), e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : DatabaseReference.asMap(value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? DatabaseReference.asMap(value).size() : 0;
    }
}
