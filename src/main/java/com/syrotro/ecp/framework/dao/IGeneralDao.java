package com.syrotro.ecp.framework.dao;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * 默认spring-data的查询方法
 * 
 *
 * @param <PO>
 *            POJO，EJB类型
 * @param <ID>
 *            POJO的主键类型
 */
@NoRepositoryBean
public interface IGeneralDao<PO extends Serializable, ID extends Serializable> extends JpaRepository<PO, ID> {
}
