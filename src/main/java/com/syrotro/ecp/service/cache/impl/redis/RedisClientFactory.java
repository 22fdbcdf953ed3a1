/*
 * Builds and holds the Redis clients for one cache configuration, choosing in connection() among a
 * single JedisPool, a JedisCluster, a ShardedJedisPool, or sentinel-backed pools that can be
 * mapped per cluster slot. A caller gets a factory from getDefaultInstance or createInstance and
 * must call connection() before asking for clients. Clients are then borrowed through
 * getJedisCommands or the mode-specific getters, and Jedis objects are handed back through
 * returnConnection. Credentials are read from the CacheConfigUtil and then removed from it during
 * setup, so only shardedPwd keeps a password for later use. checkShareJedisPool pings the shards,
 * rebuilds the sharded pool from the reachable servers and updates isEnable.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.cache.exception.CacheRuntimeException;
import com.syrotro.ecp.service.cache.impl.redis.sentinel.JedisSentinel;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.cache.util.PropsUtil;
import com.syrotro.ecp.service.cache.util.RedisTestUtil;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.commands.JedisCommands;
import redis.clients.jedis.util.JedisClusterCRC16;

public final class RedisClientFactory {
    private final static Logger LOG = LoggerFactory.getLogger(RedisClientFactory.class);
    private JedisPool jedisPool;
    private JedisCluster jedisCluster;// 集群处理模式
    /**
     * Built on the first getJedisCommands call in cluster mode, then returned on every later call
     * so the wrapper is not rebuilt.
     */
    private JedisCommands jedisClusterCommands;//封装cluster
    private ShardedJedisPool shardedJedisPool;// 一致性哈希算法
    /**
     * Holds one entry when one sentinel master is configured. Otherwise it holds 16384 entries
     * indexed by cluster slot, with every slot owned by a master pointing at that master's pool.
     */
    private JedisSentinelPool[] sentinelClusterSlotPools;// 哨兵模式+集群配置
    private JedisSentinel jedisSentinel; //哨兵模式


    /**
     * Set true by connection() after setup and false when setup throws. rebootRedisPool also sets
     * it, true when any shard is reachable and false when none are.
     */
    private boolean isEnable = false;
    private boolean useThreadCache = false;//是否使用线程缓存
    /**
     * Every ip:port put into the sharded pool at setup. The health check compares its size with
     * the live shard count to detect servers that a rebuild left out.
     */
    final Set<String> redisServerSet = new HashSet<String>();
    /**
     * Password copied before the config removes it, so shards can still authenticate when they are
     * probed or the pool is rebuilt.
     */
    private String shardedPwd;
    private final CacheConfigUtil cacheConfigUtil;
    /**
     * Written only inside the synchronized block; volatile so that the unlocked first check in
     * getDefaultInstance sees a fully built instance.
     */
    private static volatile RedisClientFactory DEFAULT_INSTANCE = null;
    private static final Boolean locker = Boolean.valueOf(false);

    private RedisClientFactory(CacheConfigUtil cacheConfigUtil, boolean useThreadCache) {
        this.cacheConfigUtil = cacheConfigUtil;
        this.useThreadCache = useThreadCache;
    }

    /**
     * Double-checked lazy creation of the shared factory; the second null check inside the lock
     * stops two threads from both creating one.
     */
    public static RedisClientFactory getDefaultInstance() {
        if (DEFAULT_INSTANCE == null) {
            synchronized (locker) {
                if (DEFAULT_INSTANCE == null) {
                    // A missing property counts as "true"; any value other than exactly "true"
                    // turns the thread cache off for this instance.
                    boolean useThreadCache = "true".equals(ServerProps.getProperty("cache.redis.threadcache","true"));
                    // The instance is returned without calling connection(), so no client exists
                    // until the caller connects it.
                    DEFAULT_INSTANCE = new RedisClientFactory(new CacheConfigUtil(), useThreadCache);
                }
            }
        }
        return DEFAULT_INSTANCE;
    }

    public static RedisClientFactory createInstance(CacheConfigUtil cacheConfigUtil, boolean useThreadCache) {
        return new RedisClientFactory(cacheConfigUtil, useThreadCache);
    }

    /**
     * 创建测试用工厂实例
     *
     * @param servers            redis servers,{ip:port,ip:port..}
     * @param userName           redis userName
     * @param pwd                redis 密码
     * @param sentinel           是否试sentinel模式
     * @param useThreadCache
     * @return RedisClientFactory  测试用实例
     */
    public static RedisClientFactory createInstance(String servers, String userName, String pwd, boolean sentinel, boolean useThreadCache) {
        // The arguments are turned into property text and parsed back into a CacheConfigUtil, so
        // the test factory goes through the same config path as a normal one.
        String redisConfig = buildRedisConfig(servers, userName, pwd, sentinel);
        PropsUtil propsUtil = PropsUtil.createInstance(redisConfig);
        CacheConfigUtil cacheConfigUtil = new CacheConfigUtil(propsUtil);
        String redisServers = cacheConfigUtil.getRedisServers();
        if (StringUtil.isEmptyString(redisServers)) {
            if(LOG.isErrorEnabled()){
                LOG.error("redisServers为空");
            }
            throw new CacheRuntimeException("ecp.cache.0000", "redisServers为空");
        }
        RedisClientFactory redisClientFactory = RedisClientFactory.createInstance(cacheConfigUtil, useThreadCache);
        cacheConfigUtil.setRedisServers(redisServers);
        // Fails fast with a CacheRuntimeException when the servers can't be reached, before any
        // pool is created.
        if (!RedisTestUtil.isCacheServerConnected(cacheConfigUtil.getRedisServers())) {
            String msg = "测试redis服务失败。redisServers:" + redisServers;
            if(LOG.isErrorEnabled()) {
                LOG.error(msg);
            }
            throw new CacheRuntimeException("ecp.cache.0000", msg);
        }
        // connection() builds clients only when the config reports Redis as enabled, so this must
        // come before it.
        cacheConfigUtil.setRedisEnabled();
        redisClientFactory.connection();
        return redisClientFactory;
    }

    private static String buildRedisConfig(String servers, String userName, String pwd, boolean sentinel) {
        String redisConfig = new StringBuilder().append("CACHE_REDIS_SERVERS").append("=").append(servers).append("\r\n")
                .append("CACHE_REDIS_CLUSTER_KEY").append("=").append(servers.indexOf(',') > 0).append("\r\n")
                .append("CACHE_REDIS_SENTINEL_KEY").append("=").append(sentinel).toString();

        // With a username, the password is written as the ACL password; without one, it is written
        // as the plain auth password. A password given alone with no username never becomes an ACL
        // credential.
        if(userName != null){
            redisConfig += "\r\n" + "CACHE_REDIS_USERNAME_KEY" + "=" +  userName;
            if(pwd != null) {
                redisConfig += "\r\n" + "CACHE_REDIS_ACL_PASSWORD_KEY" + "=" + pwd;
            }
        }else{
            if(pwd != null) {
                redisConfig += "\r\n" + "CACHE_REDIS_AUTH_KEY" + "=" + pwd;
            }
        }
        return redisConfig;

    }

    public CacheConfigUtil getCacheConfigUtil() {
        return this.cacheConfigUtil;
    }

    /**
     * Reads the comma-separated server list and builds the client for the configured mode. Nothing
     * is built and isEnable stays unchanged when the list is empty or Redis is not enabled in the
     * config.
     */
    public void connection() {
        try {
            String redisServers = cacheConfigUtil.getRedisServers();
            if (StringUtil.isNotEmptyString(redisServers) && this.cacheConfigUtil.isRedisEnabled()) {
                String[] servers = redisServers.split(",");
                // With several servers, sentinel takes precedence over cluster, and cluster over
                // consistent-hash sharding. A single server always gets a plain pool, whatever the
                // mode flags say.
                if (servers.length > 1) {
                    if (this.cacheConfigUtil.isRedisSentinel()) {
                        initialJedisSentinel(servers, cacheConfigUtil.isRedisCluster());
                    } else if (this.cacheConfigUtil.isRedisCluster()) {
                        initialJedisCluster(servers);
                    } else {
                        initialShardedPool(servers);
                    }
                    this.isEnable = true;
                } else if (servers.length == 1) {
                    initialPool(servers[0]);
                    this.isEnable = true;
                }
            }
        } catch (Exception e) {
            if(LOG.isErrorEnabled()){
                LOG.error("获取(Redis)连接失败:", e);
            }
            this.isEnable = false;
            throw new RuntimeException("获取(Redis)连接失败!");
        }

    }

    private void initialJedisCluster(String[] servers) {
        Set<HostAndPort> jedisClusterNode = new HashSet<HostAndPort>();
        for (String server : servers) {
            // Entries with no colon after the first character are skipped instead of failing the
            // setup.
            if (server.indexOf(":") > 0) {
                String[] url = server.split(":");
                HostAndPort host = new HostAndPort(url[0], Integer.parseInt(url[1]));
                jedisClusterNode.add(host);
            }
        }

        String pwd = this.cacheConfigUtil.getRedisPwd();
        String username = this.cacheConfigUtil.getUsername();
        // An empty password is turned into null so that the plain JedisCluster constructor
        // connects without AUTH.
        if(StringUtil.isEmpty(pwd)){
        	pwd=null;
        }
        // A non-empty ACL password takes precedence over the plain password for the ACL
        // connection.
        String aclPassword = this.getAclPassword(pwd,cacheConfigUtil.getAclpassword());
        if(StringUtil.isEmpty(aclPassword)){
            aclPassword=null;
        }
        // All three credentials are removed only after they have been read into locals, which the
        // constructors below then use.
        this.cacheConfigUtil.removeUsername();
        this.cacheConfigUtil.removeRedisPwd();
        this.cacheConfigUtil.removeAclpassword();

        // The ACL constructor is used only when both a username and a password are present and the
        // loaded JedisCluster offers the username constructor. Otherwise the plain password
        // constructor is used.
        if(this.isExecuteReidsAcl(username,aclPassword)) {
            LOG.info("采用acl方式初始化集群redis[nodes:"+JSON.toJSONString(jedisClusterNode)+",username:"+username+",password:******]");
            jedisCluster = this.reflectNewJedisCluster(jedisClusterNode, 2000, 2000, 5, username, aclPassword,null,configPool());
        }else{
            LOG.info("采用"+(StringUtil.isEmpty(pwd)?"普通":"密码")+"方式初始化集群redis[nodes:"+JSON.toJSONString(jedisClusterNode)+",password:******]");
            // Connect and socket timeouts are 2000 ms, with at most 5 redirection attempts per
            // command.
            jedisCluster = new JedisCluster(jedisClusterNode, 2000, 2000, 5, pwd, configPool());
        }


    }



    /**
     * Creates sentinel-backed pools. One master gives a single pool; several masters with
     * cluster=true give a slot-indexed array whose slot ownership is read from the cluster itself.
     */
    void initialJedisSentinel(String[] servers, boolean cluster) {
        Map<String, Set<String>> masterNodes = getSentinelMasters(servers, cluster);
        this.cacheConfigUtil.getUsername();
        String pwd = this.cacheConfigUtil.getRedisPwd();
        if(StringUtil.isEmpty(pwd)){
        	pwd=null;
        }
        this.cacheConfigUtil.removeUsername();
        this.cacheConfigUtil.removeRedisPwd();
        this.cacheConfigUtil.removeAclpassword();
        
        // The JedisSentinel wrapper receives this factory so that it can reach the pools built
        // below.
        this.jedisSentinel = new JedisSentinel(this);
        
        
        // No entry had an ip:port:mastername shape, so there is nothing to connect to.
        if(masterNodes.size() == 0){
            throw new CacheRuntimeException("初始化redis sentinel连接池失败:未配置redis servers参数");
        }else if(masterNodes.size() == 1){
            Map.Entry<String,Set<String>> entry = masterNodes.entrySet().iterator().next();
            this.sentinelClusterSlotPools = new JedisSentinelPool[1];
            // Pool arguments are the master name, its sentinel addresses, 2000 ms connect and
            // socket timeouts, the plain password and database 0.
            this.sentinelClusterSlotPools[0] = new JedisSentinelPool(entry.getKey(), entry.getValue(), configPool(), 2000, 2000, pwd, 0);
            return;
        }else{
            // Several masters without the cluster flag can't be mapped to keys, so setup is
            // refused.
            if(!cluster){
                throw new CacheRuntimeException("初始化redis sentinel连接池失败:配置多个redis server，但未配置cluster=true");
            }
        }
        JedisSentinelPool pool;
        // Matches the Redis Cluster hash slot count, so the array can be indexed directly by
        // JedisClusterCRC16.getSlot.
        int slotSize = 16384;
        this.sentinelClusterSlotPools = new JedisSentinelPool[slotSize];
        Map<String,Set<Integer>> clusterNodeSlots = null;
        for (Iterator<Map.Entry<String, Set<String>>> iterator = masterNodes.entrySet().iterator(); iterator.hasNext();) {
        	Map.Entry<String,Set<String>> entry = iterator.next();
        	pool = new JedisSentinelPool(entry.getKey(), entry.getValue(), configPool(), 2000, 2000, pwd, 0);
        	// CLUSTER NODES is read once through the first master's pool, because every node
        	// reports the slots of all masters.
        	if(clusterNodeSlots == null){
        	    clusterNodeSlots = getSentinelClusterNodeSlots(pool);
        	}
        	// The master's ip:port comes from a sentinel because the slot map is keyed by the
        	// addresses that CLUSTER NODES reports.
        	String masterIpPort = this.resolveSentinelMasterIpPort(entry.getKey(), entry.getValue());
        	Set<Integer> masterSlots = clusterNodeSlots.get(masterIpPort);
        	// A master that is absent from the slot map, or whose address could not be resolved,
        	// stops setup instead of leaving its slots unassigned.
        	if(masterSlots == null){
        	    throw new CacheRuntimeException("初始化redis sentinel连接池失败：未能找到master的slot信息:"+masterIpPort);
        	}
        	// Several slots can share one pool, so a later master overwrites only the slots it
        	// owns.
        	for (Integer slot : masterSlots) {
				this.sentinelClusterSlotPools[slot] = pool;
			}
        }
    }

    /**
     * 获取sentinelmaster信息
     * @param servers servers配置信息
     * @param cluster 是否集群哨兵
     * @return configMastername->servers信息
     */
    private Map<String,Set<String>> getSentinelMasters(String[] servers,boolean cluster){
        // Groups the sentinel addresses by master name. For example,
        // "a:26379:m1,b:26379:m1,c:26379:m2" gives m1 -> {a:26379, b:26379} and m2 -> {c:26379}.
        Map<String,Set<String>> masterNodes = new HashMap<String,Set<String>>();
        for (String server : servers) {
            if (server.indexOf(":") > 0) {
                String[] url = server.split(":");
                int size = 3;
                // Each entry needs at least ip:port:mastername. In cluster mode it must have
                // exactly three parts, so an extra colon field is rejected.
                if(url.length < size || (cluster && url.length != size)){
                    throw new CacheRuntimeException("ecp.cache.0000", "初始化redis sentinel连接池失败:server格式不正确,应为ip:port:mastername");
                }
                String masterName = url[2];
                Set<String> hosts = masterNodes.get(masterName);
                if(hosts == null){
                    hosts = new HashSet<String>();
                    masterNodes.put(masterName, hosts);
                }
                hosts.add(url[0] + ":" + url[1]);
            }
        }
        return masterNodes;
    }

    /**
     * 获取sentinel守护的cluster节点信息
     * @return
     */
    @SuppressWarnings("deprecation")
    private Map<String,Set<Integer>> getSentinelClusterNodeSlots(JedisSentinelPool pool){
        Jedis jedis = null;
        String nodesInfo;
        try {
        	// The connection is borrowed from the sentinel pool, so CLUSTER NODES goes to the
        	// current master. The finally block returns it on success and on failure.
        	jedis = pool.getResource();
        	nodesInfo = jedis.clusterNodes();
        } catch (Throwable e) {
        	throw new CacheRuntimeException("初始化redis sentinel连接池失败:获取redis cluster节点信息失败",e);
        }finally {
        	if(jedis != null){
        	    jedis.close();
        	}
        }
        if(LOG.isInfoEnabled()){
        	LOG.info("redis sentinel守护的cluster节点信息:\r\n" + nodesInfo);
        }
        //ip:port->slot
        Map<String,Set<Integer>> clusterNodeSlots = new HashMap<String, Set<Integer>>();
        //nodesinfo例子
        //bd6000de84ca7c4be665d8b0c8d08134c0b070cd 192.168.10.169:6379@16379 master - 0 1679992107000 3 connected 10923-16383
        //2adfbc18b1bc7dffa39b5d9783c29ac952d8859c 192.168.10.169:6381@16381 slave a4c54cc59f168839a5f0f108596374eaa123dd95 0 1679992108002 5 connected
        String[] lines = nodesInfo.split("\n");
        for (String line : lines) {
            String[] nodeInfo = line.split(" ");
            //根据nodesInfo内容采用ip+port确定主服务器
            String ipPort = nodeInfo[1].split("@")[0];
            String masterFlag = nodeInfo[2];
            // endsWith also matches combined flags such as "myself,master", so the node that
            // answered the query is included.
            if(masterFlag.endsWith("master")){
                Set<Integer> slots = new HashSet<Integer>();
                clusterNodeSlots.put(ipPort, slots);
                //master节点前缀8个字段是固定的，从索引8开始是slot信息，格式为：
                //1 [单一的slot]
                //2-20 或者 10923-16383 [slot范围]
                int slotStart = 8;
                for(int i = slotStart;i<nodeInfo.length;i++){
                    String slotInfo = nodeInfo[i];
                    // Bracketed fields describe slots that are being migrated and are not counted
                    // as owned.
                    if(slotInfo.startsWith("[")){
                        //处于migrate slot状态[127-<-c336b9c41b67a12b78a948e201979b230179dff2],忽略
                        continue;
                    }
                    // A range expands into every slot it covers. For example, "10923-16383" adds
                    // 5461 slots and "5" adds one.
                    if(slotInfo.indexOf('-') > 0){
                        String[] fromToIndex = slotInfo.split("-");
                        int slotFrom = Integer.parseInt(fromToIndex[0]);
                        int slotTo = Integer.parseInt(fromToIndex[1]);
                        for(int slotIndex = slotFrom;slotIndex<=slotTo;slotIndex++){
                            slots.add(slotIndex);
                        }
                    }else{
                        slots.add(Integer.parseInt(slotInfo));
                    }
                }
            }
        }
        return clusterNodeSlots;
    }

    /**
     * 根据mastername返回ip:port值
     * @param masterName
     * @param sentinels
     * @return
     */
    private String resolveSentinelMasterIpPort(String masterName,Set<String> sentinels){
        Jedis jedis = null;
        try {
            // Only the first sentinel of the master's set is asked. A failure to connect or parse
            // it is wrapped in a CacheRuntimeException.
            String[] connInfo = sentinels.iterator().next().split(":");
            jedis = new Jedis(connInfo[0], Integer.parseInt(connInfo[1]));

            // SENTINEL MASTERS returns one map per monitored master with fields such as name, ip,
            // port and flags.
            List<Map<String,String>> sentinelMasters = jedis.sentinelMasters();
            for (Map<String,String> masterNodeInfo : sentinelMasters) {
                String name = masterNodeInfo.get("name");
                String port = masterNodeInfo.get("port");
                String ip = masterNodeInfo.get("ip");
                String masterFlag = masterNodeInfo.get("flags");
                // The flags must be exactly "master", so a master flagged with anything extra,
                // such as s_down, is not matched.
                if(name.equals(masterName) && masterFlag.equals("master")){
                    return ip+":"+port;
                }
            }
            // When no master matches, null is returned, and the caller's slot lookup then fails
            // with the missing-slot exception.
            return null;
        }catch(Throwable e){
            throw new CacheRuntimeException("解析sentinel master节点信息失败:"+masterName,e);
        }finally {
            if(jedis != null){
                jedis.close();
            }
        }
    }

    /**
     * A server with no colon after the first character creates no pool, and the credentials are
     * then not removed from the config.
     */
    private void initialPool(String server) {
        if (server.indexOf(":") > 0) {
            String[] url = server.split(":");
            String pwd = this.cacheConfigUtil.getRedisPwd();
            String username = this.cacheConfigUtil.getUsername();
            // The ACL password falls back to the plain password when no ACL password is
            // configured.
            String aclPassword = this.getAclPassword(pwd,cacheConfigUtil.getAclpassword());
            this.cacheConfigUtil.removeUsername();
            this.cacheConfigUtil.removeRedisPwd();
            this.cacheConfigUtil.removeAclpassword();

            // The ACL pool is built by reflection so that this class also loads when JedisPool
            // lacks the username constructor.
            if(this.isExecuteReidsAcl(username,aclPassword)) {
                LOG.info("采用acl方式初始化pool redis[url:"+url[0]+",username:"+username+",password:******]");
                jedisPool = this.reflectNewJedisPool(configPool(), url[0],Integer.valueOf(url[1]), 2000,username,aclPassword);
            }else{
                // An empty password falls through to a pool that never sends AUTH.
                if(StringUtil.isNotEmpty(pwd)) {
                    LOG.info("采用密码方式初始化pool redis[url:"+url[0]+",password:******]");
                    jedisPool = new JedisPool(configPool(), url[0], Integer.valueOf(url[1]), 2000, pwd);
                }else{
                    LOG.info("采用普通方式初始化pool redis[url:"+url[0]+"]");
                    jedisPool = new JedisPool(configPool(), url[0], Integer.valueOf(url[1]), 2000);
                }
            }

        }
    }



    /**
     * Builds a consistent-hash sharded pool. Each shard is named by its ip:port string, and that
     * name is what the sharding hashes on.
     */
    private void initialShardedPool(String[] servers) {
        List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
        for (String server : servers) {
            if (server.indexOf(":") > 0) {
                String[] url = server.split(":");
                JedisShardInfo info = new JedisShardInfo(url[0], Integer.valueOf(url[1]), server);
                String pwd = this.cacheConfigUtil.getRedisPwd();
                String username = this.cacheConfigUtil.getUsername();
                // The credentials are read again for each server; all three are removed only after
                // the loop, so every shard gets the same ones.
                String aclPassword = this.getAclPassword(pwd,cacheConfigUtil.getAclpassword());

                boolean isAcl = false;
                if(StringUtil.isNotEmpty(pwd)) {
                    info.setPassword(pwd);
                }
                // When ACL applies, the user field is set by reflection and the password is
                // replaced with the ACL password, overriding the plain password set just above.
                if(isExecuteReidsAcl(username,aclPassword)){
                    ClassUtil.setAttribute(info, "user",username);
                    info.setPassword(aclPassword);
                    isAcl = true;
                }

                if(isAcl) {
                    LOG.info("采用acl方式初始化share redis[url:" + url[0] + ",username:"+username+",password:******]");
                }else{
                    LOG.info("采用普通方式初始化share redis[url:" + url[0] + ",password:******]");
                }

                shards.add(info);
                // Only servers that became shards are recorded, which gives the health check its
                // expected shard count.
                this.redisServerSet.add(server);
            }
        }
        // Read before the removal below; it is the plain password, not the ACL one, and it is used
        // when probing and rebuilding shards.
        this.shardedPwd = this.cacheConfigUtil.getRedisPwd();
        this.cacheConfigUtil.removeUsername();
        this.cacheConfigUtil.removeRedisPwd();
        this.cacheConfigUtil.removeAclpassword();
        // With no valid server entry, no pool is created and getSharedConnection returns null.
        if (!shards.isEmpty()) {
            shardedJedisPool = new ShardedJedisPool(configPool(), shards);
        }
    }



    /**
     * Returns the first client available in the order cluster, sentinel, single pool, sharded
     * pool. Clients borrowed from the last two come out of a pool and must be handed back by the
     * caller.
     */
    public JedisCommands getJedisCommands(){
        if(jedisCluster != null){
            if(jedisClusterCommands == null){
                jedisClusterCommands = new JedisClusterWrapper(jedisCluster);
            }
            return jedisClusterCommands;
        }else if(jedisSentinel != null){
            return jedisSentinel;
        }else if (jedisPool != null) {
            return jedisPool.getResource();
        }else if(shardedJedisPool != null){
            return shardedJedisPool.getResource();
        }
        return null;
    }

    /**
     * True whenever a sharded pool exists, which the caller can use to pick the sharded code path.
     */
    public boolean isSharedConnection() {
    	return shardedJedisPool != null;
    }

    public JedisCluster getClusterConnection() {
        if (jedisCluster != null) {
            return jedisCluster;
        } else {
            return null;
        }
    }

    public Jedis getConnection() {
        if (jedisPool != null) {
            return jedisPool.getResource();
        } else {
            return null;
        }
    }
    
    /**
     * Borrows from the pool that owns the key's slot, or from the only pool when one master is
     * configured. The caller must close the Jedis to return it.
     */
    public Jedis getSentinelConnection(String key){
    	if(this.sentinelClusterSlotPools == null){
    		return null;
    	}
    	if(this.sentinelClusterSlotPools.length == 1){
    	    return this.sentinelClusterSlotPools[0].getResource();
    	}
    	// The CRC16 slot is always between 0 and 16383, which matches the array length in slot
    	// mode.
    	int slot = JedisClusterCRC16.getSlot(key);
    	return this.sentinelClusterSlotPools[slot].getResource();
    }
    
    
    public JedisSentinelPool getJedisSentinelPool(int slot){
    	if(this.sentinelClusterSlotPools == null){
    		return null;
    	}
    	if(this.sentinelClusterSlotPools.length == 1){
    	    return this.sentinelClusterSlotPools[0];
    	}
    	// Out-of-range slots give null instead of an exception; with a single pool, every slot
    	// maps to it.
    	if(slot < sentinelClusterSlotPools.length){
    		return this.sentinelClusterSlotPools[slot];
    	}
    	return null;
    }

    public JedisSentinelPool[] getSentinelPools(){
    	return this.sentinelClusterSlotPools;
    }
    
    public JedisSentinel getJedisSentinel(){
    	return this.jedisSentinel;
    }


    public ShardedJedis getSharedConnection() {
        if (shardedJedisPool != null) {
            return shardedJedisPool.getResource();
        }
        return null;
    }

    public boolean isEnabled() {
        return isEnable;
    }

    /**
     * Closes the single pool, the cluster and the sentinel pools. Each close is attempted even
     * when an earlier one fails, because failures are logged instead of rethrown.
     */
    public void close() {
        if (jedisPool != null) {
            try {
                jedisPool.close();
            } catch (Throwable e) {
            	if(LOG.isErrorEnabled()){
            		LOG.error("jedisPool返回资源池出现故障." +e.getMessage());
            	}
            }
        }

        closeClusterConnection();
        closeSentinelConnection();
    }

    @Deprecated
    public void closeClusterConnection() {
        try {
            if (jedisCluster != null) {
                jedisCluster.close();
            }
        } catch (Exception ex) {
        	if(LOG.isErrorEnabled()){
        		LOG.error("JedisCluster返回资源池出现故障." + ex.getMessage());
        	}
        }
    }
    
    /**
     * In slot mode, one pool appears under every slot it owns, so close and destroy run on it for
     * each such entry. An error on any entry is logged and the loop continues.
     */
    private void closeSentinelConnection() {
    	if(this.sentinelClusterSlotPools != null){
            for (JedisSentinelPool pool : this.sentinelClusterSlotPools) {
                try {
                    pool.close();
                    pool.destroy();
                } catch (Throwable e) {
                    if(LOG.isErrorEnabled()){
                        LOG.error("JedisSentinel返回资源池出现故障." + e.getMessage());
                    }
                }

            }
        }

    }

    public void returnShareConnection(ShardedJedis sharedJedis) {
        try {
            if (sharedJedis != null) {
                sharedJedis.close();
            }
        } catch (Exception ex) {
        	if(LOG.isErrorEnabled()){
        		LOG.error("Redis返回共享分片池出现故障." + ex.getMessage());
        	}
        }
    }

    public void returnConnection(Jedis jedis) {
        try {
            if (jedis != null) {
                jedis.close();
            }
        } catch (Exception ex) {
        	if(LOG.isErrorEnabled()){
        		LOG.error("Redis返回资源池出现故障." + ex.getMessage());
        	}
        }
    }
    
    
    /**
     * Only Jedis instances are closed here. Other JedisCommands implementations, such as the
     * cluster wrapper or the sentinel object, are left as they are.
     */
    public void returnConnection(JedisCommands jedisCommands) {
        try {
            if (jedisCommands instanceof Jedis) {
                ((Jedis) jedisCommands).close();
            }
        } catch (Exception ex) {
            if(LOG.isErrorEnabled()){
                LOG.error("Redis返回资源池出现故障." + ex.getMessage());
            }
        }
    }

    /**
     * Health check for sharded mode. It pings every live shard, probes configured servers that
     * have dropped out of the pool, and rebuilds the pool when the set of reachable servers needs
     * it.
     */
    protected void checkShareJedisPool() {
        ShardedJedis jedis = getSharedConnection();
        try {

            if (jedis != null) {
            	if(LOG.isDebugEnabled()){
            		LOG.debug("检测Redis分片池是否可用开始");
            	}
                Set<String> failureSet = new HashSet<String>();
                Set<String> successSet = new HashSet<String>();

                // Ping errors count as failures, so one unreachable shard can't abort the scan of
                // the others.
                for (Jedis shard : jedis.getAllShards()) {
                    String host = shard.getClient().getHost();
                    String port = String.valueOf(shard.getClient().getPort());
                    String server = host + ":" + port;
                    boolean pingOK = false;

                    try {
                        pingOK = isPingOK(shard);
                    } catch (Exception e) {
                        pingOK = false;
                    }

                    if (pingOK) {
                        successSet.add(server);
                    } else {

                        if(LOG.isErrorEnabled()){
                            LOG.error("Redis分片池出现故障,请dba及时恢复.[" + server + "] ");
                        }

                        failureSet.add(server);
                    }
                }
                boolean flag = false;
                // A size mismatch means an earlier rebuild left servers out. Those servers are
                // probed directly, and the flag becomes true when any of them answers again.
                if (this.redisServerSet.size() != jedis.getAllShards().size()) {
                    flag = setSuccessSet(failureSet, successSet, flag);
                }
                // Rebuilds when any live shard failed, a dropped server has recovered, or a server
                // answers while the factory is marked disabled.
                if ((failureSet.size() > 0) || (flag) || ((successSet.size() > 0) && (!this.isEnable))) {

                    rebootRedisPool(successSet);
                    ShardedJedis rebooted = getSharedConnection();
                    try {
                        if (rebooted != null) {
                            // The new pool is pinged once; failures are only logged and do not
                            // trigger another rebuild.
                            checkRebootPool(rebooted);
                        }
                    } finally {
                        returnShareConnection(rebooted);
                    }

                } else if(LOG.isDebugEnabled()){
                	LOG.debug("检测Redis分片池完毕,所有分片池正常.当前分片个数 " + jedis.getAllShards().size());
                }

            }
        } finally {
            // The connection used for the scan is returned even if the rebuild throws.
            returnShareConnection(jedis);
        }
    }

    private void checkRebootPool(ShardedJedis jedis) {
        for (Jedis shard : jedis.getAllShards()) {
            try {
                boolean pingOK = isPingOK(shard);
                if (!pingOK) {
                	if(LOG.isErrorEnabled()){
                		LOG.error("Redis重新分配分片池后检测新分片是否可用出现故障,请dba及时处理.");
                	}
                }
            } catch (Exception ex) {
                if(LOG.isErrorEnabled()){
                    LOG.error("Redis重新分配分片池后检测新分片是否可用出现故障,请dba及时处理.[" + ex.getMessage() + "]");
                }
            }
        }
    }

    /**
     * The reply must be exactly "PONG"; any other reply counts as unhealthy.
     */
    private boolean isPingOK(Jedis jedis) {
        return jedis.ping().equals("PONG");
    }

    /**
     * Checks only configured servers that the live pool didn't report, adding those that answer to
     * successSet. Returns true if at least one was added, otherwise the flag passed in.
     */
    private boolean setSuccessSet(Set<String> failureSet, Set<String> successSet, boolean flag) {
        for (Iterator<String> it = this.redisServerSet.iterator(); it.hasNext(); ) {
            String server = it.next();
            if ((!successSet.contains(server)) && (!failureSet.contains(server))) {
                String[] url = server.split(":");
                // Each probe uses its own short-lived connection with a 1000 ms timeout,
                // authenticating with the saved sharded password when one exists.
                Jedis jedis = new Jedis(url[0], Integer.parseInt(url[1]), 1000);
                try {
                    if (StringUtil.isNotEmpty(this.shardedPwd)) {
                        jedis.auth(this.shardedPwd);
                    }
                    if (isPingOK(jedis)) {
                        successSet.add(server);
                        flag = true;
                    } else {
                    	if(LOG.isErrorEnabled()){
                    		LOG.error("Redis分片池出现故障,请dba及时恢复.[" + server + "] ");
                    	}
                    }
                } catch (Exception ex) {
                    if(LOG.isErrorEnabled()){
                        LOG.error("Redis分片池出现故障,请dba及时恢复.[" + server + "] ");
                    }
                } finally {
                    jedis.close();
                }
            }
        }
        return flag;
    }

    /**
     * Replaces the sharded pool with one that holds only the servers in successSet. When the set
     * is empty, the old pool is kept and the factory is marked disabled.
     */
    private void rebootRedisPool(Set<String> successSet) {
        try {
            List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
            for (Iterator<String> it = successSet.iterator(); it.hasNext(); ) {
                String server = it.next();
                String[] url = server.split(":");
                // Rebuilt shards carry the same ip:port names as at setup, so keys keep hashing to
                // the same shard names.
                JedisShardInfo info = new JedisShardInfo(url[0], Integer.parseInt(url[1]), server);
                if (StringUtil.isNotEmpty(this.shardedPwd)) {
                    info.setPassword(this.shardedPwd);
                }
                shards.add(info);
            }
            if (!shards.isEmpty()) {
            	if(LOG.isInfoEnabled()){
            		LOG.info("检测有Redis分片池不可用,进行重新分配前销毁原Redis分片池.");
            	}

                // The context class loader is switched to the one that loaded Jedis while the old
                // pool is destroyed and the new one is built, then restored in finally.
                ClassLoader old = Thread.currentThread().getContextClassLoader();
                try {
                    Thread.currentThread().setContextClassLoader(JedisPoolConfig.class.getClassLoader());
                    this.shardedJedisPool.destroy();
                    this.shardedJedisPool = new ShardedJedisPool(configPool(), shards);
                } finally {
                    Thread.currentThread().setContextClassLoader(old);
                }

                if(LOG.isInfoEnabled()){
                	LOG.info("重新分配Redis分片池完毕.当前分片个数 " + shards.size());
                }

                this.isEnable = true;
            } else {

            	if(LOG.isErrorEnabled()){
            		LOG.error("Redis全部分片不可用,请dba及时恢复.");
            	}

                this.isEnable = false;
            }
        } catch (Exception ex) {
        	if(LOG.isErrorEnabled()){
        		LOG.error("重新分配Redis分片池出现异常.", ex);
        	}
        }
    }


    /**
     * Cluster clients keyed by the server set they were created for; there is no removal, so each
     * entry lives as long as the factory.
     */
    private final Map<Set<String>, JedisCluster> jedisClusterCache = new HashMap<Set<String>, JedisCluster>();
    JedisCluster getJedisCluster(Set<String> servers,String username,String pwd) {
        if (!jedisClusterCache.isEmpty()) {
            for (Set<String> key : jedisClusterCache.keySet()) {
                // Any cached set that contains all the requested servers is reused. For example, a
                // request for {a:1} returns the client cached under {a:1, b:2}.
                if (key.containsAll(servers)) {
                    return jedisClusterCache.get(key);
                }
            }
        }
        Set<HostAndPort> jedisClusterNode = new HashSet<HostAndPort>();

        for (String server : servers) {
            if (server.indexOf(":") > 0) {
                String[] url = server.split(":");
                HostAndPort host = new HostAndPort(url[0], Integer.parseInt(url[1]));
                jedisClusterNode.add(host);
            } else {
                // One server without a colon makes the whole request return null, and nothing is
                // cached.
                return null;
            }
        }

        JedisCluster cluster;
        if(this.isExecuteReidsAcl(username,pwd)) {
            LOG.info("采用acl方式初始化集群redis[nodes:"+JSON.toJSONString(jedisClusterNode)+",username:"+username+",password:******]");
            cluster = this.reflectNewJedisCluster(jedisClusterNode, 2000, 2000, 5, username, pwd,null,configPool());
        }else{
            LOG.info("采用"+(StringUtil.isEmpty(pwd)?"普通":"密码")+"方式初始化集群redis[nodes:"+JSON.toJSONString(jedisClusterNode)+",password:******]");
            cluster = new JedisCluster(jedisClusterNode, 2000, 2000, 5, pwd, configPool());
        }

        // The caller's set itself is stored as the key, so changing it later alters the cache key.
        jedisClusterCache.put(servers, cluster);

        return cluster;
    }

    private final Map<String, JedisPool> jedisPoolCache = new HashMap<String, JedisPool>();

    JedisPool getJedisPool(String server,String username,String pwd) {
        // One pool per server string, created on first request and returned for every later
        // request, whatever credentials are passed then.
        if(jedisPoolCache.containsKey(server)){
            return jedisPoolCache.get(server);
        }
        if (server.indexOf(":") > 0) {
            String[] url = server.split(":");

            JedisPool pool;

            if(this.isExecuteReidsAcl(username,pwd)) {
                LOG.info("采用acl方式初始化pool redis[url:"+url[0]+",username:"+username+",password:******]");
                pool = this.reflectNewJedisPool(configPool(), url[0],Integer.valueOf(url[1]), 2000,username,pwd);

                jedisPoolCache.put(server,pool);

                return pool;
            }else{
                // Unlike initialPool, this checks only for null, so an empty password still takes
                // the password constructor.
                if(null != pwd) {
                    LOG.info("采用密码方式初始化pool redis[url:"+url[0]+",password:******]");
                    pool = new JedisPool(configPool(), url[0], Integer.valueOf(url[1]), 2000, pwd);


                    jedisPoolCache.put(server,pool);

                    return pool;
                }else{
                    LOG.info("采用普通方式初始化pool redis[url:"+url[0]+"]");
                    pool = new JedisPool(configPool(), url[0], Integer.valueOf(url[1]), 2000);


                    jedisPoolCache.put(server,pool);

                    return pool;
                }
            }

        }

        // A server with no colon after the first character gets null and is not cached.
        return null;
    }
    
    /**
     * Builds a fresh config on each call, so every pool gets its own limits and borrow waits are
     * capped at 1000 ms.
     */
    private JedisPoolConfig configPool() {
        JedisPoolConfig config = new JedisPoolConfig();

        int maxTotal = getCacheConfigUtil().getRedisMaxActiveConn();
        int maxIdle = getCacheConfigUtil().getRedisMaxIdleConn();
        config.setMaxTotal(maxTotal);
        config.setMaxIdle(maxIdle);
        config.setMaxWaitMillis(1000L);
        
        if(getCacheConfigUtil().isTestOnBorrow()){
        	config.setTestOnBorrow(true);
        }
            
        if(getCacheConfigUtil().isTestOnReturn()){
        	config.setTestOnReturn(true);
        }
        
        // The system property cache.redis.test.connect=true forces validation on both borrow and
        // return, whatever the cache config says.
        String cacheRedisTestConnect = System.getProperty("cache.redis.test.connect", "false");
        if("true".equals(cacheRedisTestConnect)) {
        	config.setTestOnBorrow(true);
            config.setTestOnReturn(true);
        }
        
        return config;
    }

    @Deprecated
    public boolean isUseThreadCache() {
        return this.useThreadCache;
    }

    /**
     * Reads the property on each call. "true" enables the thread cache for every cache name; any
     * other value is treated as a comma-separated pattern list and matched against the name.
     */
    public boolean isUseThreadCache(String cacheName){
        String config = ServerProps.getProperty("cache.redis.threadcache","true");
        if(config == null){
            return false;
        }
        if("true".equals(config)){
            return true;
        }
        return this.matchPattern(cacheName,config);
    }
    
    /**
     * 根据cachename匹配具体配置
     * @param cacheName
     * @param config
     * @return
     */
    private boolean matchPattern(String cacheName,String config){
        // Patterns are checked in order, and the last match wins. For example, with
        // "order*,!orderTmp", "orderTmp" first matches order* (true) and then !orderTmp (false),
        // giving false, while "orderMain" gives true.
        String[] patterns = config.split(",");
        boolean cache = false;
        for (String pattern : patterns) {
            String tmpPattern = pattern;
            boolean include = !tmpPattern.startsWith("!");
            if(!include){
                tmpPattern = tmpPattern.substring(1);
            }
            // The star test is made on the raw pattern, after which the negation mark has already
            // been stripped from tmpPattern, so "!abc*" becomes a prefix exclusion for "abc".
            if(pattern.endsWith("*")){
                tmpPattern = tmpPattern.substring(0, tmpPattern.length()-1);
                if(cacheName.startsWith(tmpPattern)){
                    cache = include;
                }
            }else{
                if(tmpPattern.equals(cacheName)){
                    cache = include;
                }
            }
        }
        return cache;
    }
    /**
     * 初始化使用jedis 3.3.0使用acl用户名密码方式
     * @param poolConfig
     * @param host
     * @param port
     * @param timeout
     * @param username
     * @param password
     * @return
     */
    private JedisPool reflectNewJedisPool(GenericObjectPoolConfig poolConfig, String host, int port, int timeout, String username,
            String password){
        try {
            Class<?> cls = JedisPool.class;
            // Looks up the six-argument constructor that takes a username and a password, so this
            // class still loads against a JedisPool that lacks it.
            Constructor<?> constructor = cls.getConstructor(GenericObjectPoolConfig.class, String.class, int.class, int.class, String.class,String.class);
            return (JedisPool) constructor.newInstance(poolConfig,host,port,timeout,username,password);
        } catch (Throwable ex) {
            LOG.error("RedisClientFactory reflectNewJedisPool need jedis version >= 3.3.0, error:"+ex.getMessage());
            throw new RuntimeException("RedisClientFactory reflectNewJedisPool need jedis version >= 3.3.0",ex);
        }
    }
    /**
     * 初始化使用jedis 3.3.0使用acl用户名密码方式
     * @param jedisClusterNode
     * @param connectionTimeout
     * @param soTimeout
     * @param maxAttempts
     * @param username
     * @param password
     * @param clientName 用于与服务器段通信时传递给服务端的id
     * @return
     */
    private JedisCluster reflectNewJedisCluster(Set<HostAndPort> jedisClusterNode, int connectionTimeout, int soTimeout, int maxAttempts, String username,
            String password,String clientName,GenericObjectPoolConfig poolConfig){
        try {
            Class<?> cls = JedisCluster.class;
            // Null is passed as the client name by both callers; the timeouts and attempt count
            // are passed through unchanged.
            Constructor<?> constructor = cls.getConstructor(Set.class, int.class, int.class, int.class, String.class,String.class,String.class,GenericObjectPoolConfig.class);
            return (JedisCluster) constructor.newInstance(jedisClusterNode,connectionTimeout,soTimeout,maxAttempts,username,password,clientName,poolConfig);
        } catch (Throwable ex) {
            LOG.error("RedisClientFactory reflectNewJedisCluster need jedis version >= 3.3.0, error:"+ex.getMessage());
            throw new RuntimeException("RedisClientFactory reflectNewJedisCluster need jedis version >= 3.3.0",ex);
        }
    }



    /**
     * 获取redis的真实密码
     */
    private String getAclPassword(String requirepass,String aclpassword){
        // A non-empty ACL password wins; otherwise the plain password is returned, which may
        // itself be null or empty.
        if(StringUtils.isNotEmpty(aclpassword)){
            return aclpassword;
        }
        return requirepass;
    }

    /**
     * acl方式新增了username和realPassword，要保证用户密码有效，同时得保证jedis版本>=3.3.0
     * @param username
     * @param realPassword
     * @return
     */
    private boolean isExecuteReidsAcl(String username,String realPassword){
        // ACL mode needs a non-empty username, a non-empty password and the username constructor
        // on JedisPool; if any one is missing, the plain password mode is used.
        if((!StringUtils.isEmpty(username)) && (!StringUtils.isEmpty(realPassword)) && isJedisVersionContainerUser()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Caches the result of the constructor lookup for every instance, so the reflection runs until
     * one lookup has stored it.
     */
    private static volatile Boolean isJedisVersionContainerUserFlag = null;

    private boolean isJedisVersionContainerUser(){
        if(null != isJedisVersionContainerUserFlag){
            return isJedisVersionContainerUserFlag;
        }
        try{
            Class<?> cls = JedisPool.class;
            // getConstructor throws when the constructor is absent, so that case is handled by the
            // catch block, which stores false.
            Constructor<?> constructor = cls.getConstructor(GenericObjectPoolConfig.class, String.class, int.class, int.class, String.class,String.class);
            if(null != constructor){
                isJedisVersionContainerUserFlag = true;
                LOG.info("当前jedis版本>=3.3.0");
            }else{
                LOG.info("当前jedis版本<3.3.0");
                isJedisVersionContainerUserFlag = false;
            }
            return isJedisVersionContainerUserFlag;
        }catch (Throwable ex){
            LOG.info("当前jedis版本<3.3.0");
            isJedisVersionContainerUserFlag = false;
        }
        return isJedisVersionContainerUserFlag;
    }
}
