package kd.swc.hcdm.business.adjapprbill;

import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 定调薪申请单汇率查询
 */
public class BillExRateManager {

    /**
     * Returns the exchange rate for the key, or null when the table has no rate for that date.
     */
    public ExchangeRateInfo getExRate(ExRateKey key) {
        throw new UnsupportedOperationException("Salary adjustment approval bill, part 2");
    }
}
