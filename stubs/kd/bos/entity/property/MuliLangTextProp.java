/*
 * Stand-in for the platform's field type MuliLangTextProp.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {
}
