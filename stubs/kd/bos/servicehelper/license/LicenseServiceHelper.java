/*
 * Stand-in for the platform's licence service, which cannot be had here. It always refuses: no person holds a
 * licence and none can be assigned. No setting, date or key changes that.
 */
package kd.bos.servicehelper.license;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /** Per person index id: whether the person holds a licence. */
    public static Map<Long, Boolean> checkPersonLicense(Collection<Long> personIndexIds) {
        return refuseAll(personIndexIds);
    }

    /** Per person id: whether a licence was assigned. */
    public static Map<Long, Boolean> assignPersonLicense(Collection<Long> personIds) {
        return refuseAll(personIds);
    }

    private static Map<Long, Boolean> refuseAll(Collection<Long> ids) {
        Map<Long, Boolean> answers = new LinkedHashMap<>();
        for (Long id : ids) {
            answers.put(id, Boolean.FALSE);
        }
        return answers;
    }
}
