package com.syrotro.ecp.framework.repository;

import com.syrotro.ecp.framework.dao.IGeneralDao;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * This interface is an abstraction of data base access objects that support both of JPA and Hibernate ORM engine.
 *
 * @param <PO>The business POJO class which need to persistent
 * @param <ID>The identifier type of given PO class
 */
@NoRepositoryBean
public interface Repository<PO extends Serializable, ID extends Serializable> extends IGeneralDao<PO, ID>, JpaSpecificationExecutor<PO>   {

}
