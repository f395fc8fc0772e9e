/* Stand-in of the host platform: the user's answers to confirms, sponsor to answer, read from JSON. */
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class InteractionConfirmResult {
    private final Map<String, String> results = new HashMap<>();

    public static InteractionConfirmResult fromJsonString(String json) {
        InteractionConfirmResult result = new InteractionConfirmResult();
        if (json != null && !json.isBlank()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                result.results.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        return result;
    }

    public Map<String, String> getResults() {
        return results;
    }
}
