/*
 * Downloads one attachment from a remote SOAP service through Axis2 and returns its bytes, message
 * and success flag in a DownloadMessageInfo. Each call to download reloads the endpoint and
 * credentials from CrConfigUtil into the singleton's fields and copies them to locals under a
 * lock. It then sends an AuthenticationToken header and a "download" body carrying the document
 * id, and walks the response elements. The static tmpFileFolder is computed once when the class
 * loads and serves as the attachment cache directory. The thread context class loader is switched
 * to this class's loader for the call and restored in finally.
 */
package com.syrotro.ecp.component.unstructure;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.yirong.ecm.client.webservice.common.DownloadMessageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import javax.activation.DataHandler;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMText;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.springframework.util.StreamUtils;

/**
 * 国网通过webservice下载附件工具类
 *
 */
public class AXIS2ClientUtil {
	private static IEcpLog log = EcpLogFactory.getLog(AXIS2ClientUtil.class);

	/**
	 * 单例模式
	 */
	public final static AXIS2ClientUtil INSTANCE = new AXIS2ClientUtil();

	private AXIS2ClientUtil() {
	}

	/**
	 * Index 0 is used when the file separator is a backslash (Windows); index 1, the JVM temp
	 * directory, is used otherwise.
	 */
	private final static String[] DEFALT_CONFIG_PATH = { "c:\\",
			System.getProperty("java.io.tmpdir") };

	private static String configPath = null;

	private static String tmpFileFolder = null;
	static {
		// A non-blank ygfmis.config.crpath property wins; a trailing separator is added, so
		// "/data" becomes "/data/" and the cache folder becomes "/data/Repository/TEMP".
		configPath = System.getProperty("ygfmis.config.crpath");
		if (configPath == null || configPath.trim().length() == 0) {
			if (File.separatorChar == '\\') {
				configPath = DEFALT_CONFIG_PATH[0];
			} else {
				configPath = DEFALT_CONFIG_PATH[1];
			}
		}
		if (!configPath.endsWith(File.separator)) {
			configPath += File.separator;
		}
		tmpFileFolder = configPath + "Repository" + "/" + "TEMP";
	}

	/**
	 * These four fields are overwritten by init on every download and are only read inside the
	 * synchronized block.
	 */
	private String url = null;

	private String username = null;

	private String password = null;

	private String sysCheckNo = null;

	private void init() {
		url = CrConfigUtil.getCRWEBSERVICEPATH();
		username = CrConfigUtil.getCRUSERNAME();
		password = CrConfigUtil.getCRPASSWORD();
		sysCheckNo = CrConfigUtil.getCRSYSCHECKNO();

	}

	public DownloadMessageInfo download(String fileProperty) {
		log.info("===============开始调用国网下载方法===============");
		long start = System.currentTimeMillis();
		String url;
		String username;
		String password;
		String sysCheckNo;
		// The lock makes the four locals come from a single init pass, even if another thread is
		// reloading the same singleton fields.
		synchronized (this) {
			init();
			url = this.url;
			username = this.username;
			password = this.password;
			sysCheckNo = this.sysCheckNo;
		}
		DownloadMessageInfo result = new DownloadMessageInfo();
		ClassLoader origCL = null;
		ServiceClient serviceClient = null;
		try {
			// 调用期间将线程上下文ClassLoader切换为本类的ClassLoader
			origCL = changeCL(getClass().getClassLoader());
			EndpointReference targetEPR = new EndpointReference(url);
			serviceClient = new ServiceClient();

			Options options = new Options();
			// 10 * 60 * 1000 = 600000 ms.
			options.setTimeOutInMilliSeconds(10 * 60 * 1000);//10分钟

			options.setTo(targetEPR);
			// With cacheAttachments on, Axis2 spools incoming MIME attachments larger than
			// sizeThreshold (4000 bytes) to attachmentDIR instead of holding them in memory.
			options.setProperty("cacheAttachments", "true");
			options.setProperty("attachmentDIR", tmpFileFolder);
			options.setProperty("sizeThreshold", "4000");
			options.setProperty("__CHUNKED__", false);
			serviceClient.setOptions(options);

			OMFactory fac = OMAbstractFactory.getOMFactory();
			OMNamespace omNs = fac.createOMNamespace("", "");
			OMElement header = fac.createOMElement("AuthenticationToken", omNs);
			OMElement ome_user = fac.createOMElement("Username", omNs);
			ome_user.setText(username);
			header.addChild(ome_user);
			OMElement ome_pass = fac.createOMElement("Password", omNs);
			ome_pass.setText(password);
			header.addChild(ome_pass);
			OMElement ome_checkNo = fac.createOMElement("SysCheckNo", omNs);
			ome_checkNo.setText(sysCheckNo);
			header.addChild(ome_checkNo);

			serviceClient.addHeader(header);
			OMElement data = fac.createOMElement("download", omNs);
			OMElement metaData = fac.createOMElement("in0", omNs);
			// The body text is a single-quoted JSON-like string with fileProperty inserted as is,
			// so "abc" becomes {'documentid':'abc'}.
			metaData.setText("{'documentid':'" + fileProperty + "'}");
			data.addChild(metaData);

			OMElement results = null;
			// Any Throwable from the call returns the empty result; the finally block still cleans
			// up the client and restores the class loader.
			try {
				results = serviceClient.sendReceive(data);
			} catch (Throwable ex) {
				log.error("========调用国网下载方法=======调用国网uds服务  url 地址 [" + url + "] 出错,err信息 ", ex);
				return result;
			}

			// The response is searched two levels deep, matching grandchildren by local name; if a
			// name repeats, the later element overwrites the earlier value.
			for (Iterator it = results.getChildElements(); it.hasNext();) {
				OMElement omElement = (OMElement) it.next();
				for (Iterator chileElements = omElement.getChildElements(); chileElements.hasNext();) {

					OMElement element = (OMElement) chileElements.next();

					if (element.getLocalName().equals("datahandler")) {
						// The first child is cast to OMText to reach its DataHandler, and the
						// whole attachment is copied into memory.
						OMText omText = (OMText) element.getFirstOMChild();
						DataHandler dataHandler = (DataHandler) omText.getDataHandler();

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						InputStream in = dataHandler.getInputStream();
						try {
							StreamUtils.copy(in, baos);
						} finally {
							in.close();
						}
						result.setDatahandler(baos.toByteArray());
					} else if (element.getLocalName().equals("message")) {
						result.setMessage(element.getText());
					} else if (element.getLocalName().equals("success")) {
						// Boolean.valueOf gives true only for "true", ignoring case; any other
						// text gives false.
						result.setSuccess(Boolean.valueOf(element.getText()));
					}
				}
			}
		} catch (Exception e) {
			// Other exceptions are only logged, so the caller gets whatever fields were filled
			// before the failure.
			log.error(e);
		} finally {
			if (serviceClient != null) {
				try {
					serviceClient.cleanupTransport();
					serviceClient.cleanup();
				} catch (Exception e) {
					log.error(e);
				}
			}
			if (origCL != null)
				changeCL(origCL);
		}
		long end = System.currentTimeMillis();
		// Elapsed time is shown as whole seconds by integer division, so 2500 ms is printed as 2.
		log.info("===============结束调用国网下载方法===============共耗时====" + (end - start) / 1000 + "秒");
		return result;
	}

	/**
	 * Returns the previous context loader so the caller can restore it later.
	 */
	private ClassLoader changeCL(ClassLoader cl) {
		ClassLoader tcl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(cl);
		return tcl;
	}
}
