/*
 * Looks up exchange rates from bd_exrate for approval bills and caches each answer per key for the
 * life of one instance. Callers such as DecAdjApprOpHelper create one manager per pass and reuse
 * it across rows.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪申请单汇率查询
 */
public class BillExRateManager {

    private final Map<ExRateKey, ExchangeRateInfo> rates = new HashMap<>(16);

    /**
     * Returns the exchange rate for the key, or null when the table has no rate for that date.
     */
    public ExchangeRateInfo getExRate(ExRateKey key) {
        // containsKey is used rather than a null check because a key with no rate is cached as
        // null and must not be queried again.
        if (rates.containsKey(key)) {
            return rates.get(key);
        }
        // 汇率表中源币到目标币、生效日期不晚于汇率日期的行，取生效日期最晚的一行
        Date rateDate = new Date(key.getRateDate());
        QFilter filter = new QFilter("exctable.id", "=", key.getExcTableId())
                .and("orgcur.id", "=", key.getSourceCurrencyId())
                .and("cur.id", "=", key.getTargetCurrencyId())
                .and("effectdate", "<=", rateDate);
        DynamicObject latest = null;
        for (DynamicObject row : new SWCDataServiceHelper("bd_exrate").query("excval,effectdate", filter.toArray())) {
            // The strict after() keeps the first of equal dates. With rows effective day 1 and day
            // 5 and a rate date of day 7, the day 5 row gives the rate.
            if (latest == null || row.getDate("effectdate").after(latest.getDate("effectdate"))) {
                latest = row;
            }
        }
        ExchangeRateInfo rate = latest == null ? null : new ExchangeRateInfo(latest.getBigDecimal("excval"));
        rates.put(key, rate);
        return rate;
    }
}
