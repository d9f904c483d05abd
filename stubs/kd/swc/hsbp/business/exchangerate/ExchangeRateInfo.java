/*
 * Stand-in for the platform's exchange-rate value: the rate.
 */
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
