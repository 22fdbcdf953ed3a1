/*
 * HTTP endpoints under /memorylog that run a memory-log capture session and download log files.
 * start begins capture through MemoryLogService and raises the Hibernate SQL logger to DEBUG.
 * downZipAndStop and getLogSnopshotAndStop end the session, set that logger back to WARN and
 * return the capture as a file or as text, doing nothing when no session is running. downZipLogs
 * zips the newest files of the log directory into a temporary archive, streams it to the client
 * and deletes it. The service is looked up from the application context on each call.
 */
package com.syrotro.ecp.core.service.memorylog.ctrl;

import com.syrotro.ecp.core.service.util.LogbackUtil;
import com.syrotro.ecp.core.web.ctrl.IController;
import com.syrotro.ecp.service.async.FileUtil;
import com.syrotro.ecp.service.internal.log.EcpLogUtils;
import com.syrotro.ecp.service.log.MemoryLogService;
import com.syrotro.ecp.service.tool.OSGiUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/memorylog")
public class MemoryLogController  implements IController{

	
	private static final String HIBERNATE_SQL_LOGGER = "org.hibernate.SQL";
	
	@GetMapping("/start")
	public boolean start(@RequestParam(name ="rowCount",required = false) String rowCount){
		getMemoryLogService().start(rowCount);
		// DEBUG on org.hibernate.SQL lets SQL statements reach MemoryLogAppender, which also
		// routes events from that logger to the SQL log.
		LogbackUtil.changePackageLog(HIBERNATE_SQL_LOGGER, "DEBUG");
		return true;
	}
	
	
	private MemoryLogService  getMemoryLogService(){
		return OSGiUtil.getApplicationContext().getBean(MemoryLogService.class);
	}

	@GetMapping("/downZipAndStop")
	public void  downZipAndStop(@RequestParam(name ="fileName",required = false) String fileName,HttpServletResponse response){
		//检查内存日志是否已启动
		if(getMemoryLogService().isLogStarted()){
			LogbackUtil.changePackageLog(HIBERNATE_SQL_LOGGER, "WARN");
			String zipFileName = fileName;
			// zipFileName only names the download; the service call below receives the caller's
			// fileName as given, which may be null.
			if(StringUtils.isEmpty(fileName)){
				zipFileName = "information.zip";
			}
			String path = getMemoryLogService().getOutputPathAndStop(fileName);
	        response.setHeader("content-type", "application/octet-stream");
	        response.setContentType("application/octet-stream");
	        try {
	        	    // URL-encoding keeps non-ASCII names usable in the header; for example, a
	        	    // space becomes +.
	        	    String fName = URLEncoder.encode(zipFileName, "UTF-8");
		    	   // 设置浏览器响应附加头信息
		           response.setHeader("content-disposition", "attachment;filename=" + fName); 
		           try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(path))) {
	               byte[] datas = new byte [is.available()];
	               is.read(datas);
	               OutputStream out = response.getOutputStream();
	               out.write(datas);
	               //写完后,刷新,关闭流.
	               out.flush();
	               out.close();
	               is.close();
		           }
			} catch (Exception e) {
				EcpLogUtils.handleAndLogException(e);
			} 
		}
		return;
	}
	
	
	@GetMapping("/downZipLogs")
	public void  downZipLogs(@RequestParam(name ="num",required = false) Integer num,HttpServletResponse response){
		
		// A missing num means that one file is zipped.
		int fileNum = 1;
		if(num != null){
			fileNum = num;
		}
		String fileName = "logs.zip";
		// These are read from JVM system properties, not ServerProps, with the fallbacks logs and
		// apps. The archive is written in the log root under a random name, such as
		// logs/logs-<uuid>.zip, so concurrent requests get separate files.
		String logPath = System.getProperty("log.path", "logs");
		String appName = System.getProperty("app.name", "apps");
		String zipFileName = logPath + File.separatorChar + "logs-" + UUID.randomUUID() + ".zip";
		//压缩日志文件
		try (FileOutputStream dest = new FileOutputStream(zipFileName);
	        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
	        byte data[] = new byte[MemoryLogZipUtil.BUFFER];
	        File f = new File(logPath+File.separatorChar +appName);
	        // Only the application subdirectory is archived, with entries prefixed by its name,
	        // such as apps/x.log; logs.zip is the name to skip.
	        MemoryLogZipUtil.zipDirForLogs(out, data,f, f.getName(), "logs.zip", fileNum);
	        out.close();  
		}catch (Exception e) {
			// A failure while zipping is only printed; the code below still tries to open and
			// stream the archive.
			e.printStackTrace();
		}
		
		//生成压缩包并下载
        response.setHeader("content-type", "application/octet-stream");
        response.setContentType("application/octet-stream");
        try {
		    	String fName = URLEncoder.encode(fileName, "UTF-8");
		        response.setHeader("content-disposition", "attachment;filename=" + fName);
		        try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(zipFileName))) {
	            byte[] datas = new byte [is.available()];
	            is.read(datas);
	            OutputStream out = response.getOutputStream();
	            out.write(datas);
	            //写完后,刷新,关闭流.
	            out.flush();
	            out.close();
	            is.close();
		        }
		} catch (Exception e) {
			EcpLogUtils.handleAndLogException(e);
		}finally {
			// The temporary archive is deleted whether or not streaming succeeded.
			FileUtil.deleteFile(zipFileName);
		}
	}
	@GetMapping("/getLogSnopshotAndStop")
	public String  getLogSnopshotAndStop(){
		if(getMemoryLogService().isLogStarted()){
			LogbackUtil.changePackageLog(HIBERNATE_SQL_LOGGER, "WARN");
			return getMemoryLogService().getLogSnapshotAndStop();
		}
		// Returns null when no session is running.
		return null;
	}
	
	@GetMapping("/getLogServerName")
	public String  getLogServerName(){
		return getMemoryLogService().getServerName();
	}
	
}
