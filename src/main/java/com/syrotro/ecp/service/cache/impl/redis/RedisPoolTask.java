/*
 * Runs once per timer tick and asks the given RedisClientFactory to check its shared Jedis pool;
 * RedisPoolTimer schedules it.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import java.util.TimerTask;

public class RedisPoolTask extends TimerTask {
    
    private final RedisClientFactory redisClientFactory;
    
    public RedisPoolTask(RedisClientFactory redisClientFactory){
        this.redisClientFactory = redisClientFactory;
    }

    @Override
    public void run() {
        redisClientFactory.checkShareJedisPool();
    }

}
