/*
 * Stores, reads, copies and deletes attachment content for summaries whose storage address holds a
 * type marker and a relative path ending at a "|". Reads branch on that marker: a DB address
 * yields bytes from the detail role, a FILE address yields a local file under the root, and an
 * SFTP address yields only the combined remote path. Add, update and copy write through an
 * SFTPChannel from SFTPUtil that is connected for one call and disconnected in a finally block,
 * into root/yyyyMM/ under the name "resId_title". Deletion checks reference records first and
 * removes a remote file only when no reference, or one flagged reference, remains.
 */
package com.syrotro.ecp.component.unstructure.osgi.context.spi;

import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentDetail;
import com.syrotro.ecp.component.unstructure.osgi.transfer.EntityAttachmentSummaryTransfer;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("osgiSftpAttachmentContext")
@Transactional
public class OSGiSFTPAttachmentContext extends AbstractAttachmentContext {
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is only used inside the
	 * synchronized block in generateStorageDir.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	private static final IEcpLog LOG = EcpLogFactory.getLog(OSGiSFTPAttachmentContext.class);

	/**
	 * Root that comboPath joins every relative path onto; the literal default holds unless the
	 * setter replaces it.
	 */
	private String storageAddress = "UNSTRUCTURE_FILE_STORAGEADDRESS";
	
	public String getStorageAddress() {
		return storageAddress;
	}
	
	public void setStorageAddress(String storageAddress) {
		this.storageAddress = storageAddress;
	}
	
	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}
	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		List<EntityAttachmentDetailVO> details = new ArrayList<EntityAttachmentDetailVO>();
		if (summaries == null || summaries.isEmpty()) {
			return details;
		}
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
		EntityAttachmentDetailVO detail = null;
		if(summary == null){
			if(LOG.isInfoEnabled()){
				LOG.info("附件摘要信息为空,不返回附件明细信息！");
			}
			return null;
		}
		String storageAddress= summary.getStorageAddress();
	    if(!StringUtil.isNotEmptyString(storageAddress)){
	    	if(LOG.isInfoEnabled()){
				LOG.info("文件存放路径为空,不返回附件明细信息！");
			}
			return null;
	    }
	    // The DB prefix is tested before the FILE prefix and the SFTP substring, so a DB address is
	    // read from the detail table even if it also contains one of those markers.
	    if(storageAddress.startsWith("DB")){
			OsgiEntityAttachmentDetail detailPO = super.getAttachmentDetailRole().getEntityAttachmentDetailByResId(summary.getResId());
			detail = new EntityAttachmentDetailVO();
			detail.setId(summary.getResId());
			detail.setLength(detailPO.getLength());
			detail.setFile(null);
			detail.setData(detailPO.getData());
			if(LOG.isInfoEnabled()){
				LOG.info("文件存储兼容数据库存储模式相关附件读取,不产生新文件只返回数据流！");
			}
		}else if(storageAddress.startsWith("FILE")){
			// For "FILE:/a/b.pdf|x" the marker is at 0, so the start is 0+4+1=5, which skips the
			// separator. The path runs to the next "|" and gives "/a/b.pdf". The address must have
			// a "|" after the path, or substring throws.
			int pathStartIndex = storageAddress.indexOf("FILE") + "FILE".length() + 1;
			String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
			if(StringUtil.isNotEmptyString(path)){
				if(path.length() > 0){
					try{
					// Any exception while resolving or checking the file is rethrown as a
					// RuntimeException.
					String filePath = comboPath(getStorageAddress(), path);
					File file = new File(filePath);
					if(LOG.isInfoEnabled()){
						LOG.info("文件存放路径为：filePath = " + filePath);
					}
					// The FILE branch reports the length and the file itself and leaves data null.
					// A missing local file returns null, not an error.
					if(file.exists() && file.isFile()){
						detail = new EntityAttachmentDetailVO();
						detail.setId(summary.getResId());
						detail.setLength(file.length());
						detail.setFile(file);
						detail.setData(null);
					}else{
						if(LOG.isInfoEnabled()){
							LOG.info("指定文件存放路径[ "+ filePath +"]下文件不存在！");
						}
					}
					}catch(Exception e){
						throw new RuntimeException("文件存储读文件出错",e);	
					}
				}
		  
			}
		}else if(storageAddress.indexOf("SFTP") > -1){
			// Unlike DB and FILE, the SFTP marker may appear anywhere in the address; the path is
			// cut out the same way as for FILE.
			int pathStartIndex = storageAddress.indexOf("SFTP") + "SFTP".length() + 1;
			String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
			if(StringUtil.isNotEmptyString(path)){
				String filePath = comboPath(getStorageAddress(), path);
					// No remote call is made here, so the detail has no length, file or data, only
					// the full remote path. copySummaryAndDetail downloads from that path.
					detail = new EntityAttachmentDetailVO();
					detail.setId(summary.getResId());
					detail.setStoreAddress(filePath);
					detail.setFile(null);
					detail.setData(null);
			}
		}

		return detail;
	}
	@Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if (summaries == null || summaries.isEmpty()) {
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
		if(summary == null){
			return;
		}
		
        List<String> resIds = new ArrayList<String>();
        resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
		
		if(attachmentReference.size() > 0){
			//按主从关系时实际删除业务标志ywkey在附件关联关系表entity_attachment_reference
			if("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey()) && attachmentReference.size() == 1){
				deleteFile(summary);
			}else{
				//删除数据库关联关系表相应记录
				deleteAttachmentReference(attachmentReference, summary);
			}
		}else{
			//可以删除物理实体
			deleteFile(summary);
		}
		
	}
	
	/*
	 * 功能：删除实体附件
	 */
	private void deleteFile(EntityAttachmentSummaryVO summary){
		// Only SFTP addresses lead to a remote delete; DB and FILE addresses, and empty ones, are
		// left alone.
		String storageAddress= summary.getStorageAddress();
        if(StringUtil.isNotEmptyString(storageAddress)){
        	if(storageAddress.indexOf("SFTP") > -1){
        		// "SFTP:".length() equals "SFTP".length()+1, so the path is cut at the same offset
        		// as in getDetailBySummary.
        		int pathStartIndex = storageAddress.indexOf("SFTP") + "SFTP:".length();
        		String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
    			if(StringUtil.isNotEmptyString(path) && path.length() > 0){
    				String filePath = comboPath(getStorageAddress(), path);
    				// disconnect runs in finally even when connect or the delete throws.
    				SFTPChannel sftpChannel = SFTPUtil.getChannel();
    				try{
    					sftpChannel.connect();
    					sftpChannel.deleteSFTP(filePath);
    				}catch(Exception e){
    					throw new RuntimeException("文件存储删除文件出错",e);
    				}
    				finally{
    					sftpChannel.disconnect();
    				}
    			}
        	}
        }
	}
	@Override
	public String addDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
		
		// generateStorageDir sets the summary's addtime when it is missing, so this call can
		// change the summary.
		String absDir = "/" + generateStorageDir(summary);
		String newFileName = detail.getId() + "_" + fileNameOf(summary.getTitle());
		String rootPath = getStorageAddress();
		String pathname = comboPath(rootPath, absDir);
		SFTPChannel sftpChannel = SFTPUtil.getChannel();
		try {
			if(detail.getFile() != null && detail.getFile().isFile()){			
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getFile());
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("通过sftp方式上传文件,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath()).append("],目标文件存放路径为：[ ").append(pathname).append(newFileName).append("]");
					LOG.info(sb.toString());
				}
				
			}else if(detail.getData() != null){
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getData());
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
					sb.append(pathname).append(newFileName).append("]");
					LOG.info(sb.toString());
				}
			}else{
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(pathname).append(newFileName).append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("sftp文件存储写文件出错",e);
		}
		finally{
			sftpChannel.disconnect();
		}
		return absDir + newFileName;
	}
	
	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
        List<String> resIds = new ArrayList<String>();
        resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
		
		if(attachmentReference.size() > 0){
			updateAttachmentReference(summary, attachmentReference);
		}
		String rootPath = getStorageAddress();
		String absDir = "/" + generateStorageDir(summary);
		String newFileName = detail.getId() + "_" + fileNameOf(summary.getTitle());
		String pathname = comboPath(rootPath, absDir);
		SFTPChannel sftpChannel = SFTPUtil.getChannel();
		try {
			if(detail.getFile() != null && detail.getFile().isFile()){			
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getFile());
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("通过sftp方式上传文件,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath()).append("],目标文件存放路径为：[ ").append(pathname).append(newFileName).append("]");
					LOG.info(sb.toString());
				}
				
			}else if(detail.getData() != null){
				sftpChannel.connect();
				sftpChannel.uploadFile(pathname, newFileName, detail.getData());
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
					sb.append(pathname).append(newFileName).append("]");
					LOG.info(sb.toString());
				}
			}else{
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(pathname).append(newFileName).append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错",e);
		}
		finally{
			sftpChannel.disconnect();
		}
		return absDir + newFileName;
	}
	
	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		String newResId=UuidUtil.newUUID(); 
		if(LOG.isInfoEnabled()){
			LOG.info("根据资源编号["+summary.getResId()+"]开始拷贝附件摘要和附件内容,新资源编号为:"+newResId);
		}
		// This read uses the old resId. getDetailBySummary returns null for a missing local file
		// or an unknown marker, and this method then throws.
		EntityAttachmentDetailVO detail = getDetailByResId(summary.getResId());
		if(detail == null){
			throw new UnsupportedOperationException("该资源编号["+summary.getResId()+"]没有对应附件,不支持拷贝操作.");
		}
		String rootPath = getStorageAddress();
		String absDir = "/" + generateStorageDir(summary);
		String newFileName=newResId+"_"+fileNameOf(summary.getTitle());
		String pathname = comboPath(rootPath, absDir);
		
		//写入文件
		// An SFTP-stored detail carries only its address, so its remote file is downloaded and
		// uploaded again under the new name.
		if(detail.getData() != null || detail.getStoreAddress() != null){
			SFTPChannel sftpChannel = SFTPUtil.getChannel();
			try {
				sftpChannel.connect();
				// Bytes come from data when present; otherwise the remote file is downloaded over
				// the same connection before the upload.
				sftpChannel.uploadFile(pathname, newFileName, detail.getData() != null ? detail.getData() : sftpChannel.downloadFile(detail.getStoreAddress()));
			} catch (Exception e) {
				throw new RuntimeException("文件存储写文件出错",e);
			}
			finally{
				sftpChannel.disconnect();
			}
			// The new address is built as "SFTP:" plus the relative path and combined with the old
			// one by the inherited handleStorageAddress.
			summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + absDir + newFileName));
			if(LOG.isInfoEnabled()){
				StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
				sb.append(pathname).append(newFileName).append("]");
				LOG.info(sb.toString());
			}
		}else{
			if(LOG.isInfoEnabled()){
				StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
				sb.append(pathname).append(newFileName).append("]");
				LOG.info(sb.toString());
			}
		}
		
		// The resId is replaced only after the read above, which still needed the old one.
		summary.setResId(newResId);		
		getAttachmentSummaryRole().getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary));		
		if(LOG.isInfoEnabled()){
			LOG.info("根据资源编号["+summary.getResId()+"]拷贝附件摘要和附件内容完毕,新资源编号为:"+newResId);
		}
		
		return newResId;
	}

    @Override
    public String getStorageAddressType() {
        return "SFTP";
    }

    public String generateStorageDir(EntityAttachmentSummaryVO summary) {
    	// A missing addtime is filled with the current time and stored on the summary, so later
    	// calls for the same summary give the same directory.
    	Date date = summary.getAddtime();
		if(date == null){
			summary.setAddtime(new Date());
		}
        synchronized (SDF) {
            // The result is a six-digit year-month directory name followed by "/".
            return SDF.format(summary.getAddtime()) + "/";
        }
	}

	/**
	 * Whatever precedes the last '/' or '\' is dropped, so "x\y/z.txt" gives "z.txt". A null title
	 * gives null, which ends up in file names as "id_null".
	 */
	private String fileNameOf(String title){
		if(title == null){
			return null;
		}
		int index = Math.max(title.lastIndexOf('/'), title.lastIndexOf('\\'));
		return index < 0 ? title : title.substring(index + 1);
	}

	/**
	 * A slash is added only when path1 lacks one. replaceFirst then collapses just the first "//",
	 * so "/data" and "/sub/" give "/data//sub/" and then "/data/sub/".
	 */
	private String comboPath(String path1, String path2){
		String result = null;
		if(path1.endsWith("/")){
			result = path1 + path2;
		}else{
			result = path1 + "/" + path2;
		}
		return result.replaceFirst("//", "/");
	}

}
