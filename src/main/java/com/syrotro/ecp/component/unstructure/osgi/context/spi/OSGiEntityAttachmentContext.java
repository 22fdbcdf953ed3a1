/*
 * Database-backed attachment content store, reporting storage type "DB", built on roles and
 * helpers inherited from AbstractAttachmentContext. Detail rows are read and saved through the
 * detail role and converted with the transfer classes. Before a detail is deleted or updated, its
 * resource id is checked against the reference context. Shared content is then handled by
 * adjusting references instead of removing or overwriting rows blindly. Copying saves a new detail
 * and summary under a fresh UUID.
 */
package com.syrotro.ecp.component.unstructure.osgi.context.spi;

import com.syrotro.ecp.component.unstructure.data.types.EntityAttachmentSummaryStatus;
import com.syrotro.ecp.component.unstructure.osgi.transfer.EntityAttachmentDetailTransfer;
import com.syrotro.ecp.component.unstructure.osgi.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("osgiEntityAttachmentContext")
@Transactional
public class  OSGiEntityAttachmentContext extends AbstractAttachmentContext{

	private static final Logger LOG = LoggerFactory.getLogger(OSGiEntityAttachmentContext.class);

	/**
	 * An empty resource id is logged and answered with null instead of being queried.
	 * copySummaryAndDetail relies on that null to refuse the copy.
	 */
	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		if (StringUtil.isEmptyString(resId)) {
			if (LOG.isInfoEnabled()) {
				LOG.info("查询资源编号为 空,不返回附件明细信息！");
			}

			return null;
		}
		return new EntityAttachmentDetailTransfer().toVO(getAttachmentDetailRole()
				.getEntityAttachmentDetailByResId(resId));
	}

	/**
	 * Collects every summary's ywkey, duplicates included, and fetches all matching details in one
	 * role query. Null or empty input returns an immutable empty list.
	 */
	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(
			List<EntityAttachmentSummaryVO> summaries) {
		if (summaries == null || summaries.isEmpty()) {
			return Collections.emptyList();
		}
		List<String> ywkeys = new ArrayList<String>();
		for (EntityAttachmentSummaryVO summary : summaries) {
			ywkeys.add(summary.getYwkey());
		}
		return new EntityAttachmentDetailTransfer().toVO(getAttachmentDetailRole()
				.getEntityAttachmentDetailsByYwkeys(ywkeys));
	}

	/**
	 * Always returns null, because database-stored content is fetched by resource id through
	 * getDetailByResId instead.
	 */
	@Override
	public EntityAttachmentDetailVO getDetailBySummary(EntityAttachmentSummaryVO summary) {
		if (LOG.isInfoEnabled()) {
			LOG.info("存储到数据库的实现，可以直接根据resId取附件内容，这里不实现");
		}

		return null;
	}

	/**
	 * Each summary goes through deleteDetailBySummary, so the reference rules apply to each one
	 * separately.
	 */
	@Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if (summaries == null || summaries.isEmpty()) {
			return;
		}
		for (EntityAttachmentSummaryVO summary : summaries) {
			deleteDetailBySummary(summary);
		}
	}

	/**
	 * Passes the Temp constant's ordinal, so reordering EntityAttachmentSummaryStatus would change
	 * which status gets deleted.
	 */
	@Override
	public void deleteDetailsTemp() {
		getAttachmentDetailRole().deleteEntityAttachmentDetailsByStatus(
				EntityAttachmentSummaryStatus.Temp.ordinal());

	}

	/**
	 * A null summary is ignored. Otherwise there are three outcomes. With no references, the
	 * detail is deleted. With the flag ywkey and exactly one reference, the detail is also
	 * deleted. In every other referenced case, for example two references, the detail stays and
	 * deleteAttachmentReference handles the references.
	 */
	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if (summary != null) {
			List<String> resIds = new ArrayList<String>();
			resIds.add(summary.getResId());
			List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
					.getAttachmentReferenceByResId(resIds);
			if (attachmentReference.size() > 0) {// 被引用的资源不能直接删除，先删除源引用的YWKEY的引用关系
				if ("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary
						.getYwkey()) && attachmentReference.size() == 1) {
					// 只剩一条引用时直接删除附件明细
					getAttachmentDetailRole()
							.deleteEntityAttachmentDetailByResId(
									summary.getResId());
				} else {
					deleteAttachmentReference(attachmentReference, summary);
				}
			} else {
				getAttachmentDetailRole().deleteEntityAttachmentDetailByResId(
						summary.getResId());
			}
		}
	}

	@Override
	public String getStorageAddressType() {
		return "DB";
	}

	/**
	 * Stamps lastModified with the current time before saving, and returns the fixed marker
	 * "ATTACHMENT_DETAIL".
	 */
	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		detail.setLastModified(System.currentTimeMillis());
		getAttachmentDetailRole().getEntityDao().save(
				new EntityAttachmentDetailTransfer().toPO(detail));
		return "ATTACHMENT_DETAIL";
	}

	/**
	 * References to the summary's resource id are updated before the detail is saved. The summary
	 * must therefore be non-null and carry the resource id those references use.
	 */
	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReferenceContext()
				.getAttachmentReferenceByResId(resIds);
		if (attachmentReference.size() > 0) { // 被引用的数据先更新引用关系
			updateAttachmentReference(summary, attachmentReference);
		}
		detail.setLastModified(System.currentTimeMillis());
		getAttachmentDetailRole().getEntityDao().save(
				new EntityAttachmentDetailTransfer().toPO(detail));
		return "ATTACHMENT_DETAIL";

	}

	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		String newResId = UUID.randomUUID().toString();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]开始拷贝附件摘要和附件内容,新资源编号为:"
					+ newResId);
		}

		// 拷贝EntityAttachmentDetailVO
		EntityAttachmentDetailVO detail = getDetailByResId(summary.getResId());
		if (detail == null) {
			throw new UnsupportedOperationException("该资源编号[" + summary.getResId()
					+ "]没有对应附件,不支持拷贝操作.");
		}
		// Assigning the new id before saving stores the copied detail under that id rather than
		// the source's.
		detail.setId(newResId);

		// 保存拷贝的附件明细到数据库
		getAttachmentDetailRole().getEntityDao().save(
				new EntityAttachmentDetailTransfer().toPO(detail));

		// 拷贝EntityAttachmentSummaryVO
		summary.setResId(newResId);

		getAttachmentSummaryRole().getEntityDao().save(
				new EntityAttachmentSummaryTransfer().toPO(summary));
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]拷贝附件摘要和附件内容完毕,新资源编号为:"
					+ newResId);
		}

		return newResId;
	}

}
