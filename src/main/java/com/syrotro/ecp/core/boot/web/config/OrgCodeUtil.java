package com.syrotro.ecp.core.boot.web.config;

import com.syrotro.ecp.lock.CommonRedisUtils;
import com.syrotro.ecp.lock.LockUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: OrgCodeUtil
 * @Description: 注册orgcode工具类
 * 
 */
public final class OrgCodeUtil {
	private static final Logger LOG = LoggerFactory.getLogger(OrgCodeUtil.class);

	private OrgCodeUtil() {

	}

	private static CommonRedisUtils redisUtils = new CommonRedisUtils();
	/**
	 * Keys are this prefix plus the service name plus ".living", ".starting", ".temp" or ".list".
	 * Living and starting entries read "orgCode=host".
	 */
	private static String cacheName = StringUtil.genCacheName("orgcodeRegister", "info:");

	/**
	 * 
	 * @Title: getOrgCode
	 * @Description: 提供 orgcode 注册服务
	 * @param serviceName 服务名和 orgcode 域对应
	 * @param host V4地址,一般 V6会存在问题
	 * @return 如果 获取失败,返回值为空"";
	 */
	public static String getOrgCode(String serviceName, String host) {
		// Calls for the same service name are serialized by this lock, which is released in
		// finally even on failure.
		try {
			LockUtil.lock(serviceName);
			// Preference order is a living entry for this host, then the temp queue, then the
			// plain list. A code taken from any of them is recorded in starting as "orgCode=host".
			String orgCode = "";
			List<String> livings = redisUtils.lGet(cacheName + serviceName + ".living", 0, -1);
			if (livings != null && livings.size() > 0) {
				for (String living : livings) {
					if (living.endsWith("=" + host)) {
						// 如果 redis 中记录的存活 orgcode 中有,则取走使用,状态改 starting
						String[] arry = living.split("=");
						if (arry != null && arry.length > 0) {
							orgCode = arry[0];
							if (StringUtil.isNotEmpty(orgCode)) {
								// 写入准备状态
								redisUtils.lLpush(cacheName + serviceName + ".starting", orgCode + "=" + host);
							}
							return orgCode;
						}
					}
				}
			}
			//查询temp队列中是否有缓存的orgcode，有则优先使用temp队列中的
			List<String> tempCodes =  redisUtils.lGet(cacheName + serviceName + ".temp", 0, -1);
			if (tempCodes != null && tempCodes.size() > 0) {
				orgCode = redisUtils.lRpop(cacheName+ serviceName + ".temp");
				if (StringUtil.isNotEmpty(orgCode)) {
					// 写入准备状态
					redisUtils.lLpush(cacheName + serviceName + ".starting", orgCode + "=" + host);
				}
			} else { //temp队列中如果没有缓存的orgCode，则从普通队列中取
				orgCode = redisUtils.lRpop(cacheName + serviceName + ".list");
				if (StringUtil.isNotEmpty(orgCode)) {
					// 写入准备状态
					redisUtils.lLpush(cacheName + serviceName + ".starting", orgCode + "=" + host);
				}
			}
			LOG.info("======orgcode注册返回:{}", orgCode);
			return orgCode;
		} catch (Exception e) {
			// Any failure reaches the caller as an empty string.
			return "";
		} finally {
			LockUtil.unlock(serviceName);
		}
	}

	/**
	 * 
	 * @Title: reclaimer
	 * @Description: 对 orgcode 回收
	 * @param serverName 服务名和 orgcode 域的对应, host V4地址 一般 V6会存在
	 *            问题
	 * @return void 返回类型
	 */
	public static void reclaimer(String serverName, String host) {
		// 判断 host 是否存在,删除对应的
		// 如果 starting 中为空 则可能 在 living 获取回去了 ,都要释放
		List<String> cacheInfos = new ArrayList<>();
		List<String> startings = redisUtils.lGet(cacheName + serverName + ".starting", 0, -1);
		// Starting entries are searched first, then living entries.
		if (startings != null) {
			cacheInfos.addAll(startings);
		}
		List<String> livings = redisUtils.lGet(cacheName + serverName + ".living", 0, -1);
		if (livings != null) {
			cacheInfos.addAll(livings);
		}

		if (cacheInfos != null && cacheInfos.size() > 0) {
			for (String starting : cacheInfos) {
				String[] arry = starting.split("=");
				// 在存在 host 时,才回收
				if (arry != null && arry.length > 0 && host.equals(arry[1])) {
					// Only the first entry whose host part equals host exactly is reclaimed. Its
					// code goes back to the list, and its entries leave both starting and living.
					String orgCode = arry[0];
					if (StringUtil.isNotEmpty(orgCode)) {
						// 回收资源
						redisUtils.lRpush(cacheName + serverName + ".list", orgCode);
						// 删除 host 中启动准备状态
						redisUtils.lRemove(cacheName + serverName + ".starting", 0, orgCode + "=" + host);
						// 删除 host 活动中状态
						redisUtils.lRemove(cacheName + serverName + ".living", 0, orgCode + "=" + host);
						LOG.info("======orgcode回收成功,orgcode:{},host:{}========", orgCode, host);
						return;
					}
				}
			}
		}
	}
}
