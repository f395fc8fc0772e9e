package kd.swc.hcdm.business.country;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 国家/地区相关工具
 */
public class CountryHelper {

    /**
     * Returns the joined names of the empty country-specific mandatory fields, never null.
     * The country's row (bd_country) lists the keys of the bill fields it requires in mustinputfields,
     * separated by commas.
     */
    public static StringJoiner validate(DynamicObject bill) {
        StringJoiner emptyFields = new StringJoiner("、");
        DynamicObject country = new SWCDataServiceHelper("bd_country")
            .queryOne("id,mustinputfields", new QFilter[]{new QFilter("id", "=", bill.getLong("country.id"))});
        if (country == null || StringUtils.isBlank(country.getString("mustinputfields"))) {
            return emptyFields;
        }
        for (String key : StringUtils.split(country.getString("mustinputfields"), ", ")) {
            Object value = bill.get(key);
            if (value == null || value instanceof String && StringUtils.isBlank((String) value)) {
                IDataEntityProperty prop = bill.getDataEntityType().getProperties().get(key);
                emptyFields.add(prop == null ? key : prop.getDisplayName().getLocaleValue());
            }
        }
        return emptyFields;
    }
}
