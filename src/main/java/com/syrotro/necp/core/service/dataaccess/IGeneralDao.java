/*
 * A marker repository for an entity that declares no methods.
 */
package com.syrotro.necp.core.service.dataaccess;

import java.io.Serializable;

import org.springframework.data.repository.Repository;

public interface IGeneralDao<T, ID extends Serializable> extends Repository<T, ID> {

}
