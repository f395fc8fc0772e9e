package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.Objects;

/**
 * 汇率查询键
 */
public class ExRateKey {

    private final long targetCurrencyId;

    private final long sourceCurrencyId;

    private final long rateDate;

    private final long excTableId;

    public ExRateKey(long targetCurrencyId, long sourceCurrencyId, long rateDate, long excTableId) {
        this.targetCurrencyId = targetCurrencyId;
        this.sourceCurrencyId = sourceCurrencyId;
        this.rateDate = rateDate;
        this.excTableId = excTableId;
    }

    /**
     * Returns the id of the target currency.
     */
    public long getTargetCurrencyId() {
        return targetCurrencyId;
    }

    /**
     * Returns the id of the source currency.
     */
    public long getSourceCurrencyId() {
        return sourceCurrencyId;
    }

    /**
     * Returns the rate date in milliseconds.
     */
    public long getRateDate() {
        return rateDate;
    }

    /**
     * Returns the id of the exchange rate table.
     */
    public long getExcTableId() {
        return excTableId;
    }

    /**
     * Returns true when all four values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExRateKey)) {
            return false;
        }
        ExRateKey other = (ExRateKey) o;
        return targetCurrencyId == other.targetCurrencyId && sourceCurrencyId == other.sourceCurrencyId
                && rateDate == other.rateDate && excTableId == other.excTableId;
    }

    /**
     * Returns a hash of all four values.
     */
    @Override
    public int hashCode() {
        return Objects.hash(targetCurrencyId, sourceCurrencyId, rateDate, excTableId);
    }
}
