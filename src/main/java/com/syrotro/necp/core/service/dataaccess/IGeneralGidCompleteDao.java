/*
 * Offers the same JPA repository and specification support as the key variant, but its derived
 * lookup matches on a gid property.
 */
package com.syrotro.necp.core.service.dataaccess;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface IGeneralGidCompleteDao<T, ID extends Serializable> extends JpaRepository<T, ID>,
		JpaSpecificationExecutor<T> {
    public T findByGid(ID id);
}
