/*
 * Validates the re-enabling of disabled salary files in two passes. The first pass requires each
 * entity to have status D and a new start date, taken from the var_bsed option, that is not before
 * the latest disable date for its business object id, all fetched in one call. The second pass
 * loads every file with the same depemp ids and reports the first overlapping file from a
 * different file lineage. All errors are fatal, and a malformed date aborts the whole validation
 * with an exception.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.SalaryAdjFileHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * @ClassName: SalaryAdjFileAgainEffectValidator
 * @Description: 对已失效的数据进行生效操作, 生效日期不能早于失效日期
 */
public class SalaryAdjFileAgainEffectValidator extends SWCDataBaseValidator {

    private static Log logger = LogFactory.getLog(SalaryAdjFileAgainEffectValidator.class);

    private AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);

    public boolean isAddBillNoForContent() {
        return false;
    }

    @Override
    public void validate() {
        String formatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s", "SalaryAdjFileUnableValidator_10", "swc-hcdm-opplugin", new Object[0]);
        String statusErrorMsg = ResManager.loadKDString("只有已失效的数据允许生效。", "SalaryAdjFileAgainEffectValidator_0", "swc-hcdm-opplugin", new Object[0]);
        String dateErrorMsg = ResManager.loadKDString("档案编号（%1$s）：生效日期需晚于或等于失效日期（%2$s）。", "SalaryAdjFileAgainEffectValidator_2", "swc-hcdm-opplugin", new Object[0]);
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // Ids of zero or less are dropped, so the disable-date lookup receives only real business
        // objects.
        List<Long> boIdSet = Arrays.stream(dataEntities).map(entity -> entity.getDataEntity().getLong("boid"))
                .filter(aLong -> aLong > 0L)
                .collect(Collectors.toList());
        // The map is keyed by boid; a file with no entry has no recorded disable date and skips
        // the date check.
        Map<Long, DynamicObject> maxDisableDyMap = adjFileApplicationService.getMaxDisableDate("hcdm_adjfileinfo", boIdSet);

        Map<String, String> variables = this.getOption().getVariables();
        String bsedValue = variables.get("var_bsed");
        try {
            // A missing or empty option yields null, which then fails the date check for any file
            // that has a disable date; a malformed value throws ParseException.
            Date newBsed = SWCStringUtils.isEmpty(bsedValue) ? null : SWCDateTimeUtils.parseDate(bsedValue);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dy = dataEntity.getDataEntity();
                String number = dy.getString("number");
                String status = dy.getString("status");
                // Only status D may be re-enabled; any other status gets the status message and no
                // date check.
                if (!SWCStringUtils.equals(status, "D")) {
                    addFatalErrorMessage(dataEntity, String.format(formatStr, number, statusErrorMsg));
                } else {
                    long boId = dy.getLong("boid");
                    DynamicObject maxDisableDy = maxDisableDyMap.get(boId);
                    if (maxDisableDy != null) {
                        Date disableDate = maxDisableDy.getDate("bsed");
                        // before is strict, so equal dates pass. Example: with a disable date on
                        // day 10, a new start on day 9 fails, while day 10 or later passes.
                        if (newBsed == null || newBsed.before(disableDate)) {
                            addFatalErrorMessage(dataEntity, String.format(dateErrorMsg, number, HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsed", disableDate)));
                        }
                    }
                }
            }
        } catch (ParseException e) {
            logger.error(e);
            // Parsing happens before the loop, so a bad date stops validation of the whole batch,
            // not just one entity.
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }

        // The overlap pass runs even for entities already flagged above, so one entity can carry
        // both kinds of error.
        Set<Long> depempIdSet = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong("depemp.id"))
                .filter(o -> o > 0L).collect(Collectors.toSet());
        String select = "boid,person.name,employee.empnumber,number,depemp.id,bsed,bsled,status,datastatus,iscurrentversion,biznumber";
        // One query covers all depemp ids, and grouping the results lets each entity see only the
        // files of its own depemp.
        DynamicObject[] salaryAdjFiles = SalaryAdjFileServiceHelper.queryFileDataByDepempId(select, depempIdSet);
        Map<Long, List<DynamicObject>> depempAdjFileMap = Arrays.stream(salaryAdjFiles)
                .collect(Collectors.groupingBy(e -> e.getLong("depemp.id")));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            long depempId = dy.getLong("depemp.id");
            List<DynamicObject> adjFileList = depempAdjFileMap.get(depempId);
            if (CollectionUtils.isEmpty(adjFileList)) {
                continue;
            }
            for (DynamicObject dynamicObject : adjFileList) {
                // Files that share the boid, or whose boid is this entity's own id, are versions
                // of the same file and are not compared.
                if (dy.getLong("boid") != dynamicObject.getLong("boid")
                        && dy.getLong("id") != dynamicObject.getLong("boid")) {
                    //不为同一个老版本单据的两个不同版本进行比较
                    boolean isCover = SalaryAdjFileHelper.isCover(dy, dynamicObject);
                    if (isCover) {
                        this.setRepeatErrMsg(dynamicObject, dataEntity);
                        // The loop stops at the first overlap, so each entity gets a single repeat
                        // message.
                        break;
                    }
                }
            }
        }

    }

    /**
     * Builds the overlap message from the conflicting file: person name, employee number, file
     * number, and its start and end dates formatted for hcdm_adjfileinfo.
     */
    private void setRepeatErrMsg(DynamicObject dynamicObject, ExtendedDataEntity dataEntity) {
        String repeatErrorMsg = ResManager.loadKDString("{0}（{1}）：已被关联到定调薪档案{2}且生失效日期为{3}至{4}，不允许日期重复，请调整后再试。", "AdjFileSaveOpValidator_2", "swc-hcdm-opplugin", new Object[0]);
        Date oldBsed = dynamicObject.getDate("bsed");
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        // An open end date is shown as the system's maximum end date rather than left blank.
        Date oldBsled = dynamicObject.getDate("bsled") == null ? maxLoseEffectDate : dynamicObject.getDate("bsled");
        String bsedStr = HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsed", oldBsed);
        String bsledStr = HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsled", oldBsled);
        String msg = MessageFormat.format(repeatErrorMsg, dynamicObject.getString("person.name"), dynamicObject.getString("employee.empnumber"),
                dynamicObject.getString("number"), bsedStr, bsledStr);
        this.addFatalErrorMessage(dataEntity, msg);
    }
}
