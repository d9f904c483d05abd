/*
 * Checks field-mapping rows grouped under hcdm_salaryadjrecord or hcdm_decadjrelperson and rejects
 * any row whose number is not a field path on that entity. checkPropIllegal resolves the dotted
 * path one segment at a time, recursing into the base entity of each basedata property. Rows of
 * other groups are not checked here.
 */
package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 薪酬调整集成校验器
 */
public class AdjSalarySynFieldMapValidator extends SWCDataBaseValidator{

	@Override
	public void validate(){
		super.validate();
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (dataEntities == null || dataEntities.length < 1) {
			return;
		}
		
		for (ExtendedDataEntity dataEntity : dataEntities){
			String fieldNumber = dataEntity.getDataEntity().getString("number");
			String groupNumber = dataEntity.getDataEntity().getString("group.number");
			//薪酬变动记录、薪酬变动关联人员实体字段映射进行校验
			if (StringUtils.equals(groupNumber, "hcdm_salaryadjrecord") 
					|| StringUtils.equals(groupNumber, "hcdm_decadjrelperson")){
				// Despite the method's name, true means the path resolves and false means it does
				// not.
				boolean checkResult = this.checkPropIllegal(groupNumber, fieldNumber);
				if (!checkResult){
					String groupName = dataEntity.getDataEntity().getString("group.name");
					this.addFatalErrorMessage(dataEntity, 
							ResManager.loadKDString("编码“{0}”在{1}实体不存在对应的字段，请调整。",
													"AdjSalarySynFieldMapValidator_0",
													"swc-hcdm-opplugin", 
													fieldNumber, 
													groupName));
				}
			}
		}
	}
	
	/**
	 * 校验非法的属性
	 *
	 * @param entityName   实体名
	 * @param propFullPath 字段全路径
	 * @return false-校验不通过
	 */
	private boolean checkPropIllegal(String entityName, String propFullPath){
		// split takes a regex, so the dot is escaped to split on a literal dot.
		String[] propPathArr = propFullPath.split("\\.");
		// Only the first segment is looked up on this entity; for "org.name", "org" is checked
		// here and "name" on org's base entity in the recursive call.
		String fieldKey = propPathArr[0];
		
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
		if (entityType == null){
			return false;
		}
		DynamicProperty property = entityType.getProperty(fieldKey);
		if (property == null){
			return false;
		}
		// 基础资料字段且路径还有下层时，到基础资料实体继续校验
		if (property instanceof BasedataProp && propPathArr.length >= 2){
			// 递归
			return this.checkPropIllegal(((BasedataProp)property).getBaseEntityId(), propFullPath.replaceFirst(fieldKey+".", ""));
		}
		// A path also counts as valid when it continues past a property that is not basedata,
		// since the later segments are not looked up.
		return true;
	}

}
