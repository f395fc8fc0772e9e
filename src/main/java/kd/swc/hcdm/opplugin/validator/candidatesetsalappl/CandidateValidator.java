/*
 * Validates candidate salary-setting application bills when they are saved, submitted, submitted
 * to take effect, or checked by the workflow. validate() first rebuilds three field-to-property
 * maps from entity metadata and gives new bills their ids. It then loads the lookups it needs in
 * batches: matching adjustment files, other bills for the same candidates, onboarding bills,
 * adjustment bills and records for linked employees, scheme entry settings, permitted scheme ids
 * and rank flags. After that it walks the bills in order and adds an error per failed check,
 * usually skipping that bill's later checks. Required-field checks go through
 * checkMustInputWithExt and readMetaMustInputInfo, which read the maps that initFieldPropMap must
 * fill first.
 */
package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapprbill.enums.ExcessControlEnum;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyService;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Runs as a platform validator: the operation key and the bills come from AbstractValidator, and
 * each problem is reported against its own bill through addErrorMessage or addFatalErrorMessage.
 */
public class CandidateValidator extends AbstractValidator {

	private static final Log LOGGER = LogFactory.getLog(CandidateValidator.class);

	/**
	 * Fields that are forced to be required only when the operation key is submiteffect or
	 * donothing_wfvalidate, whatever their metadata says.
	 */
	private static final Set<String> mustInputFieldsOnAuditPass = new HashSet<>(16);

	static {
		mustInputFieldsOnAuditPass.add("standarditem");
		mustInputFieldsOnAuditPass.add("itembsed");
	}

	/**
	 * Fields that readMetaMustInputInfo treats as required for every operation, before it looks at
	 * metadata; all of them belong to the person entry.
	 */
	private static final Set<String> mustInputFieldOnSpecial;

	static {
		mustInputFieldOnSpecial = new HashSet<>(16);
		mustInputFieldOnSpecial.add("depcytype");
		mustInputFieldOnSpecial.add("salarystructure");
		mustInputFieldOnSpecial.add("stdscmvid");
		mustInputFieldOnSpecial.add("adminorg");
		mustInputFieldOnSpecial.add("empgroup");
		mustInputFieldOnSpecial.add("setsalaryeffdt");
	}

	/**
	 * Property name to metadata property, for the bill header, the person entry and the salary
	 * detail entry; readMetaMustInputInfo searches them in that order, so a name found in the
	 * header hides the same name in the entries.
	 */
	Map<String, IDataEntityProperty> mainFieldPropMap = new HashMap<>(16);
	Map<String, IDataEntityProperty> personFieldPropMap = new HashMap<>(16);
	Map<String, IDataEntityProperty> itemFieldPropMap = new HashMap<>(16);

	@Override
	public void validate() {

		// Must run before any required-field check, because readMetaMustInputInfo reads the maps
		// it replaces here.
		initFieldPropMap();
		// 操作
		String operateKey = this.getOperateKey();
		// Any other operation key skips every check below.
		if (!("save".equals(operateKey) || "submit".equals(operateKey)
				|| "submiteffect".equals(operateKey) || "donothing_wfvalidate".equals(operateKey))) {
			return;
		}
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (ArrayUtils.isEmpty(dataEntities)) {
			return;
		}

		// 提交时校验工作流
		if ("submit".equals(operateKey)) {
			// Submit only: with no workflow process defined for the entity, each bill in the batch
			// gets the same error and validation stops there.
			Boolean isExistProc = WorkflowServiceHelper
					.existProcDefByEntityNumber("hcdm_singlecandsetsalappl");
			if (!isExistProc) {
				String msg = ResManager.loadKDString("工作流未配置，无法提交。", "CandidateValidator_18", "swc-hcdm-opplugin", new Object[0]);
				for (ExtendedDataEntity dataEntity : dataEntities) {
					addErrorMessage(dataEntity, msg);
				}
				return;
			}
		}

		// Counts the ids handed out. With three bills where only the second already has id 5, the
		// first bill takes ids[0], the third takes ids[1], and ids[2] stays unused.
		int i = 0;
		// Ids are reserved for the whole batch, but only entities whose id is still 0 take one, in
		// array order. They must be assigned before the map below keys the bills by id. Otherwise every
		// new bill would share key 0, and the merge function would keep only the last of them.
		long[] ids = DB.genLongIds("T_HCDM_CANDSETSALAPPL", dataEntities.length);
		// Holds every bill in array order, including those with a duplicate id, for the file
		// matching below.
		List<DynamicObject> applys = Lists.newArrayListWithExpectedSize(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dy = dataEntity.getDataEntity();
			applys.add(dy);
			if (dy.getLong("id") == 0L) {
				dy.set("id", ids[i]);
				i++;
			}
		}
		Map<Long, DynamicObject> idToApplDyMap = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
				.collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
		// Returns a message per object; the main loop looks it up with the bill's first person
		// entry and stops that bill when the message is not empty.
		Map<DynamicObject, String> matchMsgMap = CandidateSetSalApplyService.matchAndSetExistFile(applys, false);

		// Adjustment file per bill id; it is used only for bills whose first person entry has no
		// salaryadjfile, to test for an overlapping date range.
		Map<Long, DynamicObject> candSetSalApplIdToAdjFileMap = CandidateSetSalApplyHelper
				.getValidateRepeatAdjFileMap(idToApplDyMap.values().toArray(new DynamicObject[0]));

		LOGGER.info("CandidateValidator resultMap1 values dy ids is [{}]", candSetSalApplIdToAdjFileMap.values().stream()
				.map(dy -> dy.getLong("id")).collect(Collectors.toList()));

		// Display name of the bill type, inserted into the permission error messages.
		String entityDescName = EntityMetadataCache.getDataEntityType("hcdm_singlecandsetsalappl").getDisplayName()
				.getLocaleValue();
		Map<Long, Long> idToStdScmVidMap = Maps.newHashMapWithExpectedSize(idToApplDyMap.size());
		Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(16);
		Set<Long> onBrdInfoIdSet = Sets.newHashSetWithExpectedSize(16);
		Set<Long> candidateIdSet = Sets.newHashSetWithExpectedSize(16);
		// Walks every person entry of every bill, not only the first, so candidate and onboarding
		// lookups cover all entries.
		for (DynamicObject dy : idToApplDyMap.values()) {
			DynamicObjectCollection personEntries = dy.getDynamicObjectCollection("candsetsalperson");
			for (DynamicObject personEntry : personEntries) {
				long candidateId = personEntry.getLong("candidate.id");
				long stdScmVidId = personEntry.getLong("stdscmvid.id");
				long onBrdInfoId = personEntry.getLong("onbrdinfo");
				// Each bill keeps only the scheme id of its last person entry. The scheme lookup
				// below therefore uses one id per bill.
				idToStdScmVidMap.put(dy.getLong("id"), stdScmVidId);
				onBrdInfoIdSet.add(onBrdInfoId);
				candidateIdSet.add(candidateId);
			}
		}
		// Loads bills that reference these candidates; the next step drops the bills in this batch
		// so a bill never conflicts with itself.
		DynamicObject[] existCandidateSetSalApplDys = CandidateSetSalApplyHelper
				.getCandidateSetSalApplByCandidateIds(candidateIdSet);
		List<DynamicObject> filterDys = Arrays.stream(existCandidateSetSalApplDys)
				.filter(dy -> !idToApplDyMap.containsKey(dy.getLong("id"))).collect(Collectors.toList());
		// Candidate id to candidate for every person entry of the other bills; any candidate found
		// here already has a bill, and the later check stops the current bill with a fatal error.
		Map<Long, DynamicObject> candidateIdMap = filterDys.stream()
				.flatMap(dy -> dy.getDynamicObjectCollection("candsetsalperson").stream())
				.map(dy -> dy.getDynamicObject("candidate")).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));

		// 获取入职单关联的信息（员工）
		Map<Long, Long> onBrdBillIdToDepempIdMap = CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(onBrdInfoIdSet);
		// 获取员工{条件}所对应的定调薪申请单
		Set<Long> depEmpIds = Sets.newHashSet(onBrdBillIdToDepempIdMap.values());
		// Adjustment bills grouped by employee id; a non-empty list for a bill's employee blocks
		// that bill below.
		Map<Long, List<DynamicObject>> invalidAdjApprBills = CommonHcdmBizHelper
				.getInvalidAdjApprBillByDepEmpIdForCandApplValidation(depEmpIds);
		// 获取员工{非时间}所对应的定调薪记录
		Map<Long, List<DynamicObject>> invalidAdjRecords = CommonHcdmBizHelper.getInvalidAdjRecordByDepEmpId(depEmpIds);
		// 按薪酬体系、薪酬结构、定调薪项目获取超标准控制及是否匹配薪等薪档
		Map<Long, DynamicObject> stdScmMap = CandidateSetSalApplyHelper
				.getStdScmMapByVid(Sets.newHashSet(idToStdScmVidMap.values()));
		// Filled from every entry row of every loaded scheme; a later row with the same key
		// overwrites an earlier one.
		Map<String, String> excessControlMap = Maps.newHashMapWithExpectedSize(stdScmMap.size());
		Map<String, String> isMatchGradeRankMap = Maps.newHashMapWithExpectedSize(stdScmMap.size());
		for (Map.Entry<Long, DynamicObject> entry : stdScmMap.entrySet()) {
			DynamicObject stdScmDy = entry.getValue();
			long stdScmId = entry.getKey();
			DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
			for (DynamicObject entryDy : entryEntity) {
				long salStructureId = entryDy.getLong("salstructurent.id");
				long standardItemId = entryDy.getLong("standarditem.id");
				String excessControl = entryDy.getString("excesscontrol");
				String isMatchGradeRank = entryDy.getString("ismatchgraderank");
				String stdScmIdStr = String.valueOf(stdScmId);
				String salStructureIdStr = String.valueOf(salStructureId);
				String standardItemIdStr = String.valueOf(standardItemId);
				// The key joins scheme id, structure id and item id with "-". For example, 101,
				// 202 and 303 give "101-202-303". The excess and grade-rank lookups build the same
				// key from the person entry's stdscmvid id, salary structure id and item id, so
				// all three places must stay in this format.
				String key = String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr);
				excessControlMap.put(key, excessControl);
				isMatchGradeRankMap.put(key, isMatchGradeRank);
			}
		}
		// Onboarding bills with only id, effectdate and enrollstatus loaded, for the enrolment
		// check and the effective date check.
		Map<Long, DynamicObject> onBrdBillMap = CandidateSetSalApplyHelper.getOnBrdBillSelectPropsById("id,effectdate,enrollstatus",
				onBrdInfoIdSet);
		// This stays null when the permission helper returns no rule. A null set turns off the
		// scheme permission check below, so every scheme passes it.
		Set<Long> hasDataRuleIds = null;
		QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp("0VO5EV13=I9W",
				"hcdm_singlecandsetsalappl", "stdscmvid");
		if (dataRuleForBdProp != null) {
			// When a rule exists it is narrowed to schemes with status C and enable 1, and the ids
			// it returns become the set of permitted schemes.
			SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
			dataRuleForBdProp.and("status", "=", "C");
			dataRuleForBdProp.and("enable", "=", "1");
			DynamicObject[] stdScmDys = helper.query("id", dataRuleForBdProp.toArray());
			hasDataRuleIds = Arrays.stream(stdScmDys).map(dynamicObject -> dynamicObject.getLong("id"))
					.collect(Collectors.toCollection(() -> new HashSet<>(stdScmDys.length)));
		}

		// The standard-to-item map is built from the first person entry of each bill only. It is
		// grouped by salary standard id, and the service below queries the rank flags with it in one batch
		// call.
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dy = dataEntity.getDataEntity();
			DynamicObjectCollection personDys = dy.getDynamicObjectCollection("candsetsalperson");
			if (CollectionUtils.isEmpty(personDys)) {
				continue;
			}
			DynamicObject personDy = personDys.get(0);
			DynamicObjectCollection records = personDy.getDynamicObjectCollection("persetsalrec");
			if (!CollectionUtils.isEmpty(records)) {
				for (DynamicObject record : records) {
					long salaryStdId = record.getLong("salarystd.id");
					// Groups item ids under their salary standard. Records (standard 5, item 7)
					// and (standard 5, item 8) give {5: [7, 8]}.
					List<Long> itemIds = stdItemMap.computeIfAbsent(salaryStdId, v -> Lists.newArrayList());
					itemIds.add(record.getLong("standarditem.id"));
				}
			}
		}
		// The service answers, per salary standard and item, whether that standard uses grade and
		// rank; checkMustInputWithExt reads this map to decide if grade and rank must be filled.
		SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
		// 获取定调薪项目中薪酬标准表是否绑定职级职等
		Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = service.getSalaryItemUseRankFlag(stdItemMap);

		// Structure ids per org, filled lazily inside the loop so each org is queried at most once
		// per validate call.
		Map<Long, Set<Long>> orgAndSalaryStructureMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
		Set<Long> globalShareSalaryStructureIdSet = CandidateSetSalApplyHelper.getGlobalShareSalaryStructureIdSet();
		// Checks run in a fixed order; most failures end with continue, so a bill reports only its
		// first failure of those kinds, while checks that add an error without continue let later
		// checks run too.
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dynamicObject = dataEntity.getDataEntity();
			DynamicObjectCollection personDys = dynamicObject
					.getDynamicObjectCollection("candsetsalperson");
			// 提交时校验单据状态
			if ("submit".equals(operateKey)) {
				// Submit is allowed only from bill status A or G, and submiteffect only from A.
				String billStatus = dynamicObject.getString("billstatus");
				if (!("A".equals(billStatus)
						|| "G".equals(billStatus))) {
					addErrorMessage(dataEntity, ResManager.loadKDString("只有暂存或待重新提交的单据允许提交。",
							"CandidateValidator_16", "swc-hcdm-opplugin", new Object[0]));
					continue;
				}
			}
			if ("submiteffect".equals(operateKey)) {
				String billStatus = dynamicObject.getString("billstatus");
				if (!"A".equals(billStatus)) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("只有暂存的数据可提交并生效。", "CandidateValidator_17", "swc-hcdm-opplugin", new Object[0]));
					continue;
				}
			}
			// 校验候选人录用状态
			if (!CollectionUtils.isEmpty(personDys)) {
				// The onboarding bill is found by the first person entry's onbrdinfo and is passed
				// on even when no bill was loaded for it.
				DynamicObject personDy = personDys.get(0);// 一对一
				DynamicObject onBrdInfoDy = onBrdBillMap.get(personDy.getLong("onbrdinfo"));
				ValidateResult<String> enrollStatusResult = CandidateSetSalApplyHelper
						.checkCandidateEnrollStatus(dynamicObject, onBrdInfoDy);
				if (!enrollStatusResult.isSuccess()) {
					addErrorMessage(dataEntity, enrollStatusResult.getData());
					continue;
				}
			}
			// 校验候选人仅可添加一条候选人定薪信息
			if (!CollectionUtils.isEmpty(personDys)) {
				boolean pass = true;
				DynamicObject personDy = personDys.get(0);// 一对一
				long candidateId = personDy.getLong("candidate.id");
				DynamicObject candidateDy = candidateIdMap.get(candidateId);
				if (Objects.nonNull(candidateDy)) {
					pass = false;
					addFatalErrorMessage(dataEntity,
							ResManager.loadKDString("候选人{0}已存在候选人定薪申请单，无法新建。",
									"CandidateValidator_26", "swc-hcdm-opplugin", candidateDy.getString("name")));
				}
				if (!pass) {
					continue;
				}
			}
			// 校验符合条件的定调薪申请单中是否含有当前关联的员工{非时间}
			if (!CollectionUtils.isEmpty(invalidAdjApprBills) && !CollectionUtils.isEmpty(personDys)) {
				boolean pass = true;
				DynamicObject personDy = personDys.get(0);
				long onBrdInfoId = personDy.getLong("onbrdinfo");
				Long depEmpId = onBrdBillIdToDepempIdMap.get(onBrdInfoId);
				if (Objects.nonNull(depEmpId)) {
					List<DynamicObject> adjApprBillList = invalidAdjApprBills.get(depEmpId);
					if (!CollectionUtils.isEmpty(adjApprBillList)) {
						pass = false;
						String msg = ResManager.loadKDString("{0}{1}已存在员工定调薪申请单，无法创建候选人定薪申请单。",
								"CandidateValidator_5", "swc-hcdm-opplugin",
								personDy.getString("employeeno"), personDy.getString("name"));
						addErrorMessage(dataEntity, msg);
					}
				}
				if (!pass) {
					continue;
				}
			}
			// 校验符合条件的定调薪记录中是否含有当前关联的员工{非时间}
			if (!CollectionUtils.isEmpty(invalidAdjRecords) && !CollectionUtils.isEmpty(personDys)) {
				boolean pass = true;
				DynamicObject personDy = personDys.get(0);
				long onBrdInfoId = personDy.getLong("onbrdinfo");
				Long depEmpId = onBrdBillIdToDepempIdMap.get(onBrdInfoId);
				if (Objects.nonNull(depEmpId)) {
					List<DynamicObject> invalidAdjRecordList = invalidAdjRecords.get(depEmpId);
					if (!CollectionUtils.isEmpty(invalidAdjRecordList)) {
						pass = false;
						String msg = ResManager.loadKDString("{0}{1}已存在定调薪记录，无法创建候选人定薪申请单。",
								"CandidateValidator_6", "swc-hcdm-opplugin",
								personDy.getString("employeeno"), personDy.getString("name"));
						addErrorMessage(dataEntity, msg);
					}
				}
				if (!pass) {
					continue;
				}
			}
			// 新建的草稿数据不做后续校验
			if (!dynamicObject.getDataEntityState().getFromDatabase() && dynamicObject.getBoolean("isdraft")) {
				continue;
			}
			// 校验必录项
			boolean isMustInputPass = checkMustInputWithExt(isMatchGradeRankMap, salaryItemUseRankFlag, dataEntity, personDys);
			if (!isMustInputPass) {
				continue;
			}
			// 草稿状态不允许提交或提交并生效
			if (("submit".equals(operateKey) || "submiteffect".equals(operateKey))
					&& dynamicObject.getBoolean("isdraft")) {
				String msg = ResManager.loadKDString("候选人定薪申请单为草稿状态时，无法提交或提交并生效。", "CandidateValidator_0",
						"swc-hcdm-opplugin");
				addErrorMessage(dataEntity, msg);
				continue;
			}

			// Detail items 7, 8, 7 raise one error at the third row and stop the scan; there is no
			// continue, so later checks still run for the bill.
			Set<Long> itemIds = Sets.newHashSetWithExpectedSize(16);
			// 校验定调薪项目不能重复
			if (!CollectionUtils.isEmpty(personDys)) {
				DynamicObject personDy = personDys.get(0);
				DynamicObjectCollection recordDys = personDy
						.getDynamicObjectCollection("persetsalrec");
				if (!CollectionUtils.isEmpty(recordDys)) {
					for (DynamicObject recordDy : recordDys) {
						long itemId = recordDy.getLong("standarditem.id");
						if (itemIds.contains(itemId)) {
							String msg = ResManager.loadKDString("申请单中的同一个候选人存在相同的定调薪项目。",
									"CandidateValidator_1", "swc-hcdm-opplugin");
							addErrorMessage(dataEntity, msg);
							break;
						}
						itemIds.add(itemId);
					}
				}
			}
			// 薪酬管理属地与薪酬结构一致校验
			if (!CollectionUtils.isEmpty(personDys)) {
				DynamicObject personDy = personDys.get(0);
				long countryId = personDy.getLong("salarystructure.country.id");
				// The country of the first person's salary structure must equal the bill's
				// country.
				if (countryId != dynamicObject.getLong("country.id")) {
					String msg = ResManager.loadKDString("申请单中薪酬管理属地和薪酬结构不匹配。",
							"CandidateValidator_35", "swc-hcdm-opplugin");
					addErrorMessage(dataEntity, msg);
					continue;
				}
				// 校验薪酬结构数据范围权限

				long orgId = dynamicObject.getLong("org.id");
				long salaryStructureId = personDy.getLong("salarystructure.id");
				// containsKey is used rather than a null test, so an empty or null result is
				// cached for the org as well.
				if (!orgAndSalaryStructureMap.containsKey(orgId)) {
					Set<Long> salaryStructureIdSet = CandidateSetSalApplyHelper.getSalaryStructureByOrgId(orgId);
					orgAndSalaryStructureMap.put(orgId, salaryStructureIdSet);
				}
				Set<Long> useIds = orgAndSalaryStructureMap.get(orgId);
				// 没有该数据权限且薪酬结构非全局共享时报错
				if ((CollectionUtils.isEmpty(useIds) || !useIds.contains(salaryStructureId))
						&& !globalShareSalaryStructureIdSet.contains(salaryStructureId)) {
					String msg = ResManager.loadKDString("没有“%s”页面“薪酬结构”数据范围权限。",
							"CandidateValidator_2", "swc-hcdm-opplugin", entityDescName);
					addFatalErrorMessage(dataEntity, msg);
					continue;
				}

				//  薪酬体系数据权限
				DynamicObject stdScmDy = personDy.getDynamicObject("stdscmvid");
				if (Objects.nonNull(stdScmDy)) {
					// This check is skipped when no data rule was found above, or when the
					// person entry has no scheme.
					if (Objects.nonNull(hasDataRuleIds) && !hasDataRuleIds.contains(stdScmDy.getLong("id"))) {
						addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("薪酬体系数据不可用，或无薪酬体系数据权限。",
										"CandidateValidator_33", "swc-hcdm-opplugin", entityDescName));
						continue;
					}
				}
				// 校验薪酬结构与薪酬体系
				String msg = CandidateSetSalApplyHelper.validSalStructAndStdScm(personDy);
				if (!StringUtils.isEmpty(msg)) {
					this.addFatalErrorMessage(dataEntity, msg);
					continue;
				}
			}
			// Bills without person entries end here, having had only the header checks.
			if (CollectionUtils.isEmpty(personDys)) {
				continue;
			}
			DynamicObject personEntry = personDys.get(0);
			// The match messages come from matchAndSetExistFile above and are looked up by the first person entry of
			// the bill.
			String matchMsg = matchMsgMap.get(personEntry);
			if (!StringUtils.isEmpty(matchMsg)) {
				addErrorMessage(dataEntity, matchMsg);
				continue;
			}
			// 校验定调薪档案是否存在重复，且生效日期冲突
			if (Objects.isNull(personEntry.getDynamicObject("salaryadjfile"))) {
				// The bill conflicts when the existing file's end date is on or after the new
				// effective date; a file ending on the same day still conflicts because before()
				// is strict.
				DynamicObject adjFileDy = candSetSalApplIdToAdjFileMap.get(dynamicObject.getLong("id"));
				if (Objects.nonNull(adjFileDy)) {
					Date bsled = adjFileDy.getDate("bsled");
					Date setSalaryEffDt = personEntry.getDate("setsalaryeffdt");
					if (Objects.nonNull(setSalaryEffDt) && !bsled.before(setSalaryEffDt)) {
						String msg = ResManager.loadKDString(
								"{0}（{1}）已存在定调薪档案{2}且生失效日期为{3}至{4}，不允许在重复的时间段再创建不同信息的档案，请调整以下任一信息再试：薪酬管理组织、薪酬管理属地、薪酬体系、生效日期。",
								"CandidateValidator_4", "swc-hcdm-opplugin",
								personEntry.getString("candidate.name"),
								personEntry.getString("candidate.number"),
								adjFileDy.getString("number"),
								SWCDateTimeUtils.format(adjFileDy.getDate("bsed"), "yyyy-MM-dd"),
								SWCDateTimeUtils.format(adjFileDy.getDate("bsled"), "yyyy-MM-dd"));
						addErrorMessage(dataEntity, msg);
						continue;
					}
				}
			}
			// 生效日期校验：定薪生效日期不能早于员工入职日期
			long onBrdInfoId = personEntry.getLong("onbrdinfo");
			// Adds an error without continue, so the standard and date checks below still run.
			if (!CollectionUtils.isEmpty(onBrdBillMap)) {
				DynamicObject onBrdInfoDy = onBrdBillMap.get(onBrdInfoId);
				if (Objects.nonNull(onBrdInfoDy)) {
					Date setSalaryEffDt = personEntry.getDate("setsalaryeffdt");
					Date effectDateFromOnBrdInfo = onBrdInfoDy.getDate("effectdate");
					if (Objects.nonNull(setSalaryEffDt) && Objects.nonNull(effectDateFromOnBrdInfo)
							&& setSalaryEffDt.before(effectDateFromOnBrdInfo)) {
						String msg = ResManager.loadKDString("默认定薪生效日期需晚于入职日期。",
								"CandidateValidator_8", "swc-hcdm-opplugin");
						addErrorMessage(dataEntity, msg);
					}
				}
			}
			// 校验薪酬标准：不允许超标准的项目，金额超标准时提示
			if (!CollectionUtils.isEmpty(personDys)) {
				DynamicObject personDy = personDys.get(0);
				long stdScmVidId = personDy.getLong("stdscmvid.id");
				long salaryStructureId = personDy.getLong("salarystructure.id");
				DynamicObjectCollection recordDys = personDy
						.getDynamicObjectCollection("persetsalrec");
				if (!CollectionUtils.isEmpty(recordDys)) {
					// Each record builds the same scheme-structure-item key as the map above. An
					// error is added only when the control code is CANNOT_EXCCONTROL and the
					// record is marked below or above its limit. A key missing from the map gives
					// null and no error. Each offending record adds its own message.
					for (DynamicObject recordDy : recordDys) {
						long standardItemId = recordDy.getLong("standarditem.id");
						String overStandardType = recordDy.getString("overstandardtype");
						String stdScmIdStr = String.valueOf(stdScmVidId);
						String salStructureIdStr = String.valueOf(salaryStructureId);
						String standardItemIdStr = String.valueOf(standardItemId);
						String excessControl = excessControlMap.get(String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr));
						if (ExcessControlEnum.CANNOT_EXCCONTROL.getCode().equals(excessControl)) {
							if (OverStandardTypeEnum.BELOW_LIMIT.getCode().equals(overStandardType)
									|| OverStandardTypeEnum.UPPER_LIMIT.getCode().equals(overStandardType)) {
								String msg = ResManager.loadKDString("工号“{0}”候选人姓名“{1}”的定调薪项目{2}的金额超标准，请调整。",
										"CandidateValidator_7", "swc-hcdm-opplugin",
										personDy.getString("employeeno"), personDy.getString("name"),
										recordDy.getString("standarditem.name"));
								addErrorMessage(dataEntity, msg);
							}
						}
					}
				}
			}
			// 校验薪酬体系生效时间及项目生效日期
			ValidateResult<String> validateResult = CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(dynamicObject);
			if (!validateResult.isSuccess()) {
				addErrorMessage(dataEntity, validateResult.getData());
			} else {
				ValidateResult<String> itemBsedEffectTimeResult = CandidateSetSalApplyHelper.checkItemBsedAndEffectTime(dynamicObject);
				if (!itemBsedEffectTimeResult.isSuccess()) {
					addErrorMessage(dataEntity, itemBsedEffectTimeResult.getData());
				}
				ValidateResult<String> itemBsedBsledResult = CandidateSetSalApplyHelper.checkItemBsedAndBsled(dynamicObject);
				if (!itemBsedBsledResult.isSuccess()) {
					addErrorMessage(dataEntity, itemBsedBsledResult.getData());
				}
			}
		}
	}


	/**
	 * 校验必录项，是否必录取决于特殊字段设置及元数据的必录属性
	 */
	private boolean checkMustInputWithExt(Map<String, String> isMatchGradeRankMap, Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag, ExtendedDataEntity dataEntity, DynamicObjectCollection personDys) {
		DynamicObject dynamicObject = dataEntity.getDataEntity();
		// Starts true and only ever turns false; no check returns early, so one call can add many
		// fatal messages.
		boolean pass = true;
		// 单据编号
		String billNo = dynamicObject.getString("billno");
		// Header fields are required only when readMetaMustInputInfo says so for the current
		// operation.
		if (readMetaMustInputInfo("billno") && Strings.isNullOrEmpty(billNo)) {
			pass  = false;
			addFatalErrorMessage(dataEntity,
					ResManager.loadKDString("单据编码不能为空。", "CandidateValidator_34",
							"swc-hcdm-opplugin"));
		}
		// 薪酬管理组织
		DynamicObject org = dynamicObject.getDynamicObject("org");
		if (readMetaMustInputInfo("org") && Objects.isNull(org)) {
			pass  = false;
			addFatalErrorMessage(dataEntity,
					ResManager.loadKDString("请填写“薪酬管理组织”。", "CandidateValidator_30",
							"swc-hcdm-opplugin"));
		}
		// 薪酬管理属地
		DynamicObject country = dynamicObject.getDynamicObject("country");
		if (readMetaMustInputInfo("country") && Objects.isNull(country)) {
			pass  = false;
			addFatalErrorMessage(dataEntity,
					ResManager.loadKDString("请填写“薪酬管理属地”。", "CandidateValidator_31",
							"swc-hcdm-opplugin"));
		}
		// 定薪类型
		DynamicObject salaryAdjRsn = dynamicObject.getDynamicObject("salaryadjrsn");
		if (readMetaMustInputInfo("salaryadjrsn") && Objects.isNull(salaryAdjRsn)) {
			pass  = false;
			addFatalErrorMessage(dataEntity,
					ResManager.loadKDString("请填写“定薪类型”。", "CandidateValidator_32",
							"swc-hcdm-opplugin"));
		}
		// 候选人信息
		if (!CollectionUtils.isEmpty(personDys)) {
			DynamicObject personDy = personDys.get(0);
			// 属地员工类别
			DynamicObject depcyType = personDy
					.getDynamicObject("depcytype");
			// The person-entry fields in this block are all in mustInputFieldOnSpecial, so they
			// are required for every operation.
			if (readMetaMustInputInfo("depcytype")
					&& Objects.isNull(depcyType)) {
				pass  = false;
				addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("请填写“属地员工类别”。", "CandidateValidator_10",
										"swc-hcdm-opplugin"));
			}
			// 薪酬结构
			DynamicObject salaryStructure = personDy
					.getDynamicObject("salarystructure");
			if (readMetaMustInputInfo("salarystructure")
					&& Objects.isNull(salaryStructure)) {
				pass  = false;
				addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("请填写“薪酬结构”。", "CandidateValidator_11",
										"swc-hcdm-opplugin"));
			}
			// 薪酬体系
			DynamicObject stdScmVid = personDy
					.getDynamicObject("stdscmvid");
			if (readMetaMustInputInfo("stdscmvid")
					&& Objects.isNull(stdScmVid)) {
				pass  = false;
				addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("请填写“薪酬体系”。", "CandidateValidator_12",
										"swc-hcdm-opplugin"));
			}
			// 挂靠行政组织
			DynamicObject adminOrg = personDy
					.getDynamicObject("adminorg");
			if (readMetaMustInputInfo("adminorg")
					&& Objects.isNull(adminOrg)) {
				pass  = false;
				addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("请填写“挂靠行政组织”。", "CandidateValidator_13",
										"swc-hcdm-opplugin"));
			}

			// 薪酬管理人员组
			DynamicObject empGroup = personDy
					.getDynamicObject("empgroup");
			if (readMetaMustInputInfo("empgroup")
					&& Objects.isNull(empGroup)) {
				pass  = false;
				addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("请填写“薪酬管理人员组”。", "CandidateValidator_14",
										"swc-hcdm-opplugin"));
			}
			// 默认定薪生效日期
			Date setSalaryEffDt = personDy
					.getDate("setsalaryeffdt");
			if (readMetaMustInputInfo("setsalaryeffdt")
					&& Objects.isNull(setSalaryEffDt)) {
				pass  = false;
				addFatalErrorMessage(dataEntity,
								ResManager.loadKDString("请填写“默认定薪生效日期”。", "CandidateValidator_15",
										"swc-hcdm-opplugin"));
			}
		}
		// 定薪明细信息
		if (!CollectionUtils.isEmpty(personDys)) {
			DynamicObject personDy = personDys.get(0);
			DynamicObjectCollection recordDys = personDy
					.getDynamicObjectCollection("persetsalrec");
			if (!CollectionUtils.isEmpty(recordDys)) {
				// Each detail row is checked on its own and each message carries the row's seq.
				for (DynamicObject recordDy : recordDys) {
					// 定薪项目
					DynamicObject standardItemDy = recordDy.getDynamicObject("standarditem");
					// standarditem and itembsed are forced to be required under submiteffect and
					// donothing_wfvalidate; for other operations the metadata flag decides.
					if (readMetaMustInputInfo("standarditem") && Objects.isNull(standardItemDy)) {
						String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：定调薪项目。",
								"CandidateValidator_21", "swc-hcdm-opplugin",
								recordDy.getInt("seq"));
						pass  = false;
						addFatalErrorMessage(dataEntity, msg);
					}
					// 频度
					DynamicObject frequencyDy = recordDy.getDynamicObject("frequency");
					if (readMetaMustInputInfo("frequency") && Objects.isNull(frequencyDy)) {
						String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：频度。",
								"CandidateValidator_22", "swc-hcdm-opplugin",
								recordDy.getInt("seq"));
						pass  = false;
						addFatalErrorMessage(dataEntity, msg);
					}
					// 金额
					BigDecimal amount = recordDy.getBigDecimal("amount");
					if (Objects.isNull(amount) && readMetaMustInputInfo("amount")) {
						String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：金额。",
								"CandidateValidator_23", "swc-hcdm-opplugin",
								recordDy.getInt("seq"));
						pass  = false;
						addFatalErrorMessage(dataEntity, msg);
					}

					// 定薪币种
					DynamicObject currency = recordDy.getDynamicObject("currency");
					if (readMetaMustInputInfo("currency") && Objects.isNull(currency)) {
						String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：定薪币种。",
								"CandidateValidator_39", "swc-hcdm-opplugin",
								recordDy.getInt("seq"));
						pass  = false;
						addFatalErrorMessage(dataEntity, msg);
					}

					// 试用期发放
					String issend = recordDy.getString("issend");
					if (readMetaMustInputInfo("issend") && Strings.isNullOrEmpty(issend)) {
						String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：试用期是否全额发放。",
								"CandidateValidator_24", "swc-hcdm-opplugin",
								recordDy.getInt("seq"));
						pass  = false;
						addFatalErrorMessage(dataEntity, msg);
					}
					// 生效日期
					Date itemBsed = recordDy.getDate("itembsed");
					if (readMetaMustInputInfo("itembsed") && Objects.isNull(itemBsed)) {
						String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：生效日期。",
								"CandidateValidator_25", "swc-hcdm-opplugin",
								recordDy.getInt("seq"));
						pass  = false;
						addFatalErrorMessage(dataEntity, msg);
					}

					// 校验职级职等是否需要填写
					long itemId = recordDy.getLong("standarditem.id");
					DynamicObject salaryStdDy = recordDy.getDynamicObject("salarystd");
					// A row without a salary standard skips only its salarel and rank checks; the
					// field checks above have already run for it.
					if (Objects.isNull(salaryStdDy)) {
						// 无薪酬标准表时不再校验
						continue;
					}
					String salaRel = recordDy.getString("salarel");
					// An empty salarel adds a fatal error but does not end the row, so the rank
					// checks below still run.
					if (Strings.isNullOrEmpty(salaRel)) {
						String msg = ResManager.loadKDString(
								"{0}：未匹配到符合条件的薪酬标准表，请核实后再添加。",
								"CandidateValidator_36", "swc-hcdm-opplugin",
								recordDy.getString("standarditem.name"));
						pass  = false;
						addFatalErrorMessage(dataEntity, msg);
					}

					long salaryStdId = salaryStdDy.getLong("id");
					Map<Long, Boolean> flagMap = salaryItemUseRankFlag.get(salaryStdId);
					// No flags for this standard means no rank requirement for the row.
					if (CollectionUtils.isEmpty(flagMap)) {
						continue;
					}
					Boolean useRank = flagMap.get(itemId);
					// 判定 职级职等 是否需要填写
					long stdScmVidId = personDy.getLong("stdscmvid.id");
					long salaryStructureId = personDy.getLong("salarystructure.id");
					String stdScmIdStr = String.valueOf(stdScmVidId);
					String salStructureIdStr = String.valueOf(salaryStructureId);
					String standardItemIdStr = String.valueOf(itemId);
					String isMatchGradeRank = isMatchGradeRankMap.get(String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr));
					// Rank rules apply only when the scheme entry's ismatchgraderank is "1". With
					// useRank true, both grade and rank must be set, and a row missing both gets
					// two messages; with useRank false, only grade is required.
					if (SWCStringUtils.equals("1", isMatchGradeRank)) {
						// 如果薪酬标准表启用了职级职等，但是没有填写薪等
						if (useRank) {
							long gradeId = recordDy.getLong("grade.id");
							long rankId = recordDy.getLong("rank.id");
							if (gradeId == 0L) {
								String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪等。",
										"CandidateValidator_19", "swc-hcdm-opplugin",
										recordDy.getInt("seq"));
								pass  = false;
								addFatalErrorMessage(dataEntity, msg);
							}
							if (rankId == 0L) {
								String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪档。",
										"CandidateValidator_20", "swc-hcdm-opplugin",
										recordDy.getInt("seq"));
								pass  = false;
								addFatalErrorMessage(dataEntity, msg);
							}
						} else {
							long gradeId = recordDy.getLong("grade.id");
							if (gradeId == 0L) {
								String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪等。",
										"CandidateValidator_19", "swc-hcdm-opplugin",
										recordDy.getInt("seq"));
								addFatalErrorMessage(dataEntity, msg);
								pass  = false;
							}
						}
					}
				}
			} else {
				// 如果定薪明细信息标识为必录
				if (readMetaMustInputInfo("persetsalrec")) {
					String msg = ResManager.loadKDString("定薪明细信息不能为空。",
							"CandidateValidator_28", "swc-hcdm-opplugin");
					addFatalErrorMessage(dataEntity, msg);
					pass  = false;
				}
			}
		}
		return pass;
	}

	/**
	 * Replaces the three maps from cached metadata; the person and detail entity types are fetched
	 * by key from the main type's entity map, and a repeated property name keeps its last
	 * property.
	 */
	private void initFieldPropMap() {
		MainEntityType mainType = EntityMetadataCache.getDataEntityType("hcdm_singlecandsetsalappl");
		mainFieldPropMap = mainType.getProperties().stream()
				.collect(Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v2));
		EntityType personType = mainType.getAllEntities().get("candsetsalperson");
		personFieldPropMap = personType.getProperties().stream()
				.collect(Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v2));
		EntityType itemType = mainType.getAllEntities().get("persetsalrec");
		itemFieldPropMap = itemType.getProperties().stream()
				.collect(Collectors.toMap(IMetadata::getName, property -> property, (v1, v2) -> v2));

	}

	/**
	 * Decides required-ness in a fixed order: the audit-pass fields under the two audit
	 * operations, then the always-required fields, then the metadata flag. For example,
	 * standarditem is required under submiteffect whatever the metadata says, while on save its
	 * metadata flag decides.
	 */
	private boolean readMetaMustInputInfo(String field) {
		// 提交并生效及工作流校验时，部分字段必录
		if (mustInputFieldsOnAuditPass.contains(field) &&
				("submiteffect".equals(getOperateKey()) || "donothing_wfvalidate".equals(getOperateKey()))) {
			return true;
		}
		// 特殊字段始终必录
		if (mustInputFieldOnSpecial.contains(field)) {
			return true;
		}
		IDataEntityProperty iDataEntityProperty = null;

		if (mainFieldPropMap.containsKey(field)) {
			iDataEntityProperty = mainFieldPropMap.get(field);
		} else if (personFieldPropMap.containsKey(field)) {
			iDataEntityProperty = personFieldPropMap.get(field);
		} else if (itemFieldPropMap.containsKey(field)) {
			iDataEntityProperty = itemFieldPropMap.get(field);
		}
		// A field name found in none of the three maps counts as required.
		if (iDataEntityProperty == null) {
			return true;
		}
		// isMustInput is read through a cast to the concrete property type; a property matching an
		// earlier branch never reaches a later one, so the branch order decides which type is
		// used.
		if (iDataEntityProperty instanceof LongProp) {
			return ((LongProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof TextProp) {
			return ((TextProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof BillStatusProp) {
			return ((BillStatusProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof CreaterProp) {
			return ((CreaterProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof OrgProp) {
			return ((OrgProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof BasedataProp) {
			return ((BasedataProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof BooleanProp) {
			return ((BooleanProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof ComboProp) {
			return ((ComboProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof IntegerProp) {
			return ((IntegerProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof DateProp) {
			return ((DateProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof DateTimeProp) {
			return ((DateTimeProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof BigIntProp) {
			return ((BigIntProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof MuliLangTextProp) {
			return ((MuliLangTextProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof MulBasedataProp) {
			return ((MulBasedataProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof CurrencyProp) {
			return ((CurrencyProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof AmountProp) {
			return ((AmountProp) iDataEntityProperty).isMustInput();
		} else if (iDataEntityProperty instanceof DecimalProp) {
			return ((DecimalProp) iDataEntityProperty).isMustInput();
		}
		// Any property type not listed above counts as required.
		return true;
	}
}
