/*
 * Country (国家/地区) check of the approval bill: the display name of the country field when the
 * bill leaves it empty, for one "please fill in" message.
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
