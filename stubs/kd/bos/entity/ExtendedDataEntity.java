/*
 * Stand-in for the platform's validated entity: the data entity under validation.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** The bill number (billno, else number), or null. */
    public String getBillNo() {
        String billNo = dataEntity.getString("billno");
        return billNo != null ? billNo : dataEntity.getString("number");
    }
}
