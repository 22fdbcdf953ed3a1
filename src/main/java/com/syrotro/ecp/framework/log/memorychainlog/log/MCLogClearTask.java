/*
 * Periodic sweep over MCLogManager's last-write time map. It gathers every log id whose idle time,
 * counted in whole minutes, is greater than the configured timeout and removes those ids through
 * MCLogManager.clearLogByLogIds. It then logs the removed ids and calls MCLogUtil.lodEndAction.
 * Any exception is caught and logged, not thrown, so under scheduleWithFixedDelay a failing run
 * does not stop the later runs.
 */
package com.syrotro.ecp.framework.log.memorychainlog.log;

import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**清除过期的内存日志任务
 */
public class MCLogClearTask implements Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger(MCLogClearTask.class);	
	/**日志超时时间(分钟)*/
	private static final long LOG_ID_TIMEOUT_MINUTES = MCLPropertyUtil.getLogIdTimout();
	
	public MCLogClearTask() {		
	}

	@Override
	public void run() {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("[memorychainlog] start execute MCLogClearTask");
		}
		try {
			long currentTime = System.currentTimeMillis();
			
			//遍历日志记录时间的map,过期从以下各个memory缓存中逐条删除
		
			 Map<String, Long> logTimeMap = MCLogManager.getLogTimeMap();
			 // Ids are gathered first and removed in one batch after the scan.
			 List<String> logIdList = new ArrayList<>();
			 for(String key : logTimeMap.keySet()){
				 Long lastExecuteTime = logTimeMap.get(key);
				 // An entry removed by another thread between the key walk and get returns null
				 // here and is skipped.
				 if(lastExecuteTime == null){
					 continue;
				 }
				 // Integer division floors to whole minutes, so with LOG_ID_TIMEOUT_MINUTES 30 an entry is
				 // removed only after 31 full idle minutes.
				 long minusTime = (currentTime - lastExecuteTime)/(60*1000);
				 if(minusTime > LOG_ID_TIMEOUT_MINUTES){
					 logIdList.add(key);
				 }
			 }
			 
			 // An empty list removes nothing, and nothing is logged below.
			 MCLogManager.clearLogByLogIds(logIdList);
			 
			 if(logIdList.size() > 0){
				 LOGGER.info("[memorychainlog] execute MCLogClearTask clear logids:[" + StringUtils.join(logIdList, ",") + "]");
			 }
			 
			 MCLogUtil.lodEndAction();
			 
		} catch (Exception ex) {
			LOGGER.error("[memorychainlog] execute MCLogClearTask error:" + ex.getMessage(),ex);
				
		} finally{
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("[memorychainlog] finish execute MCLogClearTask");
			}
		}

	}		 
		 
}
