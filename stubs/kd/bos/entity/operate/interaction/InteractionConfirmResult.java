/*
 * Stand-in for the platform's interaction answers: a JSON object sponsor → answer; blank means none.
 */
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * Blank or null JSON leaves the answer map empty; otherwise it parses strings.
 */
public class InteractionConfirmResult {

    private final Map<String, String> results = new HashMap<>();

    public static InteractionConfirmResult fromJsonString(String json) {
        InteractionConfirmResult confirmResult = new InteractionConfirmResult();
        if (json != null && !json.trim().isEmpty()) {
            confirmResult.results.putAll(JSON.parseObject(json, new TypeReference<Map<String, String>>() {
            }));
        }
        return confirmResult;
    }

    public Map<String, String> getResults() {
        return results;
    }
}
