/*
 * Part of the runner (not the platform): what one run of an operation showed.
 */
package runner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public final class RunResult {

    /** Each validation message: "<level> <bill number>: <text>", the number only where the validator adds it. */
    public final List<String> messages = new ArrayList<>();
    public String operationMessage;
    /** "<sponsor> | <title> | <errorMsg>" when an interaction ended the run. */
    public String interaction;
    /** The option variables set or changed during the run. */
    public final Map<String, String> variables = new LinkedHashMap<>();
    /** Every record saved to the store during the run, as stored. */
    public final List<DynamicObject> written = new ArrayList<>();
    /** The operation's data entities, after the run. */
    public DynamicObject[] dataEntities;
    /** The data entities that passed validation. */
    public final List<DynamicObject> valid = new ArrayList<>();
    /** What the runner prints. */
    public String printed;

    public List<DynamicObject> written(String entityName) {
        return written.stream().filter(record -> entityName.equals(record.getEntityName()))
            .collect(Collectors.toList());
    }
}
