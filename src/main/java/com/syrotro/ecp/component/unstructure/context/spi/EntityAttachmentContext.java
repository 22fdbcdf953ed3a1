/*
 * Stores attachment content as database detail entities, using the detail, summary and reference
 * roles inherited from AbstractAttachmentContext. Reads look up detail rows by resource id, or by
 * the business keys of a list of summaries, and convert them to VOs. Writes stamp lastModified,
 * save a converted detail entity and return the fixed marker ATTACHMENT_DETAIL rather than a
 * location. Deletes check a resource's attachment references first and remove the detail row only
 * when none remain, or when the flagged summary holds the last one. Copying clones the detail and
 * the summary under a fresh UUID resource id.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.syrotro.ecp.component.unstructure.data.types.EntityAttachmentSummaryStatus;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentDetailTransfer;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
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

/**
 * 非结构化服务，数据库实体存储方式实现.
 * 
 */
@Service("entityAttachmentContext")
@Transactional
public class EntityAttachmentContext extends AbstractAttachmentContext {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(EntityAttachmentContext.class);
	
	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		// An empty resId returns null without touching the detail role, and copySummaryAndDetail
		// turns that null into its error.
		if(StringUtil.isEmptyString(resId)){
			if(LOG.isInfoEnabled()){
				LOG.info("查询资源编号为 空,不返回附件明细信息！");
			}
			return null;
		}
		return new EntityAttachmentDetailTransfer().toVO(getAttachmentDetailRole().getEntityAttachmentDetailByResId(resId));
	}

	/**
	 * 
	 * 不需要根据Summary.storageAddress判断检索字段，把summaries的业务标识(ywkey)全部取出来后统一检索.
	 */
	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(
			List<EntityAttachmentSummaryVO> summaries) {
		// Every summary's ywkey is collected in list order, duplicates included, so one query
		// fetches all details; a null or empty list yields the immutable empty list, to which
		// callers cannot add.
		if (summaries != null && !summaries.isEmpty()) {
			List<String> ywkeys = new ArrayList<String>();
			for (EntityAttachmentSummaryVO summary : summaries) {
				ywkeys.add(summary.getYwkey());
			}
			return new EntityAttachmentDetailTransfer()
					.toVO(getAttachmentDetailRole()
							.getEntityAttachmentDetailsByYwkeys(ywkeys));
		}
		return Collections.emptyList();
	}

	/**
	 * 数据库存储可以直接根据resId取附件内容，这里不实现，始终返回null.
	 */
	@Override
	public EntityAttachmentDetailVO getDetailBySummary(
			EntityAttachmentSummaryVO summary) {
		if (LOG.isInfoEnabled()) {
			LOG.info("存储到数据库的实现，可以直接根据resId取附件内容，这里不实现");
		}
		return null;
	}

	/**
	 * 逐个删除summaries对应的附件明细.
	 */
	@Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if (summaries != null && !summaries.isEmpty()) {
			for(EntityAttachmentSummaryVO summary : summaries){
				deleteDetailBySummary(summary);
			}
		}

	}

	@Override
	public void deleteDetailsTemp() {
		// Temporary rows are matched by the ordinal of the Temp status, so reordering the enum
		// constants would change which rows are removed.
		getAttachmentDetailRole().deleteEntityAttachmentDetailsByStatus(EntityAttachmentSummaryStatus.Temp.ordinal());
	}
	
	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if(summary != null){
			//根据附件引用判断是否应该真正删除附件明细信息.
			List<String> resIds = new ArrayList<String>();
			// The reference lookup takes a list, so the single resId is wrapped in one.
			resIds.add(summary.getResId());
			List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
			if(attachmentReference.size() > 0){
				if("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey()) && attachmentReference.size()==1){
					//只有当仅剩一条附件引用,且业务标识为'DELETE_ATTACHMENT_REFERENCE_FLAG'才直接删除.
					getAttachmentDetailRole().deleteEntityAttachmentDetailByResId(summary.getResId());
				}else{
					// With several references, or without the flag, the detail row is kept and
					// only the reference records are handled.
					deleteAttachmentReference(attachmentReference,summary);
				}
			}else{
				// No reference points at this resource, so its detail row is deleted outright.
				getAttachmentDetailRole().deleteEntityAttachmentDetailByResId(summary.getResId());
			}
		}
	}

	/**
	 * 附件存储到数据库时保存附件明细实体，返回ATTACHMENT_DETAIL标识.
	 */
	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		// The timestamp is set on the VO before conversion so the saved entity carries it; the
		// summary argument is not used here.
		detail.setLastModified(System.currentTimeMillis());
		getAttachmentDetailRole().getEntityDao().save(new EntityAttachmentDetailTransfer().toPO(detail));
		return "ATTACHMENT_DETAIL";
	}
	
	/**
	 * 更新附件引用，保存新附件到对应记录中.
	 */
	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
		//存在附件引用时同步更新引用信息.
		List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
		// References are updated before the detail is saved, inside the same class-level
		// transaction.
		if(attachmentReference.size() > 0){
			updateAttachmentReference(summary,attachmentReference);
		}
		detail.setLastModified(System.currentTimeMillis());
		getAttachmentDetailRole().getEntityDao().save(new EntityAttachmentDetailTransfer().toPO(detail));
		return "ATTACHMENT_DETAIL";
	}

	/**
	 * 根据目标摘要信息中的标识查询原来的附件明细信息(附件明细是必须的),
	 * 生成新的resId,保存新的摘要和明细信息.
	 */
	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		/***数据库存储的拷贝实现.***/
		String newResId = UUID.randomUUID().toString();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId()
					+ "]开始拷贝附件摘要和附件内容,新资源编号为:" + newResId);
		}
		EntityAttachmentDetailVO detail = getDetailByResId(summary
				.getResId());
		if(detail == null){
			throw new UnsupportedOperationException("该资源编号["+summary.getResId()+"]没有对应附件,不支持拷贝操作.");
		}
		// The detail VO takes the new id, so the save writes a row keyed by the new UUID while the
		// source row stays; the caller's summary is then changed to point at that id as well.
		detail.setId(newResId);
		getAttachmentDetailRole().getEntityDao().save(new EntityAttachmentDetailTransfer().toPO(detail));
		summary.setResId(newResId);
		getAttachmentSummaryRole().getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary));

		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId()
					+ "]拷贝附件摘要和附件内容完毕,新资源编号为:" + newResId);
		}
		return newResId;
	}

	/**
	 * FileAttachmentContext reads any storage address starting with this prefix from the detail
	 * table instead of from disk.
	 */
	@Override
	public String getStorageAddressType() {
		return "DB";
	}
}
