/*
 * Workflow operation plugin for candidate set-salary applications. It loads almost the same fields
 * as the save plugin and registers CandidateValidator, so the same checks run when the workflow
 * triggers an operation. Before the transaction, only the donothing_wfvalidate operation writes
 * the entities, through SaveServiceHelper.save. Other operation keys pass through this class with
 * no write.
 */
package kd.swc.hcdm.opplugin.candidatesetsalappl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcdm.opplugin.validator.candidatesetsalappl.CandidateValidator;

/**
 * @Description 候选人定薪申请 工作流能力操作插件
 */
public class CandidateSetSalaryApplWFOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Unlike the save plugin, this list has no candsetsalperson.stdscmvid.boid, so that value
        // is not among the fields loaded here.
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
        // 发放区域类型
        fieldKeys.add("candsetsalperson.depcytype");
        // 薪资标准Id
        fieldKeys.add("candsetsalperson.salarystructure");
        // 标准结构
        fieldKeys.add("candsetsalperson.stdscmvid");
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


        // 是否草稿
        fieldKeys.add("isdraft");
        // isbotp and the matchedstdscmv and isfromoffer fields come after isdraft here. The set of
        // keys matches the save plugin's, apart from stdscmvid.boid.
        fieldKeys.add("candsetsalperson.depemp");
        // 是否下推
        fieldKeys.add("isbotp");
        // 个人薪酬调整明细:关联标准结构版本
        fieldKeys.add("persetsalrec.matchedstdscmv");
        // 个人薪酬调整明细:关联标准结构版本Id
        fieldKeys.add("persetsalrec.matchedstdscmv.boid");
        // 个人薪酬调整明细:是否来自于offer
        fieldKeys.add("persetsalrec.isfromoffer");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The save plugin registers the same validator, so a record checked on save is checked the
        // same way here.
        args.addValidator(new CandidateValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        String operationKey = args.getOperationKey();
        //工作流校验操作时在此处直接保存单据
        if ("donothing_wfvalidate".equals(operationKey)) {
            DynamicObject[] dataEntities = args.getDataEntities();
            // The entities are written as they stand. Unlike the save plugin's
            // beforeExecuteOperationTransaction, nothing here clears isdraft first.
            SaveServiceHelper.save(dataEntities);
        }
    }
}
