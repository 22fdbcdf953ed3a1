/*
 * Stores cache entries in Redis under keys built from the app id, the cache name and the key's
 * string form, and keeps a per-cache Redis set of those key strings so size, keySet, values and
 * clear can list entries. When the factory enables it for this cache name, a thread cache keyed by
 * cacheName#key is read before Redis and filled after reads and writes. In compatible
 * serialization mode the value class name is stored once under a JCLS key so later readers can
 * deserialize. Each operation returns its connection in finally, logs and swallows failures, and
 * reports timed events to a monitor observer and a listener.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.syrotro.ecp.service.cache.CacheConstants;
import com.syrotro.ecp.service.cache.IBaseCacheMonitor;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheThreadImpl;
import com.syrotro.ecp.service.cache.listener.CacheEventListener;
import com.syrotro.ecp.service.cache.monitor.CacheMonitorObserver;
import com.syrotro.ecp.service.cache.monitor.CacheMonitorWrapper;
import com.syrotro.ecp.service.cache.monitor.CacheOperationEntity;
import com.syrotro.ecp.service.cache.monitor.CacheOperationEnum;
import com.syrotro.ecp.service.cache.monitor.OperateCacheMonitor;
import com.syrotro.ecp.service.cache.util.ConcurrentHashSet;
import com.syrotro.ecp.service.cache.util.SerializeUtil;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * Observable serves only as an event channel: each monitored operation calls setChanged then
 * notifyObservers, feeding the CacheMonitorObserver registered in the constructor.
 */
public final class RedisImpl<K , V> extends Observable implements ICache<K, V> {
    /** 错误日志 */
    private final static Logger LOG = LoggerFactory.getLogger(RedisImpl.class);
    /**缓存名字**/
    private String cacheName;
    /**存活时间S**/
    private int timeToLiveSeconds = CacheConstants.HOUR6;
    //私有线程缓存
    private ICache<String, V> threadCache = null;
    //当前线程操作开始时间
    private final ThreadLocal<Long> operationStartTime = new ThreadLocal<Long>();
    //分隔符
    private final static String KEY_SEPARATOR = SerializeUtil.ECP_COMPATIBLE ? "::-::" : "--:--";
    
    /**
     * Class passed to SerializeUtil in both directions; null until ensureClazz reads it from the
     * JCLS key or the first non-null compatible-mode put sets it, and after that this class never
     * changes it, not even in clear.
     */
    private Class<V> clazz = null;
    /** 事件监听器 */
	private CacheEventListener listener;
	//监控代理
	private IBaseCacheMonitor monitorWarpper;
    private RedisClientFactory redisClientFactory;
    /**
     * Prefix for every Redis key, loaded lazily by getDomainId; a null result from the config is
     * not kept, so it is looked up again on the next call.
     */
    private String appId = null;

    //日志开关
    private boolean log = false;

    /****************************************************************************************************
     * privateMethod.
     ***************************************************************************************************/

    private ICache<String, V> getThreadCache() {
        // Checked on every call, so the factory setting can switch the thread cache on or off at
        // runtime; when off, the cache object is neither read, written nor cleared and keeps its
        // contents.
        if (redisClientFactory.isUseThreadCache(cacheName)) {
            return threadCache;
        }
        return null;
    }

  
    private void ensureClazz(Jedis jedis) throws ClassNotFoundException{
        // Runs only while the class is unknown and compatible mode is on; if the JCLS key is
        // absent clazz stays null and the lookup repeats on later reads. A class name that cannot
        // be loaded throws into the caller's catch, so the read returns its default.
        if (clazz == null && SerializeUtil.ECP_COMPATIBLE) {
            long startTime = System.currentTimeMillis();
            // Example: app id app1, cache user and separator --:-- give app1--:--JCLS--:--user;
            // put builds the same string, so both must change together.
            String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
            byte[] clazzBytes = jedis.get(cacheJclsKey.getBytes());
            String clazzName = clazzBytes == null ? null : new String(clazzBytes);
            RedisLogger.logGet(cacheName,cacheJclsKey,System.currentTimeMillis() - startTime);
            if (clazzName != null) {
                clazz = (Class<V>) ClassUtil.forName(clazzName);
            }
        }
    }


    public RedisImpl(String newcacheName,RedisClientFactory redisClientFactory) {
        this(newcacheName,0,redisClientFactory);
    }

    public RedisImpl(String newcacheName,int newtimeToLiveSeconds,RedisClientFactory redisClientFactory) {
        this.redisClientFactory = redisClientFactory;
        this.cacheName = newcacheName;
        // Both constructors pass through here, so the HOUR6 initializer never survives
        // construction; 0 becomes CacheConstants.MONTH, while a negative value is kept and makes
        // put store without expiry.
        this.timeToLiveSeconds = newtimeToLiveSeconds == 0 ? CacheConstants.MONTH : newtimeToLiveSeconds;
        this.listener = new CacheEventListener(cacheName);
        // Created even when the factory has the thread cache switched off, so turning it on later
        // needs no new object.
        this.threadCache = new EhcacheThreadImpl<>(cacheName);
        //监控代理
        OperateCacheMonitor realMonitor = new OperateCacheMonitor();
        // The wrapper answers isStatisticsEnabled and is exposed by getRedisMonitor, while the
        // observer receives the operation entities; both share realMonitor.
        this.monitorWarpper = new CacheMonitorWrapper(realMonitor);
        super.addObserver(new CacheMonitorObserver(realMonitor));
    }

    @Override 
    public boolean containsKey(K key) {
        Jedis jedis = null;
        try {
            ICache<String, V> localCache = getThreadCache();
            if (localCache != null) {
                // A thread cache hit answers true without touching Redis; genThreadKey throws on a
                // null key, which the catch turns into false.
                if (localCache.containsKey(genThreadKey(key))) {
                    return true;
                }
            }
            String cacheKey = genKey(key);
            jedis = redisClientFactory.getConnection();
            // No available connection is reported as absent, not as an error.
            if (jedis == null) {
                return false;
            }
            RedisLogger.logExist(cacheName,cacheKey);
            return jedis.exists(cacheKey.getBytes());
        } catch (Exception e) {
            Object[] param = {cacheName};
            if(LOG.isErrorEnabled()){
                LOG.error(MessageFormat.format("判断缓存主键是否存在失败:{0}", param), e);
            }
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
        return false;
    }
    
    @Override 
    public V get(K key) {
        Jedis jedis = null;
        try {
            // Must come before changeGetEvent, which unboxes this thread-local and needs a value
            // set on this thread.
            operationStartTime.set(System.currentTimeMillis());
            String threadKey = genThreadKey(key);
            ICache<String, V> localCache = getThreadCache();
            if (localCache != null) {
                // A hit is returned with a get event and never refreshed from Redis.
                if (localCache.containsKey(threadKey)) {
                    V value = localCache.get(threadKey);
                    changeGetEvent(key, value);
                    return value;
                }
            }
            String cacheKey = genKey(key);
            V value = null;
            jedis = redisClientFactory.getConnection();
            if (jedis != null) {
                long startTime = System.currentTimeMillis();
                // Must run before deserialize so compatible mode has the stored class; with no
                // connection value stays null and the call is recorded as getMiss.
                ensureClazz(jedis);
                value = SerializeUtil.deserialize(jedis.get(cacheKey.getBytes()),clazz);
                RedisLogger.logGet(cacheName,cacheKey,System.currentTimeMillis() - startTime);
            }
            changeGetEvent(key, value);
            // Only non-null results are copied locally, so each miss asks Redis again.
            if (localCache != null) {
                if (value != null) {
                    localCache.put(threadKey, value);
                }
            }
            return value;
        } catch (Exception e) {
            Object[] param = {cacheName,key};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存读取对象失败:{0} key {1}", param), e);
            }
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
        return null;
    }
    
    @Override 
    public Collection<V> get(Collection<K> keys) {
        try {
            // Calls get once per key, each with its own connection; results follow the
            // collection's iteration order with null for each miss, so sizes match. A null
            // collection lands in the catch and yields an empty list.
            Collection<V> results = new ArrayList<V>(keys.size());
            Iterator<K> it = keys.iterator();
            while (it.hasNext()) {
                K k = it.next();
                results.add(get(k));
            }
            return results;
        } catch (Exception e) {
            Object[] param = {cacheName,keys};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存批量读取对象失败:{0} keys {1}", param), e);
            }
        }
        return Collections.emptyList();
    }
    
    @Override 
    public void put(K key, V value) {
        Jedis jedis = null;
        try {
            operationStartTime.set(System.currentTimeMillis());
            jedis = redisClientFactory.getConnection();
            String cacheKey = genKey(key);
            String allKey = genAllKey();
            // The first non-null compatible-mode put fixes the value class for all later
            // serialization and records its name under the JCLS key so instances that have not put
            // can still deserialize; later values of another class are serialized with this first
            // class.
            if (jedis != null && value != null && (clazz == null) && SerializeUtil.ECP_COMPATIBLE) {
                Class<V> valueClazz = (Class<V>) value.getClass();
                if(valueClazz != null){
                    long startTime = System.currentTimeMillis();
                    String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
                    byte[] jclsBytes = valueClazz.getName().getBytes();
                    jedis.set(cacheJclsKey.getBytes(), jclsBytes);
                    RedisLogger.logSet(cacheName,cacheKey,System.currentTimeMillis() - startTime);
                }
                clazz = valueClazz;
            }
            byte[] bytes = SerializeUtil.serialize(value,clazz);
            boolean isUpdate = false;
            if (jedis != null) {
                // Existence is read before writing to choose between update and put events and to
                // decide whether the key string joins the index set; with no connection isUpdate
                // stays false, so the put event and listener still fire though nothing was stored.
                isUpdate = jedis.exists(cacheKey.getBytes());
                // A TTL of 0 or less, reachable through the setter or a negative constructor
                // argument, stores the value with no expiry.
                if (timeToLiveSeconds > 0) {
                    jedis.setex(cacheKey.getBytes(), timeToLiveSeconds, bytes);
                    RedisLogger.logCmd("setex",cacheName,cacheKey);
                } else {
                    jedis.set(cacheKey.getBytes(), bytes);
                    RedisLogger.logCmd("set",cacheName,cacheKey);
                }
                if(!isUpdate){
                    // The index set holds key.toString() and gets no expiry here, so a data key
                    // that lapses through setex stays listed until remove or clear.
                    jedis.sadd(allKey, key.toString());
                    RedisLogger.logCmd("sadd",cacheName,allKey + "," + key.toString());
                }
            }
            if(isUpdate){
            	//事件切换
            	changeUpdateEvent(key);
            	listener.notifyElementUpdated(key,value);
            }else{
            	//事件切换
            	changePutEvent(key);
            	listener.notifyElementPut(key,value);
            }
            // Runs after the Redis write and events; an exception above skips it, leaving any
            // earlier thread copy as it was.
            ICache<String, V> localCache = getThreadCache();
            if (localCache != null) {
                if (value != null) {
                    String threadKey = genThreadKey(key);
                    localCache.put(threadKey, value);
                }
            }
        } catch (Exception e) {
            Object[] param = {cacheName,key,value};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存写入对象失败:{0} key {1} value {2}", param), e);
            }
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    @Override 
    public void put(Map<? extends K, ? extends V> map) {
        try {
            // Each entry goes through put, which catches its own failures, so one bad entry does
            // not stop the rest; only an iteration failure reaches this catch.
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<K, V> entry = (java.util.Map.Entry<K, V>) it.next();
                put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Object[] param = {cacheName,map};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存批量写入对象失败:{0} map {1}", param), e);
            }
        }
    }
    
    @Override 
    public V remove(K key) {
        // A null key returns at once with no event; every path returns null because the old value
        // is never read.
        if (key == null) {
            return null;
        }
        Jedis jedis = null;
        try {
            jedis = redisClientFactory.getConnection();
            String allKey = genAllKey();
            String cacheKey = genKey(key);
            // Taken before the connection check, so with no connection the listener and a remove
            // event still fire though nothing was deleted.
            long startTime = System.currentTimeMillis();
            if (jedis != null) {
                jedis.del(cacheKey.getBytes());
                jedis.srem(allKey, key.toString());
                RedisLogger.logDel(cacheName,cacheKey,System.currentTimeMillis() - startTime);
                RedisLogger.logCmd("srem",cacheName,cacheKey);
            }
            listener.notifyElementRemoved(key, null);
            // Remove events carry the full Redis key, whereas get, put and update events carry
            // key.toString().
            changeRemoveEvent(startTime, cacheKey);
            ICache<String, V> localCache = getThreadCache();
            if (localCache != null) {
                String threadKey = genThreadKey(key);
                localCache.remove(threadKey);
            }
        } catch (Exception e) {
            Object[] param = {cacheName,key};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存移除对象失败:{0} key {1}", param), e);
            }
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
        return null;
    }
    
    @Override 
    public Collection<V> remove(Collection<K> keys) {
        try {
            // Removes keys one by one, each with its own connection; the result is always an empty
            // list.
            Iterator<K> it = keys.iterator();
            while (it.hasNext()) {
                K k = it.next();
                remove(k);
            }
        } catch (Exception e) {
            Object[] param = {cacheName,keys};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存批量移除对象失败:{0} keys {1}", param), e);
            }
        }
        return Collections.emptyList();
    }
    
    @Override 
    public int size() {
        // SCARD of the index set, so it counts keys put and not yet removed, including ones whose
        // data expired; no connection or a failure gives 0.
        String allKey = genAllKey();
        Jedis jedis = null;
        int size = 0;
        try {
            jedis = redisClientFactory.getConnection();
            if (jedis == null) {
                return 0;
            }
            RedisLogger.logCmd("scard",cacheName,null);
            size = jedis.scard(allKey).intValue();
        } catch (Exception e) {
            Object[] param = {cacheName};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存获取全部主键个数失败:{0}", param), e);
            }
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
        return size;
    }
    
    @Override 
    public Collection<V> values() {
        Jedis jedis = null;
        try {
            String allKey = genAllKey();
            jedis = redisClientFactory.getConnection();
            List<V> dataList = new ArrayList<V>();
            if (jedis != null) {
                ensureClazz(jedis);
                // The set is read once, then each member's data key is fetched in turn; a member
                // whose data expired adds whatever deserialize returns for null bytes, and order
                // follows SMEMBERS, which Redis does not guarantee.
                Set<String> ks = jedis.smembers(allKey);
                RedisLogger.logCmd("smembers",cacheName,allKey);
                Iterator<String> it = ks.iterator();
                while (it.hasNext()) {
                    if (jedis != null) {
                        long startTime = System.currentTimeMillis();
                        String s = it.next();
                        // The unchecked cast to K only lets genKey accept the string; genKey uses
                        // its toString, which for a String is itself.
                        String k = genKey((K) s);
                        byte[] bytes = jedis.get(k.getBytes());
                        RedisLogger.logGet(cacheName,k,System.currentTimeMillis() - startTime);
                        V value = SerializeUtil.deserialize(bytes,clazz);
                        dataList.add(value);
                    }
                }
            }
            return dataList;
        } catch (Exception e) {
            Object[] param = {cacheName};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存获取所有对象失败:{0}", param), e);
            }
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
        return Collections.emptyList();
    }

    @Override 
    public Collection<K> keySet() {
        String allKey = genAllKey();
        Jedis jedis = null;
        // Elements are the stored key strings cast unchecked to K, so for a non-String key type
        // callers receive Strings; a failure returns an empty list instead of a partial set.
        @SuppressWarnings("rawtypes")
        Set<K> keySet = new ConcurrentHashSet<K>();
        try {
            jedis = redisClientFactory.getConnection();
            if (jedis != null) {
                Set<String> ks = jedis.smembers(allKey);
                RedisLogger.logCmd("smembers",cacheName,allKey);
                Iterator<String> it = ks.iterator();
                while (it.hasNext()) {
                    K k = (K) it.next();
                    keySet.add(k);
                }
            }
        } catch (Exception e) {
            Object[] param = {cacheName};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存获取全部主键失败:{0}", param), e);
            }
            return Collections.emptyList();
        } finally {
           redisClientFactory.returnConnection(jedis);
        }
        return keySet;
    }
    
    @Override 
    public void clear() {
        // The thread cache is emptied first, even when Redis is unreachable; the JCLS key and
        // clazz are left alone, so the value class survives a clear.
        ICache<String, V> localCache = getThreadCache();
        if (localCache != null) {
            localCache.clear();
        }
        Jedis jedis = null;
        try {
            jedis = redisClientFactory.getConnection();
            String allKey = genAllKey();
            if (jedis != null) {
                Set<String> ks = jedis.smembers(allKey);
                RedisLogger.logCmd("smembers",cacheName,allKey);
                Iterator<String> it = ks.iterator();
                while (it.hasNext()) {
                    // Timed per key, so each remove event carries the time of one DEL.
                    long startTime = System.currentTimeMillis();
                    String s = it.next();
                    String cacheKey = genKey((K) s);
                    jedis.del(cacheKey.getBytes());
                    RedisLogger.logDel(cacheName,cacheKey,System.currentTimeMillis() - startTime);
                    //事件切换
                    changeRemoveEvent(startTime, cacheKey);
                }
                // Deleted only after all members, so a failure midway leaves the rest listed for a
                // later clear.
                jedis.del(allKey);
                RedisLogger.logCmd("del",cacheName,allKey);
            }
            // Fires even when no connection was available and nothing was deleted.
            listener.notifyRemoveAll();
        } catch (Exception e) {
            Object[] param = {cacheName};
            if (LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存移除全部对象失败:{0}", param), e);
            }
        } finally {
           redisClientFactory.returnConnection(jedis);
        }
    }

    
    /**
     * changeRemoveEvent.
     * @param startTime
     * @param cacheKey
     */
    private void changeRemoveEvent(long startTime,String cacheKey ){
    	// Nothing is built unless statistics are enabled; setChanged is required because
    	// Observable.notifyObservers does nothing while the changed flag is clear.
    	if(monitorWarpper.isStatisticsEnabled()){
	    	CacheOperationEntity entity = new CacheOperationEntity();
	    	entity.setPayTime(System.currentTimeMillis() - startTime);
	    	entity.setKey(cacheKey);
	    	entity.setOperationEnum(CacheOperationEnum.remove);
	    	super.setChanged();
            super.notifyObservers(entity);
    	}
    }
    
    /**
     * changeGetEvent.
     */
    private void changeGetEvent(K cacheKey , V value){
    	if(monitorWarpper.isStatisticsEnabled()){
	    	CacheOperationEntity entity = new CacheOperationEntity();
	    	// Uses the start time set by get on this thread, so the elapsed time covers thread
	    	// cache lookup, connection borrowing and the Redis read.
	    	long startTime = operationStartTime.get();
	    	entity.setPayTime(System.currentTimeMillis() - startTime);
	    	entity.setKey(cacheKey.toString());
	    	// A null value counts as getMiss, whether Redis lacked the key or no connection was
	    	// available.
	    	if(value != null){
	    		entity.setOperationEnum(CacheOperationEnum.get);    		
	    	}else{
	    		 entity.setOperationEnum(CacheOperationEnum.getMiss);
	    	}
	    	super.setChanged();
            super.notifyObservers(entity);
    	}
    }
    
    /**
     * changePutEvent.
     */
    private void changePutEvent(K cacheKey ){
    	if(monitorWarpper.isStatisticsEnabled()){
	    	CacheOperationEntity entity = new CacheOperationEntity();
	    	// Measured from the start of put, so it includes connection borrowing, the class
	    	// write, serialization and the Redis commands.
	    	long startTime = operationStartTime.get();
	    	entity.setPayTime(System.currentTimeMillis() - startTime);
	    	entity.setKey(cacheKey.toString());
	    	entity.setOperationEnum(CacheOperationEnum.put);    		
	    	super.setChanged();
            super.notifyObservers(entity);
    	}
    }
    
    /**
     * changeUpdateEvent.
     */
    private void changeUpdateEvent(K cacheKey ){
    	if(monitorWarpper.isStatisticsEnabled()){
	    	CacheOperationEntity entity = new CacheOperationEntity();
	    	// Same start time as changePutEvent; put calls exactly one of the two.
	    	long startTime = operationStartTime.get();
	    	entity.setPayTime(System.currentTimeMillis() - startTime);
	    	entity.setKey(cacheKey.toString());
	    	entity.setOperationEnum(CacheOperationEnum.update);    		
	    	super.setChanged();
            super.notifyObservers(entity);
    	}
    }
    
    /**
     * Index set key: app1, cache user and separator --:-- give app1--:--user; each data key
     * extends it with the separator and key string.
     */
    private String genAllKey() {
        return getDomainId() + KEY_SEPARATOR + cacheName;
    }
    
    /**
     * Thread cache keys omit the app id: cache user and key 42 give user#42; a null key throws,
     * which every public caller catches.
     */
    private String genThreadKey(K k) {
        if (k == null) {
            throw new RuntimeException("缓存主键不能为空!");
        }
        return cacheName + "#" + k.toString();
    }
    
    /**
     * Example: app1, user and 42 with separator --:-- give app1--:--user--:--42; two keys with the
     * same toString share one Redis entry.
     */
    private String genKey(K k) {
        if (k == null) {
            throw new RuntimeException("缓存主键不能为空!");
        }
        return getDomainId() + KEY_SEPARATOR + cacheName + KEY_SEPARATOR + k.toString();
    }

    private String getDomainId() {
        if (appId == null) {
            appId = redisClientFactory.getCacheConfigUtil().getAppId(cacheName);
        }
        return appId;
    }

    public int getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    /**
     * Applies only to later puts; unlike the constructor, 0 is not mapped to MONTH here and means
     * no expiry.
     */
    public void setTimeToLiveSeconds(int newTimeToLiveSeconds) {
        this.timeToLiveSeconds = newTimeToLiveSeconds;
    }

	/**
	 * The wrapper shares its monitor with the observer, so statistics read through it include this
	 * instance's events.
	 */
	protected IBaseCacheMonitor getRedisMonitor() {
		return this.monitorWarpper;
	}
}
