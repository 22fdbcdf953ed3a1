package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

/**
 * 通用的增删改查角色，该角色主要由IGeneralContext实现类来使用。它提供了领域实体的增删改查功能。
 * @param <VO> ECP值对对象
 * 
 */
public interface  IGeneralRole<VO extends IValueObject> extends IRole {

    
    public Class<VO> getVOClass();
	
	/**
	 * 新增
	 * @param voEntity 值对实体对象
	 */
	@RoleBehavior
	public void add(VO voEntity);
	
	/**
	 * 新增
	 * @param voEntityList 值对实体集合对象
	 */
	@RoleBehavior
	public void addList(List<VO> voEntityList);
	
	/**
	 * 更新
	 * @param voEntity 值对实体对象
	 * @return 本次被更新的对象数
	 */
	@RoleBehavior
	public int update(VO voEntity);
	
	/**
	 * 更行
	 * @param voEntityList 值对实体集合对象
	 * @return 本次被更新的对象数
	 */
	@RoleBehavior
	public int updateList(List<VO> voEntityList);
	
	/**
	 * 删除
	 * @param voEntity 值对对象实例
	 * @return 本次被删除的对象数
	 */
	@RoleBehavior
	public int delete(VO voEntity);
	
	/**
	 * 删除
	 * @param primaryKey 主键
	 * @return 本次被删除的对象数
	 */
	@RoleBehavior
	public int deleteByKey(Serializable primaryKey);
	
	/**
	 * 批量执行删除操作
	 * @param voEntityList 值对对象集合
	 * @return 本次被删除的对象数
	 */
	@RoleBehavior
	public int deleteList(List<VO> voEntityList);

	/**
	 * Returns nothing, unlike update and delete, which return the number of objects affected.
	 */
	@RoleBehavior
	public void save(VO voEntity);
	
	/**
	 * List form of save. Like addList, it returns no count.
	 */
	@RoleBehavior
	public void saveList(List<VO> voEntityList);
	
	/**
	 * Takes only the key. The option form below returns a ComplexValueObject instead of the bare
	 * VO.
	 */
	@RoleBehavior
    public VO findOrNew(Serializable primaryKey);
	
	@RoleBehavior
    ComplexValueObject<VO> findOrNewWithOption(Serializable primaryKey,
            FindOption findOption);
	
}
