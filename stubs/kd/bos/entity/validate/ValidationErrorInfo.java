/*
 * Stand-in for the platform's validation message: the entity it is about, its text and level.
 */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public class ValidationErrorInfo {

    private final ExtendedDataEntity dataEntity;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        this.dataEntity = dataEntity;
        this.message = message;
        this.level = level;
    }

    public ExtendedDataEntity getDataEntity() {
        return dataEntity;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
