/*
 * Wraps the unit query filter service to return the organisation units a login unit may query,
 * optionally narrowed by a topic's classId and typeId. The filter is looked up lazily or injected
 * through the setter, and cached on the singleton.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.service.dataaccess.IUnitQueryFilter;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;

import java.util.ArrayList;
import java.util.List;

public final class PremissionUtil implements IEcpToolLogic{

	public static final PremissionUtil INSTANCE = new PremissionUtil();
	
	private IUnitQueryFilter unitQueryFilter;
	
	private PremissionUtil(){
		
	}
	private IUnitQueryFilter getUnitQueryFilter(){
        // Returns null when no service is registered, and retries the lookup on the next call.
        if(unitQueryFilter==null) {
        	unitQueryFilter = OSGiUtil.getService(IUnitQueryFilter.class);
        }
        return unitQueryFilter;
    }
	
	/**
	 * 设置unitQueryFilter属性
	 */
	public void setUnitQueryFilter(IUnitQueryFilter newunitQueryFilter){
		this.unitQueryFilter = newunitQueryFilter;
	}
	
	/**
	 * 获取有权限的查询机构
	 * @param unit 登录机构ID
	 * @return List<String>
	 */
	public List<String> findPremissionUnits(String unit){
		// Goes straight to the service with null ids, so it gets neither the empty-result fallback
		// nor the error handling of the three-argument version.
		return getUnitQueryFilter().findPremissionUnits(unit, null, null);
	}
	
	/**
	 * 设置业务主题实体，例如主题 com.syrotro.iap.procurement_WZGYS 转为 com.syrotro.iap.procurement和WZGYS
	 * @param unit
	 * @param entityName 主题实体,如：com.syrotro.iap.procurement_WZGYS
	 * @return List<String>
	 */
	public List<String> findPremissionUnits(String unit, String entityName) {
		String[] st = new String[2];
		// Splits at the first underscore: "a.b_C_D" gives classId "a.b" and typeId "C_D". With no
		// underscore, or one at position 0, the whole name becomes the classId and typeId stays
		// null.
		int i = entityName.indexOf("_");
		if(i>0){
			st[0] = entityName.substring(0,i);
			st[1] = entityName.substring(i+1);
		}else{
			st[0]=entityName;
		}
		return getUnitQueryFilter().findPremissionUnits(unit, st[0], st[1]);
	}
	
	
	/**
	 * 程序所设置的查询机构。
	 * @param unit 登录机构ID
	 * @param classId 主题ID，例如 com.syrotro.iap.procurement
	 * @param typeId 次级分类，如 WZGYS
	 * @return List<String>
	 */
	public List<String> findPremissionUnits(String unit,String classId,String typeId){
		//如果不存在数据权限Bundle
		try{
			List<String> units = getUnitQueryFilter().findPremissionUnits(unit, classId, typeId);
			if(units!=null){
				// An empty result gets one fallback unit added in place, so the returned list must
				// be mutable. The unit added is the main company id when unit is null, otherwise
				// the real company id for unit.
				if(units.isEmpty()){
					if(unit == null){
						units.add(RuntimeEnvUtil.getINSTANCE().getMainCompID());
					}else{
						units.add(RuntimeEnvUtil.getINSTANCE().getRealCompID(unit));
					}
				}
			}
			return units;
		}catch(Throwable ex){
			List<String> units = new ArrayList<String>();
			units.add(unit);
			return units;
		}
        
	}
}
