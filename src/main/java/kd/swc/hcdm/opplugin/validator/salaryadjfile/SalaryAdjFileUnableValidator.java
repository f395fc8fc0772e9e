/*
 * Validates the disabling of approved salary files against the end date passed in the var_bsled
 * option. Each file must have status C and a parsable date. The validator then gathers which of
 * the file itself, its decide records and its adjust records start later than that date, and
 * reports them together in one message. Only when none of them does are the approval-bill and sync
 * relation logs checked; these logs are built in one batch call, and each adds its own error. All
 * errors are fatal, and the elapsed time is logged at the end.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: SalaryAdjFileUnableValidator
 */
public class SalaryAdjFileUnableValidator extends SWCDataBaseValidator {

    private static Log logger = LogFactory.getLog(SalaryAdjFileUnableValidator.class);

    private AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);

    public boolean isAddBillNoForContent() {
        return false;
    }

    @Override
    public void validate() {
        // Start time for the duration logged at the end.
        long startTime = System.currentTimeMillis();
        Map<String, String> variables = this.getOption().getVariables();
        String bsledValue = variables.get("var_bsled");
        Date newBsled = null;
        // Parsing happens before the empty-batch check; a missing value and an unparsable value
        // both leave newBsled null.
        try {
            if (SWCStringUtils.isNotEmpty(bsledValue)) {
                newBsled = SWCDateTimeUtils.parseDate(bsledValue);
            }
        } catch (ParseException e) {
            //日期格式有误时失效日期为空，后续按格式错误提示
            logger.error("填写的失效日期转换出错,获取到的字符串值为{}", bsledValue);
            logger.error("错误信息为{}", e.getMessage());
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        // Messages are loaded once here for the whole batch rather than once per entity.
        String formatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s", "SalaryAdjFileUnableValidator_10", "swc-hcdm-opplugin", new Object[0]);
        String relateFormatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s%3$s%4$s", "SalaryAdjFileUnableValidator_9", "swc-hcdm-opplugin", new Object[0]);
        String statusErrorMsg = ResManager.loadKDString("只有已审核的数据允许失效。", "SalaryAdjFileUnableValidator_2", "swc-hcdm-opplugin", new Object[0]);
        String formatErrorStr = ResManager.loadKDString("失效日期格式错误，请检查输入的日期格式。", "SalaryAdjFileUnableValidator_1", "swc-hcdm-opplugin", new Object[0]);
        // The %s receives the joined list of items that start after the end date.
        String partTooEarlyBsled = ResManager.loadKDString("失效日期早于%s生效日期。无法进行失效操作。", "SalaryAdjFileUnableValidator_4", "swc-hcdm-opplugin", new Object[0]);
        String adjFileName = ResManager.loadKDString("定调薪档案", "SalaryAdjFileUnableValidator_5", "swc-hcdm-opplugin", new Object[0]);
        String decideSalaryName = ResManager.loadKDString("定薪", "SalaryAdjFileUnableValidator_6", "swc-hcdm-opplugin", new Object[0]);
        String adjSalaryName = ResManager.loadKDString("调薪", "SalaryAdjFileUnableValidator_7", "swc-hcdm-opplugin", new Object[0]);
        Set<Long> fileIds = Arrays.stream(dataEntities).map(exEntity -> {
            DynamicObject dy = exEntity.getDataEntity();
            return dy.getLong("id");
        }).collect(Collectors.toSet());
        String opName = ResManager.loadKDString("失效", "SalaryAdjFileUnableValidator_8", "swc-hcdm-opplugin", new Object[0]);
        // Relation logs and salary records are fetched in batch by file id, so the loop over
        // entities runs no queries of its own.
        Map<String, Map<Long, String>> relateMap = SalaryAdjFileServiceHelper.buildAdjFileRelateLog(fileIds, opName);
        Map<Long, String> apprBillRelateLog = relateMap.get("apprBillRelateLog");
        Map<Long, String> adjSalSynRelateLog = relateMap.get("adjSalSynRelateLog");
        // The flag is passed as true; a file id with no entry in the map is tolerated by the null
        // check below.
        Map<Long, List<DynamicObject>> fileIdRecordMap = adjFileApplicationService.getDecideAdjSalaryObj(fileIds, true);
        for (ExtendedDataEntity exEntity : dataEntities) {
            DynamicObject dy = exEntity.getDataEntity();
            // Status is checked first, and a file that is not C gets only the status message.
            if (!SWCStringUtils.equals(dy.getString("status"), "C")) {
                addFatalErrorMessage(exEntity, String.format(formatStr, dy.getString("number"), statusErrorMsg));
            } else {
                // Null here covers both a missing and a malformed date, and it is reported with
                // the format message on every approved file.
                if (null == newBsled) {
                    addFatalErrorMessage(exEntity, String.format(formatStr, dy.getString("number"), formatErrorStr));
                } else {
                    Long fileId = dy.getLong("id");
                    List<DynamicObject> itemDyns = fileIdRecordMap.get(fileId);//key:fileid  value:有效的定调薪记录
                    // Entries are keyed by attribution type, so several later records of one type
                    // collapse into one entry; only the keys are read afterwards.
                    Map<String, DynamicObject> attributionTypeMap = Maps.newHashMapWithExpectedSize(2);
                    if (null != itemDyns) {
                        // 遍历该档案下的定薪和调薪记录
                        for (DynamicObject itemDyn : itemDyns) {
                            // A record without an attribution type is never collected, whatever
                            // its date.
                            String attributionType = itemDyn.getString("salaryadjrsn.attributiontype");
                            Date itemDate = itemDyn.getDate("bsed");
                            // 如果该定调薪的生效日期在失效日期之后，不允许对该档案进行失效操作
                            if (SWCDateTimeUtils.dayBefore(newBsled, itemDate) && SWCStringUtils.isNotEmpty(attributionType)) {
                                attributionTypeMap.put(attributionType, itemDyn);
                            }
                        }
                    }
                    // Labels are added in a fixed order: file, then decide, then adjust. Example:
                    // if the file's start and one decide record are both later than the end date,
                    // the message contains "定调薪档案、定薪".
                    StringJoiner sj = new StringJoiner("、");
                    Date adjFileBsedDate = dy.getDate("bsed");//定调薪档案的生效日期
                    if (SWCDateTimeUtils.dayBefore(newBsled, adjFileBsedDate)) {
                        sj.add(adjFileName);
                    }
                    if (!attributionTypeMap.isEmpty()) {
                        Set<String> attributionTypeSet = attributionTypeMap.keySet();
                        if (attributionTypeSet.contains(AdjAttributionType.DECATTRTYPE.getCode())) {
                            sj.add(decideSalaryName);
                        }
                        if (attributionTypeSet.contains(AdjAttributionType.ADJATTRTYPE.getCode())) {
                            sj.add(adjSalaryName);
                        }
                    }
                    // Any collected label blocks the disable and skips the relation checks for
                    // this file.
                    if (sj.length() > 0) {
                        addFatalErrorMessage(exEntity, String.format(Locale.ROOT, formatStr,
                                dy.getString("number"), String.format(Locale.ROOT, partTooEarlyBsled, sj.toString())));
                    } else {
                        String personNum = dy.getString("person.number");
                        String personName = dy.getString("person.name");
                        String number = dy.getString("number");
                        // 存在审批单关联记录时，不能失效
                        String apprBillRelateMsg = apprBillRelateLog.get(fileId);
                        // The two relation checks are independent, so a file may receive both
                        // messages, each prefixed with the file number, person name and person
                        // number.
                        if (StringUtils.isNotBlank(apprBillRelateMsg)) {
                            addFatalErrorMessage(exEntity, String.format(relateFormatStr, number, personName, personNum, apprBillRelateMsg));
                        }
                        // 存在定调薪同步关联记录时，不能失效
                        String adjSalSynRelateMsg = adjSalSynRelateLog.get(fileId);
                        if (StringUtils.isNotBlank(adjSalSynRelateMsg)) {
                            addFatalErrorMessage(exEntity, String.format(relateFormatStr, number, personName, personNum, adjSalSynRelateMsg));
                        }
                    }
                }
            }
        }
        long costTime = System.currentTimeMillis() - startTime;
        // Logged once per validate call; the early return for an empty batch skips it.
        logger.info("SalaryAdjFileUnableValidator.validate: it takes {} milliseconds.", costTime);
    }

}
