/*
 * Stand-in of the host platform: the entity metadata, read from metadata/<entity>.json on the class path.
 * An entity without a file gets a bare type stored under its own number.
 */
package kd.bos.entity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        return CACHE.computeIfAbsent(number, EntityMetadataCache::load);
    }

    private static MainEntityType load(String number) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".json");
        if (in == null) {
            return new MainEntityType(number, number, number);
        }
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        MainEntityType type = new MainEntityType(number, text(json, "caption", number), text(json, "table", number));
        readProperties(type, type, json.getAsJsonArray("properties"));
        JsonArray operations = json.getAsJsonArray("operations");
        if (operations != null) {
            for (JsonElement op : operations) {
                MainEntityType.Operation operation = new Gson().fromJson(op, MainEntityType.Operation.class);
                type.getOperations().put(operation.key, operation);
            }
        }
        return type;
    }

    private static void readProperties(MainEntityType main, EntityType owner, JsonArray properties) {
        if (properties == null) {
            return;
        }
        for (JsonElement element : properties) {
            JsonObject json = element.getAsJsonObject();
            String key = json.get("key").getAsString();
            String className = text(json, "type", "TextProp");
            DynamicProperty property;
            try {
                property = (DynamicProperty) Class.forName("kd.bos.entity.property." + className)
                    .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("unknown property class " + className, e);
            }
            property.init(key, text(json, "caption", key), json.has("mustInput") && json.get("mustInput").getAsBoolean());
            if (property instanceof EntryProp) {
                EntityType entry = new EntityType(key, text(json, "caption", key));
                ((EntryProp) property).setItemType(entry);
                main.getAllEntities().put(key, entry);
                readProperties(main, entry, json.getAsJsonArray("properties"));
            }
            owner.getProperties().add(property);
        }
    }

    private static String text(JsonObject json, String key, String defaultValue) {
        return json.has(key) ? json.get(key).getAsString() : defaultValue;
    }
}
