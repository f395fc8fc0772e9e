/*
 * Blocks unaudit of coefficient tables that already have coefficients. validate collects the ids
 * of the tables being unaudited, queryReceivedTabIds asks t_hcdm_coefficient which of them have
 * coefficients, and each such table gets a fatal error naming it.
 */
package kd.swc.hcdm.opplugin.validator.coefficient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.HCDMDbHelper;

/**
 * @desc:系数表反审核校验器
 */
public class CoefficientTabUnAuditValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities=this.getDataEntities();
        //要反审核的系数表ids
        Map<Long,ExtendedDataEntity> tabIdEntityMap=new HashMap<>(dataEntities.length);
        List<Long> tabIdList=new ArrayList<>(dataEntities.length);
        for(ExtendedDataEntity dataEntity:dataEntities){
            long tabId=dataEntity.getDataEntity().getLong("id");
            // If two entities carry the same id, the later one replaces the earlier here, so only
            // the later one can receive the error.
            tabIdEntityMap.put(tabId,dataEntity);
            tabIdList.add(tabId);
        }
        //查已关联系数的系数表
        Set<Long> receivedTabIds=queryReceivedTabIds(tabIdList);
        // {0} is filled with the table's name through MessageFormat below.
        String pattern=ResManager.loadKDString("“薪酬标准系数表-{0}”已关联系数，无法反审核。","CoefficientTabUnAuditValidator_0","swc-hcdm-opplugin",new Object[0]);
        for(Long receivedTabId:receivedTabIds){
            ExtendedDataEntity extendedDataEntity=tabIdEntityMap.get(receivedTabId);
            if(extendedDataEntity!=null){
                String content=MessageFormat.format(pattern,extendedDataEntity.getDataEntity().getString("name"));
                addFatalErrorMessage(extendedDataEntity,content);
            }
        }
    }

    /**
     * 查询已关联系数的系数表id
     * @param tabIdList
     * @return errorSet 有关联系数的系数表id集合
     */
    private Set<Long> queryReceivedTabIds(List<Long> tabIdList) {
        //各系数表id 关联系数数量
        String sql="select c.fcoefficienttabid tabid,count(c.fid) coeffnum from t_hcdm_coefficient c where  c.fcoefficienttabid in "+HCDMDbHelper.getFidHolder(tabIdList.size())+" group by c.fcoefficienttabid";
        // Ids are bound in list order to the placeholders built from tabIdList.size(), so the two
        // counts must match.
        List<Object> paramList=new ArrayList<>(10);
        paramList.addAll(tabIdList);
        Set<Long> errorSet=new HashSet<>(tabIdList.size());
        // try-with-resources closes the DataSet after reading; the query groups by table id, so
        // each table appears at most once and tables without coefficients produce no row.
        try(DataSet queryDataSet=HCDMDbHelper.queryDataSet(sql,paramList.toArray())){
            while(queryDataSet.hasNext()){
                Row row=queryDataSet.next();
                Integer coeffNum=row.getInteger("coeffnum");
                // Only a positive count marks the table; a null count is ignored.
                if(coeffNum!=null&&coeffNum>0){
                    errorSet.add(row.getLong("tabid"));
                }
            }
        }
        return errorSet;
    }
}
