/*
 * Validates salary adjustment application bills before save or submit operations and reports
 * problems as error messages on each bill. Every check first asks
 * needValidateByOpkeyAndBillStatusNew whether it applies, by matching the bill status, operation
 * key, page kind and draft flag against a static table of allowed combinations. The checks take
 * the bill's person rows with their entry rows, look up related records through helper and service
 * classes, and add fatal errors per bill. The exchange-rate check is different: instead of
 * failing, it builds an interaction confirmation whose message list is kept in an instance field
 * and grows with each further bill that has changed rates, or it records the confirmation directly
 * in the operate option. Person rows are loaded through getAdjApprPersonData, which uses the
 * select properties computed once per instance.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprOpHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hcdm.opplugin.salaryadjfile.AdjApprovalOp;
import kd.swc.hcdm.opplugin.validator.InteractionExceptionWrapper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DecAdjApprBaseValidator extends SWCDataBaseValidator {
    private static Log logger = LogFactory.getLog(DecAdjApprBaseValidator.class);

    public static final int BATCH_SIZE = 500;
    //校验的结果传递给前台的参数键
    public static final String INTERACTION_MSG = "msgList";

    /**
     * Select list for the hcdm_adjapprperson entity, computed once per validator instance and
     * passed to every person-data query in getAdjApprPersonData.
     */
    protected final String adjApprPerSelectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");

    protected AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    /**
     * File service used by checkEffectiveDate for the batch version match and for the latest
     * effective-date lookups.
     */
    protected AdjFileApplicationService fileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * Sponsor keys for interactions. CHECKEXRATECHANGED_SPONSOR is both the sponsor of the
     * confirmation built in showConfirmMessage and the key read back from the confirm result, so
     * the two uses must stay equal or a confirmed dialog would be asked again.
     */
    protected static String CHECKISOVERSTANDARD_SPONSOR =
            "AdjApprovalSaveValidator.checkIsOverStandard";
    protected static String CHECKEXRATECHANGED_SPONSOR =
            "DecAdjApprBaseValidator.checkExRateChanged";

    protected InteractionExceptionWrapper checkIsOverStandardException;
    /**
     * Pending exchange-rate confirmation for this validator instance: null until the first bill
     * with changed rates, after which later bills only append their messages to its msgList entry.
     */
    protected InteractionExceptionWrapper checkExRateChangedException;

    /**
     * Rule rows read by needValidateByOpkeyAndBillStatusNew. Each row has five elements in fixed
     * order: bill-status tokens, operation-key tokens, page tokens, draft tokens, and the list of
     * check names allowed for that combination. Rows are only appended in the static block, and
     * their order does not matter because any matching row allows the check.
     */
    private static List<List<Object>> validationToOperationStatusTable = Lists.newArrayListWithExpectedSize(10);

    /**
     * Puts the ';' separator on both sides of a token. Every token in the table below stands between
     * separators, so a String.contains test finds a token only whole. For example, ";submit;" is
     * found in ";submit;;donothing_submiteffect;" and ";draft;" is not found in ";not_draft;".
     */
    private static String joinSep(String chars) {
        return ";" + chars + ";";
    }

    // 操作权限校验使用分号作为分隔符来模拟集合来判断元素是否包含
    protected boolean needValidateByOpkeyAndBillStatusNew(String validation, String billStatus, boolean isDraft) {
        // Each current value is wrapped in separators so it can be tested against a row's token
        // string with contains, one token per column.
        String opKeyStr = joinSep(getOperateKey());
        String viewStr = joinSep(DETAIL_PAGE);
        // The page defaults to the detail view. The workflow flag switches it to the audit view,
        // and the list flag is tested last, so it wins when both variables are present.
        if (getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>())) {
            viewStr = joinSep(AUDIT_PAGE);
        }
        if (getOption().tryGetVariableValue("listpageflag", new RefObject<>())) {
            viewStr = joinSep(LIST_PAGE);
        }
        // A null status becomes ";null;", which no row contains, so every check is skipped for a
        // bill without a status.
        String billStatusStr = joinSep(billStatus);
        String draftStr = isDraft ? joinSep(DRAFT) : joinSep(NOT_DRAFT);
        // A check runs only when a single row matches all five columns. Example: status A,
        // operation submit, list page, not draft matches the third row, so checkEffectiveDate runs
        // while validateCountry does not; the same request on a draft bill matches no list row,
        // because list rows hold only the not_draft token.
        for (List<Object> configRow : validationToOperationStatusTable) {
            String billStatusListStr = (String) configRow.get(0);
            String opKeyListStr = (String) configRow.get(1);
            String viewListStr = (String) configRow.get(2);
            String draftListStr = (String) configRow.get(3);
            List<String> validations = (List<String>) configRow.get(4);
            if (billStatusListStr.contains(billStatusStr)
                    && opKeyListStr.contains(opKeyStr)
                    && viewListStr.contains(viewStr)
                    && draftListStr.contains(draftStr)
                    && validations.contains(validation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These literals are compile-time constants, so the static block can use them even though they
     * are declared after the table field.
     */
    private static final String DETAIL_PAGE = "DetailView";
    private static final String AUDIT_PAGE = "AuditView";
    private static final String LIST_PAGE = "ListView";
    private static final String DRAFT = "draft";
    private static final String NOT_DRAFT = "not_draft";

    static {
        // Statuses A and G get identical rows: save and submit on the detail page run the full set
        // of checks for both draft states.
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("A"),
                joinSep("save"),
                joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("validateCountry",
                        "checkOperationWithScm",
                        "checkHasPersonNew",
                        "checkEntryRowMustInput",
                        "checkMatchStdRange",
                        "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet",
                        "checkIsOverStandard",
                        "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj",
                        "checkStandardItemRepeat",
                        "checkSalBsledDate",
                        "checkEffectiveDate",
                        "checkExRateChanged",
                        "checkCandidateExists",
                        "checkInitExists")));
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("A"),
                joinSep("submit") + joinSep("donothing_submiteffect"),
                joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("validateCountry",
                        "checkOperationWithScm",
                        "checkHasPersonNew",
                        "checkEntryRowMustInput",
                        "checkMatchStdRange",
                        "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet",
                        "checkIsOverStandard",
                        "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj",
                        "checkStandardItemRepeat",
                        "checkSalBsledDate",
                        "checkEffectiveDate",
                        "checkExRateChanged",
                        "checkCandidateExists",
                        "checkInitExists")));
        // Submitting from the list page runs only five checks for status A, and only for bills
        // that are not drafts.
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("A"),
                joinSep("submit") + joinSep("donothing_submiteffect"),
                joinSep(LIST_PAGE),
                joinSep(NOT_DRAFT),
                Lists.newArrayList("checkOperationWithScm",
                        "checkEmpposorgrelAvailable",
                        "checkEffectiveDate",
                        "checkCandidateExists",
                        "checkInitExists")));
        // Status B allows only save from the audit page, with a shorter set of entry-level checks.
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("B"),
                joinSep("save"),
                joinSep(AUDIT_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("checkEntryRowMustInput",
                        "checkMatchStdRange",
                        "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet",
                        "checkIsOverStandard",
                        "checkSalBsledDate",
                        "checkEffectiveDate")));
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("G"),
                joinSep("save"),
                joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("validateCountry",
                        "checkOperationWithScm",
                        "checkHasPersonNew",
                        "checkEntryRowMustInput",
                        "checkMatchStdRange",
                        "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet",
                        "checkIsOverStandard",
                        "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj",
                        "checkStandardItemRepeat",
                        "checkSalBsledDate",
                        "checkEffectiveDate",
                        "checkExRateChanged",
                        "checkCandidateExists",
                        "checkInitExists")));
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("G"),
                joinSep("submit") + joinSep("donothing_submiteffect"),
                joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("validateCountry",
                        "checkOperationWithScm",
                        "checkHasPersonNew",
                        "checkEntryRowMustInput",
                        "checkMatchStdRange",
                        "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet",
                        "checkIsOverStandard",
                        "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj",
                        "checkStandardItemRepeat",
                        "checkSalBsledDate",
                        "checkEffectiveDate",
                        "checkExRateChanged",
                        "checkCandidateExists",
                        "checkInitExists")));
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("G"),
                joinSep("submit") + joinSep("donothing_submiteffect"),
                joinSep(LIST_PAGE),
                joinSep(NOT_DRAFT),
                Lists.newArrayList("checkOperationWithScm",
                        "checkEmpposorgrelAvailable",
                        "checkEffectiveDate",
                        "checkCandidateExists",
                        "checkInitExists")));
        // Status D has the same audit-page save row as status B.
        validationToOperationStatusTable.add(Lists.newArrayList(joinSep("D"),
                joinSep("save"),
                joinSep(AUDIT_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("checkEntryRowMustInput",
                        "checkMatchStdRange",
                        "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet",
                        "checkIsOverStandard",
                        "checkSalBsledDate",
                        "checkEffectiveDate")));
    }

    /**
     * Returns true only when the country check found missing mandatory fields and an error was
     * added; it returns false both when the check does not apply and when nothing is missing.
     */
    protected boolean validateCountry(ExtendedDataEntity dataEntity) {
        if (!needValidateByOpkeyAndBillStatusNew("validateCountry", dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return false;
        }
        // The joiner holds the names of mandatory fields that are missing, so any non-zero length
        // means at least one field is empty.
        StringJoiner errMandatoryField = CountryHelper.validate(dataEntity.getDataEntity());
        if (errMandatoryField.length() > 0) {
            addErrorMessage(dataEntity,
                    HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE.getMsg(new Object[]{errMandatoryField.toString()}));
            return true;
        }
        return false;
    }

    /**
     * Deprecated and empty; calling it has no effect.
     */
    @Deprecated
    protected void checkCannotSubmit(final DynamicObject dataEntity) {
    }

    @Deprecated
    protected void checkHasPerson(ExtendedDataEntity extendedDataEntity, AdjAttributionType attributionType) {
    }

    /**
     * Reads the person count stored on the bill instead of counting rows, and adds a fatal error
     * when it is zero.
     */
    protected void checkHasPersonNew(ExtendedDataEntity extendedDataEntity, AdjAttributionType adjAttributionType) {
        if (!needValidateByOpkeyAndBillStatusNew("checkHasPersonNew", extendedDataEntity.getDataEntity().getString("billstatus"), extendedDataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();

        int totalPerson = extendedDataEntity.getDataEntity().getInt("totalperson");
        if (totalPerson == 0) {
            String noPersonMessage = ResManager.loadKDString("“{0}”中无{1}人员。",
                    "AdjApprSaveValidator_4",
                    "swc-hcdm-opplugin", new Object[]{});
            // When the bill has no name, a fixed label is used in the message instead.
            String billName = StringUtils.isEmpty(dataEntity.getString("billname")) ? ResManager.loadKDString("单据名称",
                    "AdjApprSaveValidator_6",
                    "swc-hcdm-opplugin", new Object[]{}) : dataEntity.getString("billname");
            // The second placeholder takes the attribution type's display name, so the message
            // names the kind of persons the bill lacks.
            String format = MessageFormat.format(noPersonMessage, billName,
                    adjAttributionType.getDisplayName());
            addFatalErrorMessage(extendedDataEntity, format);
        }
    }

    @Deprecated
    protected void checkBillDraftStatus(ExtendedDataEntity extendedDataEntity) {
    }

    // 人员所属任职已存在其他进行中的定调薪申请单时报错
    protected void checkRepeatDecAdj(final ExtendedDataEntity dataEntity,
                                     final DynamicObject[] adjApprPersonData) {
        // The status and draft gate reads the bill before the emptiness test below, so an empty
        // person array still returns only after the gate.
        if (!needValidateByOpkeyAndBillStatusNew("checkRepeatDecAdj", dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        if (dataEntity == null || ArrayUtils.isEmpty(adjApprPersonData)) {
            return;
        }

        // Distinct employment ids are collected first so the other in-progress bills are fetched
        // in one call for all persons.
        Set<Long> depEmpIds = new HashSet<>(adjApprPersonData.length);
        Arrays.stream(adjApprPersonData).forEach(obj -> depEmpIds.add(obj.getLong("adjfile.depemp.id")));

        // Maps each employment id to the bill numbers of other in-progress bills that already hold
        // it.
        Map<Long, Set<String>> adjBillMap = CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(depEmpIds);

        String repeatOldBillMessage = ResManager.loadKDString("档案编号{0}:" +
                " {1}（{2}） 在单据编号（{3}）员工定调薪申请单中已有正在进行中的定调薪。",
                "DecAdjApprBaseValidator_4", "swc-hcdm-opplugin",
                new Object[0]);

        for (DynamicObject adjPerson : adjApprPersonData) {
            Long depempId = adjPerson.getLong("adjfile.depemp.id");
            if (MapUtils.isNotEmpty(adjBillMap) && adjBillMap.containsKey(depempId)) {
                Set<String> billnoSet = adjBillMap.get(depempId);
                // Drops the current bill's own number from the returned set so a person is not
                // reported against this bill; the removal changes the set held in the helper's
                // map.
                billnoSet.remove(dataEntity.getDataEntity().getString("billno"));
                // Example: the set {X1, X2} with current bill X1 leaves {X2}, and the message
                // names X2; a set holding only X1 becomes empty and gives no error.
                if (CollectionUtils.isNotEmpty(billnoSet)) {
                    String adjFileNumber = adjPerson.getString("adjfile.number");
                    String personName = adjPerson.getString("name");
                    String empNumber = adjPerson.getString("number");
                    // Placeholders are file number, person name, employee number and the remaining
                    // bill numbers joined with commas; each person with a conflict gets one fatal
                    // error.
                    String formatMsg = MessageFormat.format(repeatOldBillMessage, adjFileNumber, personName, empNumber, Joiner.on(",").join(billnoSet));
                    addFatalErrorMessage(dataEntity, formatMsg);
                }

            }
        }

    }

    /**
     * For each entry row of one person, finds existing bills that hold the same file and standard
     * item and records a duplicate message in errorMsgMap. The message is keyed by the file id as
     * a string, so several clashes for one file leave only the last message.
     */
    private void compareWithDb(final Map<Long, List<Long>> adjFileToItemMap,
                               final Map<String, List<Long>> oldDataGroupByItem,
                               final Map<Long, DynamicObject> apprBillMap,
                               final Map<String, DynamicObject> confirmPersonMap,
                               final String repeatOldBillMessage, final Map<String, String> errorMsgMap,
                               final DynamicObject adjApprPerson, final Long fileId,
                               final DynamicObjectCollection adjApprPersonEntryDyObjs) {

        for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
            Long itemId = adjApprPersonEntry.getLong("standarditem.id");
            // Existing bills are grouped under "fileId_itemId"; file 10 with item 20 looks up
            // "10_20".
            List<Long> existBillIdList = oldDataGroupByItem.get(fileId + "_" + itemId);
            if (CollectionUtils.isEmpty(existBillIdList)) {
                continue;
            }
            for (Long existBillId : existBillIdList) {
                DynamicObject adjApprBillObj = apprBillMap.get(existBillId);

                List<Long> itemList = adjFileToItemMap.get(fileId);
                // A clash counts only when the file's item list holds this item and the old bill
                // is neither in status E nor a draft.
                if (!CollectionUtils.isEmpty(itemList) && itemList.contains(itemId)
                        && !"E".equals(adjApprBillObj.getString("billstatus"))
                        && !adjApprBillObj.getBoolean("isdraft")) {
                    // 状态C的旧单只有在启用确认且人员未确认时才算重复
                    if ("C".equals(adjApprBillObj.getString("billstatus"))) {
                        // An old bill in status C is skipped unless it has a salaryadjscm
                        // reference with confirmation enabled.
                        DynamicObject salaryAdjScmObj = adjApprBillObj.getDynamicObject("salaryadjscm");
                        if (salaryAdjScmObj == null) {
                            continue;
                        }
                        Boolean enableConfirm = adjApprBillObj.getBoolean("salaryadjscm.enableconfirm");
                        if (!enableConfirm) {
                            continue;
                        }
                        // Confirmation records are keyed "billId_fileId"; bill 5 and file 10 look
                        // up "5_10". The old bill counts only when that record exists and is still
                        // unconfirmed.
                        DynamicObject confirmPersonObj = confirmPersonMap.get(adjApprBillObj.getLong("id") + "_" + fileId);
                        if (confirmPersonObj == null) {
                            continue;
                        }
                        String confirmStatus = confirmPersonObj.getString("confirmstatus");
                        if (!ConfirmStatusEnum.UN_CONFIRM.getCode().equals(confirmStatus)) {
                            continue;
                        }
                    }

                    String adjFileNumber = adjApprPerson.getString("adjfile.number");
                    Long adjFileId = adjApprPerson.getLong("adjfile.id");
                    String personName = adjApprPerson.getString("name");
                    String empNumber = adjApprPerson.getString("number");
                    String formatMsg = MessageFormat.format(repeatOldBillMessage, adjFileNumber, personName, empNumber,
                            apprBillMap.get(existBillId).get("billno"));
                    // put replaces any earlier message for the same file.
                    errorMsgMap.put(String.valueOf(adjFileId), formatMsg);

                }
            }
        }
    }

    /**
     * Returns true when at least one person row has a changed exchange rate, and then hands all
     * row messages to showConfirmMessage; it returns false when the check does not apply or the
     * bill has already failed.
     */
    protected boolean checkExRateChanged(final ExtendedDataEntity extendedDataEntity,
                                         final AdjAttributionType attributionType, DynamicObject[] adjApprPersonData) {
        if (!needValidateByOpkeyAndBillStatusNew("checkExRateChanged", extendedDataEntity.getDataEntity().getString("billstatus"), extendedDataEntity.getDataEntity().getBoolean("isdraft"))) {
            return false;
        }
        // Bills that already failed an earlier check get no rate confirmation.
        if (getFalseDataEntities().contains(extendedDataEntity)) {
            return false;
        }
        String messageTitle = MessageFormat.format(ResManager.loadKDString(
                "所选汇率日期的汇率在“{0}”发生变化，是否继续？", "DecAdjApprBaseValidator_5", "swc-hcdm-opplugin",
                new Object[] {}), getOperationName());

        String tempMessage = null;
        // ADJATTRTYPE bills get the message about recomputing the adjustment amount, amount, CR
        // and PR; every other attribution type gets the amount-only message.
        if (AdjAttributionType.ADJATTRTYPE == attributionType) {// 调薪
            tempMessage = ResManager.loadKDString(
                    "{0}: {1}（{2}）定调薪前后币种不一致，" +
                            "实际调幅（金额）、金额、薪酬比率（CR）、薪酬渗透率（PR）将根据最新汇率重新进行计算。",
                    "DecAdjApprBaseValidator_17", "swc-hcdm-opplugin",
                    new Object[] {});
        } else {
            tempMessage = ResManager.loadKDString(
                    "{0}: {1}（{2}）金额与薪酬标准币种不一致，金额将根据最新汇率重新进行计算。",
                    "DecAdjApprBaseValidator_18", "swc-hcdm-opplugin",
                    new Object[] {});
        }
        boolean hasChanged = false;
        DynamicObject billEntity = extendedDataEntity.getDataEntity();
        // The helper compares the bill's rows with stored data and returns the rows whose exchange
        // rate has changed.
        DynamicObjectCollection personRow = DecAdjApprOpHelper.getExRateChangedRowFromDb(billEntity, attributionType, adjApprPersonData);
        ArrayList<String> msgList = Lists.newArrayListWithExpectedSize(personRow.size());
        if (!personRow.isEmpty()) {
            hasChanged = true;
            for (DynamicObject row : personRow) {
                String fileNumber = row.getString("adjfile.number");
                String personName = row.getString("name");
                String personNumber = row.getString("number");
                // Each message names the file number, person name and employee number of one
                // changed row.
                String message = MessageFormat.format(tempMessage, fileNumber, personName, personNumber);

                msgList.add(message);
            }
        }
        if (hasChanged) {
            showConfirmMessage(messageTitle, msgList, getOption());
        }
        return hasChanged;
    }

    @Deprecated
    private void showMessageNoConfirm(String messageTitle, String message) {
        InteractionContext interactionContext = new InteractionContext();
        interactionContext.setCustShowFormId("hsbp_operationresult");
        interactionContext.getCustShowParameter().put("title", messageTitle);
        interactionContext.getCustShowParameter().put("errorMsg", message);
        throw new KDInteractionException(AdjApprovalOp.class.getName(), interactionContext);
    }

    /**
     * Decides whether a new confirmation is needed. When a previous round already answered under
     * this check's sponsor key, the answer is applied; otherwise a confirmation is built, or on
     * the workflow page the recalculation is accepted at once.
     */
    private void showConfirmMessage(String messageTitle, List<String> msgList, OperateOption operateOption) {
        // A missing confirm result is read as an empty string before parsing.
        String confirmResultString = operateOption.getVariableValue("interactionconfirmresult", "");
        InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);
        logger.info("show confirm message1 is {}", confirmResultString);
        // 校验过,不弹窗直接跳过
        if (confirmResult.getResults().containsKey(CHECKEXRATECHANGED_SPONSOR)) {
            String result = confirmResult.getResults().get(CHECKEXRATECHANGED_SPONSOR);
            logger.info("show confirm message2 is {}", result);
            // A null answer ends the method without marking anything; only the exact string "true"
            // sets re_calcrate_confirmed.
            if (result == null) {
                return;
            }
            if ("true".equals(result)) {
                operateOption.setVariableValue("re_calcrate_confirmed", "true");
            }
        } else {
            boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>());
            if (!approveWfPageFlag) {
                // The first bill creates the wrapper with its own message list; it is only stored
                // here, so later bills in the same run add to it instead of creating a second
                // dialog.
                if (checkExRateChangedException == null) {
                    InteractionContext interactionContext = new InteractionContext();
                    interactionContext.setCustShowFormId("hsbp_operationconfirm");
                    interactionContext.getCustShowParameter().put("title", messageTitle);
                    InteractionExceptionWrapper exceptionWrapper = new InteractionExceptionWrapper(
                            new KDInteractionException(CHECKEXRATECHANGED_SPONSOR, interactionContext));
                    exceptionWrapper.getCustomParam().put(INTERACTION_MSG, msgList);
                    checkExRateChangedException = exceptionWrapper;
                } else {
                    List<String> allMsgList =
                            (List<String>) checkExRateChangedException.getCustomParam().get(INTERACTION_MSG);
                    if (allMsgList != null) {
                        allMsgList.addAll(msgList);
                    }
                }
            } else {
                // On the workflow approval page no dialog is raised and the recalculation is
                // marked as confirmed straight away.
                operateOption.setVariableValue("re_calcrate_confirmed", "true");
            }
        }

    }

    protected void checkInitExists(final ExtendedDataEntity dataEntity,
                                   final DynamicObject[] adjApprPersonData) {
        if (!needValidateByOpkeyAndBillStatusNew("checkInitExists", dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        // Distinct file ids of all persons are collected for one lookup of in-progress
        // initialisation records.
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData)
                .map(dyObj -> dyObj.getLong("adjfile.id"))
                .collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> invalidAdjRecordMap = new HashMap<>(16);

        // A failed lookup is logged and leaves the empty map, so the check then reports nothing.
        try {
            invalidAdjRecordMap = CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(adjFileIdSet);
        } catch (Exception e) {
            logger.error("check init exists get invalid adj record by adjfileid failed", e);
        }

        if (!MapUtils.isEmpty(invalidAdjRecordMap)) {
            for (DynamicObject billEntry : adjApprPersonData) {
                long adjFileId = billEntry.getLong("adjfile.id");
                String personName = billEntry.getString("name");
                String empNumber = billEntry.getString("number");

                // Only persons whose file has at least one in-progress initialisation record get a
                // fatal error.
                List<DynamicObject> invalidAdjRecord = invalidAdjRecordMap.get(adjFileId);
                if (invalidAdjRecord == null || invalidAdjRecord.isEmpty()) {
                    continue;
                }
                String errorMsg = MessageFormat.format(ResManager.loadKDString(
                        "{0}（{1}）：存在正在进行中的初始化数据，需初始化完成后才能进行定调薪。",
                        "DecAdjApprBaseValidator_8", "swc-hcdm-opplugin",
                        new Object[] {}), personName, empNumber);
                addFatalErrorMessage(dataEntity, errorMsg);
            }
        }
    }

    protected void checkCandidateExists(final ExtendedDataEntity dataEntity,
                                        final AdjAttributionType attributionType,
                                        final DynamicObject[] adjApprPersonData) {
        if (!needValidateByOpkeyAndBillStatusNew("checkCandidateExists", dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        // Distinct file ids are gathered for one lookup of candidate salary applications still in
        // progress.
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData)
                .map(dyObj -> dyObj.getLong("adjfile.id"))
                .collect(Collectors.toSet());

        Map<Long, Set<String>> inTransitCandSetSalApplications =
                getInTransitCandSetSalApplications(adjFileIdSet, attributionType);

        // An empty map, including the one returned after a failed lookup, ends the check with no
        // errors.
        if (inTransitCandSetSalApplications.isEmpty()) {
            return;
        }

        for (DynamicObject billEntry : adjApprPersonData) {
            long adjFileId = billEntry.getLong("adjfile.id");
            String name = billEntry.getString("name");
            String number = billEntry.getString("number");

            Set<String> candidateBillNos = inTransitCandSetSalApplications.get(adjFileId);
            if (candidateBillNos == null || candidateBillNos.isEmpty()) {
                continue;
            }

            // Bill numbers are joined with commas in the order the helper returned them,
            // duplicates already removed.
            String billNos = String.join(",", candidateBillNos);
            addFatalErrorMessage(dataEntity,
                    HCDMErrInfoEnum.ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE.getMsg(name, number, billNos));
        }
    }

    /**
     * Deprecated and empty; calling it has no effect.
     */
    @Deprecated
    protected void checkListData() {
    }

    @Deprecated
    private void checkListData(final ExtendedDataEntity[] dataEntities,
                               final Map.Entry<AdjAttributionType, List<ExtendedDataEntity>> attributionTypeEntry,
                               final List<ExtendedDataEntity> extendedDataEntityList) {
    }

    @Deprecated
    private void checkEmployExistsAndStdBsedInvalid(final ExtendedDataEntity dataEntity,
                                                    final DynamicObject[] adjApprPersonData,
                                                    final boolean isList, final AdjAttributionType attributionType) {
    }

    @Deprecated
    private StringJoiner checkCandidateExists(final Set<Long> invalidAdjFileIds,
                                              final DynamicObject[] adjApprPersonData, final boolean isList) {
        return null;
    }

    @Deprecated
    private StringJoiner checkItemBsed(final DynamicObject[] adjApprPersonData, final Set<Long> invalidAdjFileIds,
                                       final boolean isList, final AdjAttributionType attributionType) {
        return null;
    }

    @Deprecated
    private void findMaxBsedByType(final AdjAttributionType attributionType, final StringJoiner errEmploySj,
                                   final Set<Long> repeatedAdjFileIds, final long adjFileId, final String fileNumber,
                                   final String name, final String number, final long stdItemId, final Date stdBsed) {
    }

    /**
     * Queries candidate applications in statuses A, B, G, D and C and then drops C, so the result
     * lists only bill numbers in A, B, G or D for each file. A file whose bills are all in C gets
     * no key.
     */
    private Map<Long, Set<String>> getInTransitCandSetSalApplications(Set<Long> adjFileIdSet, AdjAttributionType attributionType) {
        Set<String> statusSet = Sets.newHashSet("A", "B", "G", "D", "C");

        Map<Long, List<DynamicObject>> adjFileIdAndCandSetSalApplidDysMap = new HashMap<>(16);

        try {
            long startTime = System.currentTimeMillis();

            adjFileIdAndCandSetSalApplidDysMap =
                    CommonHcdmBizHelper.getCandSetSalApplidMapByAdjFile(adjFileIdSet, Sets.newHashSet(statusSet));

            logger.info("adj approval save validator validate dec entity get audited candsetsal applications take {}ms",
                    System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            logger.info("get audited candsetsal applications failed", e);
        }

        if (MapUtils.isNotEmpty(adjFileIdAndCandSetSalApplidDysMap)) {
            Map<Long, Set<String>> adjFileIdAndCandSetSalApplidsInTransitMap =
                    new HashMap<>(adjFileIdAndCandSetSalApplidDysMap.size());

            for (Map.Entry<Long, List<DynamicObject>> candSetSalApplidEntry : adjFileIdAndCandSetSalApplidDysMap.entrySet()) {
                Long adjFileId = candSetSalApplidEntry.getKey();
                for (DynamicObject candSetSalApplidBillDy : candSetSalApplidEntry.getValue()) {
                    // 状态C的候选申请单不算在途
                    if ("C".equals(candSetSalApplidBillDy.getString("billstatus"))) {
                        continue;
                    }
                    // A LinkedHashSet per file keeps the helper's order and drops repeated bill
                    // numbers.
                    adjFileIdAndCandSetSalApplidsInTransitMap
                            .computeIfAbsent(adjFileId, key -> new LinkedHashSet<>(16))
                            .add(candSetSalApplidBillDy.getString("billno"));
                }
            }
            return adjFileIdAndCandSetSalApplidsInTransitMap;
        }

        // The empty result is immutable; callers here only read it.
        return Collections.emptyMap();
    }

    @Deprecated
    private void getStandardItemBsed(final Long adjFileId, final DynamicObject candSetSalApplidBillDy,
                                     final AdjAttributionType attributionType) {
    }

    @Deprecated
    private String getKeyByType(final AdjAttributionType attributionType, final long adjFileId, final long stdItemId) {

        return AdjAttributionType.DECATTRTYPE == attributionType ? String.valueOf(adjFileId) : adjFileId + "," + stdItemId;
    }


    /**
     * Queries person rows of this bill limited to the given person ids, newest update first, then
     * by file and by entry sequence, with the instance's select properties.
     */
    protected DynamicObject[] getAdjApprPersonData(DynamicObject dataEntity, List<Long> adjPersonIds) {
        // 查询定调薪申请单人员数据
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        Long adjBillId = dataEntity.getLong("id");
        adjApprPerQueryParam.setAdjApprBillId(adjBillId);
        adjApprPerQueryParam.setAdjPersonIdList(adjPersonIds);
        adjApprPerQueryParam.setDefaultOrderBy("updatetime desc, adjfile asc,entryentity.seq asc");

        return DecAdjApprGridHelper.getAdjApprPersonData(adjApprPerSelectProperties, adjApprPerQueryParam);
    }


    /**
     * Returns the ids of all persons on the bill, looked up by the bill id alone.
     */
    protected List<Long> getAllAdjApprPersonId(DynamicObject dataEntity) {
        Long adjBillId = dataEntity.getLong("id");
        return DecAdjApprGridHelper.queryAllAdjPersonId(adjBillId);
    }

    /**
     * Works in two passes over the same rows. The first builds one match request per entry with a
     * start date and sends them all in one batch call. The second rebuilds the same union id to
     * read each result, reports date-range failures, and compares the remaining entries with the
     * file's latest effective date. Collected messages are deduplicated before being added.
     */
    protected void checkEffectiveDate(ExtendedDataEntity extendedDataEntity, DynamicObject[] adjApprPersonData, AdjAttributionType attributionType) {
        if (!needValidateByOpkeyAndBillStatusNew("checkEffectiveDate", extendedDataEntity.getDataEntity().getString("billstatus"), extendedDataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);

        // Distinct file ids are needed only for the decision-type lookup of latest effective
        // dates.
        Set<Long> dbAdjFileIdSet = Arrays.stream(adjApprPersonData).map(item -> item.getLong("adjfile.id")).collect(Collectors.toSet());

        // 1、检查生效日期是否在档案生效范围内.
        // 2、该单生效日期是否大于已有的最大生效日期
        List<AdjFileMatchParam> params = new ArrayList<>(10);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            Long adjFileId = adjPersonDyObj.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                // Entries without a start date are skipped here and in the second pass, so they
                // are never checked.
                if (entBsed == null) {
                    continue;
                }
                String pkID = adjApprPersonEntryDyObj.getString("id");
                Date entBsled = adjApprPersonEntryDyObj.getDate("salbsled");
                if (entBsled == null) {
                    // An open end date is replaced by the platform's maximum end date, the same
                    // way in both passes.
                    entBsled = SWCDateTimeUtils.getMaxBsled();
                }
                //创建参数,用于查询生效日期是否在档案内.
                AdjFileMatchParam matchParam = new AdjFileMatchParam();
                matchParam.setAdjFileBoId(adjFileId);
                matchParam.setBsed(entBsed);
                matchParam.setBsled(entBsled);
                // The union id joins file id, entry id and both dates formatted as yyyy-MM-dd; the
                // second pass must build it exactly the same way or the lookup returns null and
                // the range check is silently skipped.
                matchParam.setUnionId(DecAdjApprCreateGridHelper.combineStrings(String.valueOf(adjFileId), pkID, SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"), SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd")));
                matchParam.setBeforeAdjFileMinBsed(false);
                params.add(matchParam);
            }
        }

        //查询每个档案对应的生效日期是否合理.
        Map<String, AdjfileMatchResult> adjfileMatchResultMap = fileApplicationService.batchMatchEffectiveAdjfileVersion(params);

        // 1.查询每个档案对应最大生效日期的档案记录.(定调薪)
        Map<Long, Date> maxBsedOfFile = null;
        // 2.查询每个档案和标准项目组合对应最大bsed日期(调薪)
        Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill = null;
        // Decision bills compare against one latest date per file, adjustment bills against one
        // per file and standard item; other types get neither, so only the range check applies.
        if (AdjAttributionType.DECATTRTYPE == attributionType) {
            maxBsedOfFile = fileApplicationService.getMaxBsedOfRecordForDecType(dbAdjFileIdSet);
        } else if (AdjAttributionType.ADJATTRTYPE == attributionType) {
            Map<Long, Set<Long>> fileItemIdMap = getFileItemMap(adjApprPersonData);
            maxBsedOfFileForAdjBill = fileApplicationService.getMaxBsedOfRecordForAdjType(fileItemIdMap);
        }

        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            Long adjFileId = adjPersonDyObj.getLong("adjfile.id");
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                //1.生效日期在档案范围内？
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                if (entBsed == null) {
                    continue;
                }
                Date entBsled = adjApprPersonEntryDyObj.getDate("salbsled");

                if (entBsled == null) {
                    entBsled = SWCDateTimeUtils.getMaxBsled();
                }
                Long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                String pkID = adjApprPersonEntryDyObj.getString("id");
                String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(adjFileId), pkID,
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"), SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
                // A failed range match adds its message and skips the latest-date comparison for
                // that entry.
                boolean hasError = getMsgByFileMatchResult(errorMessageList, number, adjfileMatchResult);
                if (hasError) {
                    continue;
                }

                //2.该单生效日期是否大于原有的档案的最大生效日期.
                getMsgByCompareMaxBsed(attributionType, errorMessageList, maxBsedOfFile, maxBsedOfFileForAdjBill, adjFileId, number, entBsed, stdItemId);
            }
        }

        // Identical messages, such as one person's several entries failing in the same way, are
        // reported once.
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));
    }

    /**
     * Picks the latest stored effective date for the file, or for the file and item on adjustment
     * bills. A missing date means no earlier record and no error; otherwise the entry's start date
     * must be strictly later, so an equal date also fails.
     */
    private boolean getMsgByCompareMaxBsed(AdjAttributionType attributionType, List<String> errorMessageList, Map<Long, Date> maxBsedOfFile, Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill, Long adjFileId, String number, Date entBsed, Long stdItemId) {
        Date maxBsed = null;
        if (maxBsedOfFile != null && AdjAttributionType.DECATTRTYPE == attributionType) {
            maxBsed = maxBsedOfFile.get(adjFileId);
        } else if (maxBsedOfFileForAdjBill != null && AdjAttributionType.ADJATTRTYPE == attributionType) {
            // The per-file map may be absent for a file with no records, and then no date is
            // compared.
            Map<Long, Date> adjFileToItemMaxDateEntityMap = maxBsedOfFileForAdjBill.get(adjFileId);
            if (adjFileToItemMaxDateEntityMap != null) {
                maxBsed = adjFileToItemMaxDateEntityMap.get(stdItemId);
            }
        }

        if (maxBsed == null) {
            return false;
        }
        if (entBsed.compareTo(maxBsed) <= 0) {
            String formatEntBsed = HRInteDateTimeUtil.formatDate("hcdm_salaryadjrecord", "bsed", entBsed);
            String formatMaxBsed = HRInteDateTimeUtil.formatDate("hcdm_salaryadjrecord", "bsed", maxBsed);
            errorMessageList.add(String.format(Locale.ROOT,
                    ResManager.loadKDString(
                            "工号（%1$s）：定调薪生效日期（%2$s）必须大于上一次定调薪生效日期（%3$s）。",
                            "DecAdjApprBaseValidator_11", "swc-hcdm-opplugin",
                            new Object[0]),
                    number,
                    formatEntBsed,
                    formatMaxBsed));
            return true;
        }
        return false;
    }

    /**
     * Reports a failure only when a match result exists and found no file version; a missing
     * result gives no error. The default text comes from the enum's locale name, and two enum
     * values are replaced by messages that carry the employee number. Returning true tells the
     * caller to skip the latest-date comparison.
     */
    private boolean getMsgByFileMatchResult(List<String> errorMessageList, String number, AdjfileMatchResult adjfileMatchResult) {
        if (null != adjfileMatchResult && adjfileMatchResult.getAdjfileVersion() == null) {
            //匹配失败，进行下一个
            AdjfileNotFoundErrorEnum notFoundErrorEnum = adjfileMatchResult.getAdjfileNotFoundErrorEnum();
            String errorMsg = notFoundErrorEnum.getLocaleName().loadKDString();
            if (notFoundErrorEnum == AdjfileNotFoundErrorEnum.BSED_NOTMATCH_FILE) {
                errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString(
                                "工号（%1$s）：当前所选生效日期下，定调薪档案已失效，不可进行定调薪，请调整。",
                                "DecAdjApprBaseValidator_13",
                                "swc-hcdm-opplugin",
                                new Object[0]),
                        number);
            } else if (notFoundErrorEnum == AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE) {
                errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString(
                                "工号（%1$s）：当前生效日期范围内，存在定调薪档案失效不可用，不可进行定调薪，请调整。",
                                "DecAdjApprBaseValidator_14",
                                "swc-hcdm-opplugin",
                                new Object[0]),
                        number);
            }
            errorMessageList.add(errorMsg);
            return true;
        }
        return false;
    }


    protected void checkStandardItemRepeat(ExtendedDataEntity extendedDataEntity, DynamicObject[] adjApprPersonData) {
        if (!needValidateByOpkeyAndBillStatusNew("checkStandardItemRepeat", extendedDataEntity.getDataEntity().getString("billstatus"), extendedDataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        // One set is reused for all persons and cleared per person, so repeats are detected only
        // within one person's entries.
        Set<Long> stdItemSet = new HashSet<>(16);

        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        String msgTpl = ResManager.loadKDString("档案%1$s:定调薪项目%2$s重复，请调整。",
                "DecAdjApprBaseValidator_12", "swc-hcdm-opplugin",
                new Object[0]);

        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            stdItemSet.clear();
            String adjFileNumber = adjPersonDyObj.getString("adjfile.number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                String stdItemName = adjApprPersonEntryDyObj.getString("standarditem.name");
                // Entries without a standard item (id 0 or less) are ignored.
                if (stdItemId > 0) {
                    //只要有重复即报错
                    boolean add = stdItemSet.add(stdItemId);
                    // A failed add means the item was already seen for this person. Example: items
                    // 7, 8, 7 give one message for item 7; a third 7 adds the same text again,
                    // which the distinct step collapses.
                    if (!add) {
                        String errorMsg = String.format(Locale.ROOT, msgTpl, adjFileNumber, stdItemName);
                        errorMessageList.add(errorMsg);
                    }
                }

            }
        }

        stdItemSet.clear();
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));

    }

    /**
     * Builds file id to standard item ids for the adjustment-type lookup. A file with a positive
     * id gets a key as soon as it has one entry, even when no entry has a positive item id,
     * leaving an empty set; a person with no entries gets no key at all.
     */
    private static Map<Long, Set<Long>> getFileItemMap(DynamicObject[] adjApprPersonData) {
        Map<Long, Set<Long>> fileToItemMap = new HashMap<>(adjApprPersonData.length);

        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            long fileId = adjPersonDyObj.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long itemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                if (fileId > 0) {
                    Set<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, value -> Sets.newHashSet());
                    if (itemId > 0) {
                        itemIdList.add(itemId);
                    }
                }
            }
        }
        return fileToItemMap;
    }


}
