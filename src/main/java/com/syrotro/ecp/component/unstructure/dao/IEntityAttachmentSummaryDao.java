/*
 * Spring Data repository, bean "attachmentSummaryDao", for EntityAttachmentSummary keyed by resId.
 * It reads summaries by resId or ywkey, optionally filtered by status. It also bulk-deletes by
 * status or ywkey and rekeys ywkey. The detail DAO's delete subqueries read this table, so those
 * detail deletes must run before the matching summary deletes here.
 */
package com.syrotro.ecp.component.unstructure.dao;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentSummary;
import com.syrotro.ecp.framework.dao.IGeneralDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository(value = "attachmentSummaryDao")
public interface IEntityAttachmentSummaryDao extends IGeneralDao<EntityAttachmentSummary, String>{
	
	@Query("from EntityAttachmentSummary c where c.resId in (:resId)")
	List<EntityAttachmentSummary> getAttachmentSummariesByResId(@Param("resId") List<String> resIds);
	
	/**
	 * The unqualified status refers to the summary's STATUS column.
	 */
	@Query("from EntityAttachmentSummary c where c.resId in (:resId) and status = :status")
	List<EntityAttachmentSummary> getAttachmentSummariesByResIdAndStatus(@Param("resId") List<String> resIds, @Param("status") int status);
	
	@Query("from EntityAttachmentSummary c where c.ywkey in (:ywkey)")
	List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(@Param("ywkey") List<String> ywkey);
	
	@Query("from EntityAttachmentSummary c where c.ywkey in (:ywkey) and status = :status")
	List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(@Param("ywkey") List<String> ywkey, @Param("status") int status);

	/**
	 * A single value is tested against both ywkey and resId. For "A1", rows with ywkey "A1" and
	 * the row with resId "A1" are both returned.
	 */
	@Query("from EntityAttachmentSummary c where c.ywkey = :ywkeyOrResId or resId = :ywkeyOrResId")
	List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkeyOrResId(@Param("ywkeyOrResId") String ywkeyOrResId);
	
	/**
	 * Removes the summary rows that deleteEntityAttachmentDetailsByStatus uses to find details.
	 */
	@Modifying
	@Query("delete EntityAttachmentSummary t where t.status = :status")
	void deleteEntityAttachmentSummariesByStatus(@Param("status") int status);
	
	@Modifying
	@Query("delete EntityAttachmentSummary t where t.ywkey = :ywkey")
	void deleteEntityAttachmentSummariesByYwkey(@Param("ywkey") String ywkey);
	
	/**
	 * Moves every summary from oldYwkey to newYwkey in one statement.
	 */
	@Modifying
	@Query("update EntityAttachmentSummary t set t.ywkey = :newYwkey where t.ywkey = :oldYwkey")
	void updateSummaryYwkeyByOldkey(@Param("newYwkey")String newYwkey, @Param("oldYwkey")String oldYwkey);
	
	@Query("from EntityAttachmentSummary c where c.ywkey in (:ywkey) and status = :status and tenantId=:tenantId")
	List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(@Param("ywkey") List<String> ywkey, @Param("status") int status,@Param("tenantId") String tenantId);

}
