package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.List;

/**
 * 定调薪申请单人员查询参数
 */
public class AdjApprPerQueryParam {

    private Long adjApprBillId;

    private List<Long> adjPersonIdList;

    private String defaultOrderBy;

    /**
     * Returns the id of the salary adjustment approval bill.
     */
    public Long getAdjApprBillId() {
        return adjApprBillId;
    }

    /**
     * Sets the id of the salary adjustment approval bill.
     */
    public void setAdjApprBillId(Long adjApprBillId) {
        this.adjApprBillId = adjApprBillId;
    }

    /**
     * Returns the ids of the person rows to load.
     */
    public List<Long> getAdjPersonIdList() {
        return adjPersonIdList;
    }

    /**
     * Sets the ids of the person rows to load.
     */
    public void setAdjPersonIdList(List<Long> adjPersonIdList) {
        this.adjPersonIdList = adjPersonIdList;
    }

    /**
     * Returns the order-by clause of the query.
     */
    public String getDefaultOrderBy() {
        return defaultOrderBy;
    }

    /**
     * Sets the order-by clause of the query.
     */
    public void setDefaultOrderBy(String defaultOrderBy) {
        this.defaultOrderBy = defaultOrderBy;
    }
}
