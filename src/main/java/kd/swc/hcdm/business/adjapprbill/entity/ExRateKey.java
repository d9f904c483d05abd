/*
 * Key of one exchange-rate lookup: target currency, source currency, rate date (milliseconds) and
 * exchange-rate table.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.Objects;

/**
 * 汇率查询键
 */
public class ExRateKey {

    /**
     * All four fields are final, so a key's hash cannot change after it is stored in a map.
     */
    private final long targetCurrencyId;
    private final long sourceCurrencyId;
    /**
     * The date is compared as raw milliseconds, so two times on the same day are different keys
     * unless the caller normalizes them.
     */
    private final long rateDate;
    private final long excTableId;

    public ExRateKey(long targetCurrencyId, long sourceCurrencyId, long rateDate, long excTableId) {
        this.targetCurrencyId = targetCurrencyId;
        this.sourceCurrencyId = sourceCurrencyId;
        this.rateDate = rateDate;
        this.excTableId = excTableId;
    }

    public long getTargetCurrencyId() {
        return targetCurrencyId;
    }

    public long getSourceCurrencyId() {
        return sourceCurrencyId;
    }

    public long getRateDate() {
        return rateDate;
    }

    public long getExcTableId() {
        return excTableId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExRateKey)) {
            return false;
        }
        ExRateKey other = (ExRateKey) o;
        // Compares the same four ids that hashCode hashes, which keeps equal keys in the same hash
        // bucket.
        return targetCurrencyId == other.targetCurrencyId && sourceCurrencyId == other.sourceCurrencyId
                && rateDate == other.rateDate && excTableId == other.excTableId;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the four longs; two keys equal by equals always give the same hash.
        return Objects.hash(targetCurrencyId, sourceCurrencyId, rateDate, excTableId);
    }
}
