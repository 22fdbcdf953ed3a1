/*
 * Keeps attachment content as objects in Alibaba Cloud OSS, using the aliyun OSS library through
 * OSSUtil. Reads parse the object name out of a summary's storage address, fetch the object and
 * wrap its stream in a Blob. Writes build an object name from the summary's year-month, resource
 * id, title and type, then upload a Blob or file stream under it. Deletes first ask the reference
 * context how many references remain before removing the object. Each OSS call uses the OSSUtil
 * overload that takes only the object name while endpoint is empty, and otherwise passes all four
 * connection fields.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.aliyun.oss.model.OSSObject;
import com.syrotro.ecp.component.unstructure.oss.OSSUtil;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.tool.StringUtil;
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

@Transactional
public class OSSAttachmentContext extends
		AbstractAttachmentContext {
	/**
	 * SimpleDateFormat is not thread-safe, so every use in generateStorageDir synchronizes on this
	 * shared instance.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	private static final Logger LOG = LoggerFactory.getLogger(OSSAttachmentContext.class);
	/**
	 * An empty endpoint selects the OSSUtil overloads without connection parameters; once set,
	 * endpoint, both keys and bucketName are passed on every read, write and delete.
	 */
	private String endpoint;
	private String accessKeyId;
	private String accessKeySecret;
	private String bucketName;
	
	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		// getSummaryByResId comes from the base class; a null summary makes getDetailBySummary
		// return null.
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}

	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(
			List<EntityAttachmentSummaryVO> entityAttachmentSummaryVOs) {
		List<EntityAttachmentDetailVO> details = new ArrayList<EntityAttachmentDetailVO>();
		if(entityAttachmentSummaryVOs == null || entityAttachmentSummaryVOs.isEmpty()){
			return details;
		}
		// Summaries with no storage address or a non-OSS address give null and are skipped, so the
		// result can be shorter than the input list.
		for(EntityAttachmentSummaryVO summary:entityAttachmentSummaryVOs){
			EntityAttachmentDetailVO detail = this.getDetailBySummary(summary);
			if(detail != null){
				details.add(detail);
			}
		}
		return details;
	}

	@Override
	public EntityAttachmentDetailVO getDetailBySummary(
			EntityAttachmentSummaryVO summary) {
		EntityAttachmentDetailVO detail = null;
		if(summary != null){
			String storageAddress = summary.getStorageAddress();
			if(StringUtil.isNotEmptyString(storageAddress)){
				// An address that does not contain "OSS" falls through and leaves detail null,
				// without logging.
				if(storageAddress.indexOf("OSS") > -1){
					detail = this.getDetailFromOSS(summary,storageAddress);
				}
			}else{
				if (LOG.isInfoEnabled()) {
					LOG.info("文件存放路径为空,不返回附件明细信息！");
				}
			}
		}else{
			if (LOG.isInfoEnabled()) {
				LOG.info("附件摘要信息为空,不返回附件明细信息！");
			}
		}
		return detail;
	}

	@Override
	public void deleteDetailsBySummaries(
			List<EntityAttachmentSummaryVO> entityAttachmentSummaryVOs) {
		if(entityAttachmentSummaryVOs != null && !entityAttachmentSummaryVOs.isEmpty()){
			for(EntityAttachmentSummaryVO summary : entityAttachmentSummaryVOs){
				this.deleteDetailBySummary(summary);
			}
		}

	}

	@Override
	public void deleteDetailsTemp() {

	}

	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if(summary != null){
			List<String> resIds = new ArrayList<String>();
			resIds.add(summary.getResId()); //从附件引用方式取余下的引用个数
			List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
			// With no references the OSS object is deleted at once. With references, the object is
			// deleted only when the summary's ywkey is the delete flag and exactly one reference
			// remains; otherwise only the references are removed and the object stays.
			if(attachmentReference.size() > 0){
				if("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey()) && attachmentReference.size() == 1){
					//仅剩待删除的引用，可以直接删除附件明细
					this.deleteObject(summary);
				}else{
					//删除引用
					this.deleteAttachmentReference(attachmentReference,summary);
				}
			}else{
				//没有引用，可以直接删除附件明细
				this.deleteObject(summary);
			}
		}

	}

	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		// generateObjectName may set the summary's addtime as a side effect when it is null.
		String objectName = generateObjectName(summary);
		try {
			// If detail has neither data nor file, nothing is uploaded, but the object name is
			// still returned.
			writObject(detail, objectName);
		} catch (Exception e) {
			throw new RuntimeException("文件存储上传到OSS出错", e);
		}
		return objectName;
	}

	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		//从附件引用方式取余下的引用个数
		List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
		// References are updated before the upload. A failed upload throws a RuntimeException,
		// which by Spring's default rolls back the @Transactional work, reference updates
		// included.
		if(attachmentReference.size() > 0){
			//先更新引用，后保存明细
			this.updateAttachmentReference(summary,attachmentReference);
		}
		//保存明细
		String objectName = generateObjectName(summary);
		try {
			writObject(detail, objectName);
		} catch (Exception e) {
			throw new RuntimeException("文件存储上传到OSS出错", e);
		}
		return objectName;
	}

	@Override
	public String getStorageAddressType() {
		return "OSS";
	}

	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		// The copy gets a fresh random id, so it never shares an object name with the source.
		String newResId = UUID.randomUUID().toString();
		String oldResId = summary.getResId();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]开始拷贝附件摘要和附件内容,新资源编号为:"+ newResId);
		}
		// The content is read with the old resId, before the summary is switched to the new one
		// below.
		EntityAttachmentDetailVO detail = this.getDetailByResId(summary
				.getResId());
		if (detail == null) {
			throw new UnsupportedOperationException("该资源编号[" + summary.getResId()
					+ "]没有对应附件,不支持拷贝操作.");
		}
		summary.setResId(newResId);
		// The object name now carries newResId, and addtime is kept if already set.
		String objectName = generateObjectName(summary);
		// getDetailFromOSS later reads the object name after "OSS:" up to the next "|" in this
		// address.
		summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + objectName));
		try {
			if (detail.getData() != null) {
				// Only the Blob is copied, because getDetailData always sets file to null.
				writeObject(objectName, detail.getData().getBinaryStream());
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("文件上传到OSS：[ ");
					sb.append(usedBucketName()).append(":");
					sb.append(objectName).append("]");
					LOG.info(sb.toString());
				}
			} else {
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能上传到OSS！待上传文件存放路径为：[ ");
					sb.append(objectName).append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("文件存储上传到OSS出错", e);
		}
		summary.setResId(newResId);
		// The mutated summary, now carrying the new id and address, is persisted as a new record
		// through the summary DAO.
		getAttachmentSummaryRole().getEntityDao().save((new EntityAttachmentSummaryTransfer()).toPO(summary));
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + oldResId  + "]拷贝附件摘要和附件内容完毕,新资源编号为:"
					+ newResId);
		}
		return newResId;
	}
	
	private void writeObject(String objectName, InputStream stream) {
		if(StringUtils.isEmpty(endpoint)){
			OSSUtil.writeObject(objectName, stream);
		}else{
			OSSUtil.writeObject(endpoint,accessKeyId,accessKeySecret,bucketName,objectName,stream);
		}
	}

	/**
	 * Returns the six-digit year-month of addtime plus "_". A null addtime is filled with now and
	 * stored, so later calls give the same prefix.
	 */
	public String generateStorageDir(EntityAttachmentSummaryVO summary) {
		Date date = summary.getAddtime();
		if (date == null) {
			date = new Date();
			summary.setAddtime(date);
		}
		synchronized (SDF) {
			return SDF.format(summary.getAddtime()) + "_";
		}
	}

	/**
	 * Example: resId "r1", title "report", btype "pdf" give "<yyyyMM>_r1_report.pdf". A blank
	 * btype gives no extension, and a null title is concatenated as "null".
	 */
	public String generateObjectName(EntityAttachmentSummaryVO summary) {
		String absDir = generateStorageDir(summary);
		String newFileName = summary.getResId() + "_" + summary.getTitle();
		if (!StringUtil.isNullOrTrimEmptyString(summary.getBtype())) {
			newFileName = newFileName + "." + summary.getBtype();
		}
		return absDir + newFileName;
	}

	private void writObject(EntityAttachmentDetailVO detail, String absPath)
			throws SQLException, IOException {
		String filePath = absPath;
		InputStream in = null;
		// A Blob in data takes precedence over a file on disk.
		if (detail.getData() != null) {
			in = detail.getData().getBinaryStream();
		} else if (detail.getFile() != null) {
			in = new FileInputStream(detail.getFile());
		} else {
			if (LOG.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能上传到OSS！待上传文件存放路径为：[ ");
				sb.append(usedBucketName()).append(":");
				sb.append(filePath).append("]");
				LOG.info(sb.toString());
			}
			return;
		}
		writeObject(filePath, in);
	}

	/**
	 * Used only in log messages, to report the bucket the upload went to.
	 */
	private String usedBucketName(){
		if(StringUtils.isEmpty(endpoint)){
			return OSSUtil.getBucketName();
		}else{
			return this.bucketName;
		}
	}
	
	private EntityAttachmentDetailVO getDetailFromOSS(EntityAttachmentSummaryVO summary, String storageAddress) {
		EntityAttachmentDetailVO detail = null;
		// Example: for "OSS:x_r1_a.pdf|..." the index is 4 and the name is "x_r1_a.pdf". If no "|"
		// follows, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		int objectIndex = storageAddress.indexOf("OSS") + "OSS:".length();
		String objectName = summary.getStorageAddress().substring(objectIndex, storageAddress.indexOf("|",objectIndex));
		if(StringUtil.isNotEmptyString(objectName) && objectName.length() > 0){
			detail = this.getDetailData(summary,objectName);
		}
		return detail;
	}

	private EntityAttachmentDetailVO getDetailData(EntityAttachmentSummaryVO summary,
			String objectName) {
		OSSObject ossObject = this.getObject(objectName);
		// The length comes from the object's metadata, so the Blob proxy can report length()
		// without reading the stream.
		long contentLength = ossObject.getObjectMetadata().getContentLength();
		Blob data = this.getObjectBlob(ossObject.getObjectContent(), contentLength);
		EntityAttachmentDetailVO detail = new EntityAttachmentDetailVO();
		detail.setId(summary.getResId());
		try {
			detail.setLength(data.length());
		} catch (SQLException e) {
			throw new RuntimeException("从OSS获取附件出错",e);
		}
		// file is cleared so that callers such as copySummaryAndDetail read the content only
		// through data.
		detail.setFile(null);
		detail.setData(data);
		return detail;
	}

	private OSSObject getObject(String objectName) {
		if(StringUtils.isEmpty(endpoint)){
			return OSSUtil.getObject(objectName);
		}else{
			return OSSUtil.getObject(endpoint,accessKeyId,accessKeySecret,bucketName,objectName);
		}
	}
	
	private Blob getObjectBlob(InputStream ins,long length){
		return BlobProxy.generateProxy(ins,length);
	}
	
	/**
	 * Parses the address exactly as getDetailFromOSS does. An empty address or one without "OSS"
	 * is ignored silently.
	 */
	private void deleteObject(EntityAttachmentSummaryVO summary) {
		String storageAddress = summary.getStorageAddress();
		if(StringUtil.isNotEmptyString(storageAddress)){
			if(storageAddress.indexOf("OSS") > -1){
				int objectIndex = storageAddress.indexOf("OSS") + "OSS:".length();
				String objectName = summary.getStorageAddress().substring(objectIndex, storageAddress.indexOf("|",objectIndex));
				if(StringUtil.isNotEmptyString(objectName) && objectName.length() > 0){
					this.delObject(objectName);
				}
			}
		}
	}
	

	private void delObject(String objectName) {
		if(StringUtils.isEmpty(endpoint)){
			OSSUtil.delObject(objectName);
		}else{
			OSSUtil.delObject(endpoint,accessKeyId,accessKeySecret,bucketName,objectName);
		}
	}

	/**
	 * Setting a non-empty endpoint switches every OSS call in this class to the overloads that
	 * take explicit connection parameters.
	 */
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

}
