/*
 * Holds one shared instance whose three methods turn each given typeId into an entity name by
 * pairing it with a fixed class id through EntityHelper.generateEntityName.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.service.entity.EntityHelper;
import com.syrotro.ecp.service.tool.IEcpToolLogic;

/**
 * <p>Title: 动态对象元数据更新工具类</p>
 */
public final class DynamicModelRefreshUtil implements IEcpToolLogic {
	
	public static final DynamicModelRefreshUtil INSTANCE = new DynamicModelRefreshUtil();
	
	private DynamicModelRefreshUtil(){
		
	}

	public void refreshYWDJ(String... typeIds) {
		// Null or empty varargs return at once without building any names.
		if(typeIds == null || typeIds.length == 0){
			return;
		}
		String[] entityNames = new String[typeIds.length];
		for(int i = 0; i < entityNames.length; i++){
			// Each name is stored at the same index as its typeId.
			entityNames[i] = EntityHelper.generateEntityName("gris.ywdj", typeIds[i]);
		}
	}

	public void refreshGLDX(String... typeIds) {
		if(typeIds == null || typeIds.length == 0){
			return;
		}
		String[] entityNames = new String[typeIds.length];
		for(int i = 0; i < entityNames.length; i++){
			// Same pattern with the "gldx" class id.
			entityNames[i] = EntityHelper.generateEntityName("gldx", typeIds[i]);
		}
	}

	public void refreshTYST(String... typeIds) {
		if(typeIds == null || typeIds.length == 0){
			return;
		}
		String[] entityNames = new String[typeIds.length];
		for(int i = 0; i < entityNames.length; i++){
			// Same pattern with the "ecp.entity" class id.
			entityNames[i] = EntityHelper.generateEntityName("ecp.entity", typeIds[i]);
		}
	}
	
}
