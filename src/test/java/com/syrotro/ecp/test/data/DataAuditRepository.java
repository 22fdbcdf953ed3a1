package com.syrotro.ecp.test.data;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * A test repository built by CommonRepositoryFactoryBean; its native query carries the OWNERID
 * placeholder that SQLInterceptor replaces.
 */
public interface DataAuditRepository extends JpaRepository<DataAuditItem, String> {

	@Query(value = "SELECT t.NAME FROM T_DATA_AUDIT t WHERE t.OWNERID = 'ownerId_b605fbcdeccd478f977d5d0a40ca0a18' ORDER BY t.NAME", nativeQuery = true)
	List<String> findOwnNames();
}
