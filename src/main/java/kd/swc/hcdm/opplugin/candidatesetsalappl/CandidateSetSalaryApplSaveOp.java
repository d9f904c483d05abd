/*
 * Save operation for candidate set-salary applications. setContext can switch off the data
 * permission check for pushed-down data, and onPreparePropertys lists the header, candsetsalperson
 * and persetsalrec fields that CandidateValidator and the later steps read. Before the
 * transaction, records that already exist lose their draft mark. After the transaction, each
 * application is matched through the onbrdinfo of its first candsetsalperson row to the activities
 * returned by CandidateSetSalApplyHelper. Those activities receive the application's id and bill
 * number, and their activity base records are set to activitystatus "10" and saved.
 */
package kd.swc.hcdm.opplugin.candidatesetsalappl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.opplugin.validator.candidatesetsalappl.CandidateValidator;

/**
 * @Description 候选人薪资定薪保存插件
 */
public class CandidateSetSalaryApplSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option) {
        // 数据源带下推标识时跳过数据权限校验
        String flag = option.getVariableValue("botptag_of_datasource", "");
        if ("true".equals(flag)) {
            option.setVariableValue("skipCheckDataPermission", "true");
        }
        // The variable is set before super.setContext, so the option handed to the base class
        // already carries it.
        super.setContext(billEntityType, operateMeta, option);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // This list sets which fields the data entities carry. A field that the validator or
        // endOperationTransaction reads, such as billno, onbrdinfo or isdraft, has to appear here.
        List<String> fieldKeys = e.getFieldKeys();
        // 单据编号
        fieldKeys.add("billno");
        // 组织Id
        fieldKeys.add("org");
        // 国家id
        fieldKeys.add("country");
        // 调薪原因
        fieldKeys.add("salaryadjrsn");
        // 单据状态
        fieldKeys.add("billstatus");
        // 是否下推
        fieldKeys.add("isbotp");
        // 发放区域类型
        fieldKeys.add("candsetsalperson.depcytype");
        // 薪资标准Id
        fieldKeys.add("candsetsalperson.salarystructure");
        // 标准结构
        fieldKeys.add("candsetsalperson.stdscmvid");
        // 标准结构boid
        fieldKeys.add("candsetsalperson.stdscmvid.boid");
        fieldKeys.add("candsetsalperson.stdscmvid.firstbsed");
        // 行政组织
        fieldKeys.add("candsetsalperson.adminorg");
        // 人员组
        fieldKeys.add("candsetsalperson.empgroup");
        //定薪生效日期
        fieldKeys.add("candsetsalperson.setsalaryeffdt");
        // 候选人
        fieldKeys.add("candsetsalperson.candidate");
        // 入职人员信息Id
        fieldKeys.add("candsetsalperson.onbrdinfo");
        // 候选人定薪信息:定薪人员姓名
        fieldKeys.add("candsetsalperson.name");
        // 候选人定薪信息:定薪人员工号
        fieldKeys.add("candsetsalperson.employeeno");
        // 候选人定薪信息:关联调薪档案
        fieldKeys.add("candsetsalperson.salaryadjfile");

        // 个人薪酬调整明细
        fieldKeys.add("persetsalrec");
        // 个人薪酬调整明细:序号
        fieldKeys.add("persetsalrec.seq");
        // 个人薪酬调整明细:定薪周期
        fieldKeys.add("persetsalrec.frequency");
        fieldKeys.add("persetsalrec.itembsed");
        fieldKeys.add("persetsalrec.itembsled");
        // 个人薪酬调整明细:薪资项目
        fieldKeys.add("persetsalrec.standarditem");
        //个人薪酬调整明细:薪资标准项成员
        fieldKeys.add("persetsalrec.salarystd");
        // 个人薪酬调整明细:币别
        fieldKeys.add("persetsalrec.currency");
        // 个人薪酬调整明细:金额
        fieldKeys.add("persetsalrec.amount");
        // 个人薪酬调整明细:下发
        fieldKeys.add("persetsalrec.issend");
        // 个人薪酬调整明细:等级
        fieldKeys.add("persetsalrec.grade");
        // 个人薪酬调整明细:档位
        fieldKeys.add("persetsalrec.rank");
        // 个人薪酬调整明细:标准外类型
        fieldKeys.add("persetsalrec.overstandardtype");
        // 个人薪酬调整明细:预制标准外百分比
        fieldKeys.add("persetsalrec.salarypercent");
        // 个人薪酬调整明细:预制标准外金额
        fieldKeys.add("persetsalrec.salaryseeprate");
        // 个人薪酬调整明细:薪资标准相关项
        fieldKeys.add("persetsalrec.salarel");
        // 个人薪酬调整明细:关联标准结构版本
        fieldKeys.add("persetsalrec.matchedstdscmv");
        // 个人薪酬调整明细:关联标准结构版本Id
        fieldKeys.add("persetsalrec.matchedstdscmv.boid");
        // 个人薪酬调整明细:是否来自于offer
        fieldKeys.add("persetsalrec.isfromoffer");
        // 是否草稿
        fieldKeys.add("isdraft");
        fieldKeys.add("candsetsalperson.depemp");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CandidateValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only records loaded from the database, that is existing applications saved again, have
        // isdraft cleared. New records keep the isdraft value they arrive with.
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getDataEntityState().getFromDatabase()) {
                dataEntity.set("isdraft", Boolean.FALSE);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // Applications are keyed by the onbrdinfo of their first candsetsalperson row. If two
        // applications in one batch share that id, the merge function keeps the later one. For
        // example, A then B, both with onbrdinfo 100, gives 100→B, so only B is linked to the
        // activity.
        DynamicObject[] dataEntities = args.getDataEntities();
        // 按首行定薪人员的入职信息 id 归集申请单
        Map<Long, DynamicObject> onBrdInfoIdToCandSetSalDyMap =
                Arrays.stream(dataEntities).collect(Collectors.toMap(dy -> dy.getDynamicObjectCollection("candsetsalperson").get(0).getLong("onbrdinfo"),
                        dy -> dy,
                        (o1, o2) -> o2));
        // 用来存放最终查询到的即将要修改的定薪活动
        Map<Long, DynamicObject> actDysMap =
                CandidateSetSalApplyHelper.getNoStartActDysByOnBrdInfoId(onBrdInfoIdToCandSetSalDyMap.keySet());

        // 收集定薪活动关联的活动基本信息 id, 进而获取对应的基本信息
        Set<Long> activityBaseIdSet = actDysMap.values().stream().map(dy -> dy.getLong("activitybase.id"))
                .collect(Collectors.toSet());
        // Base ids come only from the activities returned above, so base records of any other
        // activity are neither loaded nor changed.
        Map<Long, DynamicObject> actBaseDysMap = CandidateSetSalApplyHelper.getActBaseDysById(activityBaseIdSet);

        // 遍历更新对应的定薪活动关联的申请单信息与活动基本信息状态
        for (Map.Entry<Long, DynamicObject> entry : actDysMap.entrySet()) {
            Long onBrdInfoId = entry.getKey();
            DynamicObject actDy = entry.getValue();
            // The activity map's key is used as the onbrdinfo id. A null here means the helper
            // returned an activity whose key has no application in this batch, and the id and bill
            // number are then not written.
            DynamicObject candSetSalApplDy = onBrdInfoIdToCandSetSalDyMap.get(onBrdInfoId);
            if (Objects.nonNull(candSetSalApplDy) && Objects.nonNull(actDy)) {
                actDy.set("candsetsalapplid", candSetSalApplDy.getLong("id"));
                actDy.set("candsetsalapplnum", candSetSalApplDy.getString("billno"));
            }
            //更新活动基本信息状态
            if (Objects.nonNull(actDy)) {
                long activityBaseId = actDy.getLong("activitybase.id");
                DynamicObject activityBaseDy = actBaseDysMap.get(activityBaseId);
                if (Objects.nonNull(activityBaseDy)) {
                    // "10" is written to every base record found, whatever its current status.
                    activityBaseDy.set("activitystatus", "10");
                }
            }
        }

        // Activities and base records are each written with one save call after the loop. An empty
        // map gives an empty array.
        HRBaseServiceHelper candSetSalActHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
        HRBaseServiceHelper activityBaseHelper = new HRBaseServiceHelper("hcdm_activitybase");
        // 最后更新回数据库中
        candSetSalActHelper.save(actDysMap.values().toArray(new DynamicObject[0]));
        activityBaseHelper.save(actBaseDysMap.values().toArray(new DynamicObject[0]));
    }
}
