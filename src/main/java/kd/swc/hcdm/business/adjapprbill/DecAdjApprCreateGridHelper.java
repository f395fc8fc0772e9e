package kd.swc.hcdm.business.adjapprbill;

/**
 * 定调薪申请单明细构建工具
 */
public class DecAdjApprCreateGridHelper {

    /**
     * Returns the parts joined with "_" in the given order.
     */
    public static String combineStrings(String... parts) {
        return String.join("_", parts);
    }
}
