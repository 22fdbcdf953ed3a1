/*
 * Spring Data repository for attachment references keyed by AttachmentReferencePK: it finds and
 * bulk-deletes references by lists of resids or refids, and moves references from one refid to
 * another. All the writes run as JPQL statements, not through loaded entities.
 */
package com.syrotro.ecp.component.unstructure.osgi.dao;

import com.syrotro.ecp.component.unstructure.osgi.data.model.AttachmentReferencePK;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentReference;
import com.syrotro.ecp.framework.dao.IGeneralDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * One attachment can be referenced by many refids, since the key is the (refid, resid) pair.
 */
@Repository(value="osgiAttachmentReferenceDao")
public interface IEntityAttachmentReferenceDao extends IGeneralDao<OsgiEntityAttachmentReference, AttachmentReferencePK> {
	/**
	 * Matches any reference whose resid is in the list, so for resIds [a, b] it returns every row
	 * pointing at attachment a or b, across all refids.
	 */
	@Query("from OsgiEntityAttachmentReference t where t.resid in (:resid)")
	List<OsgiEntityAttachmentReference> getAttachmentReferenceByResId(@Param("resid")List<String> resIds);
	
	/**
	 * The same lookup by refid: every attachment each listed refid points at.
	 */
	@Query("from OsgiEntityAttachmentReference t where t.refid in (:refid)")
	List<OsgiEntityAttachmentReference> getAttachmentReferenceByRefId(@Param("refid")List<String> refIds);
	
	/**
	 * JPQL bulk deletes skip the persistence context, so references already loaded in the session
	 * stay in memory.
	 */
	@Modifying
	@Query("delete OsgiEntityAttachmentReference t where t.resid in (:resid)")
	void deletetAttachmentReferenceByResId(@Param("resid")List<String> resIds);
	
	/**
	 * Removes all references of the listed refids in one statement, without loading them.
	 */
	@Modifying
	@Query("delete OsgiEntityAttachmentReference t where t.refid in (:refid)")
	void deleteAttachmentReferenceByRefId(@Param("refid")List<String> refIds);
	
	/**
	 * Re-points every reference from oldYwkey to newYwkey by rewriting refid, one part of the
	 * composite key, in place; rows with other refids are untouched.
	 */
	@Modifying
	@Query("update OsgiEntityAttachmentReference t set t.refid = :newYwkey where t.refid = :oldYwkey")
	void updateReferenceYwkeyByOldkey(@Param("newYwkey")String newYwkey,@Param("oldYwkey")String oldYwkey);
}
