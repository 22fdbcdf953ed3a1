/*
 * An entity value object carrying a list of any element type; the setter keeps the caller's list
 * reference.
 */
package com.syrotro.ecp.core.framework.model;

import java.util.List;

/*
 * 带数据列表的实体对象
 */
public class EntityListModel<GidType> extends EntityValueObject<GidType>{
	
   private List<?> dataList;

public List<?> getDataList() {
	return dataList;
}

public void setDataList(List<?> newdataList) {
	this.dataList = newdataList;
}
	
	
}
