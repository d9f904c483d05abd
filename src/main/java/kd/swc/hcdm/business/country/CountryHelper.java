/*
 * Country (数据中心) checks of the approval bill: the names of the country fields the bill leaves
 * empty, joined for one "please fill in" message.
 */
package kd.swc.hcdm.business.country;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.swc.hsbp.business.util.MultiLangHelper;

/**
 * 国家/地区校验
 */
public class CountryHelper {

    private CountryHelper() {
    }

    /**
     * 未填写的国家/地区字段名称
     */
    public static StringJoiner validate(DynamicObject bill) {
        StringJoiner emptyFields = new StringJoiner(MultiLangHelper.getMultiLangSlightDelimiter());
        if (bill.getLong("country.id") == 0) {
            emptyFields.add(EntityMetadataCache.getDataEntityType("hcdm_adjapprbill").getProperty("country")
                    .getDisplayName().getLocaleValue());
        }
        return emptyFields;
    }
}
