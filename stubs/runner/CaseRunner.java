/*
 * The runner (not the platform): does the platform's part of one operation on a JSON case file, and no more.
 * Plug-ins made by class name; setContext; onPreparePropertys; onAddValidators, then the case's validators; each
 * validator on the entities still valid (an interaction ends the run); entities with an error drop out;
 * beforeExecuteOperationTransaction; beginOperationTransaction; the entities saved (not for "donothing" keys), with
 * the field values the operation's status conversion in the metadata file sets; endOperationTransaction;
 * afterExecuteOperationTransaction. It prints the messages, the operation result, the option variables that were
 * set and the records written.
 *
 * Usage: java runner.CaseRunner case.json
 */
package runner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;

/**
 * Drives one operation over the entities a case file describes: load rebuilds the shared static
 * Store from the case, run calls the plug-ins and validators in turn and fills a RunResult, and
 * print formats that result. Because load resets the Store, each run discards whatever an earlier
 * run left there.
 */
public final class CaseRunner {

    private CaseRunner() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java runner.CaseRunner case.json");
            System.exit(2);
        }
        RunResult result = run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        System.out.print(result.printed);
    }

    /** Resets the store, seeds it with the case's "store" section and returns the case's data entities. */
    public static DynamicObject[] load(String caseJson) {
        return load(JSON.parseObject(caseJson, Feature.OrderedField));
    }

    private static DynamicObject[] load(JSONObject testCase) {
        Store.reset();
        JSONObject store = testCase.getJSONObject("store");
        if (store != null) {
            for (String entityName : store.keySet()) {
                JSONArray records = store.getJSONArray(entityName);
                for (int i = 0; i < records.size(); i++) {
                    Store.save(entityName, CaseData.toObject(entityName, records.getJSONObject(i)));
                }
            }
        }
        Store.clearWritten();
        String entityName = testCase.getString("entity");
        JSONArray json = testCase.getJSONArray("dataEntities");
        DynamicObject[] dataEntities = new DynamicObject[json == null ? 0 : json.size()];
        for (int i = 0; i < dataEntities.length; i++) {
            dataEntities[i] = CaseData.toObject(entityName, json.getJSONObject(i));
            // An entity counts as loaded from the database only when its id is nonzero and was
            // seeded in the store section; id 0 or an unseeded id leaves it new.
            long id = dataEntities[i].getLong("id");
            dataEntities[i].getDataEntityState().setFromDatabase(id != 0L && Store.exists(entityName, id));
        }
        return dataEntities;
    }

    public static RunResult run(String caseJson) {
        JSONObject testCase = JSON.parseObject(caseJson, Feature.OrderedField);
        RunResult result = new RunResult();
        result.dataEntities = load(testCase);
        String entityName = testCase.getString("entity");
        String operationKey = testCase.getString("operation");
        String operationName = testCase.getString("operationName");
        OperateOption option = new OperateOption();
        JSONObject options = testCase.getJSONObject("options");
        if (options != null) {
            options.forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
        }
        Map<String, String> initialVariables = new HashMap<>(option.getVariables());

        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("key", operationKey);
        operateMeta.put("name", operationName);
        for (Object className : list(testCase, "plugins")) {
            AbstractOperationServicePlugIn plugIn = create((String) className);
            plugIn.setContext(EntityMetadataCache.getDataEntityType(entityName), operateMeta, option);
            plugIns.add(plugIn);
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        }
        AddValidatorsEventArgs addValidatorsArgs = new AddValidatorsEventArgs(operationKey, result.dataEntities);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onAddValidators(addValidatorsArgs);
        }
        List<AbstractValidator> validators = new ArrayList<>(addValidatorsArgs.getValidators());
        for (Object className : list(testCase, "validators")) {
            validators.add(create((String) className));
        }

        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (DynamicObject dataEntity : result.dataEntities) {
            valid.add(new ExtendedDataEntity(dataEntity));
        }
        // Validators run in order on a shrinking set: an entity one validator marks false is not
        // passed to later validators, and once no entity remains the loop stops before calling the
        // rest.
        for (AbstractValidator validator : validators) {
            if (valid.isEmpty()) {
                break;
            }
            validator.setDataEntities(valid.toArray(new ExtendedDataEntity[0]));
            validator.setOption(option);
            validator.setOperateKey(operationKey);
            validator.setOperationName(operationName);
            try {
                validator.validate();
            } catch (KDInteractionException e) {
                Map<String, Object> parameter = e.getInteractionContext().getCustShowParameter();
                result.interaction = e.getSponsor() + " | " + parameter.get("title") + " | " + parameter.get("errorMsg");
            }
            for (ValidationErrorInfo errorInfo : validator.getErrorInfos()) {
                String billNo = validator.isAddBillNoForContent() ? errorInfo.getDataEntity().getBillNo() : null;
                result.messages.add(errorInfo.getLevel() + (billNo == null ? "" : " " + billNo) + ": "
                    + errorInfo.getMessage());
            }
            if (result.interaction != null) {
                break;
            }
            Set<ExtendedDataEntity> falseEntities = validator.getFalseDataEntities();
            valid.removeIf(falseEntities::contains);
        }

        if (result.interaction == null && !valid.isEmpty()) {
            DynamicObject[] entities = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
            result.valid.addAll(java.util.Arrays.asList(entities));
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, entities));
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, entities));
            }
            if (!operationKey.startsWith("donothing")) {
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
                Map<String, Object> conversion = entityType == null ? Collections.emptyMap()
                    : entityType.getOperations().getOrDefault(operationKey, Collections.emptyMap());
                for (DynamicObject entity : entities) {
                    conversion.forEach(entity::set);
                    Store.save(entityName, entity);
                }
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, entities));
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, entities));
            }
        }
        // When several plug-ins set a result message, the last one in the list wins.
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            if (plugIn.getOperationResult().getMessage() != null) {
                result.operationMessage = plugIn.getOperationResult().getMessage();
            }
        }
        option.getVariables().forEach((key, value) -> {
            // A variable is reported only when it is new or its value changed, so setting an
            // option back to the value the case gave it reports nothing.
            if (!Objects.equals(initialVariables.get(key), value) || !initialVariables.containsKey(key)) {
                result.variables.put(key, value);
            }
        });
        result.written.addAll(Store.written());
        result.printed = print(result, entityName, operationKey);
        return result;
    }

    private static String print(RunResult result, String entityName, String operationKey) {
        StringBuilder out = new StringBuilder();
        out.append("operation ").append(operationKey).append(" on ").append(entityName).append(": ")
            .append(result.valid.size()).append(" of ").append(result.dataEntities.length)
            .append(" entities passed validation\n");
        for (String message : result.messages) {
            out.append("message: ").append(message).append('\n');
        }
        if (result.interaction != null) {
            out.append("interaction: ").append(result.interaction).append('\n');
        }
        if (result.operationMessage != null) {
            out.append("operation result: ").append(result.operationMessage).append('\n');
        }
        result.variables.forEach((key, value) -> out.append("option ").append(key).append(" = ").append(value)
            .append('\n'));
        for (DynamicObject record : result.written) {
            out.append("written ").append(record.getEntityName()).append(": ")
                .append(JSON.toJSONString(CaseData.toJson(record), SerializerFeature.DisableCircularReferenceDetect))
                .append('\n');
        }
        return out.toString();
    }

    private static JSONArray list(JSONObject testCase, String key) {
        JSONArray values = testCase.getJSONArray(key);
        return values == null ? new JSONArray() : values;
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
