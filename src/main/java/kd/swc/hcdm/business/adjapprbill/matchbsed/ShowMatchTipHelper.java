/*
 * Builds the tip shown when an item's grade/rank relation could not be matched in its salary
 * standard. When the file number, person name and number are set, they head the tip.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 匹配提示
 */
public class ShowMatchTipHelper {

    private ShowMatchTipHelper() {
    }

    public static String getGradeRankMatchTip(ShowMatchTipVo vo) {
        String tip = ResManager.loadKDString("定调薪项目“{0}”未匹配到薪等薪档关系，请检查薪酬标准。", "ShowMatchTipHelper_0",
                "swc-hcdm-business", vo.getItemName());
        if (StringUtils.isNoneEmpty(vo.getFileNumber(), vo.getPersonName(), vo.getPersonNumber())) {
            String prefix = ResManager.loadKDString("档案编号{0}：{1}（{2}）", "ShowMatchTipHelper_1", "swc-hcdm-business",
                    vo.getFileNumber(), vo.getPersonName(), vo.getPersonNumber());
            return prefix + tip;
        }
        return tip;
    }
}
