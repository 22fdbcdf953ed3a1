/*
 * Stores attachment content as files under a configured root directory, while still reading
 * content whose storage address begins with DB from the detail entity table. A storage address
 * carries a FILE segment whose path runs up to the next '|'; reads and deletes resolve that path
 * against the root from getFileStorageAddress via comboPath. Writes build a relative path from a
 * separator, a yyyyMM month folder and the detail id joined to the title by an underscore. They
 * check it with ensureUnderRoot, then either copy the supplied file or write the detail's blob
 * data. setStorageAddress must be given a real directory before any file operation, or
 * getFileStorageAddress throws.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentDetail;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 非结构化服务，磁盘文件存储实现.
 *
 */
@Service("fileAttachmentContext")
@Transactional
public class FileAttachmentContext extends AbstractAttachmentContext {
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	private static final Logger LOG = LoggerFactory
			.getLogger(FileAttachmentContext.class);
	/**
	 * The default is a sentinel meaning not configured; getFileStorageAddress refuses to return
	 * it.
	 */
	private String storageAddress = "UNSTRUCTURE_FILE_STORAGEADDRESS";
	
	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		// Resolves the summary through the inherited lookup, then reads content by its storage
		// address, so a missing summary yields null.
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}

	/**
	 * 遍历summaries列表，逐个根据Summary.storageAddress取出附件明细.
	 */
	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(
			List<EntityAttachmentSummaryVO> summaries) {
		List<EntityAttachmentDetailVO> details = new ArrayList<EntityAttachmentDetailVO>();
		if (summaries != null && !summaries.isEmpty()) {
			for (EntityAttachmentSummaryVO summary : summaries) {
				// Summaries without readable content (null summary, empty address, missing file)
				// are skipped, so the result can be shorter than the input.
				EntityAttachmentDetailVO detail = getDetailBySummary(summary);
				if(detail != null){
					details.add(detail);
				}
			}
		}
		return details;
	}

	/**
	 * 根据摘要的存储地址取附件内容：数据库存储时返回附件明细的数据流和长度，文件存储时返回对应文件.
	 */
	@Override
	public EntityAttachmentDetailVO getDetailBySummary(
			EntityAttachmentSummaryVO summary) {
		EntityAttachmentDetailVO detail = null;
		if(summary != null){
			String storageAddress = summary.getStorageAddress();
			if(StringUtil.isNotEmptyString(storageAddress)){
				// The DB prefix is tested first, so an address beginning with DB reads the detail
				// entity even if it also contains FILE; the returned VO holds the blob and length
				// but no file.
				if(storageAddress.startsWith("DB")){
					EntityAttachmentDetail detailPO = super.getAttachmentDetailRole().getEntityAttachmentDetailByResId(summary.getResId());
					detail = new EntityAttachmentDetailVO();
					detail.setId(summary.getResId());
					detail.setLength(detailPO.getLength());
					detail.setFile(null);
					detail.setData(detailPO.getData());
					if(LOG.isInfoEnabled()){
						LOG.info("文件存储兼容数据库存储模式相关附件读取,不产生新文件只返回数据流！");
					}
				}else if(storageAddress.indexOf("FILE") > -1){
					// The path starts five characters after FILE, skipping FILE:, and ends at the
					// first '|' after that; for FILE:/dir/a_b.txt| this gives /dir/a_b.txt, and an
					// address with no later '|' makes substring throw.
					int pathStartIndex = storageAddress.indexOf("FILE")+"FILE:".length();
					String path = summary.getStorageAddress().substring(pathStartIndex,storageAddress.indexOf("|",pathStartIndex));
					
					if(StringUtil.isNotEmptyString(path) && path.length()>0){
						
						String filePath;
						try {
							String rootPath = getFileStorageAddress();
							filePath = comboPath(rootPath, path);
							
							File file = new File(filePath);
							if(LOG.isInfoEnabled()){
								LOG.info("文件存放路径为："+"filePath = "+filePath);
							}
							// Only an existing regular file yields a VO, holding the File and its
							// length with no data; a missing file or a directory leaves the result
							// null.
							if(file.exists() && file.isFile()){
								
								detail = new EntityAttachmentDetailVO();
								detail.setId(summary.getResId());
								detail.setLength(file.length());
								detail.setFile(file);
								detail.setData(null);
							}else{
								if(LOG.isInfoEnabled()){
									LOG.info("指定文件存放路径[ "+filePath+ "]下文件不存在！");
								}
							}
							
						} catch (Exception e) {
							// Any failure here, including an unconfigured root, is rethrown
							// unchecked, so the call fails instead of returning null and the
							// class-level @Transactional rolls back by default.
							throw new RuntimeException("文件存储读文件出错",e);
						}
					}
					
				}
			}else{
				if(LOG.isInfoEnabled()){
					LOG.info("文件存放路径为空,不返回附件明细信息！");
				}
			}
		}else{
			if(LOG.isInfoEnabled()){
				LOG.info("附件摘要信息为空,不返回附件明细信息！");
			}
		}
		
		return detail;
	}

	@Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if (summaries != null && !summaries.isEmpty()) {
			for(EntityAttachmentSummaryVO summary : summaries){
				deleteDetailBySummary(summary);
			}
		}

	}

	@Override
	public void deleteDetailsTemp() {}
	
	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if(summary != null){
			List<String> resIds = new ArrayList<String>();
			resIds.add(summary.getResId());
			// Same reference rule as the database context: the file is removed when no reference
			// exists, or when the flagged summary holds the only one; otherwise only the
			// references are handled.
			List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
			if(attachmentReference.size() > 0){
				if("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey()) && attachmentReference.size()==1){
					//只有当仅剩一条附件引用,且业务标识为'DELETE_ATTACHMENT_REFERENCE_FLAG'才直接删除.
					deleteFile(summary);
				}else{
					deleteAttachmentReference(attachmentReference,summary);
				}
			}else{
				deleteFile(summary);
			}
		}
	}

	private void deleteFile(EntityAttachmentSummaryVO summary) {
		String storageAddress = summary.getStorageAddress();
		// Addresses without a FILE segment, such as DB addresses, delete nothing here.
		if(StringUtil.isNotEmptyString(storageAddress) && storageAddress.indexOf("FILE") > -1){
			int folderStartIndex = storageAddress.indexOf("FILE")+"FILE:".length();
			String path = summary.getStorageAddress().substring(folderStartIndex,storageAddress.indexOf("|",folderStartIndex));
			
			if(StringUtil.isNotEmptyString(path) && path.length()>0) {
				try {
					String rootPath = getFileStorageAddress();
					// forceDelete throws when the target is missing, and that failure is rethrown
					// unchecked like any other.
					FileUtils.forceDelete(new File(comboPath(rootPath, path)));
				}catch(Exception e){
					throw new RuntimeException("文件存储删除文件出错",e);
				}
			}
		}
	}

	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		String rootPath = getFileStorageAddress();
		// absDir is relative to the root: a separator plus the month folder, such as /yyyyMM/;
		// prefixing the title with the detail id keeps equal titles apart.
		String absDir = File.separator + generateStorageDir(summary);
		String newFileName = detail.getId()+"_"+summary.getTitle();
		String absPath = absDir+newFileName;
		
		try {
			// The combined path is canonicalised before anything is written, so a title whose ..
			// segments climb out of the root aborts with an IOException, rethrown unchecked.
			ensureUnderRoot(rootPath, rootPath+absPath);
			// A supplied regular file is copied; otherwise the blob data is written, and when that
			// is null nothing is written but the path is still returned.
			if(detail.getFile() != null && detail.getFile().isFile()){
				String pathname = rootPath+absPath;
				File file = new File(pathname);
				if(!file.exists() && !file.getParentFile().exists()){
					//为了拷贝的时候目录存在
					file.getParentFile().mkdirs();
				}
				FileUtils.copyFile(detail.getFile(),new File(pathname));
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("拷贝文件到非结构化目录,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath()).append("],目标文件存放路径为：[ ").append(pathname).append("]");
					LOG.info(sb.toString());
				}
			}else{
				writeFile(detail, rootPath, absPath);
			}
		}catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}
		
		// The returned path is relative to the root, the same kind of path copySummaryAndDetail
		// places after FILE: in a storage address.
		return absPath;
	}
	
	/**
	 * 更新附件引用，保存新附件到对应文件中.
	 */
	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary, EntityAttachmentDetailVO detail) {
		//存在附件引用时同步更新引用信息.
		List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
		// References are updated first; the file path is built from the detail id, so an existing
		// file is overwritten only when id, title and month folder all match.
		if(attachmentReference.size() > 0){
			updateAttachmentReference(summary,attachmentReference);
		}
		
		String rootPath = getFileStorageAddress();
		String absDir = File.separator + generateStorageDir(summary);
		String newFileName = detail.getId()+"_"+summary.getTitle();
		String absPath = absDir+newFileName;
		
		try {
			ensureUnderRoot(rootPath, rootPath+absPath);
			if(detail.getFile() != null && detail.getFile().isFile()){
				String pathname = rootPath+absPath;
				File file = new File(pathname);
				if(!file.exists() && !file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				FileUtils.copyFile(detail.getFile(),new File(pathname));
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("拷贝文件,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath()).append("],目标文件存放路径为：[ ").append(pathname).append("]");
					LOG.info(sb.toString());
				}
			}else{
				writeFile(detail, rootPath, absPath);
			}
		}catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}
		
		return absPath;
	}

	private void writeFile(EntityAttachmentDetailVO detail, String rootPath,
			String absPath) throws SQLException, IOException {
		try{
		String filePath = comboPath(rootPath, absPath);
		// Null data is only logged; no empty file is created.
		if(detail.getData()!=null){
			// The whole stream is buffered into a byte array before writing, and
			// try-with-resources closes the blob stream even when the write fails.
			try (InputStream in = detail.getData().getBinaryStream()) {
				FileUtils.writeByteArrayToFile(new File(filePath),
						IOUtils.toByteArray(in));
			}
			if(LOG.isInfoEnabled()){
				StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
				sb.append(filePath).append("]");
				LOG.info(sb.toString());
			}
		}else{
			if(LOG.isInfoEnabled()){
				StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
				sb.append(filePath).append("]");
				LOG.info(sb.toString());
			}
		}
		}catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}
	}

	/**
	 * 根据目标摘要信息中的标识查询原来的附件明细信息(附件明细是必须的),
	 * 生成新的resId,写入新文件并保存新的摘要信息.
	 */
	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		/***文件存储的拷贝实现.***/
		String newResId = UUID.randomUUID().toString();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId()
					+ "]开始拷贝附件摘要和附件内容,新资源编号为:" + newResId);
		}
		// getDetailByResId returns blob data for DB addresses and a File for FILE addresses, so
		// both branches below are needed to copy either kind.
		EntityAttachmentDetailVO detail = getDetailByResId(summary
				.getResId());
		if(detail == null){
			throw new UnsupportedOperationException("该资源编号["+summary.getResId()+"]没有对应附件,不支持拷贝操作.");
		}
		
		String rootPath = getFileStorageAddress();
		// The copy's file name uses the new resource id, which keeps it apart from the source file
		// in the summary's month folder.
		String absPath = File.separator + generateStorageDir(summary) +newResId+"_"+ summary.getTitle();
		
		try {
			String filePath = comboPath(rootPath, absPath);
			ensureUnderRoot(rootPath, filePath);
			if(detail.getData()!=null){
				try (InputStream in = detail.getData().getBinaryStream()) {
					FileUtils.writeByteArrayToFile(new File(filePath),
							IOUtils.toByteArray(in));
				}
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}else if(detail.getFile()!=null){
				// A stored file comes back as a file, not as data: copy the file itself.
				FileUtils.copyFile(detail.getFile(), new File(filePath));
			}else{
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}
		}catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}
		
		// The summary is re-pointed only after the file is written, so a write failure saves no
		// summary; the caller's summary object keeps the new id and address.
		summary.setResId(newResId);
		summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + absPath));
		getAttachmentSummaryRole().getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary));

		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId()
					+ "]拷贝附件摘要和附件内容完毕,新资源编号为:" + newResId);
		}
		return newResId;
	}

	@Override
	public String getStorageAddressType() {
		return "FILE";
	}

	/**
	 * A null addtime is filled with the current time on the summary itself, so later calls with
	 * the same summary land in the same month folder.
	 */
	public String generateStorageDir(EntityAttachmentSummaryVO summary) {
			Date date = summary.getAddtime();
			if(date == null){
				summary.setAddtime(new Date());
			}
		return new SimpleDateFormat("yyyyMM").format(summary.getAddtime()) + File.separator;
	}

	public void setStorageAddress(String storageAddress) {
		this.storageAddress = storageAddress;
	}
	
	public String getFileStorageAddress(){
		if("UNSTRUCTURE_FILE_STORAGEADDRESS".equals(storageAddress)){
			throw new RuntimeException("请设置好非结构化文件存储模式文件存储路径.");
		}else{
			return storageAddress;
		}
	}
	
	private void ensureUnderRoot(String rootPath, String filePath) throws IOException {
		// getCanonicalPath resolves .. and symbolic links and drops a trailing separator, which is
		// added back below so that a root /data does not accept /data2/x.
		String base = new File(rootPath + File.separator).getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		if(!new File(filePath).getCanonicalPath().startsWith(base)){
			throw new IOException("文件存储路径超出存储目录：" + filePath);
		}
	}
	
	private String comboPath(String path1, String path2){
		String result = path1 + "/" + path2;
		
		// Joins with a slash and collapses only the first double slash: /root plus /dir/a gives
		// /root//dir/a, then /root/dir/a.
		return result.replaceFirst("//", "/");
	}

}
