/*
 * Stand-in for the platform's field type CurrencyProp: a basedata reference.
 */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
}
