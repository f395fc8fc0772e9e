package kd.swc.hcdm.business.salaryadjsync;

/**
 * 定调薪同步状态常量
 */
public final class SalaryAdjSyncConstants {

    /** synstatus: 同步成功 */
    public static final String SYN_SUCCESS = "1";

    /** synstatus: 同步失败 */
    public static final String SYN_FAIL = "2";

    /** synstatus of a sync record: 部分同步 */
    public static final String SYN_PART = "3";

    /** status of a sync detail: 已放弃 */
    public static final String STATUS_GIVEUP = "2";

    private SalaryAdjSyncConstants() {
    }
}
