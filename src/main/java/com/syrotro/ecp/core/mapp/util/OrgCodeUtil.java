/*
 * Hands out organization codes to service instances and takes them back, using per-service Redis
 * lists whose keys are a shared prefix plus the service name and a suffix. ".list" is the pool of
 * free codes, ".temp" holds an override code handed out before the pool, ".starting" holds
 * "code=host" pairs just assigned, and ".living" holds confirmed pairs. An instance calls
 * getOrgCode, which records its pair in ".starting", then getStarting, which promotes the pair to
 * ".living". reclaimer, recycle and recycleAll return codes to ".list" when an instance stops or
 * disappears, and getOrgCode and recycleAll serialize on a LockUtil lock named after the service.
 */
package com.syrotro.ecp.core.mapp.util;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.lock.CommonRedisUtils;
import com.syrotro.ecp.lock.LockUtil;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OrgCodeUtil {

    private static final Logger LOG = LoggerFactory.getLogger(OrgCodeUtil.class);

    private OrgCodeUtil() {
    }

    /**
     * Shared Redis helper behind every list operation here.
     */
    private static CommonRedisUtils redisUtils = new CommonRedisUtils();

    /**
     * Prefix for every key built below, and the entry name cacheServerName writes its field into.
     */
    private static String cacheName = StringUtil.genCacheName("orgcodeRegister","info:");


    /**
     * Resets the free pool: deleting first makes the new codes replace whatever was left, while
     * ".living" and ".starting" stay untouched.
     */
    public static void cacheInitialization(String serviceName,List<String> orgCodeList){
        redisUtils.del(cacheName+serviceName+".list");
        redisUtils.lLpush(cacheName+serviceName+".list",orgCodeList);
    }

    /**
     * Delete then push, so getServiceNameList reads back only the latest set of names.
     */
    public static void cacheServiceName(List<String> serviceNameList){
        redisUtils.del(cacheName+"serviceNames");
        redisUtils.lLpush(cacheName+"serviceNames",serviceNameList);
    }
    public static List<String> getServiceNameList(){
        // Start 0 and end -1 read the whole list.
        return redisUtils.lGet(cacheName+"serviceNames",0,-1);
    }
    /**
     * 注册登录缓存信息
     * @param serviceName
     * @param orgCode
     * @param host
     */
    public static void cacheRegist(String serviceName,String orgCode,String host){
        // Dropping an identical pair before pushing keeps repeated registrations of the same code
        // and host from piling up in ".living".
        redisUtils.lRemove(cacheName+serviceName+".living",0,orgCode+"="+host);
        redisUtils.lLpush(cacheName+serviceName+".living",orgCode+"="+host);
    }
    public static void addWaitRegist(String serviceName,String orgcode){
        // Puts a code back where getOrgCode can hand it out again; both recycle paths use it.
        redisUtils.lLpush(cacheName+serviceName+".list",orgcode);
    }
    public static void recycle(String serviceName,List<ServerInfo> liveServerInfos){
        // Hands back the codes of ".living" hosts no longer among the live instances; the caller
        // holds the service's lock.
        Set<String> liveHosts = new HashSet<String>();
        for (ServerInfo info : liveServerInfos) {
            liveHosts.add(info.getIpAddress() + ":" + info.getPort());
        }
        List<String> cacheInfos = redisUtils.lGet(cacheName + serviceName + ".living", 0, -1);
        if (cacheInfos != null) {
            for (String info : cacheInfos) {
                String[] infoString = info.split("=");
                if (!liveHosts.contains(infoString[1])) {
                    addWaitRegist(serviceName, infoString[0]);
                    redisUtils.lRemove(cacheName + serviceName + ".living", 0, info);
                }
            }
        }
    }
    public static void recycleAll(List<String> dieServices) {
        if(dieServices==null || dieServices.size()==0){
            return;
        }
        // Each service has its own try block, so an error on one is logged and the loop goes on,
        // with the finally releasing that service's lock.
        for(String serviceName:dieServices){
            try {
                LockUtil.lock(serviceName);
                List<String> cacheInfos = redisUtils.lGet(cacheName + serviceName + ".living", 0, -1);
                if (cacheInfos != null && cacheInfos.size() > 0) {
                    for (String info : cacheInfos) {
                        String[] infoString = info.split("=");
                        // Unlike recycle there is no host check: every ".living" code of a dead
                        // service returns to the pool.
                        addWaitRegist(serviceName, infoString[0]);
                        redisUtils.lRemove(cacheName + serviceName + ".living", 0, info);
                    }
                }
            }catch(Exception e){
                LOG.error("orgcode recycleAll error ",e);
            }
            finally {
                LockUtil.unlock(serviceName);
            }
        }
    }
    /**
     * 缓存各个server里调用其他服务的serviceName
     * @param sb
     * @param serverName
     */
    public static void cacheServerName(StringBuffer sb,String serverName){

        String serviceNamesStr = sb.toString();
        // The buffer is expected to hold a list with a leading comma such as ",svcA,svcB"; it is
        // stored as "svcA,svcB" under field serverName + ".toServiceName" only when that comma is
        // present and the orgCode feature is enabled, otherwise nothing is written.
        if(serviceNamesStr.startsWith(",") && MappConst.orgCodeEnabled()){
            serviceNamesStr = serviceNamesStr.replaceFirst(",","");
            RedisUtil.getGeneralRedisService().set(cacheName, serverName+".toServiceName", serviceNamesStr);
        }
    }

    /**
     * 注册获取orgcode
     * @param serviceName
     * @param host
     * @return
     */
    public static String getOrgCode(String serviceName, String host){
        try {
            // Held until the finally below, so concurrent registrations for the same service
            // cannot take the same code.
            LockUtil.lock(serviceName);
            String orgCode ="";
            List<String> livings = redisUtils.lGet(cacheName+serviceName+".living",0,-1);
            if(livings!=null && livings.size()>0){
                for(String living:livings){
                    // A host already in ".living" gets its existing code back, re-entered into
                    // ".starting" for getStarting to confirm, and nothing is taken from the pool.
                    if(living.endsWith("="+host)){
                        String[] arry = living.split("=");
                        if(arry!=null && arry.length>0){
                            orgCode = arry[0];
                            redisUtils.lLpush(cacheName+serviceName+".starting",orgCode+"="+host);
                            return orgCode;
                        }
                    }
                }
            }

            List<String> tempCodes = redisUtils.lGet(cacheName+serviceName+".temp",0,-1);
            // A pending ".temp" code, set by cacheTemp, takes precedence over the pool.
            if(tempCodes!=null && tempCodes.size()>0){
                orgCode = redisUtils.lRpop(cacheName+serviceName+".temp");
                redisUtils.lLpush(cacheName+serviceName+".starting",orgCode+"="+host);
            }
            else{
                orgCode = redisUtils.lRpop(cacheName+serviceName+".list");
                // When the pool yields no code, no ".starting" entry is written and that result is
                // returned as is.
                if(StringUtil.isNotEmpty(orgCode)){
                    redisUtils.lLpush(cacheName+serviceName+".starting",orgCode+"="+host);
                }
            }
            LOG.info("======orgcode注册返回:{}",orgCode);
            return orgCode;
        }catch(Exception e){
            LOG.error("orgcode getOrgCode error ",e);
        }finally {
            LockUtil.unlock(serviceName);
        }
        // Reached only after a caught exception; callers then get an empty string.
        return "";
    }
    /**
     * 获取正式启用的cacheCode
     * @param serverName
     * @param host
     * @return
     */
    public static String getStarting(String serverName,String host){
        List<String> livings = redisUtils.lGet(cacheName+serverName+".living",0,-1);
        String orgCode ="";
        if(livings!=null && livings.size()>0){
            for(String living:livings){
                if(living.endsWith("="+host)){
                    String[] arry = living.split("=");
                    if(arry!=null && arry.length>0){
                        orgCode = arry[0];
                        return orgCode;
                    }
                }
            }
        }
        List<String> cacheInfos = redisUtils.lGet(cacheName+serverName+".starting",0,-1);
        if(cacheInfos!=null && cacheInfos.size()>0){
            for(String starting:cacheInfos){
                if(starting.endsWith("="+host)){
                    String[] arry = starting.split("=");
                    if(arry!=null && arry.length>0){
                        orgCode = arry[0];
                        break;
                    }
                }
            }
        }
        if(StringUtil.isNotEmpty(orgCode)){
            // Removing from ".living" before the push keeps a single copy of the pair there.
            redisUtils.lRemove(cacheName+serverName+".starting",0,orgCode+"="+host);
            redisUtils.lRemove(cacheName+serverName+".living",0,orgCode+"="+host);
            redisUtils.lLpush(cacheName+serverName+".living",orgCode+"="+host);
        }
        // Empty when the host has no pair in either list.
        return orgCode;
    }

    /**
     * 回收orgcode
     * @param serverName
     * @param host
     */
    public static void reclaimer(String serverName,String host){
        // ".starting" is searched first, then ".living".
        List<String> cacheInfos = new ArrayList<String>();
        // Only the first entry whose host matches is reclaimed: its code goes back to ".list" and
        // that pair is removed from both ".starting" and ".living".
        List<String> startingInfos = redisUtils.lGet(cacheName+serverName+".starting",0,-1);
        if(startingInfos!=null){
            cacheInfos.addAll(startingInfos);
        }
        List<String> livingInfos = redisUtils.lGet(cacheName+serverName+".living",0,-1);
        if(livingInfos!=null){
            cacheInfos.addAll(livingInfos);
        }
        if(cacheInfos!=null &&cacheInfos.size()>0){
            for(String starting:cacheInfos){
                String[] arry = starting.split("=");
                if(arry!=null && arry.length>0){
                    // equals needs the host exactly as it was registered, in the same form the
                    // "=host" suffix checks elsewhere use.
                    if(!host.equals(arry[1])) continue;
                    String orgCode = arry[0];
                    if(StringUtil.isNotEmpty(orgCode)){
                        redisUtils.lRpush(cacheName+serverName+".list",orgCode);
                        redisUtils.lRemove(cacheName+serverName+".starting",0,orgCode+"="+host);
                        redisUtils.lRemove(cacheName+serverName+".living",0,orgCode+"="+host);
                        LOG.info("======orgcode回收成功,orgcode:{},host:{}========",orgCode,host);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 重置临时注册code
     * @param serverName
     * @param orgCode
     */
    public static void cacheTemp(String serverName,String orgCode){
        // Deleting first leaves the given code as the only pending ".temp" code, which the next
        // getOrgCode call takes ahead of the pool.
        redisUtils.del(cacheName+serverName+".temp");
        redisUtils.lLpush(cacheName+serverName+".temp",orgCode);
    }
}
