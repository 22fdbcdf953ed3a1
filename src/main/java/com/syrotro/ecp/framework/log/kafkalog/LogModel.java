/*
 * One log event as sent to Kafka. KafkaAppender fills it, LogQueue holds it, and
 * KafkaClient.output serializes it with fastjson into one JSON property per getter, leaving out
 * the transient layoutMessage.
 */
package com.syrotro.ecp.framework.log.kafkalog;

public class LogModel {

	/**
	 * Event time formatted as yyyy-MM-dd HH:mm:ss.SSS in the JVM's default time zone.
	 */
	private String collectTime;// 收集时间

	private String loggerName;// 打印器名称

	private String logLevel;// 日志级别

	private String sourceClassName;// 所在类名称

	/**
	 * Null when the event has no caller data. It may be negative, as StackTraceElement reports for
	 * unknown or native lines.
	 */
	private Integer sourceLineNumber;// 所在代码行号

	private String sourceMethodName;// 所在方法名称
	
	private String serverIp;// 实例所在ip

	/**
	 * Taken from server.httpsPort unless it is missing or 0, otherwise from server.port, otherwise
	 * 0.
	 */
	private Integer serverPort; // 实例所在端口

	/**
	 * Holds the local host name, or Unknown when it cannot be resolved.
	 */
	private String source;// 日志来源

	private String serverId;// 实例serverId

	/**
	 * Copied from TraceHolder.INSTANCE at the moment the event is appended.
	 */
	private String traceId;

	private String thread;// 线程名称

	private String logCode;// 编码
	
	/**
	 * When the event carries a throwable, this holds the throwable and its frames in place of the
	 * message. It is null when the text is blank.
	 */
	private String fullMessage;// 日志内容(包含异常信息)

	/**
	 * Null together with fullMessage when the text is blank; e.g. a 250-character message keeps
	 * characters 0 to 99.
	 */
	private String simpleMessage;// 日志内容摘要(前100个字符)
	
	/**
	 * Either the literal unknown or the login context serialized as JSON.
	 */
	private String userinfo;	// 用户信息

	/**
	 * Marked transient so fastjson leaves it out of the JSON that is sent; it is used only by the
	 * regex filter before sending.
	 */
	private transient String layoutMessage;// 格式化消息

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getSourceClassName() {
		return sourceClassName;
	}

	public void setSourceClassName(String sourceClassName) {
		this.sourceClassName = sourceClassName;
	}

	public Integer getSourceLineNumber() {
		return sourceLineNumber;
	}

	public void setSourceLineNumber(Integer sourceLineNumber) {
		this.sourceLineNumber = sourceLineNumber;
	}

	public String getSourceMethodName() {
		return sourceMethodName;
	}

	public void setSourceMethodName(String sourceMethodName) {
		this.sourceMethodName = sourceMethodName;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public Integer getServerPort() {
		return serverPort;
	}

	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getLogCode() {
		return logCode;
	}

	public void setLogCode(String logCode) {
		this.logCode = logCode;
	}

	public String getFullMessage() {
		return fullMessage;
	}

	public void setFullMessage(String fullMessage) {
		this.fullMessage = fullMessage;
	}

	public String getSimpleMessage() {
		return simpleMessage;
	}

	public void setSimpleMessage(String simpleMessage) {
		this.simpleMessage = simpleMessage;
	}

	public String getLayoutMessage() {
		return layoutMessage;
	}

	public void setLayoutMessage(String layoutMessage) {
		this.layoutMessage = layoutMessage;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}
}
