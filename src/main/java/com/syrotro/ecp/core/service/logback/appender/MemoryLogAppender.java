/*
 * Logback appender that copies events into an in-memory log while the accessor's controller is
 * enabled. Each event passes a prefix exclusion check, is formatted by a lazily built
 * PatternLayout, is prefixed with a request-context tag and is written through MemoryLogAccessor.
 * Stack frames of an attached throwable become a second entry, and events from the Hibernate SQL
 * logger are also written to the SQL log. The accessor, layout and exclusion list are static, so
 * all instances share them.
 */
package com.syrotro.ecp.core.service.logback.appender;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.classic.util.ContextSelectorStaticBinder;
import ch.qos.logback.core.AppenderBase;

import com.syrotro.ecp.service.internal.log.memlog2.MemoryLogAccessor;
import com.syrotro.ecp.service.log.LogContextHolder;

import java.util.List;

public class MemoryLogAppender extends AppenderBase<ILoggingEvent>{

	private static final String HIBERNATE_SQL_LOGGER = "org.hibernate.SQL";
	
	
	/**
	 * Static although set through an instance setter, so replacing it on one appender replaces it
	 * for every appender.
	 */
	private static MemoryLogAccessor memoryLogAccessor = new MemoryLogAccessor();
	/**
	 * Declared volatile so that a layout published by one thread is seen by the others.
	 */
	private static volatile PatternLayout patternLayout;
	private static List<String> excludePackages;
	
	public MemoryLogAccessor getMemoryLogAccessor() {
		return memoryLogAccessor;
	}

	public void setMemoryLogAccessor(MemoryLogAccessor newMemoryLogAccessor) {
			memoryLogAccessor  = newMemoryLogAccessor;
	}
	
	public static void setExcludePackages(List<String> newexcludePackages){
		excludePackages = newexcludePackages;
	}
	
    protected void append(ILoggingEvent event) {
    		String loggerName = event.getLoggerName();
    		if(matchExclude(loggerName)) return;
    		// Exclusion runs first, so filtered events never reach the accessor; while the
    		// controller is disabled, nothing is recorded.
    		if(!getMemoryLogAccessor().getControler().isEnabled()){
    			return ;
    		}
    		infoLog(event);
    		// SQL events are written twice: once to the general log by infoLog and once more to
    		// the SQL log.
    		if(doMatchSqlMessage(event)){
    			infoSql(event);
    		}
    }
    
    /**
     * 过滤包
     */
    private boolean matchExclude(String loggerName){
    		// A null or empty list excludes nothing. Matching is by prefix, so "org.hibernate"
    		// also excludes org.hibernate.SQL.
    		if(null == excludePackages || excludePackages.isEmpty()) return false;
    		for(String pk: excludePackages){
    			if(loggerName.startsWith(pk)) return true;
    		}
    		return false;
    }
    
    private void infoLog(ILoggingEvent event){
    		String str = formatMessage(event);
	    	Object value =event.getMessage();
	    	// The raw message pattern, before argument substitution, is passed next to the
	    	// formatted line; a null message becomes an empty string.
	    	String messasge = value==null?"":value.toString();	    
	    	String loginfo =  getLogContext(); 
	    	getMemoryLogAccessor().writeLog(loginfo+str, messasge);
	    	IThrowableProxy throwable =event.getThrowableProxy();
	    	if(throwable == null) return;
	    	// Only the stack frames are written, each ending in CRLF; the exception's message and
	    	// its causes are not part of this entry.
	    	StackTraceElementProxy[] stackFrames = throwable.getStackTraceElementProxyArray();
	    	if(null==stackFrames || stackFrames.length==0) return;
	    	StringBuilder sb = new StringBuilder();
	    	for(StackTraceElementProxy  ste :stackFrames){
	    		sb.append(ste.getStackTraceElement()).append("\r\n");
	    	}
	    	String strerr  = sb.toString();
	    	getMemoryLogAccessor().writeLog(strerr, messasge);
    }
    
    private String  getLogContext(){
    		StringBuilder sbt =new StringBuilder();
    		String ip  = LogContextHolder.INSTANCE.getIp()==null?"null":LogContextHolder.INSTANCE.getIp();
    		String username  = LogContextHolder.INSTANCE.getUserName()==null?"null":LogContextHolder.INSTANCE.getUserName();
    		String loginorg = LogContextHolder.INSTANCE.getLoginOrgName()==null?"null":LogContextHolder.INSTANCE.getLoginOrgName();
    		String dataorg = LogContextHolder.INSTANCE.getOrgName()==null?"null":LogContextHolder.INSTANCE.getOrgName();
    		sbt.append("[")
    		    .append(ip).append(",")
    		    .append(username).append(",")
    		    .append(loginorg).append(",")
    		    .append(dataorg)
    		 .append("] ");
    		return sbt.toString();
    }
    
    private void infoSql(ILoggingEvent event){
    		String str = formatMessage(event);
    		Object value =event.getMessage();
    		String messasge = value==null?"":value.toString();
    		String loginfo =  getLogContext(); 
    		getMemoryLogAccessor().writeSqlLog(loginfo+str, messasge);
    }
    
    private String formatMessage(ILoggingEvent event){
    		PatternLayout layout = patternLayout;
    		// Built on first use against the static logger context, not the appender's own
    		// context; the pattern pads the thread to 22 characters, the logger to 60 and the line
    		// to 4.
    		if(layout == null){
    			layout = new PatternLayout();
    			 layout.setContext(ContextSelectorStaticBinder.getSingleton().getContextSelector().getLoggerContext());
    			 layout.setPattern("[%d{yyyy-MM-dd HH:mm:ss.SSS}] [%-22.22thread] [%-5level] [%-60.60logger{60}:%-4.4line] - %msg%n");
    			 layout.start();
    			 patternLayout = layout;
    		}
    		return layout.doLayout(event);
    		
    }
    
    private boolean doMatchSqlMessage(ILoggingEvent event){
    		return event.getLoggerName().equals(HIBERNATE_SQL_LOGGER);
    }
    
}
