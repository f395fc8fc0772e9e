/*
 * Checks that every configured must-input field is filled on each entry row of the approval
 * persons. It builds one localized message per gap, naming the attribution type, person name,
 * person number and field caption.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;

import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪申请单校验工具
 */
public class DecAdjApprValidateHelper {

    /**
     * Returns one message per missing must-input field on the persons' entry rows, never null.
     */
    public static List<String> validateEntryRowMustInputForPerson(DynamicObject[] adjApprPersons, List<String> mustInputFields, AdjAttributionType attributionType) {
        List<String> messages = new ArrayList<>(10);
        // No configured fields means nothing to check, and the metadata lookup below is skipped.
        if (mustInputFields.isEmpty()) {
            return messages;
        }
        String messageTpl = ResManager.loadKDString("请填写%1$s明细信息中%2$s（%3$s）的“%4$s”字段。",
            "DecAdjApprValidateHelper_10", "swc-hcdm-business");
        // The entry metadata of hcdm_adjapprperson supplies the field captions for the messages.
        EntryProp entryProp = (EntryProp) EntityMetadataCache.getDataEntityType("hcdm_adjapprperson").getProperty("entryentity");
        DataEntityPropertyCollection entryProps = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        String attributionTypeName = attributionType.getDisplayName();
        for (DynamicObject person : adjApprPersons) {
            for (DynamicObject row : person.getDynamicObjectCollection("entryentity")) {
                for (String field : mustInputFields) {
                    Object value = row.get(field);
                    // Null or a blank string counts as missing, while a zero number or a false
                    // flag counts as filled.
                    if (value == null || value instanceof String && StringUtils.isBlank((String) value)) {
                        IDataEntityProperty prop = entryProps.get(field);
                        // A field unknown to the metadata is shown by its raw name.
                        String caption = prop == null ? field : prop.getDisplayName().getLocaleValue();
                        // Locale.ROOT only fixes the formatting rules, since the text is already
                        // localized. Two missing fields on one row give two messages.
                        messages.add(String.format(Locale.ROOT, messageTpl, attributionTypeName,
                            person.getString("name"), person.getString("number"), caption));
                    }
                }
            }
        }
        return messages;
    }
}
