/*
 * Rejects creating a candidate salary application from collaboration activity rows unless the user
 * may create it and each row's activity allows it. validatePerm runs first and either passes or
 * marks every row fatal and stops the run. The referenced applications are then loaded in one
 * batch, keyed by id, and each row is checked on its own, with at most one error per row.
 */
package kd.swc.hcdm.opplugin.validator.activity;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class CandidateActValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 权限校验
        if (!validatePerm()) {
            // Every row already carries a fatal error from validatePerm, so the row checks are
            // skipped instead of piling more messages on top.
            return;
        }
        // 用于存储定薪申请单id
        Set<Long> candSetSalApplIds = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .map(dy -> dy.getLong("candsetsalapplid"))
                .collect(Collectors.toSet());
        // 用于存储定薪申请单DynamicObject便于查询
        Map<Long, DynamicObject> candSetSalApplDyMap = CandidateSetSalApplyHelper.getCandSetSalApplDysById(candSetSalApplIds);
        // The ids are gathered into a set first so the helper is called once for the whole batch,
        // and rows that point at the same application share one map entry.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            long candSetSalApplId = dynamicObject.getLong("candsetsalapplid");
            String activityStatus = dynamicObject.getString("activitybase.activitystatus");

            DynamicObject candSetSalApplDy = candSetSalApplDyMap.get(candSetSalApplId);
            if (Objects.nonNull(candSetSalApplDy)) {
                String billStatus = candSetSalApplDy.getString("billstatus");
                // The duplicate check applies only while the activity status is "10"; a linked
                // application with bill status "F" or "E" falls through to the status rules below,
                // any other bill status fails here.
                if (!"F".equals(billStatus) && !"E".equals(billStatus) && "10".equals(activityStatus)) {
                    // 同一个活动，不允许创建多个定薪申请单
                    String msg = ResManager.loadKDString("{0}：已存在定薪申请单，无法再次创建候选人定薪申请单。"
                            , "CandidateActValidator_5"
                            , "swc-hcdm-opplugin", dynamicObject.getString("activitybase.number"));
                    this.addFatalErrorMessage(dataEntity, msg);
                    // continue keeps each row to a single error; without it a row rejected here
                    // could also get the flag message below.
                    continue;
                }
            }
            if ("20".equals(activityStatus) || "30".equals(activityStatus) || "40".equals(activityStatus)) {
                String msg = null;
                // 待结束、已结束和已作废的活动不允许创建
                switch (activityStatus) {
                    case "20":
                        msg = ResManager.loadKDString("{0}：候选人定薪协作待结束，无法创建候选人定薪申请单。"
                                , "CandidateActValidator_1"
                                , "swc-hcdm-opplugin", dynamicObject.getString("activitybase.number"));
                        break;
                    case "30":
                        msg = ResManager.loadKDString("{0}：候选人定薪协作已结束，无法创建候选人定薪申请单。"
                                , "CandidateActValidator_2"
                                , "swc-hcdm-opplugin", dynamicObject.getString("activitybase.number"));
                        break;
                    case "40":
                        msg = ResManager.loadKDString("{0}：候选人定薪协作已经作废，无法创建候选人定薪申请单。"
                                , "CandidateActValidator_3"
                                , "swc-hcdm-opplugin", dynamicObject.getString("activitybase.number"));
                        break;
                    // The outer if already limits activityStatus to 20, 30 or 40, so default is
                    // never reached and msg is always set before addFatalErrorMessage.
                    default:
                        break;
                }
                this.addFatalErrorMessage(dataEntity, msg);
            } else {
                // 其他活动状态下，需开启候选人定薪协作才能创建
                boolean iscandsetsal = dynamicObject.getBoolean("iscandsetsal");
                // Reached for every status except 20, 30 and 40, including "10" when no blocking
                // application was found.
                if (!iscandsetsal) {
                    String msg = ResManager.loadKDString("{0}：只有候选人定薪协作的活动状态为“是”才能创建候选人定薪申请单。"
                            , "CandidateActValidator_4"
                            , "swc-hcdm-opplugin", dynamicObject.getString("activitybase.number"));
                    this.addFatalErrorMessage(dataEntity, msg);
                }
            }
        }

    }

    /**
     * 校验新增操作权限
     *
     * @return 是否有新增权限
     */
    private boolean validatePerm() {
        // The option "ishasright" set to "true" skips the permission lookup; when absent it
        // defaults to "false", so the check runs.
        String isHasRight = getOption().getVariableValue("ishasright", String.valueOf(false));
        if (!StringUtils.equals("true", isHasRight)) {
            boolean hasNewPermission = SWCPermissionServiceHelper.hasPerm("0VO5EV13=I9W", "hcdm_singlecandsetsalappl", "47156aff000000ac");
            if (!hasNewPermission) {

                String entityDescName = EntityMetadataCache.getDataEntityType("hcdm_singlecandsetsalappl").getDisplayName().getLocaleValue();
                String msg = ResManager.loadKDString("没有“%s”的“新增”权限，请联系管理员。", "CandidateActValidator_6", "swc-hcdm-opplugin", entityDescName);
                // The error goes on every row because the permission belongs to the user, so no
                // row in the batch can pass.
                Arrays.stream(dataEntities).forEach(obj -> this.addFatalErrorMessage(obj, msg));
                return false;
            }
        }
        return true;
    }
}
