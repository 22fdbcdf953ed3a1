/*
 * Builds Lettuce Redis connection factories and a string RedisTemplate from the cache.redis.server
 * system property. getJedisConnectionFactory splits an optional password off the server string. It
 * then picks cluster mode when more than one comma-separated node is listed and standalone mode
 * otherwise. Both paths select database 10 and initialize the factory before returning it.
 */
package com.syrotro.ecp.lock.redis;

import com.syrotro.ecp.service.cache.util.CacheConfigUtil;

import java.util.HashSet;
import java.util.Set;

import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import redis.clients.jedis.JedisPoolConfig;

public final class RedisConfig {
	private static final int MAXTOTAL 		= 50;
	private static final int MAXWAITMILLIS 	= 30000;
	
	private RedisConfig(){}
	public static RedisConnectionFactory getJedisConnectionFactory() {
		CacheConfigUtil ca = new CacheConfigUtil();
		ca.setRedisServers(System.getProperty("cache.redis.server"));
		String pwd = ca.getRedisPwd();
		String servers = ca.getRedisServers();
		// the server list may carry the password as "<servers>?requirepass=<password>"
		if (servers.contains("?requirepass=")) {
			// The limit of 2 keeps any later "?requirepass=" inside the password;
			// "h1:6379,h2:6379?requirepass=p1" yields servers "h1:6379,h2:6379" and password "p1".
			String arr[] = servers.split("\\?requirepass=", 2);
			if (arr != null) {
				servers = arr[0];
				pwd = arr[1];
			}
		}
		// "h1:6379,h2:6379" gives two entries and a cluster factory; "h1:6379" alone gives a
		// standalone one.
		String[] nodesArray = servers.split(",");
		if (nodesArray.length > 1) {
			return getCluster(nodesArray, pwd);
		} else {
			return getStandalone(servers, pwd);
		}
	}
	
	public static RedisConnectionFactory getCluster(String[] nodesArray,
			String pwd) {
		Set<RedisNode>  hostsAndPorts = new HashSet<RedisNode>();
		for (String hostAndPort : nodesArray) {
			// Each entry must be host:port; a missing port throws ArrayIndexOutOfBoundsException,
			// a non-numeric one NumberFormatException.
			String[] node = hostAndPort.split(":");
			hostsAndPorts.add(new RedisNode(node[0], Integer.parseInt(node[1])));
		}
		RedisClusterConfiguration redisClusterConfiguration = new RedisClusterConfiguration();
		redisClusterConfiguration.setClusterNodes(hostsAndPorts);
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		jedisPoolConfig.setMaxTotal(MAXTOTAL);
		jedisPoolConfig.setBlockWhenExhausted(true);
		jedisPoolConfig.setMaxWaitMillis(MAXWAITMILLIS);
		jedisPoolConfig.setMaxIdle(100);
		jedisPoolConfig.setTestOnBorrow(true);
		LettuceConnectionFactory lettuceConnectionFactory = new LettuceConnectionFactory(
				redisClusterConfiguration);
		lettuceConnectionFactory.setPassword(pwd);
		lettuceConnectionFactory.setDatabase(10);
		// Initializes the factory so it is ready to hand out connections before being returned.
		lettuceConnectionFactory.afterPropertiesSet();
		return lettuceConnectionFactory;
	}
	
	public static RedisConnectionFactory getStandalone(String host,
			String pwd) {
		// Expects a single host:port entry; the same parse failures apply as in cluster mode.
		String[] node = host.split(":");
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		jedisPoolConfig.setMaxTotal(MAXTOTAL);
		jedisPoolConfig.setBlockWhenExhausted(true);
		jedisPoolConfig
				.setMaxWaitMillis(MAXWAITMILLIS);
		jedisPoolConfig.setTestOnBorrow(true);
		jedisPoolConfig.setMaxIdle(100);
		LettuceConnectionFactory lettuceConnectionFactory = new LettuceConnectionFactory();
		lettuceConnectionFactory.setHostName(node[0]);
		lettuceConnectionFactory.setPort(Integer
				.parseInt(node[1]));
		lettuceConnectionFactory.setPassword(pwd);
		lettuceConnectionFactory.setDatabase(10);
		lettuceConnectionFactory.afterPropertiesSet();
		return lettuceConnectionFactory;
	}

 
	/**
	 * Returns a template that reads and writes keys and values as plain strings.
	 */
	public static RedisTemplate<String, String> redisTemplate() {
		RedisTemplate<String, String> redisTemplate = new RedisTemplate<String, String>();
		StringRedisSerializer serializer = new StringRedisSerializer();
		redisTemplate.setKeySerializer(serializer);
		redisTemplate.setValueSerializer(serializer);
		redisTemplate.setDefaultSerializer(serializer);
		// Each call builds and initializes a new connection factory rather than sharing one.
		redisTemplate.setConnectionFactory(getJedisConnectionFactory());
		redisTemplate.afterPropertiesSet();
		return redisTemplate;
	}
}
