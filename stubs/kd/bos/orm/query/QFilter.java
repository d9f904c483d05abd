/*
 * Stand-in for the platform's query filter: a conjunction of (path, operator, value) conditions, tested against
 * the records of the in-memory store. A path that crosses an entry collection holds when any row satisfies it.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        and(property, compareType, value);
    }

    public QFilter and(String property, String compareType, Object value) {
        conditions.add(new Object[] {property, compareType.trim().toLowerCase(), value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the record satisfies every condition. */
    public boolean test(DynamicObject record) {
        for (Object[] condition : conditions) {
            String compareType = (String) condition[1];
            boolean any = false;
            for (Object actual : values(record, (String) condition[0])) {
                if (holds(actual, compareType, condition[2])) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** The values a path reaches, fanning out through entry collections. */
    private static List<Object> values(Object current, String path) {
        if (current instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) current) {
                all.addAll(values(row, path));
            }
            return all;
        }
        if (path.isEmpty()) {
            return Collections.singletonList(current);
        }
        if (!(current instanceof DynamicObject)) {
            return Collections.singletonList(current instanceof Number && "id".equals(path) ? current : null);
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? "" : path.substring(dot + 1);
        Object next = ((DynamicObject) current).get(head);
        if (next == null) {
            return Collections.singletonList(null);
        }
        return values(next, rest);
    }

    private static boolean holds(Object actual, String compareType, Object expected) {
        switch (compareType) {
            case "=":
                return same(actual, expected);
            case "!=":
                return !same(actual, expected);
            case "in":
                return in(actual, expected);
            case "not in":
                return !in(actual, expected);
            case "<=":
                return actual != null && expected != null && compare(actual, expected) <= 0;
            // Only the operators =, !=, in, not in and <= are matched in this stub; any other,
            // such as > or like, which the platform's QFilter accepts, ends in
            // IllegalArgumentException when a record is tested.
            default:
                throw new IllegalArgumentException("unsupported operator " + compareType);
        }
    }

    private static boolean in(Object actual, Object expected) {
        Collection<?> options = expected instanceof Collection ? (Collection<?>) expected
            : expected instanceof Object[] ? Arrays.asList((Object[]) expected) : Collections.singletonList(expected);
        for (Object option : options) {
            if (same(actual, option)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        return compare(actual, expected) == 0;
    }

    private static int compare(Object actual, Object expected) {
        Object left = normalize(actual);
        Object right = normalize(expected);
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right);
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if ("true".equals(value) || "false".equals(value)) {
            return "true".equals(value) ? "1" : "0";
        }
        return value;
    }
}
