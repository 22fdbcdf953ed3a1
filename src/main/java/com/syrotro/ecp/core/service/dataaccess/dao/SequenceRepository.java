/*
 * Spring Data JPA repository for SequenceInfo rows keyed by a String id, getting CRUD, paging and
 * Specification queries from its two inherited interfaces.
 */
package com.syrotro.ecp.core.service.dataaccess.dao;

import com.syrotro.ecp.service.data.model.SequenceInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface SequenceRepository extends JpaRepository<SequenceInfo, String>, JpaSpecificationExecutor<SequenceInfo> {

}
