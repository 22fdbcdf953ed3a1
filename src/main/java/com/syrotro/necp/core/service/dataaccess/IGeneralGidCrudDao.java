/*
 * A basic CRUD repository whose extra derived lookup matches on gid instead of key.
 */
package com.syrotro.necp.core.service.dataaccess;

import java.io.Serializable;

import org.springframework.data.repository.CrudRepository;

public interface IGeneralGidCrudDao<T, ID extends Serializable> extends CrudRepository<T, ID> {

    public T findByGid(ID id);
}
