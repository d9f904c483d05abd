/*
 * Stand-in for the platform's field type BillStatusProp.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BillStatusProp extends DynamicProperty {
}
