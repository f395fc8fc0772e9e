/*
 * Checks, on submit, that each bill's name is non-blank and not already used by another approval
 * bill. All names in the batch are looked up in one query against hcdm_adjapprbill and grouped by
 * name, and each entity is then compared with the rows that share its name; other operations pass
 * unchecked.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: DecAdjCommonValidator
 * @Description: 公共校验器
 */
public class DecAdjCommonValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch has nothing to validate, so no query is made.
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        String operateKey = this.getOperateKey();
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // Only these two operation keys trigger the name check; any other key leaves the batch
        // without errors from this validator.
        if ("submit".equals(operateKey) || "donothing_submiteffect".equals(operateKey)) {
            List<String> billNames =
                    Arrays.stream(dataEntities).map(obj -> obj.getDataEntity().getString("billname")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("billname", "in", billNames);
            // A single IN query covers the whole batch, loading only id and billname because
            // nothing else is compared.
            DynamicObject[] billObjs = serviceHelper.query("id,billname", new QFilter[]{qFilter});
            Map<String, List<DynamicObject>> billMap =
                    Arrays.stream(billObjs).collect(Collectors.groupingBy(key -> key.getString("billname")));
            for (ExtendedDataEntity dataEntity : dataEntities) {
                String billName = dataEntity.getDataEntity().getString("billname");
                // A blank name is reported before any lookup, and that entity gets no duplicate
                // check.
                if (StringUtils.isBlank(billName)) {
                    String msg =
                            ResManager.loadKDString("“单据名称” 空值已存在，请输入其他值。", "DecAdjCommonValidator_2",
                                    "swc-hcdm-opplugin", new Object[0]);
                    this.addErrorMessage(dataEntity, msg);
                    continue;
                }
                List<DynamicObject> adjApprBillArray = billMap.get(billName);
                if (CollectionUtils.isNotEmpty(adjApprBillArray)) {
                    // 同名单据中存在其他单据时报错
                    for (DynamicObject adjApprBillDyObj : adjApprBillArray) {
                        // A row carrying the bill's own primary key is the bill itself, and any
                        // other id means the name is taken. Example: the name matches ids 5 and 7
                        // and the bill's id is 5, so row 5 passes and row 7 raises the error.
                        if (adjApprBillDyObj.getLong("id") != (Long) dataEntity.getBillPkId()) {
                            String msg =
                                    ResManager.loadKDString("“单据名称” 值 “%1$s” 已存在，请输入其他值。", "DecAdjCommonValidator_1",
                                            "swc-hcdm-opplugin", new Object[0]);
                            this.addErrorMessage(dataEntity, String.format(Locale.ROOT, msg, billName));
                            // break limits each bill to one duplicate message, however many other
                            // rows share the name.
                            break;
                        }
                    }
                }
            }
        }
    }

}
