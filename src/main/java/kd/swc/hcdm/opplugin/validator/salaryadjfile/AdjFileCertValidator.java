/*
 * Blocks salary adjustment file rows whose person fails a cert check, and passes a warning tip
 * back through the operation options. validateFileCert chooses the rows to check from the audit
 * setting of hsas_salaryfile, the "status" option and the operate key. It then queries the current
 * version of those persons in hrpi_person, maps each person id to its personindexid, and hands the
 * persons to AdjFileCertCommonHelper.verifyCert. Failed rows are matched back through that index
 * id, and the helper's "msg" map decides whether "showWarningTip" is set.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 *  薪酬调整档案人员cert校验
 */
public class AdjFileCertValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(AdjFileCertValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0){
            return;
        }

        validateFileCert(dataEntities);

    }

    private void validateFileCert(ExtendedDataEntity[] dataEntities) {
        String operateKey = this.getOperateKey();

        boolean needAudit = HRBaseDataConfigUtil.getAudit("hsas_salaryfile");
        String statusParam = getOption().getVariableValue("status",null);
        boolean dataStatusValidate = false;
        // 未开启审核，或状态参数为C时，所有数据都需校验
        if(!needAudit || (statusParam!= null && "C".equals(statusParam))) {
            dataStatusValidate = true;
        }

        List<Long> personIds = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            if (dataStatusValidate) {
                personIds.add(data.getLong("person.id"));
            } else {
                if (!SWCStringUtils.equals(operateKey, "save")) {
                    // 非保存操作，全部校验
                    personIds.add(data.getLong("person.id"));
                } else if (SWCStringUtils.equals(data.getString("status"), "C")) {
                    // 保存操作只校验状态为C的数据
                    personIds.add(data.getLong("person.id"));
                }
            }
        }

        // With nothing to verify, the query and helper call are skipped and showWarningTip stays
        // unset.
        if (personIds.size() == 0) {
            return;
        }

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_person");
        QFilter idFilter = new QFilter("id", "in", personIds);
        BaseDataHisHelper.addHisCurrFilter(idFilter);  //只查人员数据当前版本


        DynamicObjectCollection persons = serviceHelper.queryOriginalCollection("id,personindexid", new QFilter[]{idFilter});
        // The merge function keeps the first value if a person id repeats, avoiding the
        // IllegalStateException that toMap throws on duplicate keys.
        Map<Long,Long> personIndexMap = persons.stream().collect(Collectors.toMap(o -> o.getLong("id"),
                o -> o.getLong("personindexid"),(x, y) -> x)); //人员版本id和人员索引id对应关系
        Map<String, Object> verifyResult = AdjFileCertCommonHelper.verifyCert(persons);
        @SuppressWarnings("unchecked")
        Set<Long> failList = (Set<Long>)verifyResult.get("failList");
        String message = (String) verifyResult.get("message");


        // failList holds personindexid values rather than person ids, so each row's person id is
        // translated through personIndexMap before the lookup.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long id = dataEntity.getDataEntity().getLong("person.id");
            Long pid = personIndexMap.get(id);

            if (failList.contains(pid)) {
                LOGGER.info("[cert]:validateSinSurSalaryFileImportCert cert fail,pid={}", pid);
                // Every failing row gets the same top-level message returned by the helper.
                this.addFatalErrorMessage(dataEntity, message);
            }
        }

        @SuppressWarnings("unchecked")
        Map<String,String> checkCountMap = (Map<String, String>) verifyResult.get("msg");
        LOGGER.info("AdjFileCertValidator sinSurVerifyCertForApply: {}",JSON.toJSONString(checkCountMap));

        // 需要提示时，把提示信息放到操作参数中
        if ("true".equals(checkCountMap.get("showMessage"))){
            // The tip text comes from the "message" key of the "msg" map, not from the top-level
            // message used for row errors.
            this.getOption().setVariableValue("showWarningTip", checkCountMap.get("message"));
        }
    }

}
