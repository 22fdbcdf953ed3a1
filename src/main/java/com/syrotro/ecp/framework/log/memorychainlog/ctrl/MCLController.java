/*
 * Exposes HTTP endpoints under /actuator/memorychainlog for reading, clearing and mapping
 * in-memory logs keyed by a log id, following each id's chain data from MCLChainDataFactory out to
 * other servers. collectLog reads the local log from MCLogManager and calls the same collect
 * endpoint on every linked server. It splices each decompressed sub-log into its "#id#"
 * placeholder and returns the whole text compressed, so collection recurses down the call chain.
 * cleanChainLog and getChainLogRelation walk the chain the same way to clear logs or list calls,
 * and download writes fetched logs plus an HTML index into a temporary zip. Several handlers call
 * MCLogUtil.lodEndAction in finally; the remaining endpoints toggle DB logging and change log
 * levels.
 */
package com.syrotro.ecp.framework.log.memorychainlog.ctrl;

import com.syrotro.ecp.framework.log.memorychainlog.chain.MCLChainDataFactory;
import com.syrotro.ecp.framework.log.memorychainlog.log.MCLogManager;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLChainDataModel;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLogModel;
import com.syrotro.ecp.framework.log.memorychainlog.util.DeflaterUtils;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLHttpUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLTemplateUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLZipUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;
import com.syrotro.ecp.framework.log.memorychainlog.vo.MCLogVO;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName: MCLController
 * @Description: 内存日志总控类
 */
@RestController
@RequestMapping("/actuator/memorychainlog")
public class MCLController {

	private static final Logger LOGGER = LoggerFactory.getLogger(MCLController.class);
	/**
	 * Base for per-download working directories; each download creates a millisecond-timestamp
	 * subdirectory and a sibling zip, and deletes both in its finally block.
	 */
	private static final String TEMP_DIR = "/tmp/mcl";
	
	@RequestMapping(path = "/log/changeflag", method = RequestMethod.GET)
	public void changeFlag(@RequestParam(name = "mclogOpenFlag", required = true) String mclogOpenFlag) {
		// Any value other than a case-insensitive "true", such as "yes" or "1", sets the flag to
		// false; being a JVM system property, it applies to every thread.
		if ("true".equalsIgnoreCase(mclogOpenFlag)) {
			System.setProperty("memorychainlog.open.flag", "true");
		} else {
			System.setProperty("memorychainlog.open.flag", "false");
		}
	}
	
	/**
	 * 日志收集echo服务
	 * @return
	 */
	@RequestMapping(path = "/log/echo", method = RequestMethod.GET)
	public String echo() {
		return MCLogUtil.getResponseStr();
	}
	
	/**
	 * 日志收集根服务，递归收集所有相关日志
	 * @param logId
	 * @return
	 */
	@RequestMapping(path = "/log/collect", method = RequestMethod.GET)
	public String collectLog(@RequestParam(name = "logId", required = true) String logId) {
		LOGGER.info("[memorychainlog] start log collect logid:" + logId);
		// Stays null if anything in the outer try throws, so a failed collection answers with a
		// null body.
		String zipStr = null;
		try {
			// The check sits inside the try, so the finally block still runs clearLogByLogid and
			// lodEndAction for a blank id.
			if (StringUtils.isBlank(logId)) {
				return "logid can not be null";
			}
			
			String logStr = "";
			String currentLogStr = MCLogManager.getLogStr(logId);
			// A missing local log becomes a marker text instead of aborting, so the chain is still
			// collected and the caller can see which id was empty.
			if (currentLogStr == null) {
				logStr = "logId:" + logId + " empty string";
			} else {
				logStr = currentLogStr;
			}
			
			if (MCLChainDataFactory.containLogId(logId)) {
				List<MCLChainDataModel> mclChainDataModel = MCLChainDataFactory.getChainData(logId);
				for (MCLChainDataModel model : mclChainDataModel) {
					String chainLogId = "";
					String newUrl = "";
					try {
						String url = model.getMclServerUrl();
						chainLogId = model.getLogId();
						// Builds the downstream collect URL for the chain entry's own log id, so
						// that server repeats this same method and returns its own compressed,
						// already-spliced subtree.
						newUrl = url + "/actuator/memorychainlog/log/collect?logId=" + chainLogId + "&ecp.mapp=true";
						LOGGER.info("[memorychainlog] start log collect sublogId:" + chainLogId + ",url:" + newUrl);
						String result = MCLHttpUtil.doGet(newUrl, null, null);
						LOGGER.info("[memorychainlog] end log collect sublogId:" + chainLogId + ",url:" + newUrl + ",result length:" + result.length());
						// A null from unzipString means the response could not be decompressed
						// (for example a plain error text). That raw result is appended at the end
						// between blank lines rather than spliced, and the loop moves on.
						String unzipStr = DeflaterUtils.unzipString(result);
						if (unzipStr == null) {
							logStr += System.getProperty("line.separator") + System.getProperty("line.separator");
							logStr += result;
							LOGGER.info("[memorychainlog] end log collect sublogId:" + chainLogId + ",url:" + newUrl + " unzip error.");
							logStr += System.getProperty("line.separator") + System.getProperty("line.separator");
							continue;
						}
						
						// The local log holds "#chainLogId#" where the downstream call was
						// recorded; for example "A #x1# B" with sub-log "S" becomes "A " + newline
						// + "S" + newline + " B". If the placeholder is absent, the fetched
						// sub-log is not added.
						logStr = logStr.replace("#" + chainLogId + "#", System.getProperty("line.separator") + unzipStr + System.getProperty("line.separator"));
						LOGGER.info("[memorychainlog] end log collect sublogId:" + chainLogId + ",url:" + newUrl + " unzip sucessful.");
					} catch (Exception ex) {
						// Catching per entry keeps one failing server from stopping the others;
						// its placeholder then stays in the text unchanged.
						LOGGER.error("[memorychainlog] collect sub logId:" + chainLogId + " url:" + newUrl + " error " + ex.getMessage(), ex);
					}
				}
			}
			
			// Compressed here because the upstream caller decompresses the response with
			// unzipString at its own splice step.
			zipStr = DeflaterUtils.zipString(logStr);
			LOGGER.info("[memorychainlog] end log collect logId:" + logId + " [origin log size:" + logStr.length() + ", zip log size:" + zipStr.length() + "]");
		} catch (Exception e) {
			LOGGER.info("[memorychainlog]  collect logId:" + logId + " error:" + e.getMessage(), e);
		} finally {
			// The local log is cleared even when collection fails, so a second collect for the
			// same id gets the "empty string" marker.
			MCLogManager.clearLogByLogid(logId);
			MCLogUtil.lodEndAction();
		}
		
		return zipStr;   
	}
	
	/**
	 * 清除调用链中每段ID为LogId的日志
	 * @param logId
	 * @return
	 */
	@RequestMapping(path = "/log/cleanChainLog", method = RequestMethod.GET)
	public String cleanChainLog(@RequestParam(name = "logId", required = true) String logId) {
		LOGGER.info("[memorychainlog] start log cleanChainLog logid:" + logId);
		
		try {
			if (StringUtils.isBlank(logId)) {
				return "logid can not be null";
			}
			
			// Mirrors collectLog's chain walk but only propagates the clear; each remote answer is
			// just logged, and the local log is cleared in finally.
			if (MCLChainDataFactory.containLogId(logId)) {
				List<MCLChainDataModel> mclChainDataModel = MCLChainDataFactory.getChainData(logId);
				for (MCLChainDataModel model : mclChainDataModel) {
					String chainLogId = "";
					String newUrl = "";
					try {
						String url = model.getMclServerUrl();
						chainLogId = model.getLogId();
						newUrl = url + "/actuator/memorychainlog/log/cleanChainLog?logId=" + chainLogId + "&ecp.mapp=true";
						LOGGER.info("[memorychainlog] start log cleanChainLog sublogId:" + chainLogId + ",url:" + newUrl);
						String result = MCLHttpUtil.doGet(newUrl, null, null);
						LOGGER.info("[memorychainlog] end log cleanChainLog sublogId:" + chainLogId + ",url:" + newUrl + ",result length:" + result);
					} catch (Exception ex) {
						LOGGER.error("[memorychainlog] cleanChainLog sub logId:" + chainLogId + " url:" + newUrl + " error " + ex.getMessage(), ex);
					}
				}
			} 
		} catch (Exception e) {
			LOGGER.info("[memorychainlog]  cleanChainLog logId:" + logId + " error:" + e.getMessage(), e);
		} finally {
			MCLogManager.clearLogByLogid(logId);
			MCLogUtil.lodEndAction();
		}
		
		return MCLogUtil.getResponseStr();
	}
	
	/**
	 * 查看调用链中ID为logId的日志调用关系
	 * @param logId
	 * @return
	 */
	@RequestMapping(path = "/log/getChainLogRelation", method = RequestMethod.GET)
	public String getChainLogRelation(@RequestParam(name = "logId", required = true) String logId) {
		LOGGER.info("[memorychainlog] start log getChainLogRelation logid:" + logId);
		StringBuilder sb = new StringBuilder();
		
		// The header line is written first, but a blank id returns the error text instead of this
		// builder.
		sb.append("[logId:" + logId + "]" + System.getProperty("line.separator"));
		
		try {
			if (StringUtils.isBlank(logId)) {
				return "logid can not be null";
			}
			
			if (MCLChainDataFactory.containLogId(logId)) {
				List<MCLChainDataModel> mclChainDataModel = MCLChainDataFactory.getChainData(logId);
				for (MCLChainDataModel model : mclChainDataModel) {
					String chainLogId = "";
					String newUrl = "";
					try {
						String url = model.getMclServerUrl();
						chainLogId = model.getLogId();
						newUrl = url + "/actuator/memorychainlog/log/getChainLogRelation?logId=" + chainLogId + "&ecp.mapp=true";
						LOGGER.info("[memorychainlog] start log getChainLogRelation sublogId:" + chainLogId + ",url:" + newUrl);
						String result = MCLHttpUtil.doGet(newUrl, null, null);
						// Each remote answer is nested inline, yielding bracketed nesting down the
						// chain; only "\r\n" pairs are removed, so a lone "\n" in a remote result
						// still breaks the line.
						sb.append("[logId:" + logId + " call remote server{url:" + url + ",chainLogId:" + chainLogId + ",result:" + result.replace("\r\n", "")+ "}]" + System.getProperty("line.separator"));
						LOGGER.info("[memorychainlog] end log getChainLogRelation sublogId:" + chainLogId + ",url:" + newUrl + ",result length:" + result.length());
					} catch (Exception ex) {
						LOGGER.error("[memorychainlog] getChainLogRelation sub logId:" + chainLogId + " url:" + newUrl + " error " + ex.getMessage(), ex);
					}
				}
			} 
		} catch (Exception e) {
			LOGGER.info("[memorychainlog]  getChainLogRelation logId:" + logId + " error:" + e.getMessage(), e);
		} 
		
		// Unlike collect and clean, this method clears nothing, so relations can be inspected
		// before the logs are collected.
		return sb.toString();
	}
	
	/**
	 * 根据页面选择的logid下载日志文件
	 * 
	 * @param mclogVOList
	 * @param response
	 */
	@RequestMapping(path = "/log/download", method = RequestMethod.POST)
	public void download(@RequestBody() List<MCLogVO> mclogVOList,  HttpServletResponse response) {
		LOGGER.info("[memorychainlog] start log download");
		
		String zipFilePath = null;
		String pathDir = null;
		
		try {
			pathDir = TEMP_DIR + "/" + System.currentTimeMillis();
			FileUtils.forceMkdir(new File(pathDir));
			
			LOGGER.info("[memorychainlog] start log download, create dir:" + pathDir);
			
			StringBuilder sb = new StringBuilder();
			// The counter increases even when an entry fails, so menu ids can skip numbers: a
			// failure on the second entry yields requestLi1 then requestLi3.
			int count = 1;
			for (MCLogVO vo : mclogVOList) {
				String chainLogId = "";
				String newUrl = "";
				try {
					String url = vo.getMclServerUrl();
					chainLogId = vo.getLogId();
					newUrl = url + "/actuator/memorychainlog/log/collect?logId=" + chainLogId + "&ecp.mapp=true";
					LOGGER.info("[memorychainlog] start log download sublogId:" + chainLogId + ",url:" + newUrl);
					String result = MCLHttpUtil.doGet(newUrl, null, null);
					LOGGER.info("[memorychainlog] end log download sublogId:" + chainLogId + ",url:" + newUrl + ",result length:" + result.length());
					String unzipStr = DeflaterUtils.unzipString(result);
					// chainLogId comes from the request body, so the resulting path is checked
					// against pathDir before anything is written.
					String logFilePath = pathDir + "/" + chainLogId + ".log";
					File file = new File(logFilePath);
					if (!isWithinDir(file, pathDir)) {
						throw new IOException("invalid logId:" + chainLogId);
					}
					
					// Stays "unknown" when the response could not be decompressed; otherwise the
					// request URL is read out of the log text for the menu label.
					String requestUrl = "unknown";
					if (unzipStr == null) {
						FileUtils.writeStringToFile(file, result, MCLogUtil.getEncoding(), false);
						LOGGER.info("[memorychainlog] end log download sublogId:" + chainLogId + ",url:" + newUrl + " unzip error." + "create file:" + logFilePath);
					} else {
						FileUtils.writeStringToFile(file, unzipStr, MCLogUtil.getEncoding(), false);
						requestUrl = MCLogUtil.getRequestUrlFromStr(unzipStr);
						LOGGER.info("[memorychainlog] end log download sublogId:" + chainLogId + ",url:" + newUrl + " unzip sucessful." + " create file:" + logFilePath);
					}
					// The data attribute holds the log file name relative to index.html, which
					// sits in the same directory and is zipped with it.
					sb.append("<li id=\"requestLi" + count + "\" onclick=\"selectLi('requestLi" + count + "');\" ><a href=\"#\" title=\"" + requestUrl + "\" data=\""
							+ chainLogId + ".log\" id=\"requestLi" + count + "a\">" + requestUrl + "</a></li>");
				} catch (Exception ex) {
					LOGGER.error("[memorychainlog] download sub logId:" + chainLogId + " url:" + newUrl + " error " + ex.getMessage(), ex);
				}
				count++;
			}
			LOGGER.info("[memorychainlog] start log download, create all logid file end");
			
			String indexPath = pathDir + "/index.html";
			File indexFile = new File(indexPath);
			// The template's ${chainmenu} receives the built list items and ${charset} the same
			// encoding used to write every file.
			String template = MCLTemplateUtil.findTemplateByName("index.template");
			FileUtils.writeStringToFile(indexFile, template.replace("${chainmenu}", sb.toString()).replace("${charset}", MCLogUtil.getEncoding()), MCLogUtil.getEncoding(), false);
			
			// The zip is placed beside the directory rather than inside it, so compressing pathDir
			// cannot include the archive itself.
			zipFilePath = pathDir + ".zip";
			MCLZipUtil.compress(pathDir, zipFilePath);
			LOGGER.info("[memorychainlog] start log download, create zip file:" + zipFilePath);
			
			// Streams the archive into the response before the finally block deletes the zip and
			// then the directory.
			MCLHttpUtil.download(null, zipFilePath, response);
		} catch (Exception ex) {
			LOGGER.error("[memorychainlog] download file error:" + ex.getMessage(), ex);
		} finally {
			// Both deletions are guarded by blank checks because an exception can occur before the
			// zip or directory paths are set.
			if (!StringUtils.isBlank(zipFilePath)) {
				try {
					FileUtils.forceDelete(new File(zipFilePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (!StringUtils.isBlank(pathDir)) {
				try {
					FileUtils.deleteDirectory(new File(pathDir));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MCLogUtil.lodEndAction();
		}

	}

	
	/**
	 * Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole name
	 * elements, so /tmp/mcl/123x is not inside /tmp/mcl/123. A logId of "../x" gives
	 * /tmp/mcl/123/../x.log, which resolves to /tmp/mcl/x.log and is rejected; the base directory
	 * itself is rejected as a target too.
	 */
	private static boolean isWithinDir(File file, String dir) throws IOException {
		File baseDir = new File(dir).getCanonicalFile();
		File target = file.getCanonicalFile();
		return target.toPath().startsWith(baseDir.toPath()) && !target.equals(baseDir);
	}
	
	/**
	 * 获取远程的某段日志
	 * @param logId
	 * @param serverUrl
	 * @return
	 */
	@RequestMapping(path = "/log/get", method = RequestMethod.GET)
	public String getLog(@RequestParam(name = "logId", required = true) String logId, @RequestParam(name = "serverUrl", required = true) String serverUrl) {
		LOGGER.info("[memorychainlog] start get logid:" + logId + ",serverUrl:" + serverUrl);
		
		try {
			// Proxies a single remote collect; that server does its own chain recursion, and this
			// method returns the decompressed text, which is null when decompression fails.
			String newUrl = serverUrl + "/actuator/memorychainlog/log/collect?logId=" + logId + "&ecp.mapp=true";
			LOGGER.info("[memorychainlog] start log get sublogId:" + logId + ",url:" + newUrl);
			String result = MCLHttpUtil.doGet(newUrl, null, null);
			LOGGER.info("[memorychainlog] end log get sublogId:" + logId + ",url:" + newUrl + ",result length:" + result.length());
			String unzipStr = DeflaterUtils.unzipString(result);
			return unzipStr;
		} catch (Exception ex) {
			LOGGER.error("[memorychainlog] get log error:" + ex.getMessage(), ex);
		} finally {
			MCLogUtil.lodEndAction();
		}
		
		// Reached only when the try block threw, because its success path already returned.
		return MCLogUtil.getResponseStr("fail");
	}
	
	/**
	 * 清除远程的某段日志
	 * @param logId
	 * @param serverUrl
	 * @return
	 */
	@RequestMapping(path = "/log/clear", method = RequestMethod.GET)
	public String clearLog(@RequestParam(name = "logId", required = true) String logId, @RequestParam(name = "serverUrl", required = true) String serverUrl) {
		LOGGER.info("[memorychainlog] start clear logid:" + logId + ",serverUrl:" + serverUrl);
		
		try {
			// Calls the remote cleanChainLog, so clearing recurses on the remote side; the remote
			// answer is passed back unchanged.
			String newUrl = serverUrl + "/actuator/memorychainlog/log/cleanChainLog?logId=" + logId + "&ecp.mapp=true";
			LOGGER.info("[memorychainlog] start log clear sublogId:" + logId + ",url:" + newUrl);
			String result = MCLHttpUtil.doGet(newUrl, null, null);
			LOGGER.info("[memorychainlog] end log clear sublogId:" + logId + ",url:" + newUrl + ",result length:" + result.length());
			return result;
		} catch (Exception ex) {
			LOGGER.error("[memorychainlog] clear log error:" + ex.getMessage(), ex);
		} finally {
			MCLogUtil.lodEndAction();
		}
		
		return MCLogUtil.getResponseStr("fail");
	}
	
	/**
	 * 删除所有日志
	 * @return
	 */
	@RequestMapping(path = "/log/clearAll", method = RequestMethod.GET)
	public String clearAllLog() {
		LOGGER.info("[memorychainlog] start clearall log");
		
		try {
			Map<String,MCLogModel> map = MCLogManager.getLogMap();
			// Each local log id goes through cleanChainLog, so its downstream chain segments are
			// cleared as well as the local entry.
			for (String logId: map.keySet()) {
				cleanChainLog(logId);
			}
			return MCLogUtil.getResponseStr();
		} catch (Exception ex) {
			LOGGER.error("[memorychainlog] clear log error:" + ex.getMessage(), ex);
		} finally {
			MCLogUtil.lodEndAction();
		}
		
		return MCLogUtil.getResponseStr("fail");
	}
	
	/**
	 * 查看所有当前存在的调用关系地图
	 * @return
	 */
	@RequestMapping(path = "/log/getAllRelation", method = RequestMethod.GET)
	public String getAllChainLog() {
		LOGGER.info("[memorychainlog] start getAllRelation");
		
		StringBuilder sb = new StringBuilder();
		try {
			
			Map<String,MCLogModel> map = MCLogManager.getLogMap();
			for (String logId: map.keySet()) {
				// Each id's relation text, including remote nesting, is appended; nothing is
				// cleared here.
				sb.append(getChainLogRelation(logId) + System.getProperty("line.separator"));
			}
			
			sb.append(MCLogUtil.getResponseStr());
			
			return sb.toString();
		} catch (Exception ex) {
			LOGGER.error("[memorychainlog] getAllRelation error:" + ex.getMessage(), ex);
			return MCLogUtil.getResponseStr("fail");
		}
	}
	
	/**
	 * 打开数据库全量日志
	 * @return
	 */
	@RequestMapping(path = "/log/db/openAll", method = RequestMethod.GET)
	public String openAllDbLog() {
		// The result-set logging property is set before openAllDbLog runs.
		MCLPropertyUtil.setDbResultSetLogEnable("true");
		MCLogUtil.openAllDbLog();
		return MCLogUtil.getResponseStr();
	}
	
	/**
	 * 初始化数据库日志
	 * @return
	 */
	@RequestMapping(path = "/log/db/initAll", method = RequestMethod.GET)
	public String initDbLog() {
		MCLogUtil.initDbLog();
		return MCLogUtil.getResponseStr();
	}
	
	/**
	 * 更改根日志级别
	 * @param level
	 * @return
	 */
	@RequestMapping(path = "/log/level/change", method = RequestMethod.GET)
	public String changeRootLog(@RequestParam(name = "level", required = true) String level) {
		MCLogUtil.changeRootLog(level);
		return MCLogUtil.getResponseStr();
	}
	
	/**
	 * 更改包级别
	 * @param level
	 * @return
	 */
	@RequestMapping(path = "/log/level/package/change", method = RequestMethod.GET)
	public String changePackageLog(@RequestParam(name = "packageName", required = true) String packageName, @RequestParam(name = "level", required = true) String level) {
		MCLogUtil.changePackageLog(packageName, level);
		return MCLogUtil.getResponseStr();
	}
	
	/**
	 * 获取所有的appender信息
	 * @return
	 */
	@RequestMapping(path = "/log/appender/get", method = RequestMethod.GET)
	public List<String> getAppender() {
		List<String> resultList = MCLogUtil.getAllLogAppender();
		// The response string is added as the last element of the list returned by
		// getAllLogAppender, so that list must accept additions.
		resultList.add(MCLogUtil.getResponseStr());
		return resultList;
	}
	
}
