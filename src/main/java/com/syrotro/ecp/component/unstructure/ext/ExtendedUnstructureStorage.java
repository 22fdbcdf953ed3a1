/*
 * Adapts an IEntityAttachmentContext to the IUnStructureStorage interface. Each interface method
 * passes its arguments unchanged to the wrapped context through getDefaultService and returns that
 * result as is. It adds no checks, caching or exception translation of its own.
 * UnstructureStorageFactory creates a new wrapper on each lookup, while the context underneath is
 * cached and shared between wrappers.
 */
package com.syrotro.ecp.component.unstructure.ext;

import com.syrotro.ecp.component.unstructure.context.IEntityAttachmentContext;
import com.syrotro.ecp.service.storage.IUnStructureStorage;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.InputStream;
import java.util.List;

/**
 * 非结构化扩展存储方式封装类。
 */
public class ExtendedUnstructureStorage implements IUnStructureStorage {
	/**
	 * 非结构化扩展存储方式实例。
	 */
	private IEntityAttachmentContext service;

	/**
	 * 构造函数。
	 * @param theService 扩展存储实例。
	 */
	public ExtendedUnstructureStorage(IEntityAttachmentContext theService) {
		// The context is not checked here; with a null context every delegating method throws
		// NullPointerException on first use.
		this.service = theService;
	}

	/**
	 * 获取非结构化扩展存储实例。
	 * @return
	 * 扩展存储实例。
	 */
	public IEntityAttachmentContext getDefaultService() {
		// Every delegating method reaches the context through this public getter, so a subclass
		// overriding it redirects all of them at once.
		return service;
	}

	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkey(String ywkey) {
		// Summary-only lookup; the two methods below also return details, and how they differ is
		// decided entirely by the context.
		return getDefaultService().getSummariesByYwkey(ywkey);
	}

	@Override
	public List<EntityAttachmentSummaryVO> getSummariesAndDetailsByYwkey(String ywkey) {
		return getDefaultService().getSummariesAndDetailsByYwkey(ywkey);
	}

	@Override
	public List<EntityAttachmentSummaryVO> getAllSummariesAndDetailsByYwkey(String ywkey) {
		return getDefaultService().getAllSummariesAndDetailsByYwkey(ywkey);
	}

	@Override
	public List<EntityAttachmentSummaryVO> getSummariesByYwkeys(List<String> ywkeys) {
		return getDefaultService().getSummariesByYwkeys(ywkeys);
	}

	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		return getDefaultService().getDetailByResId(resId);
	}

	@Override
	public EntityAttachmentSummaryVO getSummaryByResId(String resId) {
		return getDefaultService().getSummaryByResId(resId);
	}

	@Override
	public EntityAttachmentSummaryVO getSummaryAndDetailByResId(String resId) {
		return getDefaultService().getSummaryAndDetailByResId(resId);
	}

	@Override
	public void updateSummaryFormalStatusByYwkeyOrResId(String ywkeyOrResId) {
		// One string may be either a ywkey or a resId; the wrapped context decides how to
		// interpret it.
		getDefaultService().updateSummaryFormalStatusByYwkeyOrResId(ywkeyOrResId);
	}

	@Override
	public void updateSummariesBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		getDefaultService().updateSummariesBySummaries(summaries);
	}

	@Override
	public void updateSummaryYwkeyByResId(String resId, String ywkey) {
		// The argument order is resId then ywkey, which is the reverse of most methods here that
		// take a ywkey first.
		getDefaultService().updateSummaryYwkeyByResId(resId, ywkey);
	}

	@Override
	public String addDetailWithInputStream(InputStream data) {
		// Returns whatever string the context produces for the stored stream; closing the stream
		// is not done here.
		return getDefaultService().addDetailWithInputStream(data);
	}

	@Override
	public InputStream getDetailDataByResId(String resId) {
		return getDefaultService().getDetailDataByResId(resId);
	}

	@Override
	public void deleteSummariesAndDetailsByYwkey(String ywkey) {
		getDefaultService().deleteSummariesAndDetailsByYwkey(ywkey);
	}

	@Override
	public void deleteSummaryAndDetailByResId(String resId) {
		getDefaultService().deleteSummaryAndDetailByResId(resId);
	}

	@Override
	public String saveSummaryAndDetailTemp(EntityAttachmentSummaryVO attachmentSummaryVO) {
		return getDefaultService().saveSummaryAndDetailTemp(attachmentSummaryVO);
	}

	@Override
	public String saveSummaryAndDetail(EntityAttachmentSummaryVO attachmentSummaryVO) {
		return getDefaultService().saveSummaryAndDetail(attachmentSummaryVO);
	}

	@Override
	public void saveSummariesAndDetails(List<EntityAttachmentSummaryVO> attachmentSummaryVOs) {
		// Batch save returns nothing, unlike the single saves above, which return the context's
		// string result.
		getDefaultService().saveSummariesAndDetails(attachmentSummaryVOs);
	}

	@Override
	public List<EntityAttachmentDetailVO> getDetailsByYwkeys(List<String> ywkeys) {
		return getDefaultService().getDetailsByYwkeys(ywkeys);
	}

}
