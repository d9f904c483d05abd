/*
 * Stand-in for the platform's operation option: the operation's variables, a map of strings.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public String getVariableValue(String key, String defaultValue) {
        return variables.containsKey(key) ? variables.get(key) : defaultValue;
    }

    public void setVariableValue(String key, String value) {
        variables.put(key, value);
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    /** Whether the variable is present; its value is put in the reference. */
    public boolean tryGetVariableValue(String key, RefObject<String> value) {
        value.setValue(variables.get(key));
        return variables.containsKey(key);
    }
}
