/*
 * A display holder built on DynamicValueObject with name, nameExt and gid string fields. Values
 * passed to set(name, value) go through DataModelVisitor.Setter, which writes a matching bean
 * property and keeps any other name in the dynamic map.
 */
package com.syrotro.ecp.core.framework.model;

/*
 * 数据展示对象（主要用来进行展示信息的存储）
 */
public class DisplayModel extends DynamicValueObject{

	private static final long serialVersionUID = 1L;
	
	/*
	 * 显示名称
	 */
	private String name;
	/**
	 * @return 显示名称
	 */
	public String getName(){
		return this.name;
	}
		
	/**
	 * 设置显示名称
	 */
	public void setName(String newname){
		this.name=newname;
	}
	
    
    /*
	 * 显示代码
	 */
	private String nameExt;
	/**
	 * @return 显示代码
	 */
	public String getNameExt(){
		return this.nameExt;
	}
		
	/**
	 * 设置显示代码
	 */
	public void setNameExt(String newnameExt){
		this.nameExt=newnameExt;
	}
	
    
    /*
	 * 业务对象主键
	 */
	private String gid;
	/**
	 * @return 关联Gid
	 */
	public String getGid(){
		return this.gid;
	}
		
	/**
	 * 设置关联Gid
	 */
	public void setGid(String newgid){
		this.gid=newgid;
	}
	
    
}
