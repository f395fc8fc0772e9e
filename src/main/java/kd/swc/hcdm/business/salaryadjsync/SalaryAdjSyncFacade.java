package kd.swc.hcdm.business.salaryadjsync;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪同步门面
 */
public class SalaryAdjSyncFacade {

    /**
     * Pushes the sync records again; returns nothing.
     */
    public static void pushSyncDataBySyncs(DynamicObject[] syncRecords) {
        throw new UnsupportedOperationException("Salary adjustment sync");
    }

    /**
     * Pushes the sync details again; returns nothing.
     */
    public static void pushSyncDataByDetails(DynamicObject[] details) {
        throw new UnsupportedOperationException("Salary adjustment sync");
    }

    /**
     * Recomputes the status of the sync record from its details; returns nothing.
     */
    public static void updateSyncRecStatus(long adjSalSynId) {
        throw new UnsupportedOperationException("Salary adjustment sync");
    }
}
