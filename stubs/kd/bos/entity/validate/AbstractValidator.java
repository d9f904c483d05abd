/*
 * Stand-in for the platform's validator base. The runner sets the entities, option, operation key and name;
 * messages are kept per entity with their level.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Messages are only collected: each add call appends one ValidationErrorInfo, and
 * getFalseDataEntities returns each entity with any message once, in first-message order, whatever
 * its level. isAddBillNoForContent is fixed at true.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option = new OperateOption();
    private String operateKey;
    private String operationName;
    private final List<ValidationErrorInfo> errorInfos = new ArrayList<>();

    public abstract void validate();

    public boolean isAddBillNoForContent() {
        return true;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        errorInfos.add(new ValidationErrorInfo(dataEntity, message, level));
    }

    public List<ValidationErrorInfo> getErrorInfos() {
        return errorInfos;
    }

    /** The entities that got an Error or FatalError. */
    public Set<ExtendedDataEntity> getFalseDataEntities() {
        Set<ExtendedDataEntity> falseEntities = new LinkedHashSet<>();
        for (ValidationErrorInfo errorInfo : errorInfos) {
            falseEntities.add(errorInfo.getDataEntity());
        }
        return falseEntities;
    }
}
