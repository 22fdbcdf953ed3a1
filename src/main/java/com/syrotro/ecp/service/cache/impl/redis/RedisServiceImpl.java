/*
 * Convenience constructors that build a RedisClientFactory through
 * RedisClientFactory.createInstance and pass it to RedisService. Overloads that take an Object for
 * the user name or password cast it to String. Those without flags pass sentinel false and
 * useThreadCache false.
 */
package com.syrotro.ecp.service.cache.impl.redis;

public class RedisServiceImpl extends RedisService{

	public RedisServiceImpl(String servers){
		this(servers, null, false, false);
	}
	
	public RedisServiceImpl(String servers, String pwd){
		this(servers, pwd, false, false);
	}
	
	/**
	 * A non-String pwd fails here with ClassCastException.
	 */
	public RedisServiceImpl(String servers, Object pwd){
		this(servers, (String)pwd, false, false);
	}
	
	public RedisServiceImpl(String servers, String pwd, Boolean sentinel, Boolean useThreadCache){
		// The user name is passed as null.
		super(RedisClientFactory.createInstance(servers, null, pwd, sentinel, useThreadCache));
	}
	
	public RedisServiceImpl(String servers, String userName, String pwd, Boolean sentinel, Boolean useThreadCache){
		super(RedisClientFactory.createInstance(servers, userName, pwd, sentinel, useThreadCache));
	}
	
	public RedisServiceImpl(String servers, Object userName, String pwd, Boolean sentinel, Boolean useThreadCache){
		super(RedisClientFactory.createInstance(servers, (String)userName, pwd, sentinel, useThreadCache));
	}
	
	public RedisServiceImpl(String servers, Object userName, Object pwd, Boolean sentinel, Boolean useThreadCache){
		super(RedisClientFactory.createInstance(servers, (String)userName, (String)pwd, sentinel, useThreadCache));
	}
	
	public RedisServiceImpl(String servers, Object pwd, Boolean sentinel, Boolean useThreadCache){
		super(RedisClientFactory.createInstance(servers, null, (String)pwd, sentinel, useThreadCache));
	}
	
	/**
	 * Builds a new factory with sentinel false and useThreadCache true.
	 */
	public RedisServiceImpl(String servers, String username, String pwd, RedisClientFactory redisClientFactory){
		super(RedisClientFactory.createInstance(servers, username, pwd, false, true));
	}
	
	public RedisServiceImpl(String servers, String pwd, RedisClientFactory redisClientFactory){
		super(RedisClientFactory.createInstance(servers, null, pwd, false, true));
	}
	
}
