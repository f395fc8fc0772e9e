/* Stand-in of the host platform: what a confirm form shows: its form id and its parameters. */
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {
    private String custShowFormId;
    private final Map<String, Object> custShowParameter = new HashMap<>();

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    public Map<String, Object> getCustShowParameter() {
        return custShowParameter;
    }
}
