/*
 * Stores attachment content as files under a root directory read from system configuration, with
 * an optional backup root that holds files whose storage address carries an earlier year than the
 * current one. Reads parse a summary's storage address: a "DB" prefix returns bytes from the
 * detail record, while a "FILE:" address yields a relative path looked up first under the backup
 * root, for earlier years, then under the main root. Add, update and copy build a path from the
 * add-time year-month folder plus id and title, check that it resolves inside the root, then copy
 * the source file or stream its data. getXtcsAddress fills both roots lazily, so isBakPath sees a
 * backup root only after getXtcsAddress has run, and every caller here calls it first. When
 * CrConfigUtil.isUAP() holds, the external id is also kept in the detail record.
 */
package com.syrotro.ecp.component.unstructure.osgi.context.spi;

import com.syrotro.ecp.component.unstructure.CrConfigUtil;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentDetail;
import com.syrotro.ecp.component.unstructure.osgi.transfer.EntityAttachmentSummaryTransfer;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.FileUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.UuidUtil;
import com.syrotro.ecp.service.tool.XtcsUtil;
import com.syrotro.ecp.service.unstructure.EntityAttachmentDetailVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 非结构化数据的附件内容文件存储实现类,支持备份存储目录。
 * 往年的文件查询时先到备份目录下查，如果查到就从备份目录下返回文件；
 * 如果没查到再去当前数据存储目录下查。
 * @see {@link AbstractAttachmentContext}
 */
@Service("osgiFileAttachmentContext")
@Transactional
public class OSGiFileAttachmentContext extends AbstractAttachmentContext {
    
    private static final IEcpLog LOG = EcpLogFactory.getLog(OSGiFileAttachmentContext.class);
	
	/**
	 * SimpleDateFormat is not thread-safe, so every use in this class synchronizes on this shared
	 * instance; its six-character output starts with the four-digit year.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMM");
	
	/**
	 * Length of the year at the start of both the yyyyMM folder name and the path inside a storage
	 * address.
	 */
	private static final int YEAR_LEN = 4;
	
	/**
	 * Starts as the configuration key itself, which getXtcsAddress treats as "not yet read"; after
	 * the first read it holds the real main root path.
	 */
	private String storageAddress = "UNSTRUCTURE_FILE_STORAGEADDRESS";
	
	/**
	 * Stays null unless the configured value contains "|"; while null, isBakPath always returns
	 * false and no backup lookups happen.
	 */
	private String bakStorageAddress;

    /**
     * 取备份存储地址
     * @return
     */
	private String getBakStorageAddress() {
		return bakStorageAddress;
	}

    @Override
	public EntityAttachmentDetailVO getDetailByResId(String resId) {
		// Resolves the summary first, then relies on getDetailBySummary's null handling when no
		// summary or address is found.
		EntityAttachmentSummaryVO summary = getSummaryByResId(resId);
		return getDetailBySummary(summary);
	}

    @Override
	public List<EntityAttachmentDetailVO> getDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		List<EntityAttachmentDetailVO> details = new ArrayList<EntityAttachmentDetailVO>();
		// Null or empty input gives an empty list; summaries whose detail comes back null are
		// dropped, so the result can be shorter than the input.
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
	public EntityAttachmentDetailVO getDetailBySummary(
			EntityAttachmentSummaryVO summary) {
	    
	    boolean isLogInfoEnabled = LOG.isInfoEnabled();
	    
		if (summary == null) {
			if(isLogInfoEnabled){
			    LOG.info("附件摘要信息为空,不返回附件明细信息！");
			}
			return null;
		}
		String summaryAddress = summary.getStorageAddress();
		if (StringUtil.isEmptyString(summaryAddress)) {
			if(isLogInfoEnabled){
			    LOG.info("文件存放路径为空,不返回附件明细信息！");
			}
			return null;
		}
		EntityAttachmentDetailVO detail = null;
		// Database-stored content is returned as a data stream with no file, and no copy is
		// written to disk.
		if (summaryAddress.startsWith("DB")) {
			OsgiEntityAttachmentDetail detailPO = this.getAttachmentDetailRole().getEntityAttachmentDetailByResId(summary.getResId());
			detail = new EntityAttachmentDetailVO();
			detail.setId(summary.getResId());
			detail.setLength(detailPO.getLength());
			detail.setFile(null);
			detail.setData(detailPO.getData());
			if (LOG.isInfoEnabled()) {
				LOG.info("文件存储兼容数据库存储模式相关附件读取,不产生新文件只返回数据流！");
			}
		} else if (summaryAddress.indexOf("FILE") > -1) {
			// The relative path runs from just after "FILE:" up to the next "|", e.g.
			// "FILE:/<yyyyMM>/<id>_<title>|..." gives "/<yyyyMM>/<id>_<title>".
			int pathStartIndex = summaryAddress.indexOf("FILE") + "FILE:".length();
			String path = summaryAddress.substring(pathStartIndex,
					summaryAddress.indexOf("|", pathStartIndex));
			if (StringUtil.isNotEmptyString(path) && path.length() > 0) {
				try {
					// getXtcsAddress must run before isBakPath, because it is what loads the
					// backup root.
					String rootPath = this.getXtcsAddress();
					String filePath = null;
					File file = null;
					
					// A backup hit is used only if it is an existing regular file; otherwise
					// filePath stays null and the main root is tried below.
					boolean isBakPath = isBakPath(summaryAddress);
					if (isBakPath) {//查备份地址下文件
						String bakAddress = this.getBakStorageAddress();
						String bakFilePath = comboPath(bakAddress, path);
						File bakfile = new File(bakFilePath);
						if (bakfile.exists() && bakfile.isFile()) {
							filePath = bakFilePath;
							file = bakfile;
						}
					}
					
					if (filePath == null) {//非备份文件或备份地址下文件不存在
						filePath = comboPath(rootPath, path);
						file = new File(filePath);
					}
					if (LOG.isInfoEnabled()) {
						LOG.info("文件存放路径为：filePath = " + filePath);
					}
					// A missing file under the chosen root leaves detail null, which callers treat
					// as "no content".
					if (file.exists() && file.isFile()) {
						detail = new EntityAttachmentDetailVO();
						detail.setId(summary.getResId());
						detail.setLength(file.length());
						detail.setFile(file);
						detail.setData(null);
					} else if (LOG.isInfoEnabled()) {
						LOG.info("指定文件存放路径[ " + filePath + "]下文件不存在！");
					}
				} catch (Exception e) {
					throw new EcpRuntimeException(
							"unstructure_file_read_exception", "文件存储读文件出错", e);
				}
			}
		}
		// Re-reads the detail record only to copy its external id; nothing is set when either the
		// record or the detail is null.
		if (CrConfigUtil.isUAP()) {
			OsgiEntityAttachmentDetail attachmentDetail = this
					.getAttachmentDetailRole().getEntityAttachmentDetailByResId(
							summary.getResId());
			if (attachmentDetail != null && detail != null) {
				detail.setExternalId(attachmentDetail.getExternalId());
			}
		}
		return detail;
	}

    @Override
	public void deleteDetailsBySummaries(List<EntityAttachmentSummaryVO> summaries) {
		if (summaries != null && !summaries.isEmpty()) {
			for (EntityAttachmentSummaryVO summary : summaries) {
				this.deleteDetailBySummary(summary);
			}
		}
	}

    @Override
    public void deleteDetailsTemp() {

    }

    @Override
    public void deleteDetailBySummary(EntityAttachmentSummaryVO summary) {
		if (summary != null) {
			List<String> resIds = new ArrayList<String>();
			resIds.add(summary.getResId());
			List<EntityAttachmentReferenceVO> attachmentReference = this
					.getAttachmentReferenceContext()
					.getAttachmentReferenceByResId(resIds);
			// With references present, the file is removed only when the summary carries the
			// delete flag and exactly one reference remains; otherwise only the references are
			// handled.
			if (attachmentReference.size() > 0) {
				if ("DELETE_ATTACHMENT_REFERENCE_FLAG".equals(summary
								.getYwkey())&& attachmentReference.size() == 1) {
					deleteFile(summary);
				} else {
					deleteAttachmentReference(attachmentReference, summary);
				}
			} else {
				deleteFile(summary);
			}
			// The detail record is deleted whichever branch ran above.
			if (CrConfigUtil.isUAP()) {
				this.getAttachmentDetailRole().deleteEntityAttachmentDetailByResId(
						summary.getResId());
			}
		}
	}
    
    /**
     * Summaries without a "FILE" marker or with an empty path delete nothing.
     */
    private void deleteFile(EntityAttachmentSummaryVO summary){
    	String summaryStorageAddress = summary.getStorageAddress();
		if (StringUtil.isNotEmptyString(summaryStorageAddress)
				&& summaryStorageAddress.indexOf("FILE") > -1) {
			int pathStartIndex = summaryStorageAddress.indexOf("FILE") + "FILE:".length();
			String path = summaryStorageAddress.substring(pathStartIndex,
					summaryStorageAddress.indexOf("|", pathStartIndex));
			if (StringUtil.isNotEmptyString(path) && path.length() > 0) {
				try {
					String rootPath = this.getXtcsAddress();
					// Deletes the main-root copy and, for earlier-year addresses, the backup copy
					// too, so neither is left behind.
					FileUtil.deleteFile(comboPath(rootPath, path));
					if (isBakPath(summaryStorageAddress)) {
						FileUtil.deleteFile(comboPath(this.getBakStorageAddress(), path));
					}
				} catch (Exception e) {
					throw new EcpRuntimeException(
							"unstructure_file_delete_exception", "文件存储删除文件出错", e);
				}
			}
		}
    }
    
    @Override
	public String addDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		String rootPath = this.getXtcsAddress();
		// Builds "<sep><yyyyMM><sep>", taken from the add time, which generateStorageDir may set
		// to now on the summary.
		String absDir = File.separator + this.generateStorageDir(summary);
		// The resource id prefix keeps files with the same title apart within one month folder.
		String newFileName = detail.getId() + "_" + summary.getTitle();
		String absPath = absDir + newFileName;
		try {
			if (detail.getFile() != null && detail.getFile().isFile()) {
				String pathname = rootPath + absPath;
				// Canonical-path check rejects titles such as "../x" that would resolve outside
				// the root.
				checkInsideRoot(rootPath, pathname);
				File file = new File(pathname);
				if (!file.exists() && !file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileUtil.copyFile(detail.getFile().getAbsolutePath(), pathname);
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("拷贝文件到非结构化目录,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath())
							.append("],目标文件存放路径为：[ ").append(pathname).append("]");
					LOG.info(sb.toString());
				}
			} else {
				// With no usable source file the content is streamed from detail data; null data
				// writes nothing.
				writeFile(detail,rootPath,absPath);
			}
			if (CrConfigUtil.isUAP()) {
				saveOrUpdateDetail(summary, detail);
			}
			// The returned path is relative to the root, so it stays valid if the root or backup
			// root is chosen again later.
			return absPath;
		} catch (Exception e) {
			throw new EcpRuntimeException("unstructure_file_write_exception",
					"文件存储写文件出错", e);
		}

	}
    
    @Override
	public String updateDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
    	List<String> resIds = new ArrayList<String>();
		resIds.add(summary.getResId());
		List<EntityAttachmentReferenceVO> attachmentReference = this
				.getAttachmentReferenceContext()
				.getAttachmentReferenceByResId(resIds);
		// References are updated before the file is rewritten.
		if (attachmentReference.size() > 0) {
			updateAttachmentReference(summary, attachmentReference);
		} 
		
		// Read the main root first so the backup root is loaded before isBakPath checks it.
		String rootPath = this.getXtcsAddress();
		
		boolean isBakPath = isBakPath(summary.getStorageAddress());
		// Earlier-year attachments are rewritten in the backup root, keeping them where
		// getDetailBySummary looks first.
		if (isBakPath) {//更新备份地址下文件
			rootPath = this.getBakStorageAddress();
		}

		String absDir = File.separator + this.generateStorageDir(summary);
		String newFileName = detail.getId() + "_" + summary.getTitle();
		String absPath = absDir + newFileName;
		try {
			if (detail.getFile() != null && detail.getFile().isFile()) {
				String pathname = rootPath + absPath;
				checkInsideRoot(rootPath, pathname);
				File file = new File(pathname);
				if (!file.exists() && !file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileUtil.copyFile(detail.getFile().getAbsolutePath(), pathname);
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("拷贝文件,源文件存放路径为：[ ");
					sb.append(detail.getFile().getAbsolutePath())
							.append("],目标文件存放路径为：[ ").append(pathname).append("]");
					LOG.info(sb.toString());
				}
			} else {
				writeFile(detail,rootPath,absPath);
			}
			if (CrConfigUtil.isUAP()) {
				saveOrUpdateDetail(summary, detail);
			}
			return absPath;
		} catch (Exception e) {
			throw new EcpRuntimeException("unstructure_file_write_exception",
					"文件存储写文件出错", e);
		}

	}

	/**
	 * 将附件明细数据流写入文件
	 * @param detail
	 * @param rootPath
	 * @param absPath
	 * @throws SQLException
	 * @throws IOException
	 */
	private void writeFile(EntityAttachmentDetailVO detail,String rootPath,String absPath) throws SQLException, IOException{
		try {
			String filePath = comboPath(rootPath, absPath);
			checkInsideRoot(rootPath, filePath);
			// Null data only logs; no file is created or truncated.
			if (detail.getData() != null) {
				FileUtil.writeByteFile(new File(filePath), detail.getData()
						.getBinaryStream());
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			} 
			else{
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new EcpRuntimeException("unstructure_file_write_exception",
					"文件存储写文件出错", e);
		}
	}

    @Override
    public String copySummaryAndDetail(EntityAttachmentSummaryVO summary) {
		// The new id names both the copied file and the new summary.
		String newResId = UuidUtil.newUUID();
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号["
					+ summary.getResId() + "]开始拷贝附件摘要和附件内容,新资源编号为:"
					+ newResId);
		}
		// Reading through getDetailByResId means the source comes from the backup root when one
		// holds it.
		EntityAttachmentDetailVO detail = getDetailByResId(summary.getResId());
		
		if(detail == null){
			throw new UnsupportedOperationException("该资源编号["
					+ summary.getResId() + "]没有对应附件,不支持拷贝操作.");
		}
		
		String rootPath = this.getXtcsAddress();
		
		boolean isBakPath = isBakPath(summary.getStorageAddress());
		if (isBakPath) {//写入备份地址下
			rootPath = this.getBakStorageAddress();
		}
		
		// The copy keeps the original's add-time folder but uses the new id in its file name.
		String absPath = File.separator + this.generateStorageDir(summary)
				+ newResId + "_" + summary.getTitle();
		try {
			String filePath = comboPath(rootPath, absPath);
			checkInsideRoot(rootPath, filePath);
			// Data is preferred over a file, which covers database-stored sources that have no
			// file.
			if (detail.getData() != null) {
				FileUtil.writeByteFile(new File(filePath), detail.getData()
						.getBinaryStream());
				if (LOG.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("写入文件,文件存放路径为：[ ");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			} else if (detail.getFile() != null && detail.getFile().isFile()) {
				File file = new File(filePath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileUtil.copyFile(detail.getFile().getAbsolutePath(), filePath);
			} else {
				if (LOG.isErrorEnabled()) {
					StringBuilder sb = new StringBuilder("因为附件明细数据流为空不能写入文件！待写入文件存放路径为：[ ");
					sb.append(filePath).append("]");
					LOG.info(sb.toString());
				}
			}
		} catch (Exception e) {
			throw new EcpRuntimeException("unstructure_file_write_exception",
					"文件存储写文件出错", e);
		}
		String oldAddress = summary.getStorageAddress();
		if (StringUtil.isNotEmptyString(oldAddress) && oldAddress.indexOf("FILE") > -1) {
			int pathStartIndex = oldAddress.indexOf("FILE") + "FILE:".length();
			// Replaces only the path between "FILE:" and "|", e.g. "FILE:/old|rest" becomes
			// "FILE:/new|rest", keeping prefix and suffix.
			summary.setStorageAddress(oldAddress.substring(0, pathStartIndex) + absPath
					+ oldAddress.substring(oldAddress.indexOf("|", pathStartIndex)));
		}
		// The summary object is changed in place and saved as a new record under the new id.
		summary.setResId(newResId);
		this.getAttachmentSummaryRole().getEntityDao().save(
				new EntityAttachmentSummaryTransfer().toPO(summary));
		if (CrConfigUtil.isUAP()) {
			saveOrUpdateDetail(summary, detail);
		}
		if (LOG.isInfoEnabled()) {
			LOG.info("根据资源编号[" + summary.getResId()
					+ "]拷贝附件摘要和附件内容完毕,新资源编号为:" + newResId);
		}
		return newResId;
	}
    
    private void saveOrUpdateDetail(EntityAttachmentSummaryVO summary,
			EntityAttachmentDetailVO detail) {
		// Updates the record found under the summary's resource id, setting its id and the
		// detail's external id before saving.
		OsgiEntityAttachmentDetail attachmentDetail = this
				.getAttachmentDetailRole().getEntityAttachmentDetailByResId(
						summary.getResId());
		attachmentDetail.setId(summary.getResId());
		attachmentDetail.setExternalId(detail.getExternalId());
		this.getAttachmentDetailRole().getEntityDao().save(attachmentDetail);
	}

	/**
	 * Matches the "FILE" marker parsed from storage addresses in this class.
	 */
	@Override
	public String getStorageAddressType() {
		return "FILE";
	}

    /**
     * 生成文件存放的路径。格式为：年月/
     * @param summary
     *            <code>EntityAttachmentSummaryVO</code>
     * @return 文件存放的目录。格式为：年月/
     */
	private String generateStorageDir(EntityAttachmentSummaryVO summary) {
		// A missing add time is set to now on the summary itself, so later calls that share it
		// compute the same folder.
		Date date = summary.getAddtime();
		if (date == null) {
			summary.setAddtime(new Date());
		}
		synchronized (SDF) {
			return SDF.format(summary.getAddtime()) + File.separator;
		}
	}
	
	/**
	 * 从系统配置中取得存储地址.并且测试该目录是否存在.
	 * 
	 * @return 文件存储地址
	 * @throws EcpRuntimeException
	 *             当取不到配置或取到的存储地址不存在时抛出.
	 */
	private String getXtcsAddress() {
		// Only the first call reads configuration; later calls skip to the directory checks.
		if ("UNSTRUCTURE_FILE_STORAGEADDRESS".equals(storageAddress)) {
			String dbStorageAddress = XtcsUtil.getConfigValueFromXtcs(
					"UNSTRUCTURE_FILE_STORAGEADDRESS");
			if (StringUtil.isEmptyString(dbStorageAddress)) {
				throw new EcpRuntimeException(
						"unstructure_file_storageaddress_null",
						"非结构化数据在文件存储时在系统参数中没配置默认的存储地址");
			}
			if (dbStorageAddress.indexOf("|") == -1) {
				storageAddress = dbStorageAddress;
			}else{
				// "/data/main|/data/bak" gives main "/data/main" and backup "/data/bak"; any
				// further segments are ignored.
				String[] addressArr = dbStorageAddress.split("\\|");
				storageAddress = addressArr[0];
				bakStorageAddress = addressArr[1];
			}
		}
		// Both directories are checked on every call, so a root removed while running is caught on
		// the next access.
		File file = new File(storageAddress);
		if (!file.isDirectory()) {
			throw new EcpRuntimeException(
					"unstructure_file_storageaddress_null",
					"非结构化数据在文件存储时在系统参数中配置的存储地址["
					    +  storageAddress + "]不能访问!");
		}
		if (bakStorageAddress != null) {//检查备份目录是否存在
			File bakPath = new File(bakStorageAddress);
			if (!bakPath.isDirectory()) {
				throw new EcpRuntimeException(
						"unstructure_file_storageaddress_null",
						"非结构化数据在文件存储时在系统参数中配置的存储地址["
						    +  bakStorageAddress + "]不能访问!");
			}
		}
		return storageAddress;
	}
	
	/**
	 * 判断是否是备份路径下的文件.
	 * 判断标准:备份地址不为空并且当前年份比附件存放地址中的年份大.
	 * @param summaryAddress
	 * @return 
	 */
	private boolean isBakPath(String summaryAddress){
		if (getBakStorageAddress() != null) {//有备份地址
			if(StringUtil.isEmpty(summaryAddress)){
				return false;
			}
			try {
				// Skips the colon and the separator after it: in "FILE:/YYYYMM/..." the four year
				// digits start two characters after the colon.
				int yearStartIndex = summaryAddress.indexOf(":") + 2;
				String yearStr = summaryAddress.substring(yearStartIndex, yearStartIndex + YEAR_LEN);
				int year = Integer.parseInt(yearStr);
				String curYearStr;
				synchronized (SDF) {
					curYearStr = SDF.format(new Date()).substring(0,YEAR_LEN);
				}
				int curYear = Integer.parseInt(curYearStr);
				// Only strictly earlier years count as backup; the current year always uses the
				// main root.
				if (curYear > year) {
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				if (LOG.isInfoEnabled()) {
					LOG.info("非结构化数据在文件存储时判断文件是否备份路径出错，地址为["
						    +  summaryAddress + "]", e);
				}
				return false;
			}
		}else {
			return false;
		}
	}

	/**
	 * 组合两个路径生成一个路径.
	 * 如/d /a 生成 /d/a
	 * @param path1
	 * @param path2
	 * @return 组合后的路径
	 */
	private String comboPath(String path1, String path2){
		// "/d" and "/a" give "/d//a", then the first "//" collapses to "/d/a"; later doubled
		// slashes are left as they are.
		String result = path1 + "/" + path2;
		return result.replaceFirst("//", "/");
	}

	/**
	 * 检查文件路径是否位于存储目录之内.
	 * @param rootPath 存储目录
	 * @param filePath 文件路径
	 * @throws IOException
	 */
	private void checkInsideRoot(String rootPath, String filePath) throws IOException {
		// Canonical paths resolve ".." and links before comparing.
		String root = new File(rootPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// Adding the separator keeps "/data/root2" from passing as inside "/data/root"; a target
		// equal to the root itself also fails.
		String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
		if (!target.startsWith(rootPrefix)) {
			throw new EcpRuntimeException("unstructure_file_write_exception",
					"文件存放路径[" + filePath + "]不在存储目录[" + rootPath + "]之内");
		}
	}
}
