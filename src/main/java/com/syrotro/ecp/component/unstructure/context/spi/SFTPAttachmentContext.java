/*
 * Keeps attachment content on an SFTP server and reads it back from the database, a local file or
 * SFTP, chosen by the tag in each summary's storage address. Writes go to a month folder taken
 * from the summary's add time, under the configured storage root. Each SFTP step gets its own
 * channel from getSftpChannel, connects, and disconnects in a finally block, so no connection is
 * held between calls. Deletes and updates first look up the references held for the resource id
 * and hand them to inherited reference handling before they touch the remote file.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentDetail;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.UuidUtil;
import com.syrotro.ecp.service.tool.sftp.SFTPChannel;
import com.syrotro.ecp.service.tool.sftp.SFTPUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.File;
import java.sql.Blob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * @类功能说明：SFTP上传附件明细上下文类<br>
 */
@Service("sftpAttachmentContext")
@Transactional
public class SFTPAttachmentContext extends AbstractAttachmentContext {
	
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	private static final IEcpLog LOG = EcpLogFactory.getLog(SFTPAttachmentContext.class);
	
	
	/**
	 * Root that comboPath puts in front of every relative path, both when a detail is read and
	 * when a file is written; a setter replaces it.
	 */
	private String storageAddress = "UNSTRUCTURE_FILE_STORAGEADDRESS";
	
	
	/**
	 * Connection settings are read again on each getSftpChannel call; port keeps 22 unless set.
	 */
	private String host;
	private int port=22;
	private String username;
	private String password;
	
	
	public String getStorageAddress() {
		return storageAddress;
	}

	public void setStorageAddress(String storageAddress) {
		this.storageAddress = storageAddress;
	}
	

	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		// A null summary from the lookup passes through getDetailBySummary and yields null.
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}
	
	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		// Null or empty input gives an empty list; summaries whose detail is null are dropped, so
		// the result can be shorter than the input and need not line up with it by index.
		List<EntityAttachmentDetailVO> details = new ArrayList<EntityAttachmentDetailVO>();
		if (summaries != null && !summaries.isEmpty()) {
			for (EntityAttachmentSummaryVO summary : summaries) {
				EntityAttachmentDetailVO detail = getDetailBySummary(summary);
				if (detail != null) {
					details.add(detail);
				}
			}
		}
		return details;
	}
	
	@Override
	public EntityAttachmentDetailVO getDetailBySummary(EntityAttachmentSummaryVO summary) {
		EntityAttachmentDetailVO detail = null;
		if(null != summary){
			// The stored address is read as a type tag followed by one separator character, then a
			// path that ends at the next "|". The DB prefix is checked first, then a FILE tag at the
			// start or after a "|", then SFTP, so an address with both tags takes the FILE branch.
			String storageAddress = summary.getStorageAddress();
			if(StringUtil.isNotEmptyString(storageAddress)){
				//数据库的模式当文件处理，但是不产生临时文件
				if(storageAddress.startsWith("DB")){
					// In DB mode the stored row is read by resource id and its data is returned as
					// is; no file is set.
					EntityAttachmentDetail detailPO = super.getAttachmentDetailRole().getEntityAttachmentDetailByResId(summary.getResId());
					detail = new EntityAttachmentDetailVO();
					detail.setId(summary.getResId());
					detail.setLength(detailPO.getLength());
					detail.setFile(null);
					detail.setData(detailPO.getData());
					if (LOG.isInfoEnabled()) {
						LOG.info("文件存储兼容数据库存储模式相关附件读取,不产生新文件只返回数据流！");
					}
				}else if (tagIndexOf(storageAddress, "FILE") > -1) {
					// Example: with "FILE:/d/x.txt|" tagIndexOf gives 0, so the path starts at
					// 0+4+1=5 and is "/d/x.txt". The path must be followed by a "|"; without one,
					// indexOf returns -1 and substring throws.
					int pathStartIndex = tagIndexOf(storageAddress, "FILE")+"FILE".length()+1;
					String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
					if (StringUtil.isNotEmptyString(path) && path.length() > 0) {
						try {
							// The relative path is joined to the local storage root, so the same
							// root serves both FILE and SFTP addresses.
							String filePath = comboPath(getStorageAddress(), path);
							File file = new File(filePath);
							if (LOG.isInfoEnabled()) {
								LOG.info("文件存放路径为：filePath = " + filePath );
							}
							// A missing local file yields a null detail rather than an exception.
							// A found file gives its length and the file itself, with no data set.
							if (!file.exists() || !file.isFile()) {
								if (LOG.isInfoEnabled()) {
									LOG.info("指定文件存放路径[ "+filePath+"]下文件不存在！");
								}
							}else{
								detail = new EntityAttachmentDetailVO();
								detail.setId(summary.getResId());
								detail.setLength(file.length());
								detail.setFile(file);
								detail.setData(null);
							}
						} catch (Exception e) {
							// Any failure is rethrown unchecked, which by Spring's default rolls
							// back the surrounding transaction.
							throw new RuntimeException(
									"文件存储读文件出错",
									e);
						}
					}
				} else if (storageAddress.indexOf("SFTP") > -1) { // 如果存储地址包含SFTP
					// Unlike the FILE branch this uses a plain indexOf, so "SFTP" anywhere in the
					// address matches. Example: "SFTP:/d/y.bin|" gives a start of 5 and the path
					// "/d/y.bin".
					int pathStartIndex = storageAddress.indexOf("SFTP")+"SFTP".length()+1;
					String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
					if (StringUtil.isNotEmptyString(path)) {
						String filePath = comboPath(getStorageAddress(), path);
						detail = new EntityAttachmentDetailVO();
						detail.setId(summary.getResId());
						// The full remote path is kept on the detail as its store address; no
						// length is set in this branch.
						detail.setStoreAddress(filePath);
						detail.setFile(null);
						// The download opens and closes its own connection, and the returned Blob
						// is set as the detail's data.
						Blob data = downloadSftpFile(filePath);
						detail.setData(data);
					}
				}
			}else{
				if (LOG.isInfoEnabled()) {
					LOG.info("文件存放路径为空,不返回附件明细信息！");
				}
			}
		}else if (LOG.isInfoEnabled()) {
			LOG.info("附件摘要信息为空,不返回附件明细信息！");
		}
		
		return detail;
	}


	@Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		// Each summary goes through the reference check in deleteDetailBySummary; null or empty
		// input does nothing.
		if (summaries != null && !summaries.isEmpty()) {	
			for (EntityAttachmentSummaryVO summary : summaries) {
				deleteDetailBySummary(summary);
			}
		}
	}

	@Override
	public void deleteDetailsTemp() {

	}

	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if(null != summary){
			//先查询有没有引用，有引用并且是标记删除引用，没有引用直接删除
			List<String> resIds = new ArrayList<String>();
			resIds.add(summary.getResId());
			List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
			if(attachmentReference.size()>0){
				//标记文件引用为删除
				if ("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey()) && attachmentReference.size() == 1) {
					deleteFile(summary);
				} else {
					deleteAttachmentReference(attachmentReference, summary);
				}
			}else{
				deleteFile(summary);
			}
		}
	}
	
	
	private void deleteFile(EntityAttachmentSummaryVO summary) {
		// Only addresses that contain "SFTP" lead to a remote delete; DB and FILE addresses are
		// left as they are. The path is parsed the same way as in getDetailBySummary.
		String storageAddress = summary.getStorageAddress();
		if (StringUtil.isNotEmptyString(storageAddress)){
			if (storageAddress.indexOf("SFTP") > -1) {
				int pathStartIndex = storageAddress.indexOf("SFTP")+"SFTP".length()+1;
				String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
				if (StringUtil.isNotEmptyString(path) && path.length() > 0) {
					String filePath = comboPath(getStorageAddress(), path);
					deleteSftpFile(filePath);
				}
			} 
		}
	}

	
	/**
	 * disconnect runs in finally, so it is called even when connect fails.
	 */
	private void deleteSftpFile(String filePath){
		SFTPChannel sftpChannel = getSftpChannel();
		try {
			sftpChannel.connect();
			sftpChannel.deleteSFTP(filePath);
		} catch (Exception e) {
			throw new RuntimeException("文件存储删除文件出错", e);
		}finally{
			sftpChannel.disconnect();
		}
	}
	
	

	private Blob downloadSftpFile(String filePath){
		SFTPChannel sftpChannel = getSftpChannel();
		try {
			sftpChannel.connect();
			return sftpChannel.downloadFile(filePath);
		} catch (Exception e) {
			throw new RuntimeException("sftp下载文件出错", e);
		}finally{
			sftpChannel.disconnect();
		}
	}
	
	
	
	
	private SFTPChannel getSftpChannel(){
		SFTPChannel sftpChannel = null;
		// hasText is false for null or blank, so an unset host falls back to SFTPUtil's
		// argument-less channel and ignores port, username and password.
		if (StringUtils.hasText(host)) {
			sftpChannel = SFTPUtil.getChannel(host,port,username,password);
		} else {
			sftpChannel = SFTPUtil.getChannel();
		}
		return sftpChannel;
	}


	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		// Example: id "r1" and title "C:\docs\a.pdf" give the file name "r1_a.pdf" inside "/" plus
		// the month folder. The value returned is relative to the root and is built even when
		// nothing was uploaded.
		String absDir = "/" + generateStorageDir(summary);
		String newFileName = detail.getId() + "_" + fileNameOf(summary.getTitle());
		String rootPath = getStorageAddress();
		String pathname = comboPath(rootPath, absDir);
		SFTPChannel sftpChannel = getSftpChannel();
		try {
			// A real local file wins over in-memory data; when neither is present only a log line
			// is written.
			if (detail.getFile() != null && detail.getFile().isFile()) {  // 优先处理通过文件的上传方式
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getFile());
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("通过sftp方式上传文件,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath());
					sb.append("],目标文件存放路径为：[ ");
					sb.append(pathname);
					sb.append(newFileName);
					sb.append("]");
					LOG.info(sb.toString());
				}
			} else if (detail.getData() != null) {  // 在以文件实际上传为前提的同时兼容数据库存储模式
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getData());
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("写入文件,文件存放路径为：[ ");
					sb.append(pathname);
					sb.append(newFileName);
					sb.append("]");
					LOG.info(sb.toString());
				}
			} else {
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(pathname);
					sb.append(newFileName);
					sb.append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("sftp文件存储写文件出错", e);
		}finally{
			sftpChannel.disconnect();
		}
		return absDir + newFileName;
	}

	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
		//先查询有没有引用，有引用则更新引用
		List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = this.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
		// Existing references are handled by inherited code before the new content is uploaded.
		if(attachmentReference.size()>0){
			//克隆新文件、克隆添加摘要信息、克隆添加明细、克隆添加引用、删除原文件、删除原摘要信息、删除原明细、删除原引用
			updateAttachmentReference(summary, attachmentReference);
		}
		String rootPath = getStorageAddress();
		String absDir = "/" + generateStorageDir(summary);
		// The new file is named after the detail's id, as in addDetail, so both write to the same
		// folder layout.
		String newFileName = detail.getId() + "_" + fileNameOf(summary.getTitle());
		String pathname = comboPath(rootPath, absDir);
		SFTPChannel sftpChannel = getSftpChannel();
		try {
			if (detail.getFile() != null && detail.getFile().isFile()) {  // 优先处理通过文件的上传方式
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getFile());
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("通过sftp方式上传文件,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath());
					sb.append("],目标文件存放路径为：[ ");
					sb.append(pathname);
					sb.append(newFileName);
					sb.append("]");
					LOG.info(sb.toString());
				}
			}  else if (detail.getData() != null) {  // 在以文件实际上传为前提的同时兼容数据库存储模式
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getData());
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("写入文件,文件存放路径为：[ ");
					sb.append(pathname);
					sb.append(newFileName);
					sb.append("]");
					LOG.info(sb.toString());
				}
			} else {
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(pathname);
					sb.append(newFileName);
					sb.append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}finally{
			sftpChannel.disconnect();
		}

		return absDir + newFileName;
	}


	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		// A fresh UUID names the copy; the source content is loaded through getDetailByResId, so
		// the copy can come from DB, FILE or SFTP storage.
		String newResId = UuidUtil.newUUID();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]开始拷贝附件摘要和附件内容,新资源编号为:" + newResId);
		}
		EntityAttachmentDetailVO detail = this.getDetailByResId(summary.getResId());
		if (null == detail) {
			// A source with no readable detail, such as a missing local file, stops the copy
			// before anything is uploaded or saved.
			throw new UnsupportedOperationException("该资源编号[" + summary.getResId() + "]没有对应附件,不支持拷贝操作.");
		}
		String rootPath = getStorageAddress();
		// generateStorageDir may fill in a missing add time on the caller's summary, which then
		// fixes the month folder.
		String absDir = "/" + generateStorageDir(summary);
		String newFileName = newResId + "_" + fileNameOf(summary.getTitle());
		String pathname = comboPath(rootPath, absDir);
		
		
		// A FILE-mode detail carries the local file, which is uploaded in place of the data.
		if (detail.getData() != null || detail.getFile() != null) {  // 在以文件实际上传为前提的同时兼容数据库存储模式
			SFTPChannel sftpChannel = getSftpChannel();
			try {
				sftpChannel.connect();
				if (detail.getFile() != null) {
					sftpChannel.uploadFile(pathname, newFileName, detail.getFile());
				} else {
					sftpChannel.uploadFile(pathname, newFileName, detail.getData());
				}
			} catch (Exception e) {
				throw new RuntimeException("文件存储写文件出错", e);
			}finally{
				sftpChannel.disconnect();
			}
			if (LOG.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("写入文件,文件存放路径为：[ ");
				sb.append(pathname);
				sb.append(newFileName);
				sb.append("]");
				LOG.info(sb.toString());
			}
		} else {
			if (LOG.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
				sb.append(pathname);
				sb.append(newFileName);
				sb.append("]");
				LOG.info(sb.toString());
			}
		}
		
		// The caller's summary object is changed in place to describe the copy, so after this call
		// it no longer refers to the source resource.
		summary.setResId(newResId);
		// The new part of the address is "SFTP:" plus the relative path, the tag, separator and
		// path layout that getDetailBySummary parses.
		summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + absDir + newFileName));
		this.getAttachmentSummaryRole().getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary));
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId() + "]拷贝附件摘要和附件内容完毕,新资源编号为:" + newResId);
		}
		return newResId;
	}
	
	

	@Override
	public String getStorageAddressType() {
		// The tag that copySummaryAndDetail writes into new storage addresses.
		return "SFTP";
	}


	public String generateStorageDir(EntityAttachmentSummaryVO summary) {
		// A missing add time is set to now on the summary itself, so later calls with the same
		// summary reuse that month. A new formatter is built on each call, so no formatter
		// instance is shared between threads.
		Date date = summary.getAddtime();
		if(date == null) {
			summary.setAddtime(new Date());
		}
		return new SimpleDateFormat("yyyyMM").format(summary.getAddtime()) + "/";
	}

	/**
	 * Finds a tag only at the start or right after a "|". Example: in "DB:x|FILE:/a|" the text
	 * "|FILE" is at 4, so 5 is returned, the index of "F"; -1 means the tag is absent.
	 */
	private int tagIndexOf(String address, String tag) {
		if (address.startsWith(tag)) {
			return 0;
		}
		int index = address.indexOf("|" + tag);
		return index > -1 ? index + 1 : -1;
	}
	

	
	private String fileNameOf(String title) {
		if (title == null) {
			return null;
		}
		// Both separators are checked, so "a/b\c.txt" gives max(1,3)=3 and returns "c.txt"; a
		// title with neither separator is returned whole.
		int index = Math.max(title.lastIndexOf('/'), title.lastIndexOf('\\'));
		return index > -1 ? title.substring(index + 1) : title;
	}

	/**
	 * Example: "/data" and "/M/" become "/data//M/", and replaceFirst turns that into "/data/M/".
	 * Only the first "//" is collapsed, and path1 must not be null.
	 */
	private String comboPath(String path1,String path2){
		String result = null;
		if(path1.endsWith("/")){
			result = path1+path2;
		}else{
			result = path1+"/"+path2;
		}
		return result.replaceFirst("//", "/");
	}


	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
