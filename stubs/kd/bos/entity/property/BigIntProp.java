/*
 * Stand-in for the platform's field type BigIntProp.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BigIntProp extends DynamicProperty {
}
