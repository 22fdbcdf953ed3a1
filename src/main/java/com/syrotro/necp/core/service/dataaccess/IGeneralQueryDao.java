/*
 * A read-only repository: because it extends only the marker Repository, Spring Data exposes just
 * the query methods declared here, so callers get no save or delete.
 */
package com.syrotro.necp.core.service.dataaccess;

import java.io.Serializable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.Repository;

public interface IGeneralQueryDao<T, ID extends Serializable> extends Repository<T, ID> {

    public T findOne(ID id);

    public boolean exists(ID id);

    public Iterable<T> findAll();

    public Iterable<T> findAll(Iterable<ID> ids);

    public long count();

    public Iterable<T> findAll(Sort sort);

    /**
     * Returns one page chosen by the Pageable's page number and size, along with total-count
     * information.
     */
    public Page<T> findAll(Pageable pageable);

}
