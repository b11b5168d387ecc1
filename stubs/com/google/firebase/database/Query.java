// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a read of the node at
// a path, optionally narrowed to the children whose child orderBy equals a value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private final String orderBy;
    private final JsonPrimitive equalTo;

    Query(FirebaseDatabase database, String[] path, String orderBy, JsonPrimitive equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, new JsonPrimitive(value));
    }

    /** Reads the node now and calls the listener back on the main thread, after this returns. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        JsonElement node = database.root;
        for (String key : path) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        if (node != null && orderBy != null && equalTo != null && node.isJsonObject()) {
            JsonObject matches = new JsonObject();
            for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                JsonElement value = child.getValue().isJsonObject() ? child.getValue().getAsJsonObject().get(orderBy) : null;
                if (equalTo.equals(value)) {
                    matches.add(child.getKey(), child.getValue());
                }
            }
            node = matches;
        }
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(database, path), node == null ? null : node.deepCopy());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
