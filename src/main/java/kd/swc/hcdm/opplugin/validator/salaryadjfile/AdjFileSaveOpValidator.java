/*
 * Validates salary adjustment files on save. validate checks that unnumbered records have a code
 * rule. It then batches the lookups: stored status, latest disable record per boid, stored files
 * per depemp id, and stdscm ids per salary structure. doValidate checks each record in order:
 * stored status and enable flag, bsed against the last disable, stdscm inside the salary
 * structure, then no overlapping range for the same depemp. A set of failed entities lets later
 * checks skip records already rejected, and dempMap carries depemp claims of earlier records in
 * the batch.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.SalaryAdjFileHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 保存时的属性值校验器
 */
public class AdjFileSaveOpValidator extends SWCDataBaseValidator {

    /**
     * Service used only to fetch the latest disable record per boid.
     */
    private AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    private static Log LOGGER = LogFactory.getLog(AdjFileSaveOpValidator.class);

    /**
     * Holds the first record seen for each depemp id. A later record with the same depemp id is
     * reported as overlapping that first one. Records without a depemp id are not compared. Entries
     * live as long as this validator instance.
     */
    private Map<Long,DynamicObject> dempMap = new ConcurrentHashMap<>(16);

    /**
     * Always returns false, whatever the operation key.
     */
    public boolean isAddBillNoForContent() {
        return false;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch returns before any lookup.
        if (dataEntities == null || dataEntities.length == 0){
            return;
        }

        // Runs before the other checks and only adds errors; it does not stop the rest from
        // running.
        validateExistsCodeRule(dataEntities);

        // The > 0 filters drop unsaved records (id 0) and empty references, so the queries only
        // see real ids.
        List<Long> boIdSet = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("boid")).filter(o -> o > 0).collect(Collectors.toList());
        List<Long> idSet = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("id")).filter(o -> o > 0).collect(Collectors.toList());
        // 被参与的任职经历任职记录应该只能有一个档案，
        Set<Long> depempIdSet = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("depemp.id")).filter(o -> o > 0).collect(Collectors.toSet());
        Set<Long> salaystructureIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("salaystructure.id")).filter(structureId -> structureId > 0).collect(Collectors.toSet());

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Status is read from the stored record, not from the incoming one, so new records have no
        // entry in dataMap.
        DynamicObject[] datas = serviceHelper.query("id, status", new QFilter[]{new QFilter("id", "in", idSet)});
        Map<Long, String> dataMap = Arrays.stream(datas).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getString("status")));
        String messageTpl = ResManager.loadKDString("档案编号（%1$s）：档案再次生效时生效日期需在上一次失效日期之后（%2$s）。", "AdjFileSaveOpValidator_0", "swc-hcdm-opplugin");
        String cannotModifyTpl = ResManager.loadKDString("档案编号：%s 只有定调薪档案状态为暂存、已审核才能进行操作。", "AdjFileSaveOpValidator_1", "swc-hcdm-opplugin");
        // Keyed by boid; doValidate compares each record's bsed against the bsed of the returned
        // record.
        Map<Long, DynamicObject> maxDisableDynMap = adjFileApplicationService.getMaxDisableDate("hcdm_adjfileinfo", boIdSet);
        // Only stored status A or C may be saved again; the message template calls these staged
        // and audited.
        List<String> statusList=new ArrayList<>(10);
        statusList.add("A");
        statusList.add("C");
        // 对参与任职经历人员进行校验
        // 先查询这些任职记录已关联的档案
        DynamicObject[] salaryAdjFiles = SalaryAdjFileServiceHelper.queryFileDataByDepempId("boid,person.name,employee.empnumber,number,depemp.id,bsed,bsled,status,datastatus,iscurrentversion,biznumber",depempIdSet);
        Map<Long, List<DynamicObject>> map = Arrays.stream(salaryAdjFiles).collect(Collectors.groupingBy(e -> e.getLong("depemp.id")));
        // Collects entities that already failed a blocking check so the later checks in doValidate
        // skip them.
        Set<ExtendedDataEntity> set = Sets.newHashSetWithExpectedSize(dataEntities.length);
        Map<Long, Set<Long>> structureIdsAndStdscmIds = SalaryAdjFileHelper.getStdscmIdsBySalaryStructureIdsNoPerm(Sets.newHashSet(salaystructureIds));
        doValidate(dataEntities, dataMap, messageTpl, cannotModifyTpl, maxDisableDynMap, statusList, salaryAdjFiles, map, set,structureIdsAndStdscmIds);
    }

    /**
     * Walks records in batch order, so when two records in the batch clash, the first to claim a
     * depemp id in dempMap is kept and the later one gets the error.
     */
    private void doValidate(ExtendedDataEntity[] dataEntities, Map<Long, String> dataMap, String messageTpl, String cannotModifyTpl, Map<Long, DynamicObject> maxDisableDynMap, List<String> statusList, DynamicObject[] salaryAdjFiles, Map<Long, List<DynamicObject>> map, Set<ExtendedDataEntity> set,Map<Long, Set<Long>> structureIdsAndStdscmIds) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // 只有暂存或者已审核状态才能更新
            String status = dataMap.get(dy.getLong("id"));
            String number = dy.getString("number");
            String enable=dy.getString("enable");
            // A stored record fails when its status is not A or C or its enable value is not 1;
            // for example, status A with enable 0 fails. A blank status, as for new records, skips
            // the check.
            if (StringUtils.isNotBlank(status) && (!statusList.contains(status)||!"1".equals(enable))) {
                this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, cannotModifyTpl, number));
                set.add(dataEntity);
            }
            long boId = dy.getLong("boid");
            DynamicObject maxDisableDyn = maxDisableDynMap.get(boId);
            Date bsed = dy.getDate("bsed");
            if (maxDisableDyn != null) {
                Date disableDate = maxDisableDyn.getDate("bsed");
                // Skipped when the boid has no disable record; otherwise, if that record's bsed is
                // day 10, a bsed of day 9 fails and day 10 passes, since before is strict.
                if (bsed.before(disableDate)) {
                    String disableDateStr = HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsed", disableDate);
                    String message = String.format(messageTpl, number, disableDateStr);
                    this.addFatalErrorMessage(dataEntity, message);
                    set.add(dataEntity);
                }
            }
            // 薪酬标准表不在薪酬体系内的，不让保存
            if (!set.contains(dataEntity)) {
                long salaystructureId = dy.getLong("salaystructure.id");
                // 薪酬体系对应的薪酬标准表
                Set<Long> stdscmIds = structureIdsAndStdscmIds.get(salaystructureId);
                Map<String, String> variablesMap = getOption().getVariables();
                boolean checkStdScm = true;
                // The option variable isfromapiservice equal to true turns off only the stdscm
                // check; the overlap check still runs.
                String isFromApiService = variablesMap.get("isfromapiservice");

                // 来自API服务的调用不校验薪酬标准表
                if ("true".equals(isFromApiService)) {
                    checkStdScm = false;
                }
                // A salary structure id of 0 skips the check; otherwise the record's stdscm must
                // be in the set mapped to its structure, and a structure with no mapping fails.
                // This error is not added to set, so the overlap check still runs.
                if (checkStdScm && salaystructureId != 0 && (CollectionUtils.isEmpty(stdscmIds) || !stdscmIds.contains(dy.getLong("stdscm.id")))) {
                    String msg = ResManager.loadKDString("工号{0}：{1}的基本信息，薪酬体系不属于“{2}”，请调整。", "AdjFileSaveOpValidator_3", "swc-hcdm-opplugin");
                    String salayStructureError = MessageFormat.format(msg, dy.getString("employee.empnumber"),
                            dy.getString("person.name"), dy.getString("salaystructure.name"));
                    this.addFatalErrorMessage(dataEntity, salayStructureError);
                }

                if (!set.contains(dataEntity) && dy.getLong("depemp.id") != 0) {
                    long depempId = dy.getLong("depemp.id");
                    List<DynamicObject> list = map.get(depempId);
                    // With no stored files for any depemp in the batch, only records within this
                    // batch are compared, and any second record for the same depemp id fails
                    // regardless of dates.
                    if (ArrayUtils.isEmpty(salaryAdjFiles)) {
                        if (null == dempMap.get(depempId)) {
                            dempMap.put(depempId, dy);
                        } else {
                            setRepeatErrMsg(dempMap.get(depempId), dataEntity);
                            set.add(dataEntity);
                        }
                    } else {
                        if (!CollectionUtils.isEmpty(list)) {
                            for (DynamicObject dynamicObject : list) {
                                // Stored rows of the same file are skipped, either by matching
                                // boid or by the record's id matching a stored boid; the first
                                // other file that isCover reports as overlapping adds the error
                                // and ends the loop.
                                if (dy.getLong("boid")
                                        != dynamicObject.getLong("boid") &&
                                        dy.getLong("id") != dynamicObject.getLong("boid")
                                        && SalaryAdjFileHelper.isCover(dy, dynamicObject)) {
                                    setRepeatErrMsg(dynamicObject, dataEntity);
                                    set.add(dataEntity);
                                    break;
                                }
                            }
                        }
                        // Passing the stored-file check still leaves the in-batch check: for
                        // example, two new records for depemp 5 both pass above, the first is kept
                        // in dempMap and the second is reported against it.
                        if (!set.contains(dataEntity)) {
                            if (null == dempMap.get(depempId)) {
                                dempMap.put(depempId, dy);
                            } else {
                                setRepeatErrMsg(dempMap.get(depempId), dataEntity);
                                set.add(dataEntity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the file that already holds the depemp and its date range; an empty bsled is shown
     * as the maximum lose-effect date from SWCBaseUtils.
     */
    private void setRepeatErrMsg(DynamicObject dynamicObject, ExtendedDataEntity dataEntity) {
        String repeatErrorMsg = ResManager.loadKDString("{0}（{1}）：已被关联到定调薪档案{2}且生失效日期为{3}至{4}，不允许日期重复，请调整后再试。", "AdjFileSaveOpValidator_2", "swc-hcdm-opplugin");
        Date oldBsed = dynamicObject.getDate("bsed");
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        Date oldBsled = dynamicObject.getDate("bsled") == null ? maxLoseEffectDate : dynamicObject.getDate("bsled");
        String bsedStr = HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsed", oldBsed);
        String bsledStr = HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsled", oldBsled);
        String msg = MessageFormat.format(repeatErrorMsg, dynamicObject.getString("person.name"), dynamicObject.getString("employee.empnumber"), dynamicObject.getString("number"), bsedStr, bsledStr);
        this.addFatalErrorMessage(dataEntity, msg);
    }

    /**
     * Only records with an empty number are checked for a code rule of hcdm_adjfileinfo; if none
     * is found, each such record gets a non-fatal error.
     */
    private void validateExistsCodeRule(ExtendedDataEntity[] dataEntities) {
        String errorMsg = ResManager.loadKDString("定调薪档案无可用的编码规则，请检查“编码规则配置”。", "AdjFileSaveOpValidator_5", "swc-hcdm-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dy = dataEntity.getDataEntity();

            if (SWCStringUtils.isEmpty(dy.getString("number"))){
                CodeRuleInfo codeRuleInfo = CodeRuleServiceHelper.getCodeRule("hcdm_adjfileinfo",dy,null);
                if (SWCObjectUtils.isEmpty(codeRuleInfo)){
                    this.addErrorMessage(dataEntity , errorMsg);
                }
            }

        }
    }
}
