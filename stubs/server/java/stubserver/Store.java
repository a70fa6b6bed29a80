/*
 * Part of the stand-in for the app's server (the real one can't be had here): the in-memory
 * store, named collections of JSON objects ("users", "families", ...) seeded from seed.json on
 * the class path. Objects are identified by their integer "id".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Store {
    private final JsonObject seed;
    private JsonObject data;

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json missing or not valid JSON", e);
        }
        reset();
    }

    /** Forgets every change: the store holds the seed again. */
    public synchronized void reset() {
        data = seed.deepCopy();
    }

    /** The whole store: top-level key to value, as in seed.json (for values that are not collections). */
    public JsonObject root() {
        return data;
    }

    /** The live collection (created empty when the seed has none). */
    public JsonArray all(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> filter(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(name)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The first object of the collection that passes the test, or null. */
    public JsonObject first(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = filter(name, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject find(String name, int id) {
        return first(name, o -> o.has("id") && o.get("id").getAsInt() == id);
    }

    public int nextId(String name) {
        int max = 0;
        for (JsonObject o : filter(name, o -> o.has("id"))) {
            max = Math.max(max, o.get("id").getAsInt());
        }
        return max + 1;
    }

    /** Adds the object, giving it the next id when it has none; returns it. */
    public JsonObject insert(String name, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", nextId(name));
        }
        all(name).add(o);
        return o;
    }

    /** Removes the object with this id; false when there is none. */
    public boolean remove(String name, int id) {
        return all(name).remove(find(name, id));
    }
}
