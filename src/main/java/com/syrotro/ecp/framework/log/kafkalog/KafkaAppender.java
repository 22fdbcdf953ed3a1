/*
 * Logback appender that turns each logging event into a LogModel and puts it on a size-limited
 * in-memory queue. A scheduled KafkaLogTask sends the queued records to Kafka every two seconds.
 * Setup runs in init, which is reached from both Logback's start and Spring's afterPropertiesSet.
 * All shared state (queue, producer, host name, log code and the cached reflection lookup) is
 * static, so the first init that completes serves every instance and later calls return early.
 * Until init completes with a log code that is not blank and not none, append drops every event.
 */
package com.syrotro.ecp.framework.log.kafkalog;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.Layout;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.actuator.TraceHolder;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.IPUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class KafkaAppender<E> extends UnsynchronizedAppenderBase<ILoggingEvent> implements InitializingBean {
	private static final Logger logger = LoggerFactory.getLogger(KafkaAppender.class);
	/**
	 * One worker thread from the named daemon factory runs the periodic send task for all appender
	 * instances.
	 */
	private static ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new KafkaLogNamedThreadFactory("te-log-schedule"));
	private static LogQueue<LogModel> logQueue = null;
	private static String hostName = null;
	private static String logCode = null;
	private static Method methodGetLoginContext = null;
	private static Object instance = null;
	/**
	 * volatile so that append on any thread, once it sees true, also sees the queue and producer
	 * that init assigned before setting it.
	 */
	private static volatile boolean isStart=false;
	/**
	 * Lock taken by init, so concurrent start and afterPropertiesSet calls cannot both build a
	 * producer and schedule a task.
	 */
	public static final Object obj = new Object();
	private static KafkaProducer<String, String> kafkaProducer = null;
	
	protected Layout<E> layout;
	
	public void setLayout(Layout<E> layout) {
		this.layout = layout;
	}
	
	@Override
	public void start() {
		super.start();
		init();
	}

	private void init(){
		synchronized (obj) {
			// log.code is read before the early-return checks, so even a call that returns early
			// overwrites the shared logCode.
			logCode=ServerProps.getProperty("log.code");
			if(StringUtils.isBlank(logCode)){
				return;	
			}
			if(isStart || "none".equals(logCode)){
				return ;
			}
			try {
				// The broker list comes from a JVM system property rather than ServerProps,
				// falling back to the default list.
				String kafkaServer = System.getProperty(KafkaLogConst.LOG_KAFKA_SERVER, KafkaLogConst.DEFAULT_KAFKA_SERVER).trim();
				kafkaProducer = KafkaClient.createProducer(kafkaServer);
			} catch (Exception e) {
				logger.error("初始化日志kakfa client端失败:" + e.getMessage(), e);
				// With a null producer the queue and task are still set up, so events keep queuing
				// up to the size limit while each task run logs an error and sends nothing.
				kafkaProducer = null;
			}
			try {
				String logMaxQueueSizeStr = ServerProps.getProperty(KafkaLogConst.LOG_MAX_QUEUE_SIZE, String.valueOf(KafkaLogConst.DEFAULT_LOG_MAX_QUEUE_SIZE)).trim();
				// A non-numeric setting throws here, and the catch below falls back to the default
				// size of 50000.
				Integer logMaxQueueSize = Integer.valueOf(logMaxQueueSizeStr);
				logQueue = new LogQueue<LogModel>(logMaxQueueSize);
			} catch (Exception e) {
				logger.error("初始化日志队列失败:" + e.getMessage() + ",初始化为默认队列：" + KafkaLogConst.DEFAULT_LOG_MAX_QUEUE_SIZE, e);
				logQueue = new LogQueue<LogModel>(KafkaLogConst.DEFAULT_LOG_MAX_QUEUE_SIZE);
			}
			hostName = getHostName().toString();
			// The first run starts two seconds after init, and each later run starts two seconds
			// after the previous one ends.
			scheduledThreadPoolExecutor.scheduleWithFixedDelay(new KafkaLogTask(logQueue, kafkaProducer), 2, 2, TimeUnit.SECONDS);
			// Set last, inside the lock, so append only passes its check once the queue exists.
			isStart=true;
		}
	}

	@Override
	public void stop() {
		super.stop(); 
    }

	@Override
	protected void append(ILoggingEvent eventObject) {
		if(!isStart){
			return ;
		}
		if (null == logQueue) { 
			if (logger.isDebugEnabled()) {
				logger.debug("日志队列为空,禁止写入kakfa日志");
			}
			return;
		}
		LogModel logModel = new LogModel();
		// A new formatter is created per event because SimpleDateFormat is not thread-safe and
		// this appender does not synchronize append.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		logModel.setCollectTime(df.format(new Date(eventObject.getTimeStamp())));
		logModel.setLogCode(logCode);
		logModel.setServerIp(IPUtil.getHostIP());
		logModel.setServerPort(getPort());
		logModel.setTraceId(TraceHolder.INSTANCE.getTid());
		logModel.setLoggerName(eventObject.getLoggerName());
		logModel.setLogLevel(eventObject.getLevel().levelStr);
		logModel.setServerId(ServerProps.getProperty("server.vipaddress"));
		logModel.setSource(hostName);
		Object userinfo=null;
		try{
			// The LoginContextHolder lookup is cached in static fields after it first succeeds.
			// While the class or method cannot be found, the lookup is retried on every event and
			// the failure is logged only at debug level.
			if(methodGetLoginContext==null){
				Class<?> clzLoginContextHolder = Class.forName("com.syrotro.ecp.core.web.login.LoginContextHolder");
				if(clzLoginContextHolder != null) {
					Field field = clzLoginContextHolder.getField("INSTANCE");
					 instance = field.get(clzLoginContextHolder);
					if (instance != null) {
						methodGetLoginContext = ClassUtil.getMethod(clzLoginContextHolder, "getLoginContext", new Class[]{});
					}
				}	
			}
			if(methodGetLoginContext!=null && instance!=null){
				userinfo = methodGetLoginContext.invoke(instance);
			}
		}catch (Exception ex){
			if(logger.isDebugEnabled()){
				logger.debug("日志获取用户信息异常:"+ex.getMessage());
			}
		}
		// When there is no login context or the lookup fails, userinfo is the literal unknown;
		// otherwise the context object is serialized as JSON.
		if (null==userinfo){
			logModel.setUserinfo("unknown");
		}else{
			logModel.setUserinfo(JSON.toJSONString(userinfo));
		}
		StackTraceElement ste = null;
		StackTraceElement[] cda = eventObject.getCallerData();
		if (cda != null && cda.length > 0) {
			ste = cda[0];
			// Skips an EcpLogImpl frame in favour of its caller, the same rule
			// RealLineOfCallerConverter applies.
			if ("com.syrotro.ecp.service.internal.log.EcpLogImpl".equals(ste.getClassName())) {
				ste = cda[1];
			}
		}
		// With no caller data, the source class, line and method stay null.
		if(ste != null){
			logModel.setSourceClassName(ste.getClassName());
			logModel.setSourceLineNumber(ste.getLineNumber());
			logModel.setSourceMethodName(ste.getMethodName());
		}
		logModel.setThread(eventObject.getThreadName());

		// layout
		String layoutMessage = ((Layout) layout).doLayout(eventObject);
		logModel.setLayoutMessage(layoutMessage);
		String fullMessage = eventObject.getFormattedMessage();
		Throwable throwable = getThrowable(eventObject);
		// When the event carries a throwable, the throwable and its stack trace replace the
		// message text rather than being added to it.
		if (null != throwable) {
			fullMessage = buildErrorMessage(throwable);
		}
		if (!StringUtils.isBlank(fullMessage)) {
			// Example: a 250-character message gives a 100-character simpleMessage and all 250
			// characters as fullMessage; a blank text leaves both null.
			int simpleMsgLength = 100;
			String shortMessage = fullMessage;
			if (fullMessage.length() > simpleMsgLength) {
				shortMessage = fullMessage.substring(0, simpleMsgLength);
			}
			logModel.setSimpleMessage(shortMessage);
			logModel.setFullMessage(fullMessage);
		}

		// The model is dropped without notice when the queue already holds its maximum.
		logQueue.add(logModel);
	}
	
	/**
	 * Called once from init. Any failure, including an Error, is logged and yields Unknown.
	 */
	private static String getHostName() {
        String hostname = "Unknown";
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        }
        catch (Throwable e) {
            logger.error("获取主机名称失败", e);
        }
        return hostname;
    }
	
	/**
	 * Only a ThrowableProxy exposes the live Throwable; for any other proxy type this returns null
	 * and the plain message is kept.
	 */
	private Throwable getThrowable(ILoggingEvent eventObject) {
        Throwable result = null;
        IThrowableProxy throwableProxy = eventObject.getThrowableProxy();
        if (null != throwableProxy && throwableProxy instanceof ThrowableProxy ) { 
            result = ((ThrowableProxy) throwableProxy).getThrowable(); 
        }
        return result;
    }

	/**
	 * Produces the throwable's toString followed by one line per frame, e.g. \r\n\t    at
	 * pkg.Service.run(Service.java:42). Causes and suppressed exceptions are not included.
	 */
	private String buildErrorMessage(Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		sb.append(throwable.toString());
		for (int i = 0; i < throwable.getStackTrace().length; i++) {
			sb.append("\r\n"); 
			StackTraceElement ste = throwable.getStackTrace()[i];
			sb.append("\t    ").append("at ").append(ste.getClassName()).append(".").append(ste.getMethodName())
					.append("(").append(ste.getFileName()).append(":").append(ste.getLineNumber()).append(")");
		}
		return sb.toString();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		init();
	}
	
	/**
	 * Prefers server.httpsPort unless it is missing or 0, then server.port, then 0. For example,
	 * httpsPort 0 and port 8080 give 8080. A non-numeric value throws NumberFormatException out of
	 * append.
	 */
	private Integer getPort() {
		String port = ServerProps.getProperty("server.httpsPort");
		if(port == null || port.equals("0")){
			port = ServerProps.getProperty("server.port");
			if(port == null){
				return 0;
			}
		}
		return Integer.valueOf(port);
	}
}
