/*
 * Static in-memory store of per-request log text, keyed by the log id read from MCLogHolder.
 * addLog builds a model on the first write for an id, filling in token, trace, URL and user, and
 * records the time of each write. Readers fetch a model's text by id, with or without clearing it.
 * Three concurrent maps are kept in step: id to model, id to last-write time, and user id to id
 * list. On class load, one daemon thread is set to run MCLogClearTask after 2 minutes, then 5
 * minutes after each run ends, to evict idle ids.
 */
package com.syrotro.ecp.framework.log.memorychainlog.log;

import com.syrotro.ecp.framework.log.memorychainlog.MCLFactory;
import com.syrotro.ecp.framework.log.memorychainlog.chain.MCLChainDataFactory;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLUser;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLogModel;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**管理缓存的日志
 */
public final class MCLogManager {
	
	private static final Logger logger = LoggerFactory.getLogger(MCLogManager.class);
	
	/**
	 * Caps how many distinct log ids LOG_MAP may hold.
	 */
	private static final int MAX_LOG_ID = MCLPropertyUtil.getMaxLogId(); //最大允许的日志ID
	
	//用户 - 日志ID列表Map，一个用户可能对应多条日志
	private static final Map<String, List<String>>USER_LOG_MAP = new ConcurrentHashMap<String, List<String> >();	
	
	//日志记录时间的Map,供清理缓存任务使用
	private static final Map<String, Long> LOG_TIME_MAP = new ConcurrentHashMap<String, Long>();
	
	//日志Id - 日志MCLogModel Map
	private static final Map<String, MCLogModel> LOG_MAP = new ConcurrentHashMap<String, MCLogModel>();
	
	//清理任务的线程池
	private static ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, 
			new MCLogNamedThreadFactory("mcl-log-schedule"));

	static{
		//启动一个定时计划任务
		scheduledThreadPoolExecutor.scheduleWithFixedDelay(new MCLogClearTask(), 2, 5, TimeUnit.MINUTES);
	}
	
	public static void addLog(String content){
		String logId = MCLogHolder.INSTANCE.getMCLogId();
		String token = MCLogHolder.INSTANCE.getToken();
		// With no log id nothing is recorded, so code running outside a tracked request adds
		// nothing here.
		if(StringUtils.isBlank(logId)){
			return ;
		}
		// The cap applies only to new ids: with MAX_LOG_ID 1000 and 1000 ids stored, content for
		// an id already present is still appended, while a new id's content is dropped with a
		// warning.
		if(!LOG_MAP.containsKey(logId) && (LOG_MAP.size() >= MAX_LOG_ID)){
			logger.warn("[memorychainlog] LOG_MAP size " + LOG_MAP.size() + ">= " +MAX_LOG_ID);
			return ;
		}
		
		MCLogModel mclogModel = LOG_MAP.get(logId); //如果已经有日志模型存在，则取出并添加日志
		if(mclogModel == null){
			mclogModel = new MCLogModel();
			mclogModel.setToken(token);
			mclogModel.setLogId(logId);
			
			String traceStr = MCLFactory.getTraceStr();
			if(!StringUtils.isBlank(traceStr)){
				mclogModel.setTraceStr(traceStr);
			}
			
			//设置请求url
			String requestUrl = MCLogHolder.INSTANCE.getRequestUrl();
			mclogModel.setRequestUrl(requestUrl);
			
			//设置用户id,用户名
			MCLUser mclUser = MCLFactory.getUser(token);
			if(mclUser != null){
				String userId = mclUser.getUserId();
				mclogModel.setUserId(userId);
				
				mclogModel.setUsername(mclUser.getUsername());
			
				//使用用户 - 日志IDMap，以方便按用户IId展示日志
				if(userId != null){
					// computeIfAbsent creates each user's list once; the copy-on-write list allows
					// iteration while ids are being added.
					USER_LOG_MAP.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<String>()).add(logId);
				}
			}
			//将产生的模型放入Map以便添加后续日志
			LOG_MAP.put(logId, mclogModel);
		}
		
		mclogModel.addContent(content);
		// Each write refreshes the time, so MCLogClearTask measures idle time since the last
		// write, not since the model was created.
		LOG_TIME_MAP.put(logId, System.currentTimeMillis());
	}
	
	public static String getLogStrAndAutoClear(String logId){
		MCLogModel mclogModel = LOG_MAP.get(logId);
		if(mclogModel != null){
			String logStr = mclogModel.getLogStr();
			// The text is read before clearing, because clearing empties the model's content list.
			clearLogByLogid(logId);
			return logStr;
		}
		return null;
	}
	
	public static String getLogStr(String logId){
		MCLogModel mclogModel = LOG_MAP.get(logId);
		if(mclogModel != null){
			return mclogModel.getLogStr();
		}
		return null;
	}
	
	/**
	 * 
	 * 根据logIds从缓存中清除日志
	 * @param logIdList 日志ID列表
	 */
	public  static void clearLogByLogIds(List<String> logIdList){
		for(String id : logIdList){
			clearLogByLogid(id);
		}
	}
	
	/**
	 * 
	 * 根据logId从缓存中清除日志,并将此日志的主动产生的远程调用从MCLChainDataFactory缓存中清除
	 * @param logId 请求日志Id
	 */
	public static void clearLogByLogid(String logId){
		if(logId == null){
			return;
		}
		
		LOG_TIME_MAP.remove(logId);
		
		String userid = "";
		MCLogModel mclogModel = LOG_MAP.get(logId);
		if(mclogModel != null){
			userid = mclogModel.getUserId();
			mclogModel.getContentList().clear();
		}
		LOG_MAP.remove(logId);
		
		// The user's whole id list is cleared and removed, not only this id, so other ids of that
		// user lose their user index entry while their models stay in LOG_MAP.
		if(userid != null && USER_LOG_MAP.containsKey(userid)){
			List<String> userLogIds = USER_LOG_MAP.get(userid);
			if(userLogIds != null){
				userLogIds.clear();
			}
			USER_LOG_MAP.remove(userid);
		}
		// Chain data kept under this id in MCLChainDataFactory is removed as well.
		MCLChainDataFactory.clearChainData(logId);
	}

	/**
	 * Returns the live map, not a copy; MCLogClearTask iterates it directly.
	 */
	public static Map<String, Long> getLogTimeMap() {
		return LOG_TIME_MAP;
	}

	public static Map<String, MCLogModel> getLogMap() {
		return LOG_MAP;
	}
	
}
