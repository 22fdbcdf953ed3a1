/*
 * Repository base with String identifiers; NoRepositoryBean keeps Spring Data from instantiating
 * it.
 */
package com.syrotro.ecp.framework.repository;

import java.io.Serializable;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface CommonRepository<PO extends Serializable> extends Repository<PO, String> {

}
