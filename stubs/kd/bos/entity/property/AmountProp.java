/*
 * Stand-in for the platform's field type AmountProp.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AmountProp extends DynamicProperty {
}
