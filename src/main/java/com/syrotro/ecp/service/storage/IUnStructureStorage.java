/*
 * Declares attachment storage in which summaries carry a resId and are grouped under a ywkey, and
 * each summary has a detail holding its bytes. Lookups, updates and deletes work on either a
 * single resId or a whole ywkey group. Raw bytes can also be added or read as streams, apart from
 * any summary.
 */
package com.syrotro.ecp.service.storage;

import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.InputStream;
import java.util.List;

/**
 * Attachment (unstructured data) storage: summaries keyed by resId and grouped by ywkey, each with its detail (the bytes).
 */
public interface IUnStructureStorage {

	List<EntityAttachmentSummaryVO> getSummariesByYwkey(String ywkey);

	/**
	 * Unlike getSummariesByYwkey, each returned summary comes with its detail.
	 */
	List<EntityAttachmentSummaryVO> getSummariesAndDetailsByYwkey(String ywkey);

	List<EntityAttachmentSummaryVO> getAllSummariesAndDetailsByYwkey(String ywkey);

	/**
	 * The same lookup for several ywkeys at once, with the results in one list.
	 */
	List<EntityAttachmentSummaryVO> getSummariesByYwkeys(List<String> ywkeys);

	EntityAttachmentDetailVO getDetailByResId(String resId);

	EntityAttachmentSummaryVO getSummaryByResId(String resId);

	EntityAttachmentSummaryVO getSummaryAndDetailByResId(String resId);

	/**
	 * One argument is named as if it may be either a ywkey or a resId.
	 */
	void updateSummaryFormalStatusByYwkeyOrResId(String ywkeyOrResId);

	void updateSummariesBySummaries(List<EntityAttachmentSummaryVO> summaries);

	void updateSummaryYwkeyByResId(String resId, String ywkey);

	/**
	 * Takes only the raw stream, with no summary, and returns a String.
	 */
	String addDetailWithInputStream(InputStream data);

	InputStream getDetailDataByResId(String resId);

	void deleteSummariesAndDetailsByYwkey(String ywkey);

	void deleteSummaryAndDetailByResId(String resId);

	String saveSummaryAndDetailTemp(EntityAttachmentSummaryVO attachmentSummaryVO);

	String saveSummaryAndDetail(EntityAttachmentSummaryVO attachmentSummaryVO);

	void saveSummariesAndDetails(List<EntityAttachmentSummaryVO> attachmentSummaryVOs);

	/**
	 * Returns details only, gathered across several ywkeys.
	 */
	List<EntityAttachmentDetailVO> getDetailsByYwkeys(List<String> ywkeys);
}
