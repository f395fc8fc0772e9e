/* Stand-in of the host platform: what a confirm form shows: its form id and its parameters. */
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {
    private final Map<String, Object> custShowParameter = new HashMap<>();

    /** The host opens the confirm form of this id; the runner prints the parameters only. */
    public void setCustShowFormId(String custShowFormId) {
    }

    public Map<String, Object> getCustShowParameter() {
        return custShowParameter;
    }
}
