/*
 * A plain Spring Data CRUD repository with an extra derived lookup by the key property.
 */
package com.syrotro.necp.core.service.dataaccess;

import java.io.Serializable;

import org.springframework.data.repository.CrudRepository;

public interface IGeneralCrudDao<T, ID extends Serializable> extends CrudRepository<T, ID> {

    public T findByKey(ID key);

}
