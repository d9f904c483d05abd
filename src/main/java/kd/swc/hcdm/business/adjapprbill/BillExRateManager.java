/*
 * Looks up exchange rates in bd_exchangerate for one validator run: the record of the key's table
 * and currency pair whose bsed..bsled covers the key's date (an open end when bsled is empty). Each
 * key is queried once; a key with no rate is remembered as null.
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
 * 定调薪申请单汇率管理
 */
public class BillExRateManager {

    private final Map<ExRateKey, ExchangeRateInfo> rateCache = new HashMap<>(16);

    public ExchangeRateInfo getExRate(ExRateKey key) {
        if (rateCache.containsKey(key)) {
            return rateCache.get(key);
        }
        Date rateDate = new Date(key.getRateDate());
        QFilter filter = new QFilter("exctable.id", "=", key.getExcTableId());
        filter.and("sourcecurrency.id", "=", key.getSourceCurrencyId());
        filter.and("targetcurrency.id", "=", key.getTargetCurrencyId());
        filter.and("bsed", "<=", rateDate);
        DynamicObject[] rates = new SWCDataServiceHelper("bd_exchangerate")
                .query("id,bsed,bsled,rate,quotetype", new QFilter[] {filter});
        ExchangeRateInfo rateInfo = null;
        for (DynamicObject rate : rates) {
            Date bsled = rate.getDate("bsled");
            if (bsled == null || !bsled.before(rateDate)) {
                rateInfo = new ExchangeRateInfo(rate.getBigDecimal("rate"));
                break;
            }
        }
        rateCache.put(key, rateInfo);
        return rateInfo;
    }
}
