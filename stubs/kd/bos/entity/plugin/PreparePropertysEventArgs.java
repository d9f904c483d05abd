/*
 * Stand-in for the platform's PreparePropertysEventArgs: the field keys a plug-in asks to be loaded. The
 * in-memory store always hands over whole records, so the list is only kept.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
