/*
 * Keeps values for one named cache in a Redis Cluster through JedisCluster connections from the
 * factory, and implements ICache on top of it. Each entry is stored under domain id, cache name
 * and key joined by KEY_SEPARATOR. A companion Redis set (genAllKey) holds every key string, and
 * size, keySet, values and clear are answered from that set. When the factory enables it for this
 * cache, a thread-level cache is read first by get and containsKey, and get, put and remove keep
 * it in step. Every operation reports monitor entities to an Observable observer and listener
 * notifications, and it logs failures and returns a default instead of throwing.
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

import redis.clients.jedis.JedisCluster;

public final class RedisClusterImpl<K, V> extends Observable implements ICache<K, V> {

	private static final Logger			LOG						= LoggerFactory.getLogger(RedisClusterImpl.class);

	private String										cacheName;

	/**
	 * Kept only by the no-arg constructor, since the other constructors always assign this field.
	 */
	private int												timeToLiveSeconds	= CacheConstants.HOUR6;

	/**
	 * Always created by the full constructor, but getThreadCache exposes it only while the factory
	 * enables the thread cache for cacheName.
	 */
	private ICache<String, V> threadCache = null;

	/**
	 * Per-thread start time set by get and put and read by changeGetEvent, changePutEvent and
	 * changeUpdateEvent to compute payTime; remove and clear pass their own start time instead.
	 */
	private final ThreadLocal<Long> operationStartTime = new ThreadLocal<Long>();

	/**
	 * Chosen once at class load from SerializeUtil.ECP_COMPATIBLE, and every Redis key this class
	 * builds uses it, so switching the flag makes existing keys unreachable.
	 */
	private static final String KEY_SEPARATOR = SerializeUtil.ECP_COMPATIBLE?"::-::":"--:--";

	/**
	 * Value class handed to SerializeUtil; learned once, either by ensureClazz from the JCLS key
	 * or by the first non-null put, and never reset afterwards.
	 */
	private Class<V> clazz = null;

	/**
	 * @param jedis
	 * @throws ClassNotFoundException
	 */
	private void ensureClazz(JedisCluster jedis) throws ClassNotFoundException {
		// Reads only while clazz is unknown and compatible mode is on; with domain "app1" and
		// cache "user" the key is "app1::-::JCLS::-::user". If that key is absent clazz stays
		// null, so the read is retried on the next call.
		if (clazz==null && SerializeUtil.ECP_COMPATIBLE){
			String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
			long startTime = System.currentTimeMillis();
			// The stored class name is read as bytes and decoded with the platform default
			// charset, matching how put writes it with getBytes().
			byte[] clazzBytes = jedis.get(cacheJclsKey.getBytes());
			String clazzName = clazzBytes == null ? null : new String(clazzBytes);
			if(clazzName!=null){
				clazz = (Class<V>) ClassUtil.forName(clazzName);
			}
			RedisLogger.logGet(cacheName, cacheJclsKey, System.currentTimeMillis()-startTime);
		}
	}

	/**
	 * 消息监听类
	 */
	private CacheEventListener listener;

	/**
	 * 缓存监控
	 */
	private IBaseCacheMonitor monitorWarpper;

	private RedisClientFactory redisClientFactory;

	/**
	 * Leaves the factory, cacheName, listener, monitor and threadCache unset; only the other
	 * constructors assign them.
	 */
	public RedisClusterImpl() {
	}

	/**
	 * @param newcacheName
	 */
	public RedisClusterImpl(String newcacheName, RedisClientFactory redisClientFactory) {

		// Passing 0 makes the next constructor use its 2592000-second default.
		this(newcacheName, 0, redisClientFactory);
	}

	/**
	 * @param newcacheName
	 * @param newtimeToLiveSeconds
	 */
	public RedisClusterImpl(String newcacheName, int newtimeToLiveSeconds, RedisClientFactory redisClientFactory) {

		this.redisClientFactory = redisClientFactory;

		cacheName = newcacheName;

		// 0 becomes 2592000 seconds (2592000 / 86400 = 30 days); a negative value is kept, and put
		// then writes with plain SET and no expiry.
		timeToLiveSeconds = newtimeToLiveSeconds == 0 ? 2592000 : newtimeToLiveSeconds;

		listener = new CacheEventListener(cacheName);

		threadCache = new EhcacheThreadImpl<String, V>(newcacheName);

		// One OperateCacheMonitor is shared: the wrapper's isStatisticsEnabled decides whether
		// events are built, and the observer registered here receives them.
		OperateCacheMonitor realMonitor = new OperateCacheMonitor();
		monitorWarpper = new CacheMonitorWrapper(realMonitor);
		super.addObserver(new CacheMonitorObserver(realMonitor));
	}

	private ICache<String, V> getThreadCache(){
		// Consulted on every call, so the configuration decides per operation whether the
		// thread-level cache is read or written.
		if(redisClientFactory.isUseThreadCache(cacheName)){
			return threadCache;
		}else{
			return null;
		}
	}

	/**
	 * 判断主键是否存在
	 */
	@Override
	public boolean containsKey(K newKey) {

		JedisCluster jedis = null;

		try {

			ICache<String, V> threadLevel = getThreadCache();
			// A thread-level hit answers true with no Redis round trip; otherwise it falls through
			// to EXISTS on the full Redis key.
			if (threadLevel != null && threadLevel.containsKey(genThreadKey(newKey))) {

				return true;
			}

			String cacheKey = genKey(newKey);
			jedis = redisClientFactory.getClusterConnection();
			// A missing connection and an exception both yield false, so false does not tell an
			// absent key from a failure.
			if (jedis == null) {
				return false;
			}
			return jedis.exists(cacheKey.getBytes());
		} catch (Exception e) {

			Object[] param = new Object[] { cacheName };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("判断缓存主键是否存在失败:{0}", param), e);
			}
			return false;
		}
	}

	/**
	 * 获取缓存对象
	 */
	@SuppressWarnings("unchecked")
	@Override
	public V get(K newKey) {

		JedisCluster jedis = null;

		try {
			// Set before any lookup, so the reported payTime covers a thread-level hit as well as
			// a Redis read.
			operationStartTime.set(System.currentTimeMillis());

			ICache<String, V> threadLevel = getThreadCache();
			if (threadLevel != null && threadLevel.containsKey(genThreadKey(newKey))) {

				V threadResult = threadLevel.get(genThreadKey(newKey));
				changeGetEvent(newKey, threadResult);
				return threadResult;
			}

			String cacheKey = genKey(newKey);
			V value = null;

				jedis = redisClientFactory.getClusterConnection();

				// Without a connection the value stays null and is reported as a getMiss.
				if(jedis != null){
					long startTime = System.currentTimeMillis();
					// Must run before deserializing so that an instance that has never put still
					// learns the value class from Redis.
					ensureClazz(jedis);
					value = SerializeUtil.deserialize(jedis.get(cacheKey.getBytes()), clazz);
					RedisLogger.logGet(cacheName, cacheKey, System.currentTimeMillis()-startTime);
				}

			changeGetEvent(newKey, value);

			// Only non-null values are copied down, so a miss is always asked of Redis again.
			if (threadLevel != null && value != null) {

				threadLevel.put(genThreadKey(newKey), value);
			}

			return value;
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName, newKey };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存读取对象失败:{0} key {1}", param), e);
			}
		}
		// Reached only after an exception, which also skips the get event.
		return null;
	}

	/**
	 * 获取缓存对象
	 */
	@Override
	public Collection<V> get(Collection<K> newKeys) {

		try {

			// Results follow the iteration order of newKeys, with null wherever get misses or
			// fails; a null newKeys fails here and yields the empty list.
			Collection<V> results = new ArrayList<V>(newKeys.size());

			for (K k : newKeys) {

				results.add(get(k));
			}

			return results;
		} catch (Exception e) {

			Object[] param = new Object[] { cacheName, newKeys };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存批量读取对象失败:{0} keys {1}", param), e);
			}
		}
		return Collections.emptyList();
	}

	/**
	 * 写入对象
	 */
	@Override
	public void put(K newKey, V newValue) {

		JedisCluster jedis = null;
		try {
			// Start time for the put or update event raised later in this method.
			operationStartTime.set(System.currentTimeMillis());
			jedis = redisClientFactory.getClusterConnection();

			String cacheKey = genKey(newKey);

			String allKey = genAllKey();

			// When no class is known yet, the first non-null value's class name is written to the
			// JCLS key and adopted; ensureClazz is not consulted, so any earlier JCLS value is
			// overwritten.
			if(jedis!=null && newValue!=null && clazz==null && SerializeUtil.ECP_COMPATIBLE){
				Class<V> valueClazz = (Class<V>) newValue.getClass();
				if(valueClazz!=null){
					long startTime = System.currentTimeMillis();
					String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
					byte[] jclsBytes = valueClazz.getName().getBytes();

					jedis.set(cacheJclsKey.getBytes(), jclsBytes);

					RedisLogger.logSet(cacheName, cacheJclsKey, System.currentTimeMillis() - startTime);
				}
				clazz = valueClazz;
			}
			byte[] bytes = SerializeUtil.serialize(newValue, clazz);

			// A null serialization result is thrown into the catch below, so nothing is written
			// and no event or notification fires.
			if (bytes == null){
				throw new RuntimeException("redis cluster mode set value can not be empty!");
			}

			boolean isUpdate = false;

			if (jedis != null) {
				// EXISTS is checked before writing because it decides both the update-versus-put
				// event and whether the key string joins the all-key set.
				isUpdate = jedis.exists(cacheKey.getBytes());

				RedisLogger.logExist(cacheName, cacheKey);

				// Only a positive TTL uses SETEX; the all-key set is never given an expiry here,
				// so a member can remain after its entry has expired.
				if (timeToLiveSeconds > 0) {
					jedis.setex(cacheKey.getBytes(), timeToLiveSeconds, bytes);

					RedisLogger.logCmd("setex", cacheName, cacheKey);
				} else {
					jedis.set(cacheKey.getBytes(), bytes);

					RedisLogger.logCmd("set", cacheName, cacheKey);
				}

				if (!isUpdate) {
					// The set holds newKey.toString(), and keySet later casts these strings back
					// to K.
					jedis.sadd(allKey, newKey.toString());

					RedisLogger.logCmd("sadd", cacheName, allKey + "," + newKey.toString());
				}
			}

			// Without a connection isUpdate stays false, so a put event and put notification still
			// fire although nothing was stored.
			if (isUpdate) {

				changeUpdateEvent(newKey);

				listener.notifyElementUpdated(newKey, newValue);
			} else {

				changePutEvent(newKey);

				listener.notifyElementPut(newKey, newValue);
			}

			ICache<String, V> threadLevel = getThreadCache();
			if (threadLevel != null && newValue != null) {

				threadLevel.put(genThreadKey(newKey), newValue);
			}
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName, newKey, newValue };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存写入对象失败:{0} key {1} value {2}", param), e);
			}
		}
	}

	/**
	 * 批量写入对象
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void put(Map<? extends K, ? extends V> newMap) {

		try {

			Iterator<?> iterator = newMap.entrySet().iterator();

			while (iterator.hasNext()) {

				// Each entry goes through put, which catches its own errors, so one failing entry
				// does not stop the rest.
				Map.Entry<K, V> entry = (Map.Entry<K, V>) iterator.next();

				put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName, newMap };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存批量写入对象失败:{0} map {1}", param), e);
			}
		}
	}

	/**
	 * 移除对象
	 */
	@Override
	public V remove(K newKey) {

		// A null key returns at once; every other path also returns null, because the old value is
		// never fetched.
		if (newKey == null) {

			return null;
		}
		JedisCluster jedis = null;
		try {
			jedis = redisClientFactory.getClusterConnection();
			String allKey = genAllKey();

			String cacheKey = genKey(newKey);

			// Passed straight to changeRemoveEvent, because remove does not set
			// operationStartTime.
			long startTime = System.currentTimeMillis();

			if (jedis != null) {
				jedis.del(cacheKey.getBytes());

				jedis.srem(allKey, newKey.toString());

				RedisLogger.logDel(cacheName, cacheKey, System.currentTimeMillis() - startTime);
				RedisLogger.logCmd("srem", cacheName, allKey + "," + newKey.toString());
			}

			// Listeners are told of the removal with a null value, and this happens even when no
			// connection was available.
			listener.notifyElementRemoved(newKey, null);

			changeRemoveEvent(startTime, cacheKey);

			ICache<String, V> threadLevel = getThreadCache();
			if (threadLevel != null) {

				threadLevel.remove(genThreadKey(newKey));
			}
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName, newKey };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存移除对象失败:{0} key {1}", param), e);
			}
		}
		return null;
	}

	/**
	 * 批量移除对象
	 */
	@Override
	public Collection<V> remove(Collection<K> newKeys) {

		try {

			for (K k : newKeys) {

				remove(k);
			}
			// Values are never collected, so the result is always empty.
			return Collections.emptyList();
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName, newKeys };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存批量移除对象失败:{0} keys {1}", param), e);
			}
		}
		return Collections.emptyList();
	}

	/**
	 * 获取主键个数
	 */
	@Override
	public int size() {

		String allKey = genAllKey();
		JedisCluster jedis = null;
		try {

			jedis = redisClientFactory.getClusterConnection();
			if (jedis == null) {
				return 0;
			}
			RedisLogger.logCmd("scard", cacheName, allKey);

			// SCARD counts set members, not live entries, so keys that expired through SETEX are
			// still counted.
			return jedis.scard(allKey).intValue();
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存获取全部主键个数失败:{0}", param), e);
			}
		}
		return 0;
	}

	/**
	 * 获取所有缓存对象
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<V> values() {

		JedisCluster jedis = null;
		try {
			String allKey = genAllKey();

			jedis = redisClientFactory.getClusterConnection();
			List<V> dataList = new ArrayList<V>();

			if(jedis != null){
				ensureClazz(jedis);

				// Each member string is turned back into a full key by genKey, which only calls
				// toString on it; a member whose entry is gone adds whatever deserialize returns
				// for null bytes.
				Set<String> ks = jedis.smembers(allKey);
				RedisLogger.logCmd("smembers", cacheName, allKey);

				Iterator<String> iterator = ks.iterator();
				while (iterator.hasNext()) {
					if(jedis != null){
						long startTime = System.currentTimeMillis();
						String k = genKey((K) iterator.next());
						byte[] bytes = jedis.get(k.getBytes());
						RedisLogger.logGet(cacheName, k, System.currentTimeMillis()-startTime);
						V value = SerializeUtil.deserialize(bytes, clazz);
						dataList.add(value);
					}

				}
			}
			return dataList;
		} catch (Exception e) {

			Object[] param = new Object[] { cacheName };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存获取所有对象失败:{0}", param), e);
			}
		}
		return Collections.emptyList();
	}

	/**
	 * 获取所有主键
	 */
	@Override
	public Collection<K> keySet() {

		String allKey = genAllKey();
		JedisCluster jedis = null;

		// Elements are the raw member strings cast to K, whatever K is; on failure an empty list
		// is returned instead of this set.
		Set<K> keySet = new ConcurrentHashSet<K>();
		try {
			jedis = redisClientFactory.getClusterConnection();

			if (jedis != null) {
				Set<String> ks = jedis.smembers(allKey);
				RedisLogger.logCmd("smembers", cacheName, allKey);

				for (String k : ks) {

					keySet.add((K) k);
				}
			}

			return keySet;
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName };

			if (LOG.isErrorEnabled()) {

				LOG.error(MessageFormat.format("缓存获取全部主键失败:{0}", param), e);
			}
		}
		return Collections.emptyList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void clear() {

		// The thread-level cache is cleared first, so it is emptied even when the Redis part
		// fails.
		ICache<String, V> threadLevel = getThreadCache();

		if (threadLevel != null) {

			threadLevel.clear();
		}

		JedisCluster jedis = null;
		try {
			jedis = redisClientFactory.getClusterConnection();
			String allKey = genAllKey();

			if (jedis != null) {

				Set<String> ks = jedis.smembers(allKey);

				RedisLogger.logCmd("smembers", cacheName, allKey);

				Iterator<String> iterator = ks.iterator();
				long startDelAllTime = System.currentTimeMillis();
				while (iterator.hasNext()) {

					long startTime = System.currentTimeMillis();

					String cacheKey = genKey((K) iterator.next());
					jedis.del(cacheKey.getBytes());

					RedisLogger.logDel(cacheName, cacheKey, System.currentTimeMillis() - startTime);

					// Each deleted entry raises its own remove event, using its own start time.
					changeRemoveEvent(startTime, cacheKey);
				}

				// The all-key set goes last, after every member entry is deleted; the JCLS key and
				// clazz are left as they are.
				jedis.del(genAllKey());
				//记录del all的时间
				RedisLogger.logDel(cacheName, genAllKey(), System.currentTimeMillis() - startDelAllTime);
			}
			listener.notifyRemoveAll();
		} catch (Exception e) {
			Object[] param = new Object[] { cacheName };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存移除全部对象失败:{0}", param), e);
			}
		}
	}

	private void changeRemoveEvent( long startTime, String cacheKey) {
		// Events are built only while statistics are on; here the key is the full Redis key, while
		// get and put events use newKey.toString().
		if (monitorWarpper.isStatisticsEnabled()) {
			CacheOperationEntity entity = new CacheOperationEntity();
			entity.setPayTime(System.currentTimeMillis() - startTime);
			entity.setKey(cacheKey);
			entity.setOperationEnum(CacheOperationEnum.remove);
			super.setChanged();
			super.notifyObservers(entity);
		}
	}

	private void changeGetEvent(K newKey, V value) {
		if (monitorWarpper.isStatisticsEnabled()) {
			CacheOperationEntity entity = new CacheOperationEntity();
			// Unboxed without a null check, so it relies on get or put having set the start time
			// earlier on this thread.
			long startTime = operationStartTime.get();
			entity.setPayTime(System.currentTimeMillis() - startTime);
			entity.setKey(newKey.toString());
			if (value != null) {
				entity.setOperationEnum(CacheOperationEnum.get);
			} else {
				entity.setOperationEnum(CacheOperationEnum.getMiss);
			}
			super.setChanged();
			super.notifyObservers(entity);
		}
	}

	private void changePutEvent(K newKey) {
		if (monitorWarpper.isStatisticsEnabled()) {
			CacheOperationEntity entity = new CacheOperationEntity();
			long startTime = operationStartTime.get();
			entity.setPayTime(System.currentTimeMillis() - startTime);
			entity.setKey(newKey.toString());
			entity.setOperationEnum(CacheOperationEnum.put);
			super.setChanged();
			super.notifyObservers(entity);
		}
	}

	private void changeUpdateEvent(K newKey) {
		if (monitorWarpper.isStatisticsEnabled()) {
			CacheOperationEntity entity = new CacheOperationEntity();
			long startTime = operationStartTime.get();
			entity.setPayTime(System.currentTimeMillis() - startTime);
			entity.setKey(newKey.toString());
			entity.setOperationEnum(CacheOperationEnum.update);
			super.setChanged();
			super.notifyObservers(entity);
		}
	}

	@Override
	public int getTimeToLiveSeconds() {

		return timeToLiveSeconds;
	}

	/**
	 * 获取全部key
	 *
	 * @return
	 */
	private String genAllKey() {
		// For domain "app1" and cache "user" the set key is "app1::-::user".
		return getDomainId() + KEY_SEPARATOR + cacheName ;
	}

	private String genThreadKey(K newKey) {

		if (newKey == null) {

			throw new RuntimeException("缓存主键不能为空!");
		}
		// Thread-level keys are "cacheName#key", for example "user#42", and carry no domain id.
		return cacheName + "#" + newKey.toString();
	}

	/**
	 * 生成缓存主键
	 *
	 * @param newKey
	 * @return
	 */
	private String genKey(K newKey) {

		if (newKey == null) {

			throw new RuntimeException("缓存主键不能为空!");
		}
		// For domain "app1", cache "user" and key 42 this gives "app1::-::user::-::42" in
		// compatible mode.
		return getDomainId() + KEY_SEPARATOR + cacheName + KEY_SEPARATOR + newKey.toString();
	}

	private String getDomainId() {

		// The domain prefix comes from the appId configured for this cache name, looked up again
		// on each key build.
		return redisClientFactory.getCacheConfigUtil().getAppId(cacheName);
	}

	@Override
	public void setTimeToLiveSeconds(int newTimeToLiveSeconds) {

		// Stored as given: unlike the constructor, 0 is not mapped to the default, so put then
		// uses SET with no expiry.
		timeToLiveSeconds = newTimeToLiveSeconds;
	}

	protected IBaseCacheMonitor getRedisMonitor() {
		return monitorWarpper;
	}
}
