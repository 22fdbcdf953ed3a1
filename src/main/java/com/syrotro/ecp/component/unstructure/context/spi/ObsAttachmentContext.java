/*
 * Keeps attachment content as objects in an OBS bucket through ObsTemplate, while summary and
 * reference records are handled by the inherited contexts and DAO. Uploads go through
 * generateObjectName and putObject, and the caller stores the returned name. Reads parse the
 * object name back out of the summary's storage address, which holds "OBS" followed by one
 * separator character, the name and a "|". Deletion counts the attachment references for the
 * resource id to decide whether to remove the reference records, the stored object, or only one of
 * them. Copying reads the current content, uploads it under a new resource id and saves a new
 * summary record.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.obs.services.model.ObsObject;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentSummary;
import com.syrotro.ecp.component.unstructure.obs.ObsTemplate;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.engine.jdbc.BlobProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 与OBS存储有关的文档上下文实现.通过将附件存放到华为OBS进行保存.
 *
 */
@Transactional
public class ObsAttachmentContext extends AbstractAttachmentContext {

	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance is synchronized on
	 * it.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	private static final Logger LOG = LoggerFactory.getLogger(ObsAttachmentContext.class);

	/**
	 * Client for the bucket that every read, write and delete in this class goes through; close()
	 * releases it.
	 */
	private ObsTemplate template;

	public ObsAttachmentContext(ObsTemplate theTemplate) {
		this.template = theTemplate;
	}

	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		// A missing summary or an empty storage address ends up as a null detail in
		// getDetailBySummary.
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}

	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(
			List<EntityAttachmentSummaryVO> summaries) {
		List<EntityAttachmentDetailVO> details = new ArrayList<EntityAttachmentDetailVO>();
		if (null == summaries || summaries.isEmpty()) {
			return details;
		}
		// Summaries that yield no detail are skipped, so the result can be shorter than the input
		// list.
		for (EntityAttachmentSummaryVO summary : summaries) {
			EntityAttachmentDetailVO detail = getDetailBySummary(summary);
			if (detail != null) {
				details.add(detail);
			}
		}
		return details;
	}

	@Override
	public EntityAttachmentDetailVO getDetailBySummary(EntityAttachmentSummaryVO summary) {
		if (null == summary) {
			if (LOG.isInfoEnabled()) {
				LOG.info("附件摘要信息为空,不返回附件明细信息！");
			}
			return null;
		}
		String storageAddress = summary.getStorageAddress();
		if (StringUtils.isEmpty(storageAddress)) {
			if (LOG.isInfoEnabled()) {
				LOG.info("文件存放路径为空,不返回附件明细信息！");
			}
			return null;
		}
		// The storage address must include the "OBS" token, or the parsed name is null and no
		// detail is returned.
		return getDetailFromOBS(summary, storageAddress);
	}

	@Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if (null == summaries || summaries.isEmpty()) {
			return;
		}
		for (EntityAttachmentSummaryVO summary : summaries) {
			deleteDetailBySummary(summary);
		}
	}
	
	@Override
	public void deleteDetailsTemp() {
		
	}

	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if (null == summary) {
			return;
		}
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReference(summary);

		// With one reference, the ywkey flag makes these two checks exclusive: without the flag
		// only the reference is removed, with it only the object. With more than one reference,
		// only the references are removed. With none, only the object is removed.
		if (needDeleteAttachmentReference(summary, attachmentReference)) {
			deleteAttachmentReference(attachmentReference, summary);
		}
		//需要时从OBS删除级联存放的附件文件.
		if(needDeleteObject(summary, attachmentReference)){
			deleteObject(summary);
		}
	}

	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		String objectName = generateObjectName(summary);
		try {
			// If the detail has neither data nor a file, nothing is uploaded but the name is still
			// returned.
			putObject(detail, objectName);
		} catch (Exception e) {
			throw new RuntimeException("文件存储上传到OBS出错", e);
		}
		return objectName;
	}

	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
		List<EntityAttachmentReferenceVO> attachmentReference = getAttachmentReference(summary);
		// References are updated before the upload, and an upload failure is rethrown as a
		// RuntimeException.
		if (attachmentReference.size() > 0) {
			updateAttachmentReference(summary, attachmentReference);
		}
		String objectName = generateObjectName(summary);
		try {
			putObject(detail, objectName);
		} catch (Exception e) {
			throw new RuntimeException("文件存储上传到OBS出错", e);
		}
		return objectName;
	}

	@Override
	public String getStorageAddressType() {
		return "OBS";
	}

	/**
	 * 
	 * 功能：根据资源编号拷贝附件摘要和附件内容.返回拷贝后新生成的资源编号
	 *
	 * @param summary 附件摘要对象
	 * @return 新生成的资源编号
	 */
	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		String newResId = UUID.randomUUID().toString();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]开始拷贝附件摘要和附件内容,新资源编号为:" + newResId);
		}
		// The content is read through the old resource id before the summary is changed, because
		// the new id has no object yet.
		EntityAttachmentDetailVO detail = getDetailByResId(summary.getResId());
		if(detail == null){
			throw new UnsupportedOperationException(
					"该资源编号[" + summary.getResId() + "]没有对应附件,不支持拷贝操作.");
		}
		// This changes the caller's summary object itself, so the caller sees the new resource id
		// and address afterwards.
		summary.setResId(newResId);
		String objectName = generateObjectName(summary);
		// The address is rebuilt with handleStorageAddress to point at "OBS:" plus the new object
		// name, so later reads parse the copy's name.
		summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + objectName));
		try {
			//清空文件对象,只使用数据流上传
			detail.setFile(null);
			putObject(detail, objectName);
		} catch (Exception e) {
			throw new RuntimeException("文件存储上传到OBS出错", e);
		}
		// The summary record is saved only after the upload succeeds, so a failed upload leaves no
		// new summary.
		EntityAttachmentSummary po = new EntityAttachmentSummaryTransfer().toPO(summary);
		this.getAttachmentSummaryRole().getEntityDao().save(po);
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]拷贝附件摘要和附件内容完毕,新资源编号为:" + newResId);
		}
		return newResId;
	}

	/**
	 * 根据摘要信息获得附件引用信息.
	 * 
	 * @param summary 附件摘要对象
	 * @return 附件引用的列表(集合)
	 */
	private List<EntityAttachmentReferenceVO> getAttachmentReference(EntityAttachmentSummaryVO summary) {
		List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		// Only the summary's own resource id is passed, so the list holds only references to this
		// one attachment.
		return getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
	}

	/**
	 * 是否需要删除附件引用,如果该方法返回true,则需要删除附件引用记录,否则就不能删除附件引用记录.
	 * 
	 * @param summary 删除的附件项对应的摘要对象
	 * @param attachmentReference 附件相关的附件引用列表
	 * @return 是否需要删除附件引用
	 */
	private boolean needDeleteAttachmentReference(EntityAttachmentSummaryVO summary,
			List<EntityAttachmentReferenceVO> attachmentReference) {
		// 如果附件引用的数量大于1,则直接按照正常逻辑走删除
		if (attachmentReference.size() > 1) {
			return true;
		}
		// 如果当前附件引用只有一个,但不是删除标记对应的附件引用,也需要删除附件引用.
		if (attachmentReference.size() == 1 && !"DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey())) {
			return true;
		}
		return false;
	}

	private boolean needDeleteObject(EntityAttachmentSummaryVO summary,
			List<EntityAttachmentReferenceVO> attachmentReference) {
		//如果附件引用的个数为0,则需要删除对象.
		if(attachmentReference.size() <= 0){
			return true;
		}
		//如果当前附件引用只有一个,并且是删除的标记对应的附件引用,则需要删除级联存放的附件文件.
		if(attachmentReference.size() == 1 && "DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey())){
			return true;
		}
		return false;
	}

	/**
	 * Returns null when no object name can be parsed. A parsed name is fetched from the bucket and
	 * wrapped as a Blob sized by the object's content length.
	 */
	private EntityAttachmentDetailVO getDetailFromOBS(EntityAttachmentSummaryVO summary, String storageAddress) {
		EntityAttachmentDetailVO detail = null;
		String objectName = parseObjectNameInStorageAddress(storageAddress);
		if (StringUtils.hasText(objectName)) {
			ObsObject obsObject = template.getObject(objectName);
			long contentLength = obsObject.getMetadata().getContentLength();
			Blob data = getObjectBlob(obsObject.getObjectContent(), contentLength);
			detail = new EntityAttachmentDetailVO();
			try {
				detail.setLength(data.length());
			} catch (SQLException e) {
				throw new RuntimeException("从OBS获取附件出错", e);
			}
			detail.setId(summary.getResId());
			// The content comes only from the Blob, so the file is cleared.
			detail.setFile(null);
			detail.setData(data);
		}
		return detail;
	}
	
	/**
	 * The name starts one character after the first "OBS", which skips the separator, and ends at
	 * the next "|". For example, "OBS:a_b.pdf|x" gives "a_b.pdf". The address must contain a "|"
	 * after the name.
	 */
	private String parseObjectNameInStorageAddress(String storageAddress) {
		String objectName = null;
		if (storageAddress.contains("OBS")) {
			int objectIndex = storageAddress.indexOf("OBS");
			int beginIndex = objectIndex + "OBS".length() + 1;
			int endIndex = storageAddress.indexOf("|", beginIndex);
			objectName = storageAddress.substring(beginIndex, endIndex);
		}
		return objectName;
	}

	private Blob getObjectBlob(InputStream ins, long length) {
		// The stream is wrapped as a Blob without reading it here, so the returned detail still
		// holds an open stream.
		return BlobProxy.generateProxy(ins, length);
	}

	/** 从OBS删除文件对象 **/
	private void deleteObject(EntityAttachmentSummaryVO summary) {
		String storageAddress = summary.getStorageAddress();
		// An empty address means there is no object to remove.
		if (StringUtils.isEmpty(storageAddress)) {
			return;
		}
		String objectName = parseObjectNameInStorageAddress(storageAddress);
		if (StringUtils.hasText(objectName)) {
			template.deleteObject(objectName);
		}
	}

	/** 生成OBS中的对象名 **/
	private String generateObjectName(EntityAttachmentSummaryVO summary) {
		// The name follows the pattern yyyyMM_resId_title, plus ".btype" when btype has text. With
		// resId "r1", title "doc" and btype "pdf", it ends in "_r1_doc.pdf".
		StringBuilder sb = new StringBuilder();
		Date date = summary.getAddtime();
		if (date == null) {
			// A missing add time is set on the summary itself, so the same summary produces the
			// same month prefix on later calls.
			summary.setAddtime(new Date());
		}
		synchronized (SDF) {
			sb.append(SDF.format(summary.getAddtime()));
		}
		sb.append("_");
		sb.append(summary.getResId());
		sb.append("_");
		sb.append(summary.getTitle());
		if (StringUtils.hasText(summary.getBtype())) {
			sb.append(".");
			sb.append(summary.getBtype());
		}
		return sb.toString();
	}

	private void putObject(EntityAttachmentDetailVO detail, String objectName) throws SQLException, IOException {
		InputStream in = null;
		// Blob data takes priority over the file when both are set.
		if(detail.getData() != null){
			in = detail.getData().getBinaryStream();
		}else if(detail.getFile() != null){
			in = new FileInputStream(detail.getFile());
		}else{
			if(LOG.isInfoEnabled()){
				StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能上传到OBS！待上传文件存放路径为：[ ");
				sb.append(template.getBucketName()).append(":");
				sb.append(objectName).append("]");
				LOG.info(sb.toString());
			}
			return;
		}
		// The upload uses the template's bucket, the same one named in the log message above.
		this.template.putObject(objectName, in);
	}

	@Override
	public void close() {
		// With no template there is nothing to close.
		if (null == this.template) {
			return;
		}
		try {
			this.template.close();
		} catch (IOException e) {
			// A close failure is only logged, so close() does not throw.
			if (LOG.isWarnEnabled()) {
				LOG.warn("关闭与OBS的连接时出现错误!", e);
			}
		}

	}
}
