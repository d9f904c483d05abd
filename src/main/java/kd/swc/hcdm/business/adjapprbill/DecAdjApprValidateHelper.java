/*
 * Row checks of the approval persons: every listed field of every detail row must be filled. The
 * message names the attribution type, the person and the field's display name from the
 * hcdm_adjapprperson metadata.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hsbp.common.util.SWCObjectUtils;

/**
 * 定调薪申请单校验
 */
public class DecAdjApprValidateHelper {

    /**
     * Private constructor; the class is used only through its static method.
     */
    private DecAdjApprValidateHelper() {
    }

    /**
     * 校验明细行必录字段
     */
    public static List<String> validateEntryRowMustInputForPerson(DynamicObject[] adjApprPersons,
                                                                  List<String> mustInputFields,
                                                                  AdjAttributionType type) {
        // One message is added per person, detail row and empty field, so a person with two rows
        // that both lack the same field gets two identical messages.
        List<String> messages = new ArrayList<>(10);
        // The placeholders are positional and follow the String.format arguments below:
        // attribution type, person name, person number, field display name.
        String messageTpl = ResManager.loadKDString("请填写%1$s明细信息中%2$s（%3$s）的“%4$s”字段。",
                "DecAdjApprValidateHelper_10", "swc-hcdm-business");
        // Display names are read from the entryentity sub-entity of hcdm_adjapprperson, so every
        // name in mustInputFields has to be a property key of that sub-entity.
        EntityType entryType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson").getAllEntities()
                .get("entryentity");
        for (DynamicObject adjApprPerson : adjApprPersons) {
            for (DynamicObject entry : adjApprPerson.getDynamicObjectCollection("entryentity")) {
                for (String field : mustInputFields) {
                    if (SWCObjectUtils.isEmpty(entry.get(field))) {
                        // Locale.ROOT keeps the formatting independent of the default locale; the
                        // template itself is already localized by ResManager.
                        messages.add(String.format(Locale.ROOT, messageTpl, type.getDisplayName(),
                                adjApprPerson.getString("name"), adjApprPerson.getString("number"),
                                entryType.getProperties().get(field).getDisplayName().getLocaleValue()));
                    }
                }
            }
        }
        // An empty list means every row passed; it is also what an empty adjApprPersons array or
        // an empty field list yields.
        return messages;
    }
}
