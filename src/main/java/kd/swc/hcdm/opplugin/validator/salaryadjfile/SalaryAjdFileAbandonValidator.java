/*
 * Validates the abandon operation on salary adjustment files before it runs. A first pass rejects
 * any file whose status is "E". It collects the remaining files by id. A single batch lookup then
 * returns, for all of those ids at once, messages about related approval bills and related sync
 * data. A second pass turns each non-blank message into a fatal error, unless a system parameter
 * says to skip that kind of check.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang.StringUtils;

/**
 * desc: 调薪档案 “废弃”操作校验
 *
 */
public class SalaryAjdFileAbandonValidator extends AbstractValidator {

  private static Log logger = LogFactory.getLog(SalaryAjdFileAbandonValidator.class);

  /**
   * Returns false, since each message already embeds the file number through the format strings
   * built in validate.
   */
  @Override
  public boolean isAddBillNoForContent() {
    return false;
  }

  @Override
  public void validate() {
    long startTime = System.currentTimeMillis();
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    Map<Long, ExtendedDataEntity> idExtendedDataMap = new HashMap<>(dataEntities.length);
    String formatStr = ResManager
        .loadKDString("档案编号(%1$s)：%2$s", "SalaryAdjFileUnableValidator_10", "swc-hcdm-opplugin", new Object[0]);
    for (ExtendedDataEntity dataEntity : dataEntities) {
      DynamicObject entity = dataEntity.getDataEntity();
      String status = entity.getString("status");
      String number = entity.getString("number");
      // Files with status "E" get one error and skip the map, so they never reach the relation
      // lookup or its errors.
      if (SWCStringUtils.equals(status, "E")) {
        this.addFatalErrorMessage(dataEntity, String.format(formatStr, number,
            ResManager.loadKDString("只有未废弃的数据允许废弃。", "SalaryAjdFileAbandonValidator_0", "swc-hcdm-opplugin",
                new Object[0])));
        continue;
      }

      // Keyed by the entity id; if two entities share an id, only the last one stays and is
      // checked below.
      idExtendedDataMap.put(dataEntity.getDataEntity().getLong("id"), dataEntity);
    }

    Set<Long> fileIdSet = idExtendedDataMap.keySet();
    String relateFormatStr = ResManager.loadKDString("档案编号(%1$s)：%2$s%3$s%4$s", "SalaryAdjFileUnableValidator_9",
        "swc-hcdm-opplugin", new Object[0]);

    String opName = ResManager.loadKDString("废弃", "SalaryAjdFileAbandonValidator_2", "swc-hcdm-opplugin", new Object[0]);

    // One batch call for all remaining ids; each inner map holds message text per file id, and an
    // id that is absent means no relation was found.
    Map<String, Map<Long, String>> relateMap = SalaryAdjFileServiceHelper.buildAdjFileRelateLog(fileIdSet, opName);
    Map<Long, String> apprBillRelateLog = relateMap.get("apprBillRelateLog");
    Map<Long, String> adjSalSynRelateLog = relateMap.get("adjSalSynRelateLog");

    // 是否跳过关联单据、关联同步数据的校验(系统参数)
    String isSkipCheckBill = CommonHcdmBizHelper.getSystemParam("SWC_HCDM_ADJFILE_ABANDON_OP_SKIP_CHECK_BILL");
    String isSkipCheckSync = CommonHcdmBizHelper.getSystemParam("SWC_HCDM_ADJFILE_ABANDON_OP_SKIP_CHECK_SYNC");
    for (Map.Entry<Long, ExtendedDataEntity> entry : idExtendedDataMap.entrySet()) {
      ExtendedDataEntity extendedFile = entry.getValue();
      DynamicObject adjFile = extendedFile.getDataEntity();
      String personNum = adjFile.getString("person.number");
      String personName = adjFile.getString("person.name");
      String number = adjFile.getString("number");

      // 存在关联单据时不允许废弃
      String apprBillRelateMsg = apprBillRelateLog.get(entry.getKey());
      // The check is skipped only when the parameter is exactly "true"; null or any other value
      // keeps it active.
      if (StringUtils.isNotBlank(apprBillRelateMsg) && !"true".equals(isSkipCheckBill)) {
        this.addFatalErrorMessage(extendedFile,
            String.format(relateFormatStr, number, personName, personNum, apprBillRelateMsg));
      }

      String adjSalSynRelateMsg = adjSalSynRelateLog.get(entry.getKey());
      // This check is independent of the bill check above, so one file can receive both errors.
      if (StringUtils.isNotBlank(adjSalSynRelateMsg) && !"true".equals(isSkipCheckSync)) {
        this.addFatalErrorMessage(extendedFile,
            String.format(relateFormatStr, number, personName, personNum, adjSalSynRelateMsg));
      }
    }
    long costTime = System.currentTimeMillis() - startTime;
    logger.info("SalaryAjdFileAbandonValidator.validate: it takes {} milliseconds.", costTime);
  }
}
