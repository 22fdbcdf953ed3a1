/*
 * Implements ICache on Redis, using connections from RedisClientFactory, with a local
 * EhcacheThreadImpl cache in front that get and put fill. Each entry is stored under appId,
 * cacheName and key.toString() joined by KEY_SEPARATOR. The key string of each newly written entry
 * is also added to a Redis set named by appId and cacheName, which size, keySet, values and clear
 * read back. When SerializeUtil.ECP_COMPATIBLE is set, the value class name is kept under a JCLS
 * key so that other instances deserialize with the same class. Get, put, remove and clear send
 * CacheOperationEntity timings to observers, and failures are logged and turned into null, false,
 * 0 or empty results.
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
 * Extends Observable so that the change*Event helpers can call setChanged and notifyObservers; the
 * constructor registers one CacheMonitorObserver to receive them.
 */
public final class RedisSentinelImpl<K, V> extends Observable implements ICache<K, V> {
	
	//日志系统
	private static final Logger LOG = LoggerFactory.getLogger(RedisSentinelImpl.class);
	//缓存名称
	private String cacheName;
	//缓存失效时间，单位秒
	private int timeToLiveSeconds = 6 * 60 * 60;
	//本地
	private ICache<String, V> cache = null;
	/**
	 * Fixed once, when the class loads. Example: appId "app", cacheName "users" and key 42 give
	 * "app::-::users::-::42" in compatible mode and "app--:--users--:--42" otherwise.
	 */
	private static final String KEY_SEPARATOR = SerializeUtil.ECP_COMPATIBLE ? "::-::" : "--:--";
	//当前缓存的value类类型
	private Class<V> clazz = null;
	//缓存事件
	private CacheEventListener listener;
	//缓存监控
	private IBaseCacheMonitor monitorWarpper;
	//缓存连接池
	private RedisClientFactory redisClientFactory;
	//应用名称
	private String appId = null;
	//当前线程操作开始时间
	private final ThreadLocal<Long> operationStartTime = new ThreadLocal<Long>();
	//取当前缓存的value类类型
	private void ensureClazz(Jedis jedis) throws ClassNotFoundException {
		// The lookup runs only while clazz is null, so a found class stays in the field for this
		// instance; if the JCLS key is absent, clazz stays null and the next call queries Redis
		// again. A ClassNotFoundException from ClassUtil.forName propagates to the caller's catch
		// block.
		if (clazz == null && SerializeUtil.ECP_COMPATIBLE) {
			long startTime = System.currentTimeMillis();
			// Must be built exactly as in put, which writes this key.
			String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
			byte[] clazzBytes = jedis.get(cacheJclsKey.getBytes());
			String clazzName = clazzBytes == null ? null : new String(clazzBytes);
			RedisLogger.logGet(cacheName, cacheJclsKey, System.currentTimeMillis() - startTime);
			if (clazzName != null) clazz = ClassUtil.forName(clazzName);
		}
	}
	
	/**
	 * 构造缓存对象
	 * @param newcacheName 缓存名称
	 */
	public RedisSentinelImpl(String newcacheName, RedisClientFactory redisClientFactory) {
		// Passing 0 lets the main constructor substitute CacheConstants.MONTH.
		this(newcacheName, 0, redisClientFactory);
	}
	
	/**
	 * 构造缓存对象
	 * @param newcacheName 缓存名称
	 * @param newtimeToLiveSeconds 缓存失效时间，单位秒
	 */
	public RedisSentinelImpl(String newcacheName, int newtimeToLiveSeconds, RedisClientFactory redisClientFactory) {
		this.redisClientFactory = redisClientFactory;
		cacheName = newcacheName;
		// Only exactly 0 is replaced; a negative value is kept, and put then writes with plain set
		// and no expiry because it checks timeToLiveSeconds > 0.
		timeToLiveSeconds = newtimeToLiveSeconds == 0 ? CacheConstants.MONTH : newtimeToLiveSeconds;
		listener = new CacheEventListener(cacheName);
		cache = new EhcacheThreadImpl<String, V>(cacheName);
		OperateCacheMonitor realMonitor = new OperateCacheMonitor();
		// The wrapper and the observer share realMonitor: the wrapper answers isStatisticsEnabled
		// for the event helpers, and the observer receives the entities they publish.
		monitorWarpper = new CacheMonitorWrapper(realMonitor);
		super.addObserver(new CacheMonitorObserver(realMonitor));
	}
	
	/**
	 * 判断是否存在某个主键
	 * @param key 缓存主键
	 */
	public boolean containsKey(K key) {
		Jedis jedis = null;
		try {
			// A local hit answers true without touching Redis; a null key makes genThreadKey
			// throw, and the catch turns that into false.
			if (cache != null && cache.containsKey(genThreadKey(key)))
				return true;
			String cacheKey = genKey(key);
			jedis = redisClientFactory.getSentinelConnection(cacheKey);
			// No connection is reported as an absent key.
			if (jedis == null) return false;
			RedisLogger.logExist(cacheName, cacheKey);
			return jedis.exists(cacheKey.getBytes());
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("判断缓存主键是否存在失败:{0}", param), e);
			}
			return false;
		}finally{
			redisClientFactory.returnConnection(jedis);
		}
	}

	/**
	 * 根据主键获取缓存对象
	 * @param key 缓存主键
	 */
	@SuppressWarnings("unchecked")
	public V get(K key) {
		Jedis jedis = null;
		try {
			// Stored per thread so that changeGetEvent can compute the elapsed time; the event
			// helpers unbox this value, so it must be set on this thread before they run.
			operationStartTime.set(System.currentTimeMillis());
			if (cache != null && cache.containsKey(genThreadKey(key))) {
				V value = cache.get(genThreadKey(key));
				changeGetEvent(key, value);
				return value;
			}
			String cacheKey = genKey(key);
			V value = null;
			jedis = redisClientFactory.getSentinelConnection(cacheKey);
			if (jedis != null) {
				long startTime = System.currentTimeMillis();
				// Loads clazz from the JCLS key first, so an instance that has never written can
				// still deserialize values written by another one.
				ensureClazz(jedis);
				value = SerializeUtil.deserialize(jedis.get(cacheKey.getBytes()), clazz);
				RedisLogger.logGet(cacheName, cacheKey, System.currentTimeMillis() - startTime);
			}
			// Fires even when no connection was obtained, and then records a getMiss because value
			// is null.
			changeGetEvent(key, value);
			// A Redis miss is not stored locally, so the next call asks Redis again.
			if (cache != null && value != null) {
				cache.put(genThreadKey(key), value);
			}
			return value;
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName, key};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存读取对象失败:{0} key {1}", param), e);
			}
			// Any failure, including a null key rejected by genThreadKey, reads as a miss.
			return null;
		}
		finally {
			redisClientFactory.returnConnection(jedis);
		}
	}
	
	/**
	 * 根据主键集合批量获取缓存对象
	 * @param keys 主键集合
	 */
	public Collection<V> get(Collection<K> keys) {
		try {
			// Each key goes through the single-key get, so each one is timed and reported
			// separately; misses add null at their position, and since get catches its own
			// failures, this catch is reached only by failures outside it, such as a null
			// collection.
			Collection<V> results = new ArrayList<V>(keys.size());
			for(K k : keys) {
				results.add(get(k));
			}
			return results;
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName, keys};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存批量读取对象失败:{0} keys {1}", param), e);
			}
			return Collections.emptyList();
		}
	}

	/**
	 * 写入缓存对象
	 * @param key 主键
	 * @param value 缓存对象
	 */
	public void put(K key, V value) {
		Jedis jedis = null;
		try {
			// Start time for the put or update event that is published below.
			operationStartTime.set(System.currentTimeMillis());
			String cacheKey = genKey(key);
			jedis = redisClientFactory.getSentinelConnection(cacheKey);
			String allKey = genAllKey();
			// The first non-null value written while a connection is available fixes clazz for
			// the whole cache and publishes its name under the JCLS key so that ensureClazz
			// elsewhere can load it. Later values are serialized with this same class.
			if (jedis != null && value != null && clazz == null && SerializeUtil.ECP_COMPATIBLE) {
				Class<V> valueClazz = (Class<V>)value.getClass();
				if (valueClazz != null) {
					long startTime = System.currentTimeMillis();
					String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
					byte[] jclsBytes = valueClazz.getName().getBytes();
					RedisLogger.logSet(cacheName, cacheKey, System.currentTimeMillis() - startTime);
					jedis.set(cacheJclsKey.getBytes(), jclsBytes);
				}
				clazz = valueClazz;
			}
			// clazz can still be null here when compatible mode is off or no connection was
			// available.
			byte[] bytes = SerializeUtil.serialize(value, clazz);
			boolean isUpdate = false;
			if (jedis != null) {
				RedisLogger.logExist(cacheName, cacheKey);
				// Checked before the write, so it tells a first insertion from an overwrite.
				// Example: the first put of key 42 finds nothing, adds "42" to the key set and
				// fires a put event; a second put fires an update event and skips sadd.
				isUpdate = jedis.exists(cacheKey.getBytes());
				long startTime = System.currentTimeMillis();
				if (timeToLiveSeconds > 0) {
					RedisLogger.logCmd("setex", cacheName, cacheKey);
					jedis.setex(cacheKey.getBytes(), timeToLiveSeconds, bytes);
				} else {
					RedisLogger.logSet(cacheName, cacheKey, System.currentTimeMillis() - startTime);
					jedis.set(cacheKey.getBytes(), bytes);
				}
				if (!isUpdate) {
					// The set is reached through its own connection requested for allKey and
					// returned in its own finally. Its members are plain key.toString() strings,
					// which values and clear turn back into full keys with genKey.
					Jedis allKeyJedis = redisClientFactory.getSentinelConnection(allKey);
					try {
						RedisLogger.logCmd("sadd", cacheName, cacheKey);
						allKeyJedis.sadd(allKey, key.toString());
					} finally {
						redisClientFactory.returnConnection(allKeyJedis);
					}
				}
			}
			// Without a connection isUpdate stays false, so a put event and a put notification
			// still fire and the local cache is still written.
			if (isUpdate) {
				changeUpdateEvent(key);
				listener.notifyElementUpdated(key, value);
			}
			else {
				changePutEvent(key);
				listener.notifyElementPut(key, value);
			}
			// Written after Redis so that later gets on this instance are answered locally.
			if (cache != null) {
				cache.put(genThreadKey(key), value);
			}
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName, key, value};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存写入对象失败:{0} key {1} value {2}", param), e);
			}
		} finally {
			redisClientFactory.returnConnection(jedis);
		}
	}

	/**
	 * 批量写入缓存对象
	 * @param map 主键/缓存对象
	 */
	public void put(Map<? extends K, ? extends V> map) {
		try {
			// Each entry goes through the single-entry put, which logs its own failures, so one
			// bad entry does not stop the loop.
			Iterator<?> it = map.entrySet().iterator();
			while(it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<K, V> entry = (Map.Entry<K, V>)it.next();
				put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName, map};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存批量写入对象失败:{0} map {1}", param), e);
			}
		}
	}

	/**
	 * 移除缓存对象
	 * @param key 主键
	 */
	public V remove(K key) {
		// A null key returns at once: no connection, no event and no notification.
		if (key == null) return null;
		Jedis jedis = null;
		try {
			String cacheKey = genKey(key);
			jedis = redisClientFactory.getSentinelConnection(cacheKey);
			String allKey = genAllKey();
			// Taken before the deletes so that the remove event's time includes both Redis calls.
			long startTime = System.currentTimeMillis();
			if (jedis != null) {
				RedisLogger.logCmd("del", cacheName, cacheKey);
				jedis.del(cacheKey.getBytes());
				Jedis allKeyJedis = redisClientFactory.getSentinelConnection(allKey);
				try {
					RedisLogger.logCmd("srem", cacheName, allKey);
					allKeyJedis.srem(allKey, key.toString());
				} finally {
					redisClientFactory.returnConnection(allKeyJedis);
				}
			}
			// The old value is never read, so the listener gets null; the listener and monitor are
			// notified even when no connection was obtained.
			listener.notifyElementRemoved(key, null);
			changeRemoveEvent(startTime, cacheKey);
			if (cache != null) {
				cache.remove(genThreadKey(key));
			}
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName, key};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存移除对象失败:{0} key {1}", param), e);
			}
		} finally {
			redisClientFactory.returnConnection(jedis);
		}
		// Every path returns null.
		return null;
	}

	/**
	 * 批量移除缓存对象
	 * @param keys 主键集合
	 */
	public Collection<V> remove(Collection<K> keys) {
		try {
			// The result is the empty list whatever was removed; each key is removed, logged and
			// reported on its own.
			Collection<V> results = Collections.emptyList();
			for(K key : keys) {
				remove(key);
			}
			return results;
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName, keys};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存批量移除对象失败:{0} keys {1}", param), e);
			}
			return Collections.emptyList();
		}
	}
	
	/**
	 * 获取缓存对象中的总数
	 */
	public int size() {
		String allKey = genAllKey();
		Jedis jedis = null;
		try {
			jedis = redisClientFactory.getSentinelConnection(allKey);
			if (jedis == null) return 0;
			RedisLogger.logCmd("scard", cacheName, allKey);
			// Counts the members of the key set: keys added when first written, minus those
			// removed.
			return jedis.scard(allKey).intValue();
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存获取全部主键个数失败:{0}", param), e);
			}
			return 0;
		} finally {
			redisClientFactory.returnConnection(jedis);
		}
	}
	
	/**
	 * 获取所有缓存对象
	 */
	public Collection<V> values() {
		Jedis jedis = null;
		try {
			String allKey = genAllKey();
			jedis = redisClientFactory.getSentinelConnection(allKey);
			List<V> dataList = new ArrayList<V>();
			if (jedis != null) {
				Set<String> ks = null;
				try {
					ensureClazz(jedis);
					RedisLogger.logCmd("smembers", cacheName, allKey);
					ks = jedis.smembers(allKey);
				} finally {
					// The set's connection is returned as soon as its members are read; each
					// member is then read over its own connection.
					redisClientFactory.returnConnection(jedis);
				}
				for(Iterator<String> it = ks.iterator(); it.hasNext(); ) {
					if (jedis != null) {
						// The member string is cast to K only so that genKey can call toString on
						// it. Example: member "42" becomes "app::-::users::-::42".
						String k = genKey((K)it.next());
						Jedis memberJedis = redisClientFactory.getSentinelConnection(k);
						try {
							RedisLogger.logCmd("get", cacheName, k);
							byte[] bytes = memberJedis.get(k.getBytes());
							// Deserialized with the clazz loaded at ensureClazz above; the list
							// follows the set's iteration order, which Redis does not fix.
							V value = SerializeUtil.deserialize(bytes, clazz);
							dataList.add(value);
						} finally {
							redisClientFactory.returnConnection(memberJedis);
						}
					}
				}
			}
			return dataList;
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存获取所有对象失败:{0}", param), e);
			}
			return Collections.emptyList();
		}
	}
	
	/**
	 * 获取全部主键
	 */
	public Collection<K> keySet() {
		String allKey = genAllKey();
		Jedis jedis = null;
		// The elements are the String members of the Redis set whatever K is, because the cast to
		// K is unchecked.
		Set<K> keySet = new ConcurrentHashSet<K>();
		try {
			jedis = redisClientFactory.getSentinelConnection(allKey);
			if (jedis != null) {
				RedisLogger.logCmd("smembers", cacheName, allKey);
				Set<String> ks = jedis.smembers(allKey);
				for(String k : ks) {
					keySet.add((K)k);
				}
			}
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存获取全部主键失败:{0}", param), e);
			}
			return Collections.emptyList();
		} finally {
			redisClientFactory.returnConnection(jedis);
		}
		return keySet;
	}
	
	/**
	 * 清空缓存
	 */
	public void clear() {
		// Local entries are dropped first, even if the Redis part then fails.
		if (cache != null) cache.clear();
		Jedis jedis = null;
		try {
			String allKey = genAllKey();
			jedis = redisClientFactory.getSentinelConnection(allKey);
			if (jedis != null) {
				RedisLogger.logCmd("smembers", cacheName, allKey);
				Set<String> ks = jedis.smembers(allKey);
				// Deletes every entry over this one connection and publishes one remove event per
				// key; the key set itself is deleted after the loop.
				for(Iterator<String> it = ks.iterator(); it.hasNext(); ) {
					long startTime = System.currentTimeMillis();
					String cacheKey = genKey((K)it.next());
					RedisLogger.logCmd("del", cacheName, cacheKey);
					jedis.del(cacheKey.getBytes());
					changeRemoveEvent(startTime, cacheKey);
				}
				jedis.del(genAllKey());
			}
			// Sent even when no connection was obtained.
			listener.notifyRemoveAll();
		} catch (Exception e) {
			Object[] param = new Object[]{cacheName};
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存移除全部对象失败:{0}", param), e);
			}
		} finally {
			redisClientFactory.returnConnection(jedis);
		}
	}
	
	/**
	 * 缓存移除后监控事件
	 * @param startTime 开始时间
	 * @param cacheKey 主键
	 */
	private void changeRemoveEvent(long startTime, String cacheKey) {
		// Entities are built only when statistics are enabled; setChanged must come before
		// notifyObservers, since Observable skips notification unless the changed flag is set.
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
	 * 缓存读取后监控事件
	 * 
	 * @param cacheKey
	 *            主键
	 * @param value
	 *            读取到的缓存对象
	 */
	private void changeGetEvent(K cacheKey, V value) {
		if (monitorWarpper.isStatisticsEnabled()) {
			CacheOperationEntity entity = new CacheOperationEntity();
			// Reads the start time that get stored on this thread; unboxing a missing value would
			// throw.
			long startTime = operationStartTime.get();
			entity.setPayTime(System.currentTimeMillis() - startTime);
			entity.setKey(cacheKey.toString());
			// A null value, from Redis, from a missing connection or from the local cache, counts
			// as getMiss.
			if (value != null) {
				entity.setOperationEnum(CacheOperationEnum.get);
			} else {
				entity.setOperationEnum(CacheOperationEnum.getMiss);
			}
			super.setChanged();
			super.notifyObservers(entity);
		}
	}
	
	/**
	 * 缓存写入后监控事件
	 * 
	 * @param cacheKey 主键
	 */
	private void changePutEvent(K cacheKey) {
		// Reads the start time that put stored on this thread.
		if (monitorWarpper.isStatisticsEnabled()) {
			CacheOperationEntity entity = new CacheOperationEntity();
			long startTime = operationStartTime.get();
			entity.setPayTime(System.currentTimeMillis() - startTime);
			entity.setKey(cacheKey.toString());
			entity.setOperationEnum(CacheOperationEnum.put);
			super.setChanged();
			super.notifyObservers(entity);
		}
	}
	
	/**
	 * 缓存更新后监控事件
	 * @param cacheKey 主键
	 */
	private void changeUpdateEvent(K cacheKey) {
		// Called by put when the key already existed in Redis.
		if(monitorWarpper.isStatisticsEnabled()){
			CacheOperationEntity entity = new CacheOperationEntity();
			long startTime = operationStartTime.get();
			entity.setPayTime(System.currentTimeMillis() - startTime);
			entity.setKey(cacheKey.toString());
			entity.setOperationEnum(CacheOperationEnum.update);
			super.setChanged();
			super.notifyObservers(entity);
		}
	}

	/**
	 * 解析保存用于查找全部数据的主键
	 * @return String
	 */
	private String genAllKey() {
		// Example: "app::-::users", the set holding every written key string.
		return getDomainId() + KEY_SEPARATOR + cacheName;
	}
	
	/**
	 * 生成本地线程缓存使用的主键
	 * @param k 主键
	 * @return String
	 */
	private String genThreadKey(K k) {
		if (k == null) throw new RuntimeException("缓存主键不能为空!");
		// Omits appId and the separator: cacheName "users" and key 42 give "users#42".
		return cacheName + "#" + k.toString();
	}

	/**
	 * 生成Redis中保存单个对象的主键
	 * @param k 主键
	 * @return String
	 */
	private String genKey(K k) {
		// A null key throws here; the public methods catch this and log it.
		if (k == null) throw new RuntimeException("缓存主键不能为空!");
		return getDomainId() + KEY_SEPARATOR + cacheName + KEY_SEPARATOR + k.toString();
	}
	
	/**
	 * 返回缓存所属应用名称
	 * @return 应用名称
	 */
	private String getDomainId() {
		// Resolved on first use from the config for cacheName and then kept; a null answer leaves
		// appId null, so the lookup repeats on each call.
		if (appId == null) {
			appId = redisClientFactory.getCacheConfigUtil().getAppId(cacheName);
		}
		return appId;
	}

	/**
	 * Accessor for the timeToLiveSeconds property.
	 * 
	 * @return the provider specific time to live (in seconds)
	 */
	public int getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	/**
	 * Set the time to live, in seconds.
	 * 
	 * @param newTimeToLiveSeconds
	 *            the time to live, in seconds
	 */
	public void setTimeToLiveSeconds(int newTimeToLiveSeconds) {
		// Affects later puts only. Unlike the constructor, 0 is not replaced here, so setting 0
		// makes put use plain set with no expiry.
		timeToLiveSeconds = newTimeToLiveSeconds;
	}
	
	/**
	 * Returns the same wrapper whose isStatisticsEnabled gates all monitoring events.
	 */
	protected IBaseCacheMonitor getRedisMonitor() {
		return monitorWarpper;
	}
	
}
