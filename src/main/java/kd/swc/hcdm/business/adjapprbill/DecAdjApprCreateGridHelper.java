/*
 * Builds the keys the approval grid and the match requests use.
 */
package kd.swc.hcdm.business.adjapprbill;

/**
 * 定调薪申请单表格构建
 */
public class DecAdjApprCreateGridHelper {

    private DecAdjApprCreateGridHelper() {
    }

    /**
     * The parts joined with "_".
     */
    public static String combineStrings(String... parts) {
        return String.join("_", parts);
    }
}
