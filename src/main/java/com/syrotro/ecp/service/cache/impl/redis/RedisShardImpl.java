/*
 * Stores values of one named cache in Redis through sharded connections, with an optional
 * per-thread local layer in front. Each entry lives under domainId + separator + cacheName +
 * separator + key.toString(), and a Redis set under domainId + separator + cacheName records the
 * raw key strings that size, keySet, values and clear enumerate. get fills the thread cache, put
 * overwrites it and remove drops it. In ECP-compatible mode the value's class name is written
 * under a JCLS key on the first put and read back lazily before deserializing. Reads, writes and
 * removals report timings to a monitor through Observable, and failures in the cache operations
 * are logged and swallowed, so callers get null, false, 0 or an empty collection instead.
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
import redis.clients.jedis.ShardedJedis;

/**
 * Extending Observable is how monitoring events reach the CacheMonitorObserver. cacheName, clazz
 * and the factory are shared by every thread using the instance, while operation start times are
 * kept per thread.
 */
@SuppressWarnings( "rawtypes" )
public final class RedisShardImpl<K, V> extends Observable implements ICache<K, V> {

    // 缓存操作日志
    private static final Logger LOG = LoggerFactory.getLogger(RedisShardImpl.class);

    /**
     * 当前缓存的名字
     */
    private String cacheName;

    /**
     * 存活时间,默认为6小时
     */
    private int timeToLiveSeconds = CacheConstants.HOUR6;

    /**
     * 线程缓存,缓存线程的实例,用于控制同一个实例在线程周期内第一次从redis获取,之后从线程内缓存内获取
     */
    private ICache<String, V> threadCache = null;

    // 当前线程操作开始时间
    private final ThreadLocal<Long> operationStartTime = new ThreadLocal<Long>();

    /**
     * Chosen once from SerializeUtil.ECP_COMPATIBLE and used in every key built here, so changing
     * it leaves existing Redis entries, key sets and JCLS keys unreachable.
     */
    private static final String KEY_SEPARATOR = SerializeUtil.ECP_COMPATIBLE ? "::-::" : "--:--";

    /**
     * 保存类的定义，并且发送到redis客户端,以便于反序列化使用
     */
    private Class<V> clazz = null;

    /**
     * Runs only while clazz is unknown and compatible mode is on, so after the first successful
     * load the stored class name is not fetched again. If the JCLS key is absent, clazz stays null
     * and is passed to deserialize as is. ClassNotFoundException propagates to the caller's catch,
     * so get and values then fall back to null or an empty list.
     */
    @SuppressWarnings( "unchecked" )
    private void ensureClazz(ShardedJedis jedis) throws ClassNotFoundException {
        if ( clazz == null && SerializeUtil.ECP_COMPATIBLE ) {
            long startTime = System.currentTimeMillis();
            // 重算cachekey
            String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
            byte[] clazzBytes = jedis.get(cacheJclsKey.getBytes());
            String clazzName = clazzBytes == null ? null : new String(clazzBytes);
            long payTime = System.currentTimeMillis() - startTime;
            RedisLogger.logGet(cacheName, cacheJclsKey, payTime);
            if ( clazzName != null ) {// NOSONAR
                clazz = (Class<V>) ClassUtil.forName(clazzName);
            }
        }
    }

    /**
     * 监听器
     */
    private CacheEventListener listener;

    /**
     * 缓存监控Wrapper
     */
    private IBaseCacheMonitor monitorWarpper;

    /**
     * 
     * 功能描述: 缓存客户端
     * 
     */
    private RedisClientFactory redisClientFactory;

    /**
     * Sets only the client factory. cacheName, listener, thread cache and monitor keep their null
     * defaults, and timeToLiveSeconds keeps HOUR6.
     */
    public RedisShardImpl(RedisClientFactory redisClientFactory) {
        super();
        this.redisClientFactory = redisClientFactory;
    }

    /**
     * 获取线程缓存
     * 
     * @return
     */
    private ICache<String, V> getThreadCache() {
        // The factory is asked on every call, so the thread cache can be switched on or off per
        // cache name at runtime. Callers treat null as "skip the local layer".
        if ( this.redisClientFactory.isUseThreadCache(cacheName) ) {
            return threadCache;
        }
        return null;
    }

    /**
     * A TTL of 0 is turned into CacheConstants.MONTH by the main constructor.
     */
    public RedisShardImpl(String newcacheName, RedisClientFactory redisClientFactory) {
        this(newcacheName, 0, redisClientFactory);
    }

    /**
     * 
     * 功能描述: 构造方法
     * 
     * @param newcacheName
     * @param newtimeToLiveSeconds
     */
    public RedisShardImpl(String newcacheName, int newtimeToLiveSeconds, RedisClientFactory redisClientFactory) {
        super();
        this.redisClientFactory = redisClientFactory;
        this.cacheName = newcacheName;
        // 默认30天,redis必须设置存活时间
        this.timeToLiveSeconds = ( ( newtimeToLiveSeconds == 0 ) ? CacheConstants.MONTH : newtimeToLiveSeconds );
        this.listener = new CacheEventListener(cacheName);
        this.threadCache = new EhcacheThreadImpl<String, V>(cacheName);
        // The same OperateCacheMonitor backs both the wrapper, whose isStatisticsEnabled gates
        // every change*Event method, and the observer that receives those events.
        final OperateCacheMonitor realMonitor = new OperateCacheMonitor();
        // 构造监控器
        this.monitorWarpper = new CacheMonitorWrapper(realMonitor);
        // 加入缓存观察者
        super.addObserver(new CacheMonitorObserver(realMonitor));
    }

    /**
     * A hit in the thread cache answers true without Redis, but a local miss proves nothing, so
     * the check falls through to EXISTS. A null key makes genThreadKey throw, which is caught and
     * reported as false.
     */
    @Override
    public boolean containsKey(K key) {
        ShardedJedis sharedJedis = null;
        try {
            ICache<String, V> localCache = getThreadCache();
            if ( localCache != null ) {
                String threadKey = genThreadKey(key);
                // 直接从线程缓存中读取信息
                if ( localCache.containsKey(threadKey) ) {
                    return true;
                }
            }

            String cacheKey = genKey(key);
            sharedJedis = redisClientFactory.getSharedConnection();

            // This early return still passes through finally, which hands the null connection back
            // to the factory.
            if ( sharedJedis == null ) {
                return false;
            }
            RedisLogger.logExist(cacheName, cacheKey);

            return sharedJedis.exists(cacheKey.getBytes());
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("判断缓存主键是否存在失败:{0}", param), e);
            }
            return false;
        } finally {
            redisClientFactory.returnShareConnection(sharedJedis);
        }
    }

    /**
     * Order matters here: the start time is recorded, then the thread cache is tried, then clazz
     * is ensured, and then the value is read and deserialized. Only non-null results are stored
     * locally, so a key that is missing in Redis is looked up again on every call. The monitor
     * sees get for a value and getMiss for null.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public V get(K key) {
        ShardedJedis sharedJedis = null;
        try {
            // changeGetEvent, changePutEvent and changeUpdateEvent unbox this ThreadLocal, so it
            // must be set on the current thread before any of them run.
            operationStartTime.set(System.currentTimeMillis());

            String threadKey = genThreadKey(key);
            ICache<String, V> localCache = getThreadCache();
            // 从线程缓存中读取数据
            if ( localCache != null && localCache.containsKey(threadKey) ) {
                V value = localCache.get(threadKey);
                changeGetEvent(key, value);
                return value;
            }

            String cacheKey = genKey(key);
            V value = null;

            sharedJedis = redisClientFactory.getSharedConnection();

            if ( sharedJedis != null ) {
                long startTime = System.currentTimeMillis();
                // 在将Redis中的数据进行反序列化之前，需要先把这个类型字段恢复进去
                ensureClazz(sharedJedis);
                // 直接从CACHE中取出的在redis序列化数据 --》 对象 反序列化 必须制定对象
                value = SerializeUtil.deserialize(sharedJedis.get(cacheKey.getBytes()), clazz);
                long payTime = System.currentTimeMillis() - startTime;
                RedisLogger.logGet(cacheName, cacheKey, payTime);
            }
            changeGetEvent(key, value);
            // 在线程缓存中保存本次缓存数据数据
            if ( ( localCache != null ) && ( value != null ) ) {
                localCache.put(threadKey, value);
            }
            return value;
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName, key};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存读取对象失败:{0} key {1}", param), e);
            }
            return null;
        } finally {
            redisClientFactory.returnShareConnection(sharedJedis);
        }

    }

    /**
     * Calls get once per key in iteration order, and get turns its own failures into null. The
     * result therefore has one element per input key, with null for each miss. A null collection
     * fails at keys.size() and yields an empty list.
     */
    @Override
    public Collection<V> get(Collection<K> keys) {
        try {
            Collection<V> results = new ArrayList<V>(keys.size());
            for (K k : keys) {
                V result = get(k);
                results.add(result);
            }
            return results;
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName, keys};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存批量读取对象失败:{0} keys {1}", param), e);
            }
            return Collections.emptyList();
        }
    }

    /**
     * Registers the value class on first use, then serializes the value. EXISTS is checked before
     * writing so the event type reflects whether the key was already there. For example, a first
     * put("a", v) misses, writes, adds "a" to the key set and fires a put event. A second put("a",
     * w) finds the key, overwrites it and fires an update event with no SADD.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public void put(K key, V value) {

        ShardedJedis sharedJedis = null;
        try {
            operationStartTime.set(System.currentTimeMillis());

            sharedJedis = redisClientFactory.getSharedConnection();

            String cacheKey = genKey(key);
            String allKey = genAllKey();

            /*
             * 设置类的定义,注意第一次必须把Class发到客户端
             */
            if ( ( value != null ) && ( clazz == null ) && SerializeUtil.ECP_COMPATIBLE ) {
                Class<V> valueClazz = (Class<V>) value.getClass();
                if ( valueClazz != null ) {// NOSONAR
                    long startTime = System.currentTimeMillis();
                    // 重算cachekey
                    String cacheJclsKey = getDomainId() + KEY_SEPARATOR + "JCLS" + KEY_SEPARATOR + cacheName;
                    byte[] jclsBytes = valueClazz.getName().getBytes();
                    sharedJedis.set(cacheJclsKey.getBytes(), jclsBytes);
                    long payTime = System.currentTimeMillis() - startTime;
                    RedisLogger.logSet(cacheName, cacheJclsKey, payTime);
                }
                clazz = valueClazz;
            }

            byte[] bytes = SerializeUtil.serialize(value, clazz);

            boolean isUpdate = false;

            if ( sharedJedis != null ) {
                // This must run before SETEX or SET. Checking after the write would always find
                // the key and report every put as an update.
                isUpdate = sharedJedis.exists(cacheKey.getBytes());

                // A value of 0 or below can only arrive through setTimeToLiveSeconds or a negative
                // constructor argument.
                if ( timeToLiveSeconds > 0 ) {
                    sharedJedis.setex(cacheKey.getBytes(), timeToLiveSeconds, bytes);
                    RedisLogger.logCmd("setext", cacheName, cacheKey);
                } else {
                    sharedJedis.set(cacheKey.getBytes(), bytes);
                    RedisLogger.logCmd("set", cacheName, cacheKey);
                }

                // The key set holds key.toString(), and values and clear cast these strings back
                // to K and rebuild data keys from them. Keys must therefore round-trip through
                // their string form to be found again.
                if ( !isUpdate ) {
                    sharedJedis.sadd(allKey, key.toString());
                    RedisLogger.logCmd("sadd", cacheName, allKey);
                }
            }

            // 通知监听器
            if ( isUpdate ) {
                changeUpdateEvent(key);
                listener.notifyElementUpdated(key, value);
            } else {
                changePutEvent(key);
                listener.notifyElementPut(key, value);
            }
            ICache<String, V> localCache = getThreadCache();
            // 在线程缓存中保存本次缓存数据数据
            if ( localCache != null ) {
                String threadKey = genThreadKey(key);
                localCache.put(threadKey, value);
            }
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName, key, value};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存写入对象失败:{0} key {1} value {2}", param), e);
            }
        } finally {
            redisClientFactory.returnShareConnection(sharedJedis);
        }
    }

    /**
     * put catches its own failures, so this catch only sees errors from a null map or from
     * iteration.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public void put(Map<? extends K, ? extends V> map) {
        try {
            Iterator<?> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<K, V> entry = (Map.Entry<K, V>) it.next();
                put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName, map};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存批量写入对象失败:{0} map {1}", param), e);
            }
        }
    }

    @Override
    public V remove(K key) {
        // A null key returns before any connection is taken, so none needs to be returned.
        if ( key == null ) {
            return null;
        }
        ShardedJedis sharedJedis = null;
        try {
            sharedJedis = this.redisClientFactory.getSharedConnection();
            String allKey = genAllKey();
            String cacheKey = genKey(key);
            V obj = null;
            // Taken before the Redis calls so that the remove event's pay time includes DEL and
            // SREM.
            long startTime = System.currentTimeMillis();
            if ( sharedJedis != null ) {

                byte[] keyBytes = cacheKey.getBytes();

                // The data key and the key set can hash to different shards, so each command is
                // sent to the shard that owns its own key.
                sharedJedis.getShard(keyBytes).del(keyBytes);

                sharedJedis.getShard(allKey).srem(allKey, key.toString());
                RedisLogger.logCmd("del", cacheName, cacheKey);
                RedisLogger.logCmd("srem", cacheName, allKey);
            }

            // The removed value is never read, so listeners always get null here, and remove
            // itself returns null on every path.
            listener.notifyElementRemoved(key, obj);
            changeRemoveEvent(startTime, cacheKey);
            ICache<String, V> localCache = getThreadCache();
            // 从当前缓存中移除相关数据
            if ( localCache != null ) {
                String threadKey = genThreadKey(key);
                localCache.remove(threadKey);
            }
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName, key};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存移除对象失败:{0} key {1}", param), e);
            }
            return null;
        } finally {

            redisClientFactory.returnShareConnection(sharedJedis);
        }

        return null;
    }

    @Override
    public Collection<V> remove(Collection<K> keys) {
        try {
            for (K key : keys) {
                remove(key);
            }
            return Collections.emptyList();
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName, keys};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存批量移除对象失败:{0} keys {1}", param), e);
            }
            return Collections.emptyList();
        }
    }

    /**
     * 
     * 功能描述: 获取缓存数据个数 1. 为什么这里使用scard获取个数 集合中会存在数据所有的key，然后Redis可以用scard
     * 直接获取到集合和成员的个数，不需要遍历集合，而且时间复杂度为O(1)
     * 
     * @return
     */
    @Override
    public int size() {
        // SCARD counts members added by put's SADD. A data key that has expired through its TTL
        // stays in the set until removed, so it still counts.
        String allKey = genAllKey();
        ShardedJedis sharedJedis = null;
        try {
            sharedJedis = redisClientFactory.getSharedConnection();

            if ( sharedJedis == null ) {
                return 0;
            }
            RedisLogger.logCmd("scard", cacheName, allKey);
            return sharedJedis.getShard(allKey).scard(allKey).intValue();
        } catch (Exception e) {

            Object[] param = new Object[] {cacheName};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存获取全部主键个数失败:{0}", param), e);
            }
            return 0;
        } finally {
            redisClientFactory.returnShareConnection(sharedJedis);
        }
    }

    /**
     * 
     * 功能描述： 获取所有缓存对象，失败时返回空集合
     * 
     * @return
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public Collection<V> values() {

        // Lists the key set with SMEMBERS, then reads each member's data key from the shard that
        // owns it. Each deserialized result is added, so the list has one element per member. With
        // no connection the list is empty.
        ShardedJedis sharedJedis = null;
        try {
            String allKey = genAllKey();
            sharedJedis = redisClientFactory.getSharedConnection();
            List<V> dataList = new ArrayList<V>();
            if ( sharedJedis != null ) {
                ensureClazz(sharedJedis);
                Set<String> ks = sharedJedis.smembers(allKey);
                RedisLogger.logCmd("smembers", cacheName, allKey);
                Iterator<String> it = ks.iterator();
                while (it.hasNext()) {
                    long startTime = System.currentTimeMillis();

                    // The unchecked cast works only because genKey uses nothing but toString,
                    // which gives back the stored member string.
                    String k = genKey((K) it.next());
                    byte[] key = k.getBytes();

                    Jedis shared = sharedJedis.getShard(key);

                    if ( shared != null ) {// NOSONAR
                        V value = SerializeUtil.deserialize(shared.get(key), clazz);
                        long payTime = System.currentTimeMillis() - startTime;
                        RedisLogger.logGet(cacheName, k, payTime);
                        dataList.add(value);
                    }
                }
            }
            return dataList;
        } catch (Exception e) {
            Object[] param = new Object[] {cacheName};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存获取所有对象失败:{0}", param), e);
            }
            return Collections.emptyList();
        } finally {
            redisClientFactory.returnShareConnection(sharedJedis);
        }

    }

    /**
     * 
     * 功能描述： 获取全部主键，失败时返回空集合
     * 
     * @return
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public Collection<K> keySet() {
        // Members are raw strings from Redis cast to K, so when K is not String the set still
        // holds String objects at runtime. A failure returns Collections.emptyList(), and a
        // missing connection returns an empty set.
        String allKey = genAllKey();
        ShardedJedis sharedJedis = null;
        Set<K> keySet = new ConcurrentHashSet<K>();
        try {
            sharedJedis = redisClientFactory.getSharedConnection();
            if ( sharedJedis != null ) {
                Jedis shared = sharedJedis.getShard(allKey);
                Set<String> ks = shared.smembers(allKey);
                RedisLogger.logCmd("smembers", cacheName, allKey);
                for (String k : ks) {
                    keySet.add((K) k);
                }
            }
        } catch (Exception e) {
            Object[] param = new Object[] {cacheName};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存获取全部主键失败:{0}", param), e);
            }
            return Collections.emptyList();
        } finally {
            redisClientFactory.returnShareConnection(sharedJedis);
        }
        return keySet;

    }

    /**
     * The thread cache is cleared first, so it is emptied even if Redis then fails. Only data keys
     * listed in the key set are deleted, and each deletion is timed and reported as a remove
     * event. The JCLS key and the clazz field are left as they are.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public void clear() {
        // 清空线程缓存
        ICache<String, V> localCache = getThreadCache();
        if ( localCache != null ) {
            localCache.clear();
        }
        ShardedJedis sharedJedis = null;
        try {
            sharedJedis = redisClientFactory.getSharedConnection();

            String allKey = genAllKey();
            if ( sharedJedis != null ) {
                Set<String> ks = sharedJedis.smembers(allKey);
                RedisLogger.logCmd("smembers", cacheName, allKey);
                Iterator<String> it = ks.iterator();
                long startAllDelTime = System.currentTimeMillis();
                while (it.hasNext()) {
                    long startTime = System.currentTimeMillis();

                    String cacheKey = genKey((K) it.next());
                    byte[] keyBytes = cacheKey.getBytes();

                    Jedis shared = sharedJedis.getShard(keyBytes);

                    if ( shared != null ) {// NOSONAR
                        shared.del(keyBytes);
                        long payTime = System.currentTimeMillis() - startTime;
                        RedisLogger.logDel(cacheName, cacheKey, payTime);
                        changeRemoveEvent(startTime, cacheKey);
                    }
                }
                // The key set is deleted only after its members. If an exception stops the loop
                // part way, the set still lists the keys that remain.
                sharedJedis.del(genAllKey());
                long payTime = System.currentTimeMillis() - startAllDelTime;
                RedisLogger.logDel(cacheName, genAllKey(), payTime);

            }

            // Fires even when no connection was available and nothing was deleted.
            listener.notifyRemoveAll();
        } catch (Exception e) {
            Object[] param = new Object[] {cacheName};
            if ( LOG.isErrorEnabled() ) {
                LOG.error(MessageFormat.format("缓存移除全部对象失败:{0}", param), e);
            }
        } finally {
            redisClientFactory.returnShareConnection(sharedJedis);
        }

    }

    /**
     * 修改监控
     * 
     * @param startTime
     * @param cacheKey
     */

    private void changeRemoveEvent(long startTime, String cacheKey) {
        // Takes an explicit start time instead of the ThreadLocal, so clear can time each key
        // separately. setChanged must come before notifyObservers, because Observable ignores a
        // notification when it is not flagged as changed.
        if ( monitorWarpper.isStatisticsEnabled() ) {
            CacheOperationEntity entity = new CacheOperationEntity();
            entity.setPayTime(System.currentTimeMillis() - startTime);
            entity.setKey(cacheKey);
            entity.setOperationEnum(CacheOperationEnum.remove);
            super.setChanged();
            super.notifyObservers(entity);
        }
    }

    private void changeGetEvent(K cacheKey, V value) {
        if ( monitorWarpper.isStatisticsEnabled() ) {
            CacheOperationEntity entity = new CacheOperationEntity();
            // get always sets this first, since the event fires on both the local-hit path and the
            // Redis path.
            long startTime = operationStartTime.get();
            entity.setPayTime(System.currentTimeMillis() - startTime);
            entity.setKey(cacheKey.toString());
            if ( value != null ) {
                entity.setOperationEnum(CacheOperationEnum.get);
            } else {
                entity.setOperationEnum(CacheOperationEnum.getMiss);
            }
            super.setChanged();
            super.notifyObservers(entity);
        }
    }

    private void changePutEvent(K cacheKey) {
        if ( monitorWarpper.isStatisticsEnabled() ) {
            CacheOperationEntity entity = new CacheOperationEntity();
            long startTime = operationStartTime.get();
            entity.setPayTime(System.currentTimeMillis() - startTime);
            entity.setKey(cacheKey.toString());
            entity.setOperationEnum(CacheOperationEnum.put);
            super.setChanged();
            super.notifyObservers(entity);
        }
    }

    private void changeUpdateEvent(K cacheKey) {
        if ( monitorWarpper.isStatisticsEnabled() ) {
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
     * 生成存放全部主键集合的KEY
     * 
     * @return
     */
    private String genAllKey() {
        // For example, with app id "app1", cache "user" and compatible mode on, the key set is
        // "app1::-::user". Data key 42 becomes "app1::-::user::-::42", and the JCLS key is
        // "app1::-::JCLS::-::user".
        return getDomainId() + KEY_SEPARATOR + cacheName;
    }

    /**
     * 生成线程缓存的KEY
     * 
     * @param k
     * @return
     */
    private String genThreadKey(K k) {
        // Unlike the Redis keys it carries no domain id. Key 42 in cache "user" becomes "user#42".
        if ( k == null ) {
            throw new RuntimeException("缓存主键不能为空!");
        }
        return cacheName + "#" + k.toString();

    }

    /**
     * 生成数据的KEY
     * 
     * @return
     */
    private String genKey(K k) {
        // Every data operation passes through here or through genThreadKey, so a null key fails
        // the same way in all of them and is caught by each public method.
        if ( k == null ) {
            throw new RuntimeException("缓存主键不能为空!");
        }
        return getDomainId() + KEY_SEPARATOR + cacheName + KEY_SEPARATOR + k.toString();
    }

    /**
     * Looked up from the configuration on every call, so a changed app id makes every key built
     * afterwards point to a different namespace.
     */
    private String getDomainId() {
        return this.redisClientFactory.getCacheConfigUtil().getAppId(cacheName);
    }

    @Override
    public int getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    /**
     * Affects only later puts, since existing entries keep the expiry they were written with.
     * Unlike the constructor, 0 is stored as is, which makes put use SET with no expiry.
     */
    public void setTimeToLiveSeconds(int newTimeToLiveSeconds) {
        this.timeToLiveSeconds = newTimeToLiveSeconds;
    }

    /**
     * 获取Monitor
     */
    protected IBaseCacheMonitor getRedisMonitor() {
        // Returns the wrapper around the same monitor that the registered observer updates.
        return monitorWarpper;

    }

}
