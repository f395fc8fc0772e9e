package kd.swc.hcdm.business.country;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 国家/地区相关工具
 */
public class CountryHelper {

    /**
     * Returns the joined names of the empty country-specific mandatory fields, never null.
     */
    public static StringJoiner validate(DynamicObject bill) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 1");
    }
}
