package com.syrotro.ecp.core.framework.internal;

/**
 * Row bean filled by ReferenceModelImpl's query. Fields match the selected columns, and
 * REF_MODEL_VER is aliased to REFVER to match refVer.
 */
public class RefModelEntityType {
	/**
	 * 上个分类的GID
	 */
	private String upperGid ;
	/**
	 * 上个分类的ID
	 */
	private String upperTypeid ;
	/**
	 * 参照的模型版本
	 */
	private Integer refVer ;
	
	
	/**
	 * 获取 上个分类的GID.
	 * 
	 * @return 上个分类的GID 
	 */
	public String getUpperGid() {
		return upperGid;
	}
	/**
	 * 设置上个分类的GID
	 * @param newupperGid 上个分类的GID 
	 */
	public void setUpperGid(String newupperGid ) {
		this.upperGid = newupperGid;
	}
	/**
	 * 获取 上个分类的ID.
	 * 
	 * @return 上个分类的ID 
	 */
	public String getUpperTypeid() {
		return upperTypeid;
	}
	/**
	 * 设置上个分类的ID
	 * @param newupperTypeid 上个分类的ID 
	 */
	public void setUpperTypeid(String newupperTypeid ) {
		this.upperTypeid = newupperTypeid;
	}
	/**
	 * 获取 参照的模型版本.
	 * 
	 * @return 参照的模型版本 
	 */
	public Integer getRefVer() {
		return refVer;
	}
	/**
	 * 设置参照的模型版本
	 * @param newrefVer 参照的模型版本 
	 */
	public void setRefVer(Integer newrefVer ) {
		this.refVer = newrefVer;
	}
}
