/*
 * Reads the crsystem section of YGFMISConfig.xml into a map keyed by unit code, where each value
 * maps setting names to their text. The public getters look up a setting for the current login org
 * and fall back to the "*" entry. Loading is attempted on each lookup while the map is still
 * empty.
 */
package com.syrotro.ecp.component.unstructure;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.XmlUtil;
import com.syrotro.ecp.service.xml.XmlDoc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CrConfigUtil {
	
	/**
	 * True only when crtype equals "external", ignoring case.
	 */
	public static boolean isUAP(){
		String nodeValue = getNodeValue("crtype");
		return StringUtil.isNotEmptyString(nodeValue) && "external".equals(nodeValue.toLowerCase());
	}

	public static String getCRWEBSERVICEPATH() {
		return getNodeValue("webservicepath");
	}

	public static String getCRUSERNAME() {
		return getNodeValue("username");
	}

	public static String getCRPASSWORD() {
		return getNodeValue("password");
	}

	public static String getCRSYSCHECKNO() {
		return getNodeValue("syscheckno");
	}
	
	public static String getOBJECTTYPE(){
		return getNodeValue("objecttype");
	}

	/**
	 * The map is replaced as a whole rather than changed in place; volatile makes the new map
	 * visible to other threads.
	 */
	private static volatile Map configMap = new ConcurrentHashMap();
	private static IEcpLog log = EcpLogFactory.getLog(CrConfigUtil.class);
	/**
	 * With no login context the unit is "*". If the unit's entry is missing or has an empty value,
	 * the "*" entry is used. For example, unit "100" without a password key gets the password of
	 * "*". The result can be null when "*" lacks the key.
	 */
	private static String getNodeValue(String nodeName) {
		init();
		String result = "";
		if (configMap.size() == 0) {
			return result;
		}

		ILoginContext loginContxt = DataContextUtil.getCurrentLoginContext();
		String unitCode = (loginContxt==null)?"*":loginContxt.getLoginOrgId();
		result = configMap.get(unitCode) == null ? "" : (String) ((Map) configMap.get(unitCode)).get(nodeName);
		if (result == null || "".equals(result))
			result = configMap.get("*") == null ? "" : (String) ((Map) configMap.get("*")).get(nodeName);
		return result;
	}

	/**
	 * A trailing separator in ygfmis.config.path is trimmed. Without the property the base is "C:"
	 * or "/etc", giving for example "/etc/YGFMISConfig.xml".
	 */
	private static String getFmisConfigPath() {
		String pathprop = System.getProperty("ygfmis.config.path");
		String result = "";
		if (pathprop != null) {
			result = pathprop;
			if (result.endsWith(File.separator)) {
				result = result.substring(0, result.length() - 1);
			}
		} else
			result = File.separatorChar == '\\' ? "C:" : "/etc";
		return result;
	}

	/**
	 * A missing file, a missing crsystem node or an exception leaves the map empty, so the next
	 * lookup retries. Concurrent first calls may both load, and the last assignment wins.
	 */
	private static void init() {
		if (configMap.size() == 0)
			try {
				XmlDoc xmlDoc = new XmlDoc();
				String filePath = getFmisConfigPath() + File.separator + "YGFMISConfig.xml";
				File file = new File(filePath);
				if (!file.exists()) {
					if (log.isDebugEnabled()) {
						log.debug("文件不存在:" + filePath);
					}
					return;
				}

				xmlDoc.loadFromFile(filePath);
				Node rootNode = xmlDoc.getNode(xmlDoc.getRootNode(), "crsystem");
				Map loaded = new ConcurrentHashMap();
				if (rootNode != null) {
					NodeList crNodeList = rootNode.getChildNodes();
					// Each child of crsystem is one entry. Its unitCode holds a comma list, and
					// every listed unit shares the same keyMap, so "100,200" maps both keys to one
					// object. Empty segments are skipped, so an entry without a unitCode is
					// dropped.
					for (int i = 0; i < crNodeList.getLength(); i++) {
						Node node = crNodeList.item(i);
						NodeList nodeList = XmlUtil.getNoTextChildNodes(node);
						Map<String, String> keyMap = new HashMap<String, String>();
						String unitCodes = "";
						for (int j = 0; j < nodeList.getLength(); j++) {
							Node nodeItem = nodeList.item(j);
							String nodeName = nodeItem.getNodeName();
							if ("unitCode".equals(nodeName)) {
								unitCodes = XmlUtil.getNodeValue(nodeItem);
							} else {
								String nodeValue = XmlUtil.getNodeValue(nodeItem);
								keyMap.put(nodeName, nodeValue);
							}
						}
						String[] unitCode = unitCodes.split(",");
						for (int j = 0; j < unitCode.length; j++) {
							String unit = unitCode[j];
							if (StringUtil.isNotEmptyString(unit)) {
								loaded.put(unit, keyMap);
							}
						}
					}
					// The new map is published only after it is fully built.
					configMap = loaded;
				} else {
					if (log.isDebugEnabled()) {
						log.debug("文件[" + filePath + "]中的crsystem配置不存在!");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
}
