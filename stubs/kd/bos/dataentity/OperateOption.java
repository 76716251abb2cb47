/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.dataentity;

import java.util.*;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() { return new OperateOption(); }
    public void setVariableValue(String name, String value) { variables.put(name, value); }
    /** For the host: the variables set so far. */
    public Map<String, String> getVariables() { return Collections.unmodifiableMap(variables); }
}
