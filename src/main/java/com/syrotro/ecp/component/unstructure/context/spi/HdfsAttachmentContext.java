package com.syrotro.ecp.component.unstructure.context.spi;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentDetail;
import com.syrotro.ecp.component.unstructure.hdfs.HdfsUtil;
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
import org.hibernate.engine.jdbc.BlobProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * HDFS分布式文件系统存储模式下附件上下文环境实现。
 */
@Service("hdfsAttachmentContext")
@Transactional
public class HdfsAttachmentContext extends AbstractAttachmentContext{
	/**
	 * Static and so shared by all threads; SimpleDateFormat keeps mutable state, which is why
	 * generateStorageDir formats only while holding a lock on this object.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	private static final Logger LOG = LoggerFactory.getLogger(HdfsAttachmentContext.class);
	/**Hadoop连接用户*/
	private String hadoopUser;
	/**Hadoop服务器Uri*/
	private String hadoopUri;
	/**Hadoop服务器默认根路径*/
	private String hadoopDir;

	@Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}

	/**
	 * A null or empty input gives an empty list, and summaries whose detail resolves to null are
	 * skipped, so the result may be shorter than the input.
	 */
	@Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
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

	/**
	 * Picks the source from the storage address: a "DB" prefix reads the stored detail record and
	 * returns its data without touching HDFS, and an address containing "HDFS" is read from HDFS.
	 * Returns null for a null summary, an empty address, an address of neither kind, a missing
	 * file, or any read error, which is only logged.
	 */
	@Override
	public EntityAttachmentDetailVO getDetailBySummary(EntityAttachmentSummaryVO summary) {
		EntityAttachmentDetailVO detail = null;
		if(summary != null){
			String storageAddress = summary.getStorageAddress();
			//如果附件摘要文件存放路径为空则直接返回空
			if(StringUtil.isNotEmptyString(storageAddress)){
				if(storageAddress.startsWith("DB")){//如果附件明细是存储在数据库中
					EntityAttachmentDetail detailPO = super.getAttachmentDetailRole().getEntityAttachmentDetailByResId(summary.getResId());
					detail = new EntityAttachmentDetailVO();
					detail.setId(summary.getResId());
					detail.setLength(detailPO.getLength());
					detail.setFile(null);
					detail.setData(detailPO.getData());
					if(LOG.isInfoEnabled()){
						LOG.info("hdfs分布式文件存储兼容数据库存储模式相关附件读取,不产生新文件只返回数据流！");
					}
				}else if(storageAddress.indexOf("HDFS") > -1){//如果是HDFS存放则直接读取文件用二进制流返回附件明细
					// The path starts right after "HDFS:" and runs to the next '|', so the address
					// must carry that terminator; e.g. "HDFS:/x/a.txt|more" gives "/x/a.txt".
					int pathStartIndex = storageAddress.indexOf("HDFS") + "HDFS:".length();
					String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
					if(StringUtil.isNotEmptyString(path) && path.length() > 0){
						try {
							// getFileStorageAddress returns "", so the file path is the parsed
							// path itself, with backslashes turned into '/' for HDFS.
							String filePath = getFileStorageAddress() + path;
							filePath = filePath.replaceAll("\\\\", "/");
							//如果文件不存在则直接返回空
							//如果异常则直接返回打印异常日志
							byte[] bytes = readHdfsFile(filePath);
							if(LOG.isInfoEnabled()){
								LOG.info("文件存放路径为：filePath = "+filePath);
							}
							if(bytes != null){
								detail = new EntityAttachmentDetailVO();
								detail.setId(summary.getResId());
								detail.setLength(Long.parseLong(String.valueOf(bytes.length)));
								// The bytes are wrapped in a Blob so callers read HDFS content
								// through the same getData() as database-stored details.
								detail.setData(BlobProxy.generateProxy(bytes));
							}else{
								if(LOG.isInfoEnabled()){
									LOG.info("指定文件存放路径[ " + filePath + "]下文件不存在！");
								}
							}
						} catch (Exception e) {
							if(LOG.isErrorEnabled()){
								LOG.error("文件存储读文件出错", e);
							}
						}
					}
				}
			}else if(LOG.isInfoEnabled()){
				LOG.info("文件存放路径为空,不返回附件明细信息！");
			}
		}else if(LOG.isInfoEnabled()){
			LOG.info("附件摘要信息为空,不返回附件明细信息！");
		}
		return detail;
	}
	
	/**
	 * 描述：读取hdfs文件<br>
	 * @param filePath 读取的文件路径
	 * @return 文件内容
	 */
	private byte[] readHdfsFile(String filePath) throws Exception{
		// A blank hadoopUri selects the HdfsUtil overload without server URI and root directory;
		// otherwise both configured values are passed along.
		if(StringUtils.isEmpty(this.hadoopUri)){
			return HdfsUtil.readHDFSFile(filePath);
		}
		return HdfsUtil.readHDFSFile(this.hadoopUri, hadoopDir, filePath);
	}

	@Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if (summaries != null && !summaries.isEmpty()) {
			for (EntityAttachmentSummaryVO summary : summaries){
				deleteDetailBySummary(summary);
			}
		}
	}

	@Override
	public void deleteDetailsTemp() {
	}

	/**
	 * Looks up references to the summary's resId. With none, the HDFS file is deleted. With
	 * exactly one and a ywkey of "DELETE_ATTACHMENT_REFERENCE_FLAG", the file is deleted too. In
	 * every other case only deleteAttachmentReference is called and the file stays.
	 */
	@Override
	public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if(summary != null){
			List<String> resIds = new ArrayList<String>();
			resIds.add(summary.getResId());
			List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
			if(attachmentReference.size() > 0){
				if("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary.getYwkey()) && attachmentReference.size() == 1){
					this.deleteFile(summary); 
				}else{
					this.deleteAttachmentReference(attachmentReference, summary);
				}
			}else{
				this.deleteFile(summary); 
			}
		}
	}

	/**
	 * 描述：删除指定文件<br>
	 * @param summary 附件摘要
	 */
	private void deleteFile(EntityAttachmentSummaryVO summary){
		String storageAddress = summary.getStorageAddress();
		// Addresses without "HDFS", such as database-stored ones, are ignored here; path parsing
		// matches getDetailBySummary, including the required '|' after the path.
		if(StringUtil.isNotEmptyString(storageAddress) && storageAddress.indexOf("HDFS") > -1){//如果是HDFS存放则删除指定文件
			int pathStartIndex = storageAddress.indexOf("HDFS") + "HDFS:".length();
			String path = summary.getStorageAddress().substring(pathStartIndex, storageAddress.indexOf("|", pathStartIndex));
			if(StringUtil.isNotEmptyString(path) && path.length() > 0){
				try {
					String rootPath = getFileStorageAddress();
					String filePath = rootPath + path;
					filePath = filePath.replaceAll("\\\\", "/");
					deleteHdfsFile(filePath);
				} catch (Exception e) {
					// Unlike reads, delete failures propagate as a RuntimeException, which under
					// the class's @Transactional marks the surrounding transaction for rollback by
					// Spring's default rule.
					throw new RuntimeException("文件存储删除文件出错", e);
				}
			}
		}
	}

	private void deleteHdfsFile(String filePath) throws Exception {
		if(StringUtils.isEmpty(this.hadoopUri)){
			HdfsUtil.deleteHDFSFile(filePath);
		}else{
			HdfsUtil.deleteHDFSFile(this.hadoopUri, this.hadoopDir, filePath);
		}
	}

	/**
	 * Builds the relative path "<separator><yyyyMM><separator><id>_<name>"; e.g. id "r1" and title
	 * "C:\docs\a.pdf" give "/<yyyyMM>/r1_a.pdf" on a platform whose separator is '/'. That path,
	 * with platform separators as built, is returned for the caller to store, and any failure is
	 * rethrown unchecked.
	 */
	@Override
	public String addDetail(EntityAttachmentSummaryVO summary,EntityAttachmentDetailVO detail) {
		String rootPath = getFileStorageAddress();
		String absDir = File.separator + generateStorageDir(summary);
		String newFileName = detail.getId() + "_"+ fileNameOf(summary.getTitle());
		String absPath = absDir + newFileName;
		try {
			// A real local file is uploaded directly into the parent directory of the target path;
			// otherwise the detail's Blob data goes through writeFile.
			if(detail.getFile() != null && detail.getFile().isFile()){
				String filePath = absPath.replaceAll("\\\\", "/");
				// Only the directory part before the last '/' is prefixed with the root and handed
				// to the upload.
				int index = filePath.lastIndexOf("/");
				String dir = filePath.substring(0, index);
				dir = rootPath + dir;
				uploadFile2Hdfs(detail.getFile().getAbsolutePath(), dir);
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("拷贝文件到hdfs目录,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath()).append("],目标文件存放路径为：[ ")
					.append(dir).append("]");
					LOG.info(sb.toString());
				}
			}else{
				writeFile(detail, rootPath, absPath);
			}
			return absPath;
		} catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}
	}
	
	/**
	 * 描述：上传文件到Hadoop服务器<br>
	 * @param localFile 本地文件路径
	 * @param dir Hadoop存储路径
	 * @return 是否上传成功
	 */
	private boolean uploadFile2Hdfs(String localFile, String dir) throws Exception {
		if(StringUtils.isEmpty(this.hadoopUri)){
			return HdfsUtil.uploadLocalFile2HDFS(localFile,dir);
		}
		return HdfsUtil.uploadLocalFile2HDFS(localFile, this.hadoopUri, hadoopDir, dir);
	}

	/**
	 * Updates the references first when any exist for the resId, then writes the new content
	 * exactly as addDetail does, under a path built from the detail's id and the summary's title
	 * and add time.
	 */
	@Override
	public String updateDetail(EntityAttachmentSummaryVO summary,EntityAttachmentDetailVO detail) {
		List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = super.getAttachmentReferenceContext().getAttachmentReferenceByResId(resIds);
		if(attachmentReference.size() > 0){
			this.updateAttachmentReference(summary, attachmentReference);
		}
		String rootPath = getFileStorageAddress();
		String absDir = File.separator + generateStorageDir(summary);
		String newFileName = detail.getId() + "_" + fileNameOf(summary.getTitle());
		String absPath = absDir + newFileName;
		try {
			if(detail.getFile() != null && detail.getFile().isFile()){
				String filePath = absPath.replaceAll("\\\\", "/");
				int index = filePath.lastIndexOf("/");
				String dir = filePath.substring(0, index);
				dir = rootPath + dir;
				uploadFile2Hdfs(detail.getFile().getAbsolutePath(), dir);
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("拷贝文件,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath()).append("],目标文件存放路径为：[ ")
					.append(dir).append("]");
					LOG.info(sb.toString());
				}
			}else{
				writeFile(detail, rootPath, absPath);
			}
			return absPath;
		} catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}
	}
	
	/**
	 * 描述：写文件操作到Hadoop服务器
	 * @param detail 附件明细
	 * @param rootPath 根路径
	 * @param absPath 文件相对根路径的存放路径
	 */
	private void writeFile(EntityAttachmentDetailVO detail, String rootPath,String absPath) throws SQLException, IOException {
		// Spills the Blob to a temporary file named like the target file and resolved against the
		// process working directory. It then uploads that file to rootPath plus the target
		// directory, and the finally block deletes it whether or not the upload worked. Null data
		// only logs and writes nothing, so callers still return the path.
		try {
			String filePath = absPath.replaceAll("\\\\", "/");
			if(detail.getData() != null){
				//先存到本地临时目录
				int index = filePath.lastIndexOf("/");
				String tempPath = filePath.substring(index+1);
				String dir = filePath.substring(0, index);
				dir = rootPath + dir;
				File tempFile = new File(tempPath);
				try {
					try (InputStream in = detail.getData().getBinaryStream()) {
						FileUtils.writeByteArrayToFile(tempFile, IOUtils.toByteArray(in));
					}
					//再存到hdfs上指定目录
					boolean uploaded = uploadFile2Hdfs(tempFile.getAbsolutePath(),dir);
					// uploadFile2Hdfs can report failure by its return value as well as by an
					// exception, so a false result is turned into an exception here.
					if(!uploaded){
						throw new RuntimeException("文件存储写hdfs文件出错");
					}
					if(LOG.isInfoEnabled()){
						StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
						sb.append(filePath).append("]");
						LOG.info(sb.toString());
					}
				} catch (Exception e) {
					throw new RuntimeException("文件存储写HDFS文件出错", e);
				} finally{
					FileUtils.deleteQuietly(tempFile);
				}
			}else{
				if(LOG.isInfoEnabled()){
					StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("文件存储写HDFS文件出错", e);
		}
	}

	/**
	 * Copies an attachment under a fresh UUID. It reads the current content and writes it to a new
	 * path built from the new id. It then changes the passed summary's resId and storage address
	 * and saves it through the summary DAO. Throws UnsupportedOperationException when no content
	 * can be read; the summary is still saved when the content's data is null and nothing was
	 * written.
	 */
	@Override
	public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		String newResId = UUID.randomUUID().toString();
		if(LOG.isInfoEnabled()){
			LOG.info("根据资源编号[" + summary.getResId() + "]开始拷贝附件摘要和附件内容,新资源编号为:" + newResId);
		}
		EntityAttachmentDetailVO detail = getDetailByResId(summary.getResId());
		if(detail == null){
			throw new UnsupportedOperationException("该资源编号[" + summary.getResId() + "]没有对应附件,不支持拷贝操作.");
		}
		String rootPath = getFileStorageAddress();
		String absPath = File.separator + generateStorageDir(summary) + newResId + "_" + fileNameOf(summary.getTitle());
		try {
			String filePath = rootPath + absPath;
			if(detail.getData() != null){
				writeFile(detail, rootPath, absPath);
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
		} catch (Exception e) {
			throw new RuntimeException("文件存储写文件出错", e);
		}

		summary.setResId(newResId);
		// The "HDFS" type plus ":" and the path forms the segment that getDetailBySummary and
		// deleteFile search for; it is passed with the old address to handleStorageAddress.
		summary.setStorageAddress(handleStorageAddress(summary.getStorageAddress(), getStorageAddressType() + ":" + absPath));
		super.getAttachmentSummaryRole().getEntityDao().save(new EntityAttachmentSummaryTransfer().toPO(summary));
		if(LOG.isInfoEnabled()){
			LOG.info("根据资源编号[" + summary.getResId() + "]拷贝附件摘要和附件内容完毕,新资源编号为:" + newResId);
		}
		return newResId;
	}

	@Override
	public String getStorageAddressType() {
		return "HDFS";
	}

	/**
	 * 描述：取附件标题中的文件名部分(去掉目录部分)<br>
	 * @param title 附件标题
	 * @return 文件名
	 */
	private static String fileNameOf(String title) {
		// Keeps only the text after the last '/' or '\'; e.g. "dir\sub/a.txt" gives "a.txt", and a
		// title with no separator comes back whole since lastIndexOf gives -1. A null title yields
		// null, which the callers concatenate as "null".
		if(title == null){
			return null;
		}
		String name = title.replace('\\', '/');
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * 描述：根据附件摘要的添加时间生成按年月(yyyyMM)划分的存储目录<br>
	 * 添加时间为空时以当前时间补齐。
	 */
	public String generateStorageDir(EntityAttachmentSummaryVO summary) {
		// A missing add time is set to now on the summary itself, so later calls and the saved
		// summary use the same month directory.
		Date date = summary.getAddtime();
		if(date == null){
			summary.setAddtime(new Date());
		}
		synchronized (SDF) {
			return SDF.format(summary.getAddtime()) + File.separator;
		}
	}

	/**
	 * 描述：获取附件物理存储缺省的根路径,针对文件存储类型为HDFS有效<br>
	 * @return 根路径
	 */
	public String getFileStorageAddress() {
		// Returns an empty root, so every path handed to HdfsUtil is just the relative yyyyMM
		// path; the configured hadoopDir is passed separately only when hadoopUri is set.
		return "";
	}
	
	public String getHadoopUri() {
		return hadoopUri;
	}

	public void setHadoopUri(String hadoopUri) {
		this.hadoopUri = hadoopUri;
	}

	public void setHadoopUser(String hadoopUser) {
		this.hadoopUser = hadoopUser;
	}

	public void setHadoopDir(String hadoopDir) {
		this.hadoopDir = hadoopDir;
	}

}
