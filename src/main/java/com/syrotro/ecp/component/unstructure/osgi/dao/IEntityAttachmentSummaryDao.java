/*
 * Queries and bulk changes on attachment summary rows, each identified by resId and grouped under
 * a business key ywkey with an integer status. The three getEntityAttachmentSummariesByYwkey
 * overloads narrow the same key list step by step: keys only, then status, then status and
 * tenantId. Detail rows are found through these summaries, so changing or deleting summaries
 * changes which details the detail queries can reach.
 */
package com.syrotro.ecp.component.unstructure.osgi.dao;

import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentSummary;
import com.syrotro.ecp.framework.dao.IGeneralDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository(value="osgiAttachmentSummaryDao")
public interface IEntityAttachmentSummaryDao extends IGeneralDao<OsgiEntityAttachmentSummary, String> {
	
	@Query("from OsgiEntityAttachmentSummary c where c.resId in (:resId)")
	List<OsgiEntityAttachmentSummary> getAttachmentSummariesByResId(@Param("resId") List<String> resIds);
	
	@Query("from OsgiEntityAttachmentSummary c where c.resId in (:resId) and status = :status")
	List<OsgiEntityAttachmentSummary> getAttachmentSummariesByResIdAndStatus(@Param("resId") List<String> resIds,@Param("status")int status);
	
	@Query("from OsgiEntityAttachmentSummary c where c.ywkey in (:ywkey)")
	List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(@Param("ywkey")List<String> ywkeys);
	
	@Query("from OsgiEntityAttachmentSummary c where c.ywkey in (:ywkey) and status = :status")
	List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(@Param("ywkey")List<String> ywkeys,@Param("status")int status);
	
	
	/**
	 * One string is compared against both columns, so the result combines the rows grouped under
	 * that key with the row whose own resId equals it, listing each row once.
	 */
	@Query("from OsgiEntityAttachmentSummary c where c.ywkey = :ywkeyOrResId or resId = :ywkeyOrResId")
	List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkeyOrResId(@Param("ywkeyOrResId")String ywkeyOrResId);
	
	@Modifying
	@Query("delete OsgiEntityAttachmentSummary t where t.status = :status")
	void deleteEntityAttachmentSummariesByStatus(@Param("status")int status);
	
	@Modifying
	@Query("delete OsgiEntityAttachmentSummary t where t.ywkey = :ywkey")
	void deleteEntityAttachmentSummariesByYwkey(@Param("ywkey")String ywkey);
	
	/**
	 * Renames the key on every matching summary. Details need no change of their own, because they
	 * are reached through the summary resId rather than through ywkey.
	 */
	@Modifying
	@Query("update OsgiEntityAttachmentSummary t set t.ywkey = :newYwkey where t.ywkey = :oldYwkey")
	void updateSummaryYwkeyByOldkey(@Param("newYwkey")String newYwkey,@Param("oldYwkey")String oldYwkey);

    @Query("from OsgiEntityAttachmentSummary c where c.ywkey in (:ywkey) and status = :status and tenantId=:tenantId")
    List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(@Param("ywkey")List<String> ywkeys,@Param("status")int status,@Param("tenantId")String tenantId);
}
