/*
 * Spring Data repository, bean "attachmentDetailDao", for EntityAttachmentDetail rows with String
 * ids. Every query matches detail ids against the resId of EntityAttachmentSummary rows filtered
 * by status or ywkey. Details are therefore reachable only through their summaries.
 */
package com.syrotro.ecp.component.unstructure.dao;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentDetail;
import com.syrotro.ecp.framework.dao.IGeneralDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository(value = "attachmentDetailDao")
public interface IEntityAttachmentDetailDao extends IGeneralDao<EntityAttachmentDetail, String>{
	
	/**
	 * Bulk JPQL delete; the subquery reads summaries, so it must run before the summaries with the
	 * same status are deleted, or nothing matches.
	 */
	@Modifying
	@Query("delete EntityAttachmentDetail c where c.id in (select a.resId from EntityAttachmentSummary a where a.status = :status)")
	void deleteEntityAttachmentDetailsByStatus(@Param("status") int status);
	
	@Modifying
	@Query("delete EntityAttachmentDetail c where c.id in (select a.resId from EntityAttachmentSummary a where a.ywkey = :ywkey)")
	void deleteEntityAttachmentDetailsByYwkey(@Param("ywkey") String ywkey);
	
	
	/**
	 * Same as the single-key delete, but matches summaries whose ywkey is in the given list.
	 */
	@Modifying
	@Query("delete EntityAttachmentDetail c where c.id in (select a.resId from EntityAttachmentSummary a where a.ywkey in (:ywkey))")
	void deleteEntityAttachmentDetailsByYwkeys(@Param("ywkey") List<String> ywkeys);

	/**
	 * Returns details whose summaries carry this ywkey, via the same resId subquery.
	 */
	@Query("from EntityAttachmentDetail c where c.id in (select a.resId from EntityAttachmentSummary a where a.ywkey = :ywkey)")
	List<EntityAttachmentDetail> getEntityAttachmentDetailsByYwkey(@Param("ywkey") String ywkey);
	
	@Query("from EntityAttachmentDetail c where c.id in (select a.resId from EntityAttachmentSummary a where a.ywkey in (:ywkey))")
	List<EntityAttachmentDetail> getEntityAttachmentDetailsByYwkeys(@Param("ywkey") List<String> ywkeys);
	
}
