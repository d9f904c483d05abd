/*
 * Part of the runner (not the platform): turns case JSON into records and records back into JSON.
 * Objects become DynamicObjects (nested ones are references), arrays of objects entry collections (rows without
 * a seq get 1..n), arrays of plain values lists, whole numbers Long, decimals BigDecimal, "yyyy-MM-dd" Date.
 */
package runner;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Converts between case JSON and DynamicObject records in both directions: toObject and toValue
 * recurse through nested objects and arrays, and toJson and toJsonValue walk back. Only an array
 * whose first item is an object becomes an entry collection, so an empty array becomes an empty
 * list, and a date-shaped string that fails to parse stays a String.
 */
final class CaseData {

    private CaseData() {
    }

    static DynamicObject toObject(String entityName, JSONObject json) {
        DynamicObject object = new DynamicObject(entityName);
        for (Map.Entry<String, Object> field : json.entrySet()) {
            object.set(field.getKey(), toValue(field.getKey(), field.getValue()));
        }
        return object;
    }

    private static Object toValue(String key, Object value) {
        if (value instanceof JSONObject) {
            return toObject(key, (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (!array.isEmpty() && array.get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (int i = 0; i < array.size(); i++) {
                    DynamicObject row = toObject(key, array.getJSONObject(i));
                    if (row.get("seq") == null) {
                        row.set("seq", (long) i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            }
            List<Object> values = new ArrayList<>();
            for (Object item : array) {
                values.add(toValue(key, item));
            }
            return values;
        }
        if (value instanceof Integer || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return SWCDateTimeUtils.parseDate((String) value);
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }

    static JSONObject toJson(DynamicObject object) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> field : object.getValues().entrySet()) {
            json.put(field.getKey(), toJsonValue(field.getValue()));
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof DynamicObject) {
            return toJson((DynamicObject) value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.add(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Date) {
            return SWCDateTimeUtils.format((Date) value, "yyyy-MM-dd");
        }
        return value;
    }
}
