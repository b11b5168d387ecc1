// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the value of a node as
// read, with its children in key order.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final JsonElement value;

    DataSnapshot(DatabaseReference ref, JsonElement value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(ref.child(key), value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (String key : new TreeMap<>(value.getAsJsonObject().asMap()).keySet()) {
                children.add(child(key));
            }
        }
        return children;
    }

    /** String, Boolean, Long for whole numbers, Double for others, a Map for a node, or null. */
    public Object getValue() {
        return toJava(value);
    }

    /**
     * This stub only casts the value read, so asking for a class made for a node throws
     * ClassCastException; Firebase instead fills such a class from the node's fields.
     */
    public <T> T getValue(Class<T> type) {
        return type.cast(getValue());
    }

    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> child : ((JsonObject) element).entrySet()) {
                map.put(child.getKey(), toJava(child.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            return number == Math.rint(number) ? (Object) primitive.getAsLong() : (Object) number;
        }
        return primitive.getAsString();
    }
}
