package com.syrotro.ecp.framework.dao;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * The repository implementation CommonRepositoryFactoryBean gives every repository interface that
 * has no own "Impl" class: Spring Data's SimpleJpaRepository.
 */
public class CommonRepositoryDAO<T, ID extends Serializable> extends SimpleJpaRepository<T, ID> {

	public CommonRepositoryDAO(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
		super(entityInformation, entityManager);
	}
}
