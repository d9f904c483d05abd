/*
 * Checks coefficient records before save or submit, in two passes over the same batch. The first
 * pass fetches all coefficients of each record's table. It flags a record when another coefficient
 * with a different id and a different boid already uses the same admindivision. The second pass
 * loads the referenced tables and flags every record whose table is not in status "C" with enable
 * "1". Both passes use addFatalErrorMessage, so one record can receive both messages.
 */
package kd.swc.hcdm.opplugin.coefficient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.coefficient.CoefficientTabServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪酬标准系数保存校验
 */
public class CoefficientSubmitAndSaveValidator extends AbstractValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (dataEntities == null || dataEntities.length == 0) {
			return;
		}
		// Table ids are collected into a set, so each table is queried once and the set serves
		// both passes.
		Set<Long> tableIdSet = Arrays.stream(dataEntities).map(entity -> entity.getDataEntity().getLong("coefficienttab.id")).collect(Collectors.toSet());
		Map<Long, List<DynamicObject>> coefficientMaps = CoefficientTabServiceHelper.queryCoefficientByTabId(tableIdSet);
		if (null != coefficientMaps) {
			for (ExtendedDataEntity entity : dataEntities) {
				DynamicObject coefDyObj = entity.getDataEntity();
				if (null == coefDyObj) {
					continue;
				}
				long id = coefDyObj.getLong("id");
				long boid = coefDyObj.getLong("boid");
				List<DynamicObject> dynamicObjects = coefficientMaps.get(coefDyObj.getLong("coefficienttab.id"));
				// A sibling is left out if it matches either the id or the boid, so a record never
				// collides with itself or with a coefficient sharing its boid. For example, a
				// record with id 5 and boid 5 against a sibling with id 6 and boid 5 is not
				// compared.
				Set<Long> admindivisionIds = dynamicObjects.stream().filter(dynamicObject -> dynamicObject.getLong("id") != id && dynamicObject.getLong("boid") != boid).map(dynamicObject -> dynamicObject.getLong("admindivision.id")).collect(Collectors.toSet());
				if (admindivisionIds.contains(coefDyObj.getLong("admindivision.id"))) {
					String content = ResManager.loadKDString("当前系数表已存在相同的行政区划，请调整。", "CoefficientSubmitAndSaveValidator_1", "swc-hcdm-opplugin", new Object[0]);
					addFatalErrorMessage(entity, content);
				}
			}
		}

		//校验薪酬系数表:数据状态为已审核(C)且使用状态为启用(1)时才能执行相关操作
		Set<Long> unableSet = new HashSet<>(16);
		// Only tables returned by this query can enter unableSet, so a record whose table id is
		// not returned passes this check.
		DynamicObjectCollection coefTable = CoefficientTabServiceHelper.queryCoefTabByIds(tableIdSet);
		for (DynamicObject dynamicObject : coefTable) {
			String status = dynamicObject.getString("status");
			String enable = dynamicObject.getString("enable");

			if (SWCStringUtils.equals(status, "C") && SWCStringUtils.equals(enable, "1")) {
				continue;
			}
			unableSet.add(dynamicObject.getLong("id"));
		}

		if (!unableSet.isEmpty()) {
			String content = ResManager.loadKDString("只可对数据状态为已审核且使用状态为启用的“薪酬标准系数表”添加系数。",
					"CoefficientSubmitAndSaveValidator_0", "swc-hcdm-opplugin", new Object[0]);
			// Every record of a rejected table gets the message once, however many records of that
			// table are in the batch.
			for (ExtendedDataEntity entity : dataEntities) {
				DynamicObject coefDyObj = entity.getDataEntity();
				long coefTabId = coefDyObj.getLong("coefficienttab.id");
				if (unableSet.contains(coefTabId)) {
					addFatalErrorMessage(entity, content);
				}
			}
		}
	}
}
