/*
 * Combines Spring Data JPA CRUD, paging and specification queries for an entity, and adds a
 * derived lookup by its key property.
 */
package com.syrotro.necp.core.service.dataaccess;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IGeneralCompleteDao<T, ID extends Serializable> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T> {
    public T findByKey(ID key);
}
