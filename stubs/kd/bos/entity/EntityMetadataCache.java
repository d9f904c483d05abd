/*
 * Stand-in for the platform's metadata cache: reads metadata/<name>.json from the class path once and keeps it.
 * File form: { "name", "displayName", "properties": [ { "name", "type", "displayName", "mustInput",
 * "baseEntityId", "properties" (entries) } ], "operations": { key: { field: value } } }, where type is the simple
 * name of a kd.bos.entity.property class. A basedata target with no file of its own is the platform's plain
 * basedata: id, number and name.
 */
package kd.bos.entity;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.Resources;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * Builds each form type once from metadata/<name>.json on the class path and caches it by name; a
 * name with no file gives null unless a basedata field names it, and then it gets id, number and
 * name only. Entry fields become row types that are registered in the form's getAllEntities and
 * filled recursively. An unknown property type throws IllegalStateException.
 */
public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();
    private static final Set<String> BASEDATA_TARGETS = Collections.synchronizedSet(new HashSet<>());
    private static final String PLAIN_BASEDATA = "{'properties':[{'name':'id','type':'BigIntProp'},"
        + "{'name':'number','type':'TextProp'},{'name':'name','type':'MuliLangTextProp'}]}";

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String name) {
        if (name == null) {
            return null;
        }
        MainEntityType cached = CACHE.get(name);
        if (cached == null) {
            JSONObject form = read(name);
            if (form == null && BASEDATA_TARGETS.contains(name)) {
                form = JSON.parseObject(PLAIN_BASEDATA);
            }
            if (form == null) {
                return null;
            }
            cached = new MainEntityType(name, form.getString("displayName"));
            addProperties(cached, cached, form.getJSONArray("properties"));
            JSONObject operations = form.getJSONObject("operations");
            if (operations != null) {
                for (String key : operations.keySet()) {
                    cached.getOperations().put(key, operations.getJSONObject(key));
                }
            }
            CACHE.put(name, cached);
        }
        return cached;
    }

    private static JSONObject read(String name) {
        URL url = EntityMetadataCache.class.getClassLoader().getResource("metadata/" + name + ".json");
        try {
            return url == null ? null : JSON.parseObject(Resources.toString(url, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metadata of " + name, e);
        }
    }

    private static void addProperties(MainEntityType form, EntityType owner, JSONArray properties) {
        if (properties == null) {
            return;
        }
        for (int i = 0; i < properties.size(); i++) {
            JSONObject json = properties.getJSONObject(i);
            DynamicProperty property = create(json.getString("type"));
            property.setName(json.getString("name"));
            property.setDisplayName(new LocaleString(json.getString("displayName")));
            property.setMustInput(json.getBooleanValue("mustInput"));
            if (property instanceof BasedataProp) {
                ((BasedataProp) property).setBaseEntityId(json.getString("baseEntityId"));
                BASEDATA_TARGETS.add(json.getString("baseEntityId"));
            }
            if (property instanceof EntryProp) {
                EntityType rowType = new EntityType(property.getName(), json.getString("displayName"));
                ((EntryProp) property).setDynamicCollectionItemPropertyType(rowType);
                form.getAllEntities().put(rowType.getName(), rowType);
                addProperties(form, rowType, json.getJSONArray("properties"));
            }
            owner.getProperties().add(property);
        }
    }

    private static DynamicProperty create(String type) {
        try {
            return (DynamicProperty) Class.forName("kd.bos.entity.property." + type).getDeclaredConstructor()
                .newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("unknown property type " + type, e);
        }
    }
}
