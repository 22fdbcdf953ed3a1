/*
 * Bulk deletes and lookups of attachment detail rows, reached through their summaries: each query
 * picks the summary rows matching a status or business key and uses their resId values as detail
 * ids. Details are found only while matching summaries exist. A delete by status or key must
 * therefore run before the summary delete with the same criterion, or the subquery finds nothing
 * and the details stay behind.
 */
package com.syrotro.ecp.component.unstructure.osgi.dao;

import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentDetail;
import com.syrotro.ecp.framework.dao.IGeneralDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository(value="osgiAttachmentDetailDao")
public interface IEntityAttachmentDetailDao extends IGeneralDao<OsgiEntityAttachmentDetail, String> {
	
	/**
	 * This is a bulk JPQL delete that bypasses the persistence context, so detail entities already
	 * loaded keep their in-memory state.
	 */
	@Modifying
	@Query(value="delete OsgiEntityAttachmentDetail c where c.id in (select a.resId from OsgiEntityAttachmentSummary a where a.status = :status)")
	 void deleteEntityAttachmentDetailsByStatus(@Param("status")int status);
	
	@Modifying
	@Query(value="delete OsgiEntityAttachmentDetail c where c.id in (select a.resId from OsgiEntityAttachmentSummary a where a.ywkey = :ywkey)")
	 void deleteEntityAttachmentDetailsByYwkey(@Param("ywkey")String ywkey);
	
	@Modifying
	@Query(value="delete OsgiEntityAttachmentDetail c where c.id in (select a.resId from OsgiEntityAttachmentSummary a where a.ywkey in (:ywkey))")
	void deleteEntityAttachmentDetailsByYwkeys(@Param("ywkey")List<String> ywkeys);

	@Query(value="from OsgiEntityAttachmentDetail c where c.id in (select a.resId from OsgiEntityAttachmentSummary a where a.ywkey = :ywkey)")
	List<OsgiEntityAttachmentDetail> getEntityAttachmentDetailsByYwkey(@Param("ywkey")String ywkey);
	
	@Query(value="from OsgiEntityAttachmentDetail c where c.id in (select a.resId from OsgiEntityAttachmentSummary a where a.ywkey in (:ywkey))")
	List<OsgiEntityAttachmentDetail> getEntityAttachmentDetailsByYwkeys(@Param("ywkey")List<String> ywkeys);
}
