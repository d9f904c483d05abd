/*
 * Stand-in for the platform's field type CreaterProp: a basedata reference.
 */
package kd.bos.entity.property;

public class CreaterProp extends BasedataProp {
}
