/*
 * Validates salary decision and adjustment approval bills during an operation, adding fatal errors
 * to each bill and, when a single bill passes, raising a confirmation dialog. validate reads each
 * bill's attribution type and passes it to validateDecAdjEntity. That method runs scheme and
 * person checks once, then loads the bill's person rows in batches and runs every row-level check
 * on each batch. Row checks collect messages, drop duplicates and report them, but the
 * over-standard check may instead build one shared interaction exception whose message list grows
 * across batches. Only after every bill has been checked is a pending exception filled with the
 * joined messages and thrown.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.BillExRateManager;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprValidateHelper;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.enums.ExcessControlEnum;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.opplugin.validator.InteractionExceptionWrapper;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Keeps per-instance state (metadata, the must-input field cache and a rate manager) that is
 * reused for every bill and batch within one validation run.
 */
public class AdjApprovalSaveValidator extends DecAdjApprBaseValidator {
    private static final String NOT_CHOOSE_ADJSCM = "0";
    /**
     * Metadata of hcdm_adjapprperson, loaded lazily and read only through getAdjPersonEntityType.
     */
    private MainEntityType adjPersonEntityType;
    /**
     * One rate manager per validator instance, used by checkExRateDataNotSet for every row that
     * needs a rate lookup.
     */
    private BillExRateManager rateManager = new BillExRateManager();
    /**
     * Maps a field-config id to the field numbers it marks as must-input. It is created on first
     * use and never cleared, so a configuration loaded once serves every later bill and batch.
     */
    private Map<Long, List<String>> mustInputFields;

    @Override
    public void validate() {
        // With no bills there is nothing to check and no interaction to raise.
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if ((dataEntities == null) || dataEntities.length < 1) {
            return;
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The attribution type decides which rules the row checks apply, in their DECATTRTYPE
            // and ADJATTRTYPE branches.
            String attributionTypeStr = dataEntity.getDataEntity().getString("salaryadjrsn.attributiontype");
            AdjAttributionType adjAttributionType = AdjAttributionType.getByCode(attributionTypeStr);
            validateDecAdjEntity(dataEntity, adjAttributionType);
        }

        // 仅单张单据且校验通过时，弹出超标确认交互
        if (checkIsOverStandardException != null && dataEntities.length == 1
                && !getFalseDataEntities().contains(dataEntities[0])) {
            // The dialog is raised only when exactly one bill was validated and no fatal error was
            // recorded for it. With several bills, or with a failed bill, the collected confirm
            // messages are dropped. This throw comes first, so when both wrappers exist only the
            // over-standard dialog is shown in this run.
            throw completeInteractionMsg(checkIsOverStandardException);
        }

        // 仅单张单据且校验通过时，弹出汇率变化确认交互
        if (checkExRateChangedException != null && dataEntities.length == 1
                && !getFalseDataEntities().contains(dataEntities[0])) {
            // Reached only when no over-standard dialog is pending. The same single-bill and
            // no-fatal-error conditions apply.
            throw completeInteractionMsg(checkExRateChangedException);
        }
    }

    private void validateDecAdjEntity(ExtendedDataEntity dataEntity, AdjAttributionType attributionType) {
        // When validateCountry returns true, the bill gets none of the later checks.
        if (validateCountry(dataEntity)) {
            return;
        }
        // Bill-level checks run once, before any person rows are loaded.
        checkOperationWithScm(dataEntity);
        checkHasPersonNew(dataEntity, attributionType);
        // 按批次校验人员及明细信息
        List<Long> allAdjApprPersonId = this.getAllAdjApprPersonId(dataEntity.getDataEntity());
        // The batch size comes from the swc_hcdm_enableAdjBillEntryValidateBatch system property
        // and defaults to BATCH_SIZE. A non-numeric value makes parseInt throw
        // NumberFormatException, and a value below 1 makes partition throw
        // IllegalArgumentException. For example, 1200 ids with a batch of 500 run the checks three
        // times, on 500, 500 and 200 people.
        int batch = Integer.parseInt(System.getProperty("swc_hcdm_enableAdjBillEntryValidateBatch", String.valueOf(BATCH_SIZE)));
        ListUtils.partition(allAdjApprPersonId, batch).forEach(list -> {
            // 分批获取人员及明细信息
            DynamicObject[] adjApprPersonData = getAdjApprPersonData(dataEntity.getDataEntity(), list);
            checkEntryRowMustInput(dataEntity, adjApprPersonData, attributionType);
            checkMatchStdRange(dataEntity, adjApprPersonData);
            checkGradeOrRankIsEmpty(dataEntity, adjApprPersonData, attributionType);
            checkExRateDataNotSet(dataEntity, adjApprPersonData, attributionType);
            // Runs after the checks above, whose fatal errors feed the getFalseDataEntities test
            // inside it. Checks further down in the same batch cannot stop a confirmation built
            // here, but validate repeats that test before throwing.
            checkIsOverStandard(dataEntity, adjApprPersonData, attributionType);
            checkEmpposorgrelAvailable(dataEntity, adjApprPersonData);
            checkRepeatDecAdj(dataEntity, adjApprPersonData);
            checkStandardItemRepeat(dataEntity, adjApprPersonData);
            checkSalBsledDate(dataEntity, adjApprPersonData, attributionType);
            checkEffectiveDate(dataEntity, adjApprPersonData, attributionType);
            checkExRateChanged(dataEntity, attributionType, adjApprPersonData);
            checkCandidateExists(dataEntity, attributionType, adjApprPersonData);
            checkInitExists(dataEntity, adjApprPersonData);
        });
    }

    /**
     * Fills the errorMsg parameter of the stored interaction exception with all collected confirm
     * messages, joined by <br/>, and returns the exception for validate to throw. The fill is left
     * until the end because messages keep being appended batch after batch.
     */
    private KDInteractionException completeInteractionMsg(
        InteractionExceptionWrapper checkIsOverStandardException) {
        // StringUtils.join returns null for a null list, so a wrapper without INTERACTION_MSG
        // leaves errorMsg null.
        String msg = StringUtils.join((List)checkIsOverStandardException.getCustomParam().get(INTERACTION_MSG), "<br/>");
        KDInteractionException exception = checkIsOverStandardException.getException();
        exception.getInteractionContext().getCustShowParameter().put("errorMsg",msg);
        return exception;
    }

    /**
     * 检查人员行金额超标； 不允许超标，则添加校验异常，终止操作 允许超标，则列出所有超标信息，并弹窗询问用户确认
     */
    private void checkIsOverStandard(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
        AdjAttributionType attributionType) {
        // The check is skipped when needValidateByOpkeyAndBillStatusNew rules it out for the
        // current operation, bill status and draft flag. Each other check in this class starts
        // with the same gate under its own key.
        if (!needValidateByOpkeyAndBillStatusNew("checkIsOverStandard",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        // Holds messages for rows that may not exceed the standard; each one becomes a fatal
        // error.
        List<String> excErrorMsgList = new ArrayList<>(adjApprPersonData.length);
        String msgTplOfCanNot = ResManager.loadKDString("%1$s（%2$s）：%3$s的金额超标准，请调整。", "AdjApproveBillEdit_1",
            "swc-hcdm-formplugin");
        String confirmTitle = ResManager.loadKDString("定调薪项目已超标准，是否继续？", "AdjApproveBillEdit_4",
            "swc-hcdm-formplugin");
        String msgTplOfNeedConfirm = ResManager.loadKDString("%1$s（%2$s）：%3$s的金额超标准。", "AdjApproveBillEdit_2",
            "swc-hcdm-formplugin");
        // Holds messages for rows that are allowed to exceed the standard. This list object itself
        // may be stored in the shared wrapper.
        List<String> noExcErrorMsgList = new ArrayList<>(10);

        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String name = adjPersonDyObj.getString("name");
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                String excessControl = adjApprPersonEntryDyObj.getString("excesscontrol");
                String overStandardType = adjApprPersonEntryDyObj.getString("overstandardtype");
                String standardItemName = adjApprPersonEntryDyObj.getString("standarditem.name");

                // 第一种情况：不允许超标
                if (ExcessControlEnum.CANNOT_EXCCONTROL.getCode().equals(excessControl)
                    && (OverStandardTypeEnum.BELOW_LIMIT.getCode().equals(overStandardType)
                    || OverStandardTypeEnum.UPPER_LIMIT.getCode().equals(overStandardType))) {
                    // Example: a person with name A, number 001 and item X, with CANNOT_EXCCONTROL
                    // and UPPER_LIMIT, gives one message from msgTplOfCanNot. The continue keeps
                    // that row out of the confirm list.
                    String errorMsg = String.format(Locale.ROOT, msgTplOfCanNot, name, number, standardItemName);
                    excErrorMsgList.add(errorMsg);
                    continue;
                }

                // 第二种情况：可以超标
                if (ExcessControlEnum.CAN_EXCCONTROL.getCode().equals(excessControl)
                    && (OverStandardTypeEnum.BELOW_LIMIT.getCode().equals(overStandardType)
                    || OverStandardTypeEnum.UPPER_LIMIT.getCode().equals(overStandardType))) {
                    String errorMsg = String.format(Locale.ROOT, msgTplOfNeedConfirm, name, number, standardItemName);
                    // Rows with any other excess-control value, or with an overstandardtype other
                    // than the two limits, produce no message.
                    noExcErrorMsgList.add(errorMsg);
                }
            }
        }

        // 处理不允许超标所有异常列表
        excErrorMsgList = excErrorMsgList.stream().distinct().collect(Collectors.toList());
        // Duplicates are removed because two rows of one person with the same item name format to
        // the same text.
        excErrorMsgList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));

        // 处理允许超标校验
        if (!getFalseDataEntities().contains(dataEntity) && excErrorMsgList.isEmpty() && noExcErrorMsgList.size() >= 1) {
            // 获取是否点击的二次确认提交
            String confirmResultString = getOption().getVariableValue("interactionconfirmresult", "");
            // The confirm result holds the answers the user gave in an earlier round. A non-null
            // entry under CHECKISOVERSTANDARD_SPONSOR means this dialog was already confirmed, so
            // no new one is built.
            InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);

            String result = confirmResult.getResults().get(CHECKISOVERSTANDARD_SPONSOR);
            // Inside the approval workflow page no dialog is built, so allowed over-standard rows
            // pass without a prompt there.
            boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>());
            if (result == null && !approveWfPageFlag) {
                // 首次出现时创建交互异常，否则追加提示信息
                if (checkIsOverStandardException == null) {
                    // The form hsbp_operationconfirm gets its title now. errorMsg stays null until
                    // completeInteractionMsg fills it after all batches have run.
                    InteractionContext interactionContext = new InteractionContext();
                    interactionContext.setCustShowFormId("hsbp_operationconfirm");
                    interactionContext.getCustShowParameter().put("title", confirmTitle);
                    interactionContext.getCustShowParameter().put("errorMsg", null);
                    KDInteractionException exception =
                            new KDInteractionException(CHECKISOVERSTANDARD_SPONSOR, interactionContext);
                    checkIsOverStandardException = new InteractionExceptionWrapper(exception);
                    // The batch's list is stored by reference, so later batches append into this
                    // same list.
                    checkIsOverStandardException.getCustomParam().put(INTERACTION_MSG, noExcErrorMsgList);
                } else {
                    // Later batches of this bill, and later bills in the same run, append here.
                    // Confirm messages are not deduplicated.
                    List msgList = (List)checkIsOverStandardException.getCustomParam().get(INTERACTION_MSG);
                    if (msgList != null) {
                        msgList.addAll(noExcErrorMsgList);
                    }
                }
            }
        }

    }

    /**
     * Returns the entry field numbers that the bill's field configuration marks with mustinput
     * "1". Each configuration is loaded only once, through adjApprovalApplicationService.
     */
    private List<String> getMustInputFieldFromCfg(DynamicObject dataEntity) {
        long adjFieldCfgId = dataEntity.getLong("adjfieldcfg.id");
        // An id of zero or below means no configuration, so there are no configured must-input
        // fields.
        if (adjFieldCfgId > 0) {
            if (mustInputFields == null) {
                mustInputFields = Maps.newHashMapWithExpectedSize(16);
            }
            if (!mustInputFields.containsKey(adjFieldCfgId)) {
                DynamicObject adjFieldCfgWithPerm = adjApprovalApplicationService.getAdjFieldCfgById(adjFieldCfgId);
                DynamicObjectCollection adjFieldCfgWithPermDetail =
                    adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");
                List<String> collect = adjFieldCfgWithPermDetail.stream()
                    .filter(val -> StringUtils.equals(val.getString("adjdetailfield.mustinput"), "1"))
                    .map(key -> key.getString("adjdetailfield.fieldnumber"))
                    .collect(Collectors.toList());
                mustInputFields.put(adjFieldCfgId, collect);
            }
            // A fresh copy is returned so that fields the caller appends never leak into the
            // cached list shared with other bills.
            return Lists.newArrayList(mustInputFields.get(adjFieldCfgId));
        } else {
            // 调用方会继续追加字段，需返回可修改的列表
            return new ArrayList<>();
        }

    }

    /**
     * Reports each person whose salary file's linked employment relation is not available. The
     * service is called once per batch.
     */
    private void checkEmpposorgrelAvailable(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        if (!needValidateByOpkeyAndBillStatusNew("checkEmpposorgrelAvailable",
            dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        List<Long> fileIds = Lists.newArrayListWithExpectedSize(adjApprPersonData.length);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            long fileId = adjPersonDyObj.getLong("adjfile.id");
            // People without a file (id of zero or below) are neither sent to the service nor
            // reported.
            if (fileId > 0) {
                fileIds.add(fileId);
            }
        }
        Map<Long, Boolean> checkResult = fileApplicationService.checkEmpposorgrelAvailable(fileIds);
        String messageTpl =
            ResManager.loadKDString("工号（%1$s）：档案关联任职已废弃，请调整档案基本信息。", "DecAdjApprBaseValidator_16", "swc-hcdm-opplugin");

        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String number = adjPersonDyObj.getString("number");
            long fileId = adjPersonDyObj.getLong("adjfile.id");
            // getOrDefault treats a file missing from the service result as unavailable, so that
            // file is reported too.
            if (fileId > 0 && !checkResult.getOrDefault(fileId, Boolean.FALSE)) {
                addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, messageTpl, number));
            }
        }
    }

    /**
     * Flags rows that have both a salary standard and a standard item but an empty salargrel,
     * which the message treats as no matching standard table.
     */
    private void checkMatchStdRange(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        if (!needValidateByOpkeyAndBillStatusNew("checkMatchStdRange",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        String messageTpl =
            ResManager.loadKDString("%1$s：%2$s（%3$s）未匹配到符合条件的薪酬标准表，请核实后再添加。", "DecAdjApprValidateHelper_2",
                "swc-hcdm-business");

        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            String adjFileNumber = adjPersonDyObj.getString("adjfile.number");
            String personName = adjPersonDyObj.getString("name");
            String empNumber = adjPersonDyObj.getString("number");
            for (DynamicObject itemRow : itemEntry) {
                // 获取薪酬标准及项目
                DynamicObject salaryStdDyObj = itemRow.getDynamicObject("salarystd");
                DynamicObject stdItemDyObj = itemRow.getDynamicObject("standarditem");
                String salaryToGradeAndRankRel = itemRow.getString("salargrel");
                if (stdItemDyObj == null || salaryStdDyObj == null) {
                    continue;
                }
                if (!StringUtils.isBlank(salaryToGradeAndRankRel)) {
                    continue;
                }
                // 项目和标准不空，但薪等薪档关系为空
                String stdTableErrorMsg = String.format(Locale.ROOT, messageTpl, adjFileNumber, personName, empNumber);
                errorMessageList.add(stdTableErrorMsg);
            }
        }

        // The message holds only person-level values, so all failing rows of one person collapse
        // to one error here.
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
    }

    /**
     * 定调薪单据，项目行动态必录校验
     */
    private void checkEntryRowMustInput(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
        AdjAttributionType attributionType) {
        if (!needValidateByOpkeyAndBillStatusNew("checkEntryRowMustInput",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        // This must be a modifiable list because the fields below are appended to it.
        List<String> mustInputFieldFromCfg = getMustInputFieldFromCfg(dataEntity.getDataEntity());
        // 审批流环节中
        boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>());
        // In the approval workflow page, and for the donothing_submiteffect operation,
        // standarditem and salbsed are required on top of the configured fields. Other operations
        // outside the workflow page use the configuration alone.
        if (approveWfPageFlag) {
            // 项目必填, 生效日期必填
            mustInputFieldFromCfg.add("standarditem");
            mustInputFieldFromCfg.add("salbsed");
        } else if ("donothing_submiteffect".equals(getOperateKey())) {
            mustInputFieldFromCfg.add("standarditem");
            mustInputFieldFromCfg.add("salbsed");
        }

        // The field checking itself is done by DecAdjApprValidateHelper, using the merged field
        // list and the attribution type.
        List<String> errorMessageList =
            DecAdjApprValidateHelper.validateEntryRowMustInputForPerson(adjApprPersonData, mustInputFieldFromCfg, attributionType);
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
    }

    /**
     * 校验明细行的薪等、薪档是否为空
     */
    private void checkGradeOrRankIsEmpty(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
        AdjAttributionType attributionType) {
        if (!needValidateByOpkeyAndBillStatusNew("checkGradeOrRankIsEmpty",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        String messageTpl =
            ResManager.loadKDString("请填写%1$s明细信息中%2$s（%3$s）的“%4$s”字段。", "DecAdjApprValidateHelper_10", "swc-hcdm-business");
        // The bill kind name and the localized captions of the grade and rank entry fields fill
        // the message, so it names the exact missing field.
        String attributionTypeName = attributionType.getDisplayName();
        EntryProp entryProp = (EntryProp)getAdjPersonEntityType().getProperty("entryentity");
        DataEntityPropertyCollection entryPropMap = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        // Rank-use flags for the whole batch are fetched once, then looked up for each row by
        // checkItemUseRankDb.
        Map<Long, Map<Long, Boolean>> itemUseRankFlag =
            DecAdjApprGridHelper.getItemUseRankFlagDb(Lists.newArrayList(adjApprPersonData));
        String gradeFieldName = entryPropMap.get("grade").getDisplayName().getLocaleValue();
        String rankFieldName = entryPropMap.get("rank").getDisplayName().getLocaleValue();
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            String personName = adjPersonDyObj.getString("name");
            String empNumber = adjPersonDyObj.getString("number");
            for (DynamicObject itemRow : itemEntry) {
                // 获取薪酬标准
                DynamicObject salaryStdDyObj = itemRow.getDynamicObject("salarystd");
                if (Objects.isNull(salaryStdDyObj)) {
                    continue;
                }

                // 是否匹配薪等薪档
                String isMatchGradeRank = itemRow.getString("ismatchgraderank");
                // Only rows with ismatchgraderank "1" need a grade; all other rows are skipped.
                if (!SWCStringUtils.equals("1", isMatchGradeRank)) {
                    continue;
                }
                // 计算方式
                String calcType = itemRow.getString("calctype");
                // 是否启用薪档
                boolean isUseRank = DecAdjApprGridHelper.checkItemUseRankDb(itemRow, itemUseRankFlag);
                // 校验是否需要卡控
                if (!(AdjAttributionType.DECATTRTYPE == attributionType || (AdjAttributionType.ADJATTRTYPE == attributionType
                    && CalcType.GRADE_RANK.getCode().equals(calcType)))) {
                    // The check applies to every DECATTRTYPE row, but to ADJATTRTYPE rows only
                    // when calctype is GRADE_RANK. Adjustment rows with any other calctype are
                    // skipped.
                    continue;
                }
                // A missing grade is always reported, but a missing rank only when the item uses
                // ranks, so one row can give two messages.
                if (itemRow.get("grade") == null) {
                    errorMessageList.add(
                        String.format(Locale.ROOT, messageTpl, attributionTypeName, personName, empNumber, gradeFieldName));
                }
                if (isUseRank) {
                    if (itemRow.get("rank") == null) {
                        errorMessageList.add(
                            String.format(Locale.ROOT, messageTpl, attributionTypeName, personName, empNumber, rankFieldName));
                    }
                }
            }
        }
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
    }

    /**
     * 校验币别转换所需的汇率是否已设置
     */
    private void checkExRateDataNotSet(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
        AdjAttributionType attributionType) {
        if (!needValidateByOpkeyAndBillStatusNew("checkExRateDataNotSet",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        String messageTpl =
            ResManager.loadKDString("%1$s（%2$s）：汇率表中未找到%3$s的汇率，请前往基础资料-公共数据-汇率进行设置。", "DecAdjApprValidateHelper_11",
                "swc-hcdm-business");
        // The rate date and the exchange table come from the bill header and are shared by every
        // row.
        Date rateDate = dataEntity.getDataEntity().getDate("exchangeratedate");
        long excTableId = dataEntity.getDataEntity().getLong("exctable.id");
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            String personName = adjPersonDyObj.getString("name");
            String empNumber = adjPersonDyObj.getString("number");
            for (DynamicObject itemRow : itemEntry) {
                // 获取薪酬标准
                DynamicObject salaryStdDyObj = itemRow.getDynamicObject("salarystd");
                if (Objects.isNull(salaryStdDyObj)) {
                    continue;
                }
                // 根据计算方式判断是否填写了结果,填写了需要判断汇率是否存在
                if (AdjAttributionType.ADJATTRTYPE == attributionType) {
                    // Adjustment rows with no entered result for their calctype (actualrange for
                    // RATIO, actualamount for AMOUNT) need no conversion yet and are skipped. Rows
                    // with any other calctype always continue.
                    String calcType = itemRow.getString("calctype");
                    BigDecimal actualRange = itemRow.getBigDecimal("actualrange");
                    BigDecimal actualAmount = itemRow.getBigDecimal("actualamount");
                    if ((actualRange == null && CalcType.RATIO.getCode().equals(calcType))
                        || (actualAmount == null && CalcType.AMOUNT.getCode().equals(calcType))) {
                        continue;
                    }
                }

                DynamicObject preCurrencyFinal = null;
                DynamicObject currencyFinal = null;
                // Decision rows convert from the standard's currency. Adjustment rows convert from
                // precurrency, and fall back to the standard's currency when it is empty.
                if (AdjAttributionType.DECATTRTYPE == attributionType) {
                    preCurrencyFinal = salaryStdDyObj.getDynamicObject("currency");
                    currencyFinal = itemRow.getDynamicObject("currency");
                } else {
                    DynamicObject preCurrencyVal = itemRow.getDynamicObject("precurrency");
                    if (preCurrencyVal != null) {
                        preCurrencyFinal = preCurrencyVal;
                    } else {
                        // 原币别为空时取标准的币别
                        preCurrencyFinal = salaryStdDyObj.getDynamicObject("currency");
                    }
                    currencyFinal = itemRow.getDynamicObject("currency");
                }

                // A rate is needed only when both currencies are set and their ids differ.
                if (preCurrencyFinal != null && currencyFinal != null
                    && preCurrencyFinal.getLong("id") != currencyFinal.getLong("id")) {
                    // Without an exchange table (id 0) there is no table to look the rate up in,
                    // so the row is skipped rather than reported.
                    if (excTableId==0L){
                        continue;
                    }
                    // The key lists the target currency before the source, followed by the bill's
                    // rate date in milliseconds and the bill's table.
                    ExchangeRateInfo exrateBd = rateManager.getExRate(new ExRateKey(currencyFinal.getLong("id"),
                        preCurrencyFinal.getLong("id"), rateDate.getTime(), excTableId));
                    if (exrateBd == null) {
                        // Example: a source named A and a target named B give the text "A->B" in
                        // the message.
                        String currencyStr = String.join("->", preCurrencyFinal.getString("name"), currencyFinal.getString("name"));
                        String finalMsg = String.format(Locale.ROOT, messageTpl, personName, empNumber, currencyStr);
                        errorMessageList.add(finalMsg);
                    }
                }
            }
        }

        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
    }

    // 校验失效日期不早于生效日期
    private void checkSalBsledDate(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
        AdjAttributionType attributionType) {
        if (!needValidateByOpkeyAndBillStatusNew("checkSalBsledDate",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        String msgTpl = ResManager.loadKDString("工号（%1$s）：定调薪生效日期（%2$s）不能大于失效日期（%3$s）。", "DecAdjApprBaseValidator_15", "swc-hcdm-opplugin");
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                Date entBsled = adjApprPersonEntryDyObj.getDate("salbsled");
                // Only an end date strictly earlier than the start date fails. Equal dates pass,
                // and rows missing either date are skipped.
                if (entBsed != null && entBsled != null && entBsled.compareTo(entBsed) < 0) {
                    // Both dates are formatted with the display format of the bsed and bsled
                    // fields of hcdm_adjfileinfo.
                    String formatEntBsed = SWCInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsed", entBsed);
                    String formatEntBsled = SWCInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsled", entBsled);
                    errorMessageList.add(String.format(Locale.ROOT, msgTpl, number, formatEntBsed, formatEntBsled));
                }
            }
        }
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
    }

    private MainEntityType getAdjPersonEntityType() {
        // Loaded on the first call and reused for later bills and batches.
        if (adjPersonEntityType == null) {
            adjPersonEntityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        }
        return adjPersonEntityType;
    }

    private void checkOperationWithScm(ExtendedDataEntity dataEntity) {
        // 校验操作按钮与定调薪方案的审批流配置是否匹配
        if (!needValidateByOpkeyAndBillStatusNew("checkOperationWithScm",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        String attributionType = dataEntity.getDataEntity().getString("salaryadjrsn.attributiontype");
        // Only ADJATTRTYPE bills are checked; a blank or different attribution type returns early.
        if (StringUtils.isEmpty(attributionType)
            || AdjAttributionType.getByCode(attributionType) != AdjAttributionType.ADJATTRTYPE) {
            return;
        }
        // 定调薪方案
        DynamicObject adjScmDyObj = dataEntity.getDataEntity().getDynamicObject("salaryadjscm");

        // 提交时，方案未启用审批流，提醒点击提交并生效
        if (StringUtils.equals(getOperateKey(), "submit") && adjScmDyObj != null) {
            // For submit, an error is added only when a scheme is selected and its isapprwf is
            // false. Submit without a scheme passes this check.
            if (!adjScmDyObj.getBoolean("isapprwf")) {
                String needSubmitEffectMessage = ResManager.loadKDString("定调薪方案中申请单审批配置未启用审批流，则需点击提交并生效按钮进行审批。",
                    "AdjApprSaveValidator_1", "swc-hcdm-opplugin");
                // These messages go through addMessage at Error level rather than through
                // addFatalErrorMessage.
                addMessage(dataEntity, needSubmitEffectMessage, ErrorLevel.Error);
            }
        }

        // For donothing_submiteffect the rule is reversed: a scheme with isapprwf true, or no
        // scheme at all, is rejected. Only a scheme without workflow may use this operation.
        if (StringUtils.equals(getOperateKey(), "donothing_submiteffect")) {
            if (adjScmDyObj != null) {
                // 选择的调薪方案启用了审批流时，提醒点击提交
                if (adjScmDyObj.getBoolean("isapprwf")) {
                    String needSubmitMessage = ResManager.loadKDString("定调薪方案中申请单审批配置为启用审批流，则需点击提交按钮触发审批流。", "AdjApprSaveValidator_2",
                        "swc-hcdm-opplugin");
                    addMessage(dataEntity, needSubmitMessage, ErrorLevel.Error);
                }
            } else {
                // 选择的调薪方案为空按钮为提交并生效时，提醒点击提交
                String needSubmitMessage = ResManager.loadKDString("若未选择定调薪方案，则将触发审批流程，需点击“提交”按钮。", "AdjApprSaveValidator_3",
                    "swc-hcdm-opplugin");
                addMessage(dataEntity, needSubmitMessage, ErrorLevel.Error);
            }
        }
        return;
    }

    @Deprecated
    private void groupExtendedDataEntityBySubmitType(Map<String, List<ExtendedDataEntity>> submitTypeDataEntityMaps,
        ExtendedDataEntity dataEntity) {
    }

}
