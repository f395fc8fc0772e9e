/*
 * Finds the approval persons whose stored exchange rate no longer matches the bill's exchange rate
 * table on the bill's rate date. For each entry row it picks source and target currencies, asks
 * one shared BillExRateManager for the current rate and compares that rate with the stored one. A
 * person is added at most once.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 定调薪申请单操作工具
 */
public class DecAdjApprOpHelper {

    /**
     * Returns the person rows whose exchange rate changed since they were stored, never null.
     */
    public static DynamicObjectCollection getExRateChangedRowFromDb(DynamicObject bill, AdjAttributionType attributionType, DynamicObject[] adjApprPersons) {
        DynamicObjectCollection changedRows = new DynamicObjectCollection();
        long excTableId = bill.getLong("exctable.id");
        Date rateDate = bill.getDate("exchangeratedate");
        // Without a table, a date or persons nothing can be compared, so an empty collection is
        // returned.
        if (excTableId == 0L || rateDate == null || adjApprPersons == null) {
            return changedRows;
        }
        BillExRateManager rateManager = new BillExRateManager();
        for (DynamicObject person : adjApprPersons) {
            for (DynamicObject itemRow : person.getDynamicObjectCollection("entryentity")) {
                // 调薪取调前币别，为空时取标准币别；定薪取标准币别
                DynamicObject preCurrency = itemRow.getDynamicObject("precurrency");
                if (AdjAttributionType.ADJATTRTYPE != attributionType || preCurrency == null) {
                    preCurrency = itemRow.getDynamicObject("salarystd.currency");
                }
                DynamicObject currency = itemRow.getDynamicObject("currency");
                BigDecimal storedRate = itemRow.getBigDecimal("exchangerate");
                // Rows missing a currency or a stored rate, or converting a currency into itself,
                // have nothing to compare.
                if (preCurrency == null || currency == null || storedRate == null
                        || preCurrency.getLong("id") == currency.getLong("id")) {
                    continue;
                }
                // The row currency is the target of the key and the chosen currency above is its
                // source.
                ExchangeRateInfo rate = rateManager.getExRate(new ExRateKey(currency.getLong("id"),
                        preCurrency.getLong("id"), rateDate.getTime(), excTableId));
                // compareTo ignores scale, so 7.10 and 7.1 count as equal. A rate the table does
                // not have never marks a change.
                if (rate != null && rate.getExchangeRate() != null && rate.getExchangeRate().compareTo(storedRate) != 0) {
                    changedRows.add(person);
                    // One changed row is enough for the person, so the rest of its rows are
                    // skipped.
                    break;
                }
            }
        }
        return changedRows;
    }
}
