/*
 * Stand-in for the platform's field type OrgProp: a basedata reference.
 */
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
}
