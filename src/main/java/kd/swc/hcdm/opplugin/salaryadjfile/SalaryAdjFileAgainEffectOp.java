/*
 * Second activation of salary adjustment records, with an optional new effective date taken from
 * the option variable "var_bsed". Before the transaction, person name and number are completed.
 * Inside it, if a valid date exists, the records named by boid are passed to enableToHis with that
 * date. At the end of the transaction, linked personnel files are synced; if a date exists,
 * records dated today or earlier get status "C" and the whole array is saved again. Finally,
 * certificates are recalculated per person. The date is parsed separately in both transaction
 * phases from the same variable.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.SalaryAdjFileAgainEffectValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * @Description 二次生效
 */
public class SalaryAdjFileAgainEffectOp extends SWCCoreBaseBillOp {

    private static Log logger = LogFactory.getLog(SalaryAdjFileAgainEffectOp.class);

    /**
     * Adds the fields read by the validators and later phases, such as boid, status and person.id,
     * so they are loaded with the entities.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("number");
        fieldKeys.add("boid");
        fieldKeys.add("id");
        fieldKeys.add("person.name");
        fieldKeys.add("employee.empnumber");
        fieldKeys.add("enable");
        fieldKeys.add("person.id");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
        fieldKeys.add("depemp.id");
        fieldKeys.add("personnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Base-class validators are registered first, followed by the common, again-effect and
        // certificate validators in that order.
        super.onAddValidators(args);
        args.addValidator(new AdjFileCommonValidator());
        args.addValidator(new SalaryAdjFileAgainEffectValidator());
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        AdjFileApplicationService adjFileApplicationService = DomainFactory
            .getInstance(AdjFileApplicationService.class);
        adjFileApplicationService.completePersonNameNumber(args.getDataEntities());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dys = args.getDataEntities();
        // With no entities, enableToHis is never called.
        if (dys == null || dys.length < 1) {
            return;
        }
        Date newBsed = getNewBsed();
        // Collecting into a set means a boid shared by several entities is passed only once.
        Set<Long> fileBOIds = Arrays.stream(dys).map(object -> object.getLong("boid"))
                .collect(Collectors.toSet());
        Set<Long> fileIds =
                Arrays.stream(dys).map(object -> object.getLong("id")).collect(Collectors.toSet());
        // Without a parsable var_bsed, this phase makes no history call.
        if (Objects.nonNull(newBsed)) {
            // 调薪记录历史化
            try (TXHandle txHandle = TX.required()) {
                SalaryAdjFileServiceHelper.enableToHis("hcdm_adjfileinfo", fileBOIds, newBsed,
                    false);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();

        Set<Long> adjFileIdSet = Arrays.stream(dataEntities)
            .map(object -> object.getLong("id"))
            .collect(Collectors.toSet());
        // 生效后同步人事档案
        AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);
        // Parsed the same way as in the begin phase. A missing or bad date skips both the status
        // change and the extra save.
        Date newBsed = getNewBsed();
        if (Objects.nonNull(newBsed)) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
            for (DynamicObject dy : dataEntities) {
                Date now = SWCDateTimeUtils.getTodayDateWithoutTime();
                // Example: a var_bsed of today or any past day sets status "C". A future date
                // leaves status as loaded, but the entity is still saved below.
                if (newBsed.compareTo(now) <= 0) {
                    // 如果生效日期小于等于当前日期，直接将状态修改为生效
                    dy.set("status", "C");
                }
            }
            // The whole array is saved once after the loop, whether or not any status changed.
            serviceHelper.save(dataEntities);
        }
        // Person ids are gathered in a list, so a person with several records appears more than
        // once.
        List<Long> pIds =
            Arrays.stream(args.getDataEntities()).map(entry -> entry.getLong("person.id")).collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);

    }

    /**
     * Returns null when "var_bsed" is missing, empty or unparsable. A parse failure is logged with
     * the raw string and the exception message and is not rethrown.
     */
    private Date getNewBsed() {
        Map<String, String> variables = this.getOption().getVariables();
        String bsedValue = variables.get("var_bsed");
        Date newBsed = null;
        try {
            if (SWCStringUtils.isNotEmpty(bsedValue)) {
                newBsed = SWCDateTimeUtils.parseDate(bsedValue);
            }
        } catch (ParseException e) {
            newBsed = null;
            logger.error("填写的生效日期转换出错,获取到的字符串值为{}", bsedValue);
            logger.error("错误信息为{}", e.getMessage());
        }
        return newBsed;
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // 增加一个提示信息
        String preMsg = ResManager.loadKDString("生效成功。", "SalaryAdjFileAgainEffectOp_1", "swc-hcdm-opplugin");
        // The success text is set and shown after every completed run, whether or not a date was
        // given.
        this.getOperationResult().setMessage(preMsg);
        this.getOperationResult().setShowMessage(true);
    }

}
