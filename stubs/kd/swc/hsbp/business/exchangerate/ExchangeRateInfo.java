/*
 * Stand-in for the platform's exchange-rate value: the rate and its quote type (true: direct quote).
 */
package kd.swc.hsbp.business.exchangerate;

import java.math.BigDecimal;

public class ExchangeRateInfo {

    private final BigDecimal exchangeRate;
    private final boolean quoteType;

    public ExchangeRateInfo(BigDecimal exchangeRate, boolean quoteType) {
        this.exchangeRate = exchangeRate;
        this.quoteType = quoteType;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }
}
