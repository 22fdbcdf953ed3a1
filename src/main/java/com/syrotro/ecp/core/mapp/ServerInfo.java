package com.syrotro.ecp.core.mapp;

/**
 * One registered instance of a micro service, as a registry lists it: address, port, context
 * path, vip address, and the instance id, gray version and org code some registries carry.
 */
public class ServerInfo {

	private String ipAddress;
	private int port;
	private String contextPath;
	private String vipAddress;
	private String instanceId;
	private String version;
	private String orgcode;
	private String regon;
	private boolean debugMode;

	public ServerInfo() {
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getVipAddress() {
		return vipAddress;
	}

	public void setVipAddress(String vipAddress) {
		this.vipAddress = vipAddress;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public String getRegon() {
		return regon;
	}

	public void setRegon(String regon) {
		this.regon = regon;
	}

	/** The instance was taken from the caller's own registry entry in development mode. */
	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** Two entries are the same instance when address, port and context path match. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ServerInfo)) {
			return false;
		}
		ServerInfo other = (ServerInfo) obj;
		return port == other.port && same(ipAddress, other.ipAddress) && same(contextPath, other.contextPath);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = ipAddress == null ? 0 : ipAddress.hashCode();
		h = 31 * h + port;
		return 31 * h + (contextPath == null ? 0 : contextPath.hashCode());
	}

	@Override
	public String toString() {
		return "ServerInfo [ipAddress=" + ipAddress + ", port=" + port + ", contextPath=" + contextPath + ", vipAddress="
				+ vipAddress + ", instanceId=" + instanceId + ", version=" + version + ", orgcode=" + orgcode + "]";
	}
}
