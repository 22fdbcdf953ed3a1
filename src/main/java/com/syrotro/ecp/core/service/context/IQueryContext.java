/*
 * Declares read operations over value objects: lookup and existence by id, fetching all records or
 * a set of ids, counting, sorting and paging. It also declares query-by-example, where the set
 * fields of a VO become match conditions. The VO-based forms mirror the plain ones and can add a
 * Sort or a Pageable.
 */
package com.syrotro.ecp.core.service.context;

import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * 查询上下文接口
 * <ul>
 * <li>根据VO（值对象）的字段生成查询条件
 * <li>根据fields字段指定返回字段，fields为空则返回所有字段
 * </ul>
 * 
 * @param <VO>
 *            前台传递或接收的vo对像，一般和<code>IContext</code>的VO类型一样
 * @param <ID>
 *            值对象ID类型
 */
public interface IQueryContext<VO extends IValueObject, ID extends Serializable> {
	/* IDENTIFY */
    public VO findOne(ID id);
    public boolean exists(ID id);
    /* ALL */
    public List<VO> findAll();
    public List<VO> findAll(List<ID> ids);
    /**
     * Counts every record, with no VO filter applied.
     */
    public long count();
    /* SORT */
    public List<VO> findAll(Sort sort);
    /* PAGE */
    public Page<VO> findAll(Pageable pageable);
    /* VO */
    
	/**
	 * Example查询，是用vo的字段查询
	 */
	public List<VO> findAll(VO vo);
	
	/**
	 * Example查询
	 */
	public List<VO> findAll(VO vo, Sort sort);
	
	/**
	 * Example查询
	 */
	public Page<VO> findAll(VO vo, Pageable pageable);
}
