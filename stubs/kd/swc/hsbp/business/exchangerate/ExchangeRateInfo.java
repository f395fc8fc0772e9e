/* Stand-in of the host platform: an exchange rate found in a rate table. */
package kd.swc.hsbp.business.exchangerate;

import java.math.BigDecimal;

public class ExchangeRateInfo {
    private final BigDecimal exchangeRate;

    public ExchangeRateInfo(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }
}
