/*
 * Spring Data repository, bean "attachmentReferenceDao", for link rows pairing a refid with an
 * attachment resid. The rows use the composite key AttachmentReferencePK. Lookups and bulk deletes
 * work from either side with list parameters, and one update moves all links from one refid to
 * another.
 */
package com.syrotro.ecp.component.unstructure.dao;

import com.syrotro.ecp.component.unstructure.data.model.AttachmentReferencePK;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentReference;
import com.syrotro.ecp.framework.dao.IGeneralDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository(value = "attachmentReferenceDao")
public interface IEntityAttachmentReferenceDao extends IGeneralDao<EntityAttachmentReference, AttachmentReferencePK> {
	/**
	 * One resid can be linked to several refids, so one id may return several rows.
	 */
	@Query("from EntityAttachmentReference t where t.resid in (:resid)")
	List<EntityAttachmentReference> getAttachmentReferenceByResId(@Param("resid") List<String> resIds);
	
	@Query("from EntityAttachmentReference t where t.refid in (:refid)")
	List<EntityAttachmentReference> getAttachmentReferenceByRefId(@Param("refid") List<String> refIds);
	
	/**
	 * Bulk delete of every link for the given attachments, regardless of refid.
	 */
	@Modifying
	@Query("delete EntityAttachmentReference t where t.resid in (:resid)")
	void deletetAttachmentReferenceByResId(@Param("resid") List<String> resIds);
	
	@Modifying
	@Query("delete EntityAttachmentReference t where t.refid in (:refid)")
	void deleteAttachmentReferenceByRefId(@Param("refid") List<String> refIds);
	
	/**
	 * Counterpart of updateSummaryYwkeyByOldkey in the summary DAO; rekeying attachments updates
	 * both tables.
	 */
	@Modifying
	@Query("update EntityAttachmentReference t set t.refid = :newYwkey where t.refid = :oldYwkey")
	void updateReferenceYwkeyByOldkey(@Param("newYwkey") String newYwkey, @Param("oldYwkey") String oldYwkey);
	
}
