package com.syrotro.ecp.core.service.context;

import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

/**
 * 后台服务上下文接口，该接口有VO（值对象）和ID二个泛型，VO的父接口是<code>IValueObject</code>
 *
 * @param <VO> 前台传递或显示的值对象
 * @param <ID>    值对象ID类型
 * @see IValueObject
 */
public interface IContext<VO extends IValueObject, ID extends Serializable> {

	/**
	 * 保存或更新 vo
	 */
	public VO save(VO vo);
	/**
	 * 保存多条vo，同save(VO vo)
	 */
	public List<VO> save(List<VO> vos);
	/**
	 * 删除ID对应的一条数据
	 */
	public void delete(ID param);
	/**
	 * 删除一条数据, 通过vo的id进行删除
	 */
	public void delete(VO vo);
	/**
	 * 删除多条数据
	 */
	public void delete(List<VO> vos);
	
	/**
	 * 删除所有数据
	 */
	public void deleteAll();
}
